// Stand-in for the Bukkit API 1.12 (org.bukkit.event.inventory.InventoryEvent): an event about an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
	private final InventoryView view;

	public InventoryEvent(InventoryView view) {
		this.view = view;
	}

	public Inventory getInventory() {
		return view.getTopInventory();
	}

	public Player getPlayer() {
		return view.getPlayer();
	}
}
