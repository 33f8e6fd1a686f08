// Stand-in for the PlaceholderAPI plug-in (me.clip.placeholderapi.PlaceholderAPI); like a missing
// class it fails when PlaceholderAPI does not count as installed.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlaceholderAPI {
	public static String setPlaceholders(Player player, String text) {
		if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
			throw new NoClassDefFoundError("me/clip/placeholderapi/PlaceholderAPI");
		}
		return text.replace("%player_name%", player.getName());
	}
}
