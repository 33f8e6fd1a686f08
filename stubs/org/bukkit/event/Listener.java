// Stand-in for the Bukkit API 1.12 (org.bukkit.event.Listener).
package org.bukkit.event;

public interface Listener {
}
