// Stand-in for the Bukkit API 1.12 (org.bukkit.event.player.PlayerQuitEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Lacks Bukkit's settable quit message.
 */
public class PlayerQuitEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();

	public PlayerQuitEvent(Player player) {
		super(player);
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
