/*
 * Describes a click on a button in a custom inventory as a Bukkit event. It carries the clicking
 * player, the inventory id, the button id, an optional extra JSON object and the top inventory,
 * all stored exactly as passed. Listeners read these through the getters. The static handler list
 * serves both handler accessors.
 */
package com.telsazo.MessageHub.Event;

import com.google.gson.JsonObject;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

public class CustomInventoryButtonClickEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private int invId;
	private int buttonId;
	private JsonObject data;
	private Inventory topInventory;

	/**
	 * No value is checked here, so the ids keep any int given and data or topInventory may be
	 * null.
	 */
	public CustomInventoryButtonClickEvent(Player player, int invId, int buttonId, JsonObject data, Inventory topInventory) {
		this.player = player;
		this.invId = invId;
		this.buttonId = buttonId;
		this.data = data;
		this.topInventory = topInventory;
	}

	public Player getPlayer() {
		return player;
	}

	public int getInventoryId() {
		return invId;
	}
	public int getButtonId() {
		return buttonId;
	}

	public Inventory getTopInventory() {
		return topInventory;
	}
	
	public JsonObject getExtendData() {
		return data;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
