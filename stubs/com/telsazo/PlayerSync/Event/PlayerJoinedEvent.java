// Stand-in for the maker's PlayerSync plug-in (com.telsazo.PlayerSync.Event.PlayerJoinedEvent):
// the stand-in server fires it after each join when PlayerSync counts as installed.
package com.telsazo.PlayerSync.Event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerJoinedEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();

	public PlayerJoinedEvent(Player player) {
		super(player);
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
