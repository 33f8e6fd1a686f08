// Stand-in for the Bukkit API 1.12 (org.bukkit.event.inventory.InventoryClickEvent).
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/**
 * Unlike Bukkit's click event, this stub's is not Cancellable, so a click cannot be undone.
 */
public class InventoryClickEvent extends InventoryEvent {
	private static final HandlerList handlers = new HandlerList();
	private final int slot;

	public InventoryClickEvent(InventoryView view, int slot) {
		super(view);
		this.slot = slot;
	}

	public Player getWhoClicked() {
		return getPlayer();
	}

	public int getSlot() {
		return slot;
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
