// Stand-in for the Bukkit API 1.12 (org.bukkit.plugin.PluginManager): event handlers and which plug-ins are enabled.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
	/** The loaded plug-ins and the stand-in plug-ins that count as installed. */
	public final Set<String> enabled = ConcurrentHashMap.newKeySet();

	public boolean isPluginEnabled(String name) {
		return enabled.contains(name);
	}

	/** Each @EventHandler method joins the HandlerList of the event type it takes. */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			EventHandler eh = m.getAnnotation(EventHandler.class);
			if (eh == null || m.getParameterCount() != 1) {
				continue;
			}
			try {
				HandlerList list = (HandlerList) m.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
				m.setAccessible(true);
				list.register(listener, m, eh.priority(), eh.ignoreCancelled());
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(m + " takes no event with a getHandlerList", e);
			}
		}
	}

	public void callEvent(Event event) {
		event.getHandlers().call(event);
	}
}
