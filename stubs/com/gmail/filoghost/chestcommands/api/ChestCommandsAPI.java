// Stand-in for the ChestCommands plug-in (com.gmail.filoghost.chestcommands.api.ChestCommandsAPI):
// a menu opens as an inventory named after its file.
package com.gmail.filoghost.chestcommands.api;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ChestCommandsAPI {
	public static boolean openPluginMenu(Player player, String yamlFile) {
		player.openInventory(Bukkit.createInventory(player, 54, yamlFile));
		return true;
	}
}
