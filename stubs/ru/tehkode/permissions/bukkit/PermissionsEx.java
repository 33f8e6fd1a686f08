// Stand-in for the PermissionsEx plug-in (ru.tehkode.permissions.bukkit.PermissionsEx); like a
// missing class it fails when PermissionsEx does not count as installed.
package ru.tehkode.permissions.bukkit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx {
	public static PermissionUser getUser(Player player) {
		if (!Bukkit.getPluginManager().isPluginEnabled("PermissionsEx")) {
			throw new NoClassDefFoundError("ru/tehkode/permissions/bukkit/PermissionsEx");
		}
		return new PermissionUser(player);
	}
}
