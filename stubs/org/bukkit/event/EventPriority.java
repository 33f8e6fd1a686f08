// Stand-in for the Bukkit API 1.12 (org.bukkit.event.EventPriority), in the order handlers run.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
