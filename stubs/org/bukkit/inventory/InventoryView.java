// Stand-in for the Bukkit API 1.12 (org.bukkit.inventory.InventoryView): what a player has open.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
	private final Player player;
	private final Inventory top;

	public InventoryView(Player player, Inventory top) {
		this.player = player;
		this.top = top;
	}

	public Player getPlayer() {
		return player;
	}

	public Inventory getTopInventory() {
		return top;
	}
}
