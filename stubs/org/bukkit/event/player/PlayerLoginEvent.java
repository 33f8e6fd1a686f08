// Stand-in for the Bukkit API 1.12 (org.bukkit.event.player.PlayerLoginEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerLoginEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();
	private final String hostname;
	private String kickMessage = "";

	public PlayerLoginEvent(Player player, String hostname) {
		super(player);
		this.hostname = hostname;
	}

	/** The address the client connected to, as host:port. */
	public String getHostname() {
		return hostname;
	}

	/** Only the text is kept: as on the server, it kicks nobody while the login is allowed. */
	public void setKickMessage(String message) {
		this.kickMessage = message;
	}

	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
