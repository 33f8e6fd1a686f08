package com.telsazo.MessageHub.Event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired before an item goes to the client; the item read back afterwards is the one sent, so a
 * listener may change or replace it.
 */
public class ClientHubSendClientItemEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private ItemStack item;

	public ClientHubSendClientItemEvent(ItemStack item) {
		this.item = item;
	}

	public ItemStack getItemStack() {
		return item;
	}

	public void setItemStack(ItemStack item) {
		this.item = item;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
