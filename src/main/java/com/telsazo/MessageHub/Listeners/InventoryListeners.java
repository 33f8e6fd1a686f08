/*
 * Bridges Bukkit's inventory open, close and click events to the plugin's custom inventory events.
 * Each handler drops events from non-player entities and asks MessageHub for the JSON attached to
 * the inventory. Only when that JSON is non-null does it build the matching custom event and fire
 * it synchronously through the plugin manager. The custom listeners therefore run inside this
 * handler, while the raw event can still be changed.
 */
package com.telsazo.MessageHub.Listeners;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Event.CustomInventoryClickEvent;
import com.telsazo.MessageHub.Event.CustomInventoryCloseEvent;
import com.telsazo.MessageHub.Event.CustomInventoryOpenEvent;
import com.telsazo.MessageHub.MessageHub;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;

public class InventoryListeners implements Listener {

	@EventHandler
	public void onOpen(InventoryOpenEvent e) {

		if (!(e.getPlayer() instanceof Player)) {
			return;
		}
		// A null result marks an ordinary inventory, whose events pass through untouched.
		JsonObject job = MessageHub.getClientCustomInventoryJson(e.getInventory());
		if(job==null) {
			return;
		}
		CustomInventoryOpenEvent event=new CustomInventoryOpenEvent(job, e);
		Bukkit.getPluginManager().callEvent(event);
	}

	@EventHandler
	public void onClose(InventoryCloseEvent e) {
		if (!(e.getPlayer() instanceof Player)) {
			return;
		}
		JsonObject job = MessageHub.getClientCustomInventoryJson(e.getInventory());
		if(job==null) {
			return;
		}
		CustomInventoryCloseEvent event=new CustomInventoryCloseEvent(job, e);
		Bukkit.getPluginManager().callEvent(event);
	}

	@EventHandler
	public void onClick(InventoryClickEvent e) {

		if (!(e.getWhoClicked() instanceof Player)) {
			return;
		}
		// For a click this is the top inventory of the view, so clicks in the player's own lower
		// inventory also fire the custom event while a custom window is open.
		JsonObject job = MessageHub.getClientCustomInventoryJson(e.getInventory());
		if(job==null) {
			return;
		}
		CustomInventoryClickEvent event=new CustomInventoryClickEvent(job, e);
		Bukkit.getPluginManager().callEvent(event);
	}
}
