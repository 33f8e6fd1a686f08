/*
 * Relays each chat message to the players around the sender as a JSON client message. It listens
 * at MONITOR priority and skips cancelled chat, so it sees the message after other plugins have
 * finished changing it.
 */
package com.telsazo.MessageHub.Listeners;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.MessageHub;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class OnPlayerChat implements Listener {

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void chat(AsyncPlayerChatEvent e) {
		final Player p = e.getPlayer();
		// Turns every & into a section sign, so "&aHi" becomes "§aHi".
		final String msg = e.getMessage().replaceAll("&", "§");
		// The chat thread is not the main thread, which alone may read the world's entities.
		Bukkit.getScheduler().runTask(MessageHub.instance, new Runnable() {
			@Override
			public void run() {
				// Searches a box reaching 32 blocks each way on every axis from the sender; Bukkit
				// leaves the sender out of its own nearby list.
				List<Entity> enList = p.getNearbyEntities(32, 32, 32);
				for (Entity en : enList) {
					if (en instanceof Player) {
						Player ep = (Player) en;
						if (ep.isOnline()) {
							JsonObject job = new JsonObject();
							// Each recipient gets a new object shaped as {"chat": {senderName:
							// message}}.
							job.addProperty(p.getName(), msg);
							JsonObject json = new JsonObject();
							json.add("chat", job);
							MessageHub.sendClientMessage(ep, json);
						}
					}
				}
			}
		});

	}
}
