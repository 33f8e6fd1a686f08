// Stand-in for the Bukkit API 1.12 (org.bukkit.event.inventory.InventoryCloseEvent).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
	private static final HandlerList handlers = new HandlerList();

	public InventoryCloseEvent(InventoryView view) {
		super(view);
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
