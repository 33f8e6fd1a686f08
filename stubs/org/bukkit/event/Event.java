// Stand-in for the Bukkit API 1.12 (org.bukkit.event.Event).
package org.bukkit.event;

public abstract class Event {
	public abstract HandlerList getHandlers();
}
