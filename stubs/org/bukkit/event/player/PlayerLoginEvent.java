// Stand-in for the Bukkit API 1.12 (org.bukkit.event.player.PlayerLoginEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerLoginEvent extends PlayerEvent {
	public enum Result {
		ALLOWED, KICK_OTHER
	}

	private static final HandlerList handlers = new HandlerList();
	private final String hostname;
	private Result result = Result.ALLOWED;
	private String kickMessage = "";

	public PlayerLoginEvent(Player player, String hostname) {
		super(player);
		this.hostname = hostname;
	}

	/** The address the client connected to, as host:port. */
	public String getHostname() {
		return hostname;
	}

	/** The player is kicked with the message instead of joining. */
	public void disallow(Result result, String message) {
		this.result = result;
		this.kickMessage = message;
	}

	public Result getResult() {
		return result;
	}

	public String getKickMessage() {
		return kickMessage;
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
