// Stand-in for the Bukkit API 1.12 (org.bukkit.plugin.java.JavaPlugin): a plug-in loaded by the stand-in Server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin extends Plugin {
	private Server server;
	private File dataFolder;
	private Map<String, PluginCommand> commands;
	private final Logger logger = Logger.getAnonymousLogger();

	/** Called by the server once it has created the plug-in: its log lines go to the server's output. */
	public final void init(final Server server, final String name, File dataFolder, Map<String, PluginCommand> commands) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
		this.commands = commands;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				server.print("[" + name + "] " + r.getLevel() + ": " + r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}
}
