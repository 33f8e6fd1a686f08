// Stand-in for the Bukkit API 1.12 (org.bukkit.scheduler.BukkitScheduler): 20 ticks a second, sync tasks on the main thread.
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final ScheduledExecutorService main;
	private final ScheduledExecutorService async;

	public BukkitScheduler(ScheduledExecutorService main, ScheduledExecutorService async) {
		this.main = main;
		this.async = async;
	}

	/** A task that throws is reported and, when repeating, runs again, as on the server. */
	private static Runnable guarded(Runnable task) {
		return () -> {
			try {
				task.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		};
	}

	public void runTask(Plugin plugin, Runnable task) {
		main.execute(guarded(task));
	}

	public void runTaskLater(Plugin plugin, Runnable task, long delay) {
		main.schedule(guarded(task), delay * 50, TimeUnit.MILLISECONDS);
	}

	public void runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
		async.schedule(guarded(task), delay * 50, TimeUnit.MILLISECONDS);
	}

	public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		main.scheduleAtFixedRate(guarded(task), delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		async.scheduleAtFixedRate(guarded(task), delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}
}
