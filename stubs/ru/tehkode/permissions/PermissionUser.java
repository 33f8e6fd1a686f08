// Stand-in for PermissionsEx (ru.tehkode.permissions.PermissionUser): the prefix is the player's `prefix` value.
package ru.tehkode.permissions;

import org.bukkit.entity.Player;

public class PermissionUser {
	private final Player player;

	public PermissionUser(Player player) {
		this.player = player;
	}

	public String getPrefix() {
		return player.values.get("prefix");
	}
}
