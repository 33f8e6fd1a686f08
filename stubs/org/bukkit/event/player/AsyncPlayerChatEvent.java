// Stand-in for the Bukkit API 1.12 (org.bukkit.event.player.AsyncPlayerChatEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class AsyncPlayerChatEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();
	private final String message;

	public AsyncPlayerChatEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
