// Stand-in for the Bukkit API 1.12 (org.bukkit.event.HandlerList): the handlers of one event type, in priority order.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HandlerList {
	private static class Handler {
		final Listener listener;
		final Method method;
		final EventPriority priority;
		final boolean ignoreCancelled;

		Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
			this.listener = listener;
			this.method = method;
			this.priority = priority;
			this.ignoreCancelled = ignoreCancelled;
		}
	}

	private static final List<HandlerList> all = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();

	public HandlerList() {
		synchronized (all) {
			all.add(this);
		}
	}

	/** The server drops every handler when it stops. */
	public static void unregisterAll() {
		synchronized (all) {
			for (HandlerList list : all) {
				synchronized (list) {
					list.handlers.clear();
				}
			}
		}
	}

	public synchronized void register(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
		handlers.add(new Handler(listener, method, priority, ignoreCancelled));
		handlers.sort(Comparator.comparing(h -> h.priority));
	}

	public void call(Event event) {
		List<Handler> list;
		synchronized (this) {
			list = new ArrayList<>(handlers);
		}
		for (Handler h : list) {
			if (h.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
				continue;
			}
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException e) {
				// Goes to standard error, naming the listener class; Bukkit names the plug-in in
				// the server log.
				System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + h.listener.getClass().getName());
				e.getCause().printStackTrace();
			} catch (IllegalAccessException e) {
				// Stops this dispatch; Bukkit logs any handler failure and calls the next.
				throw new IllegalStateException(e);
			}
		}
	}
}
