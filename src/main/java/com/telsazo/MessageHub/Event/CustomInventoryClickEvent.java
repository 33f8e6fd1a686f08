/*
 * Wraps a raw click on an inventory that has custom-inventory JSON into a Bukkit event. It carries
 * the id, title and optional data read from that JSON. InventoryListeners builds and fires it, and
 * getRawEvent lets handlers act on the original click, such as cancelling it.
 */
package com.telsazo.MessageHub.Event;

import com.google.gson.JsonObject;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;

public class CustomInventoryClickEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private int invId;
	private String title;
	private JsonObject data;
	private InventoryClickEvent event;

	/**
	 * The JSON must hold "id" as an int and "title" as a string; a missing key makes Gson's get
	 * return null and the call throw. The cast to Player relies on the listener's instanceof
	 * check.
	 */
	public CustomInventoryClickEvent(JsonObject job, InventoryClickEvent event) {
		player = (Player) event.getWhoClicked();
		invId = job.get("id").getAsInt();
		title = job.get("title").getAsString();
		// data stays null when the JSON has no "data" key; when present it must be an object or
		// getAsJsonObject throws.
		data = null;
		if (job.has("data")) {
			data = job.get("data").getAsJsonObject();
		}
		this.event = event;
	}

	public Player getPlayer() {
		return player;
	}

	public int getInventoryId() {
		return invId;
	}
	public String getTitle() {
		return title;
	}
	
	public JsonObject getExtendData() {
		return data;
	}

	public InventoryClickEvent getRawEvent() {
		return event;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
