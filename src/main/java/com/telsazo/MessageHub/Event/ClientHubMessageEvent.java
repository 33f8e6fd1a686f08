/*
 * Carries a player and a JSON message as a Bukkit event. One static handler list is returned by
 * both getHandlers and getHandlerList, as Bukkit's event registration requires.
 */
package com.telsazo.MessageHub.Event;

import com.google.gson.JsonObject;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ClientHubMessageEvent extends Event {
	private static final HandlerList handlers = new HandlerList();

	private Player p;
	private JsonObject job;
	public ClientHubMessageEvent(Player p,JsonObject job) {
		this.p=p;
		this.job=job;
	}
	
	public Player getPlayer() {
		return p;
	}
	public JsonObject getMessage() {
		return job;
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
