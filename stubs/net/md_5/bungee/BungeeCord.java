// Stand-in for the BungeeCord proxy (net.md_5.bungee.BungeeCord), which is not served: it loads and
// enables the jars in plugins/ through the API's own PluginManager, then plays players and their
// servers from console lines (see README) and prints what is sent to a server or a player.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.command.ConsoleCommandSender;

public class BungeeCord extends ProxyServer {
	private final File folder;
	private final Logger logger = Logger.getAnonymousLogger();
	private final PluginManager pluginManager;
	private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
	/** Every line the proxy printed, in order. */
	public final List<String> output = new CopyOnWriteArrayList<>();
	/** runAsync starts a thread of its own for each task. */
	private final TaskScheduler scheduler = new TaskScheduler() {
		// Cancelling does nothing here, unlike BungeeCord's scheduler, which stops the task with
		// that id.
		public void cancel(int id) {
		}

		public void cancel(ScheduledTask task) {
		}

		// Always answers 0 and cancels nothing, where BungeeCord cancels the plug-in's tasks and
		// returns how many it cancelled.
		public int cancel(Plugin plugin) {
			return 0;
		}

		public ScheduledTask runAsync(Plugin owner, Runnable task) {
			Thread thread = new Thread(task, owner.getDescription().getName() + " task");
			thread.setDaemon(true);
			thread.start();
			// Gives null, where BungeeCord returns a ScheduledTask for the started task.
			return null;
		}

		// Delayed and repeating tasks are refused here with UnsupportedOperationException, where
		// BungeeCord schedules them.
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
			throw new UnsupportedOperationException();
		}

		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
			throw new UnsupportedOperationException();
		}

		public Unsafe unsafe() {
			throw new UnsupportedOperationException();
		}
	};

	private BungeeCord(File folder) {
		this.folder = folder;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				print(r.getLevel() + ": " + new SimpleFormatter().formatMessage(r));
				if (r.getThrown() != null) {
					r.getThrown().printStackTrace();
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});
		pluginManager = new PluginManager(this);
	}

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	/** java net.md_5.bungee.BungeeCord: runs in the current folder until `end`. */
	public static void main(String[] args) throws Exception {
		BungeeCord proxy = start(new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("end")) {
			proxy.console(line.trim());
		}
		proxy.stop();
	}

	/** Starts a proxy in the folder, in place of any earlier one, and enables plugins/. */
	public static BungeeCord start(File folder) throws ReflectiveOperationException {
		Field instance = ProxyServer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		BungeeCord proxy = new BungeeCord(folder);
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		return proxy;
	}

	/**
	 * Only calls onDisable on each plug-in, while BungeeCord's stop also disconnects the players
	 * and shuts the proxy down.
	 */
	public void stop() {
		for (Plugin p : pluginManager.getPlugins()) {
			p.onDisable();
		}
	}

	public synchronized void print(String line) {
		output.add(line);
		System.out.println(line);
	}

	public void console(String line) throws IOException {
		String[] w = line.split(" ");
		if (w[0].equals("join")) {
			players.put(w[1].toLowerCase(), player(w[1], w.length > 2 ? w[2] : "127.0.0.1"));
			print(w[1] + " connected to lobby");
		} else if (w[0].equals("msg")) {
			ProxiedPlayer pp = players.get(w[1].toLowerCase());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (String s : Arrays.copyOfRange(w, 2, w.length)) {
				out.writeUTF(s);
			}
			pluginManager.callEvent(new PluginMessageEvent(pp.getServer(), pp, "BungeeCord", bytes.toByteArray()));
		} else if (!pluginManager.dispatchCommand(ConsoleCommandSender.getInstance(), line)) {
			print("Command not found");
		}
	}

	/** A player on server "lobby": only the members the plug-in calls answer. */
	private ProxiedPlayer player(final String name, String address) {
		final InetSocketAddress socket = new InetSocketAddress(address, 25565);
		final ProxiedPlayer[] self = new ProxiedPlayer[1];
		// Only sendData and toString answer on this server, and sendData prints the payload as UTF
		// strings instead of sending it anywhere.
		final Server server = (Server) java.lang.reflect.Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[] { Server.class }, (proxy, m, args) -> {
			if (m.getName().equals("sendData")) {
				print("lobby <- " + name + " " + args[0] + ": " + String.join(" | ", utf((byte[]) args[1])));
				return null;
			}
			return m.getName().equals("toString") ? "lobby" : null;
		});
		// Any method not listed throws UnsupportedOperationException, where a real ProxiedPlayer
		// would answer it.
		self[0] = (ProxiedPlayer) java.lang.reflect.Proxy.newProxyInstance(ProxiedPlayer.class.getClassLoader(), new Class<?>[] { ProxiedPlayer.class }, (proxy, m, args) -> {
			switch (m.getName()) {
			case "getName":
			case "toString":
				return name;
			case "getServer":
				return server;
			case "getAddress":
				return socket;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "disconnect":
				players.values().remove(self[0]);
				print(name + " disconnected: " + (args[0] instanceof BaseComponent ? ((BaseComponent) args[0]).toPlainText() : args[0]));
				return null;
			default:
				throw new UnsupportedOperationException(m.getName());
			}
		});
		return self[0];
	}

	private static List<String> utf(byte[] data) {
		List<String> strings = new ArrayList<>();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			while (in.available() > 0) {
				strings.add(in.readUTF());
			}
		} catch (IOException e) {
			strings.add("<" + data.length + " bytes>");
		}
		return strings;
	}

	public String getName() {
		return "BungeeCord stand-in";
	}

	public String getVersion() {
		return "1.16";
	}

	/**
	 * Echoes the key and its arguments, where BungeeCord looks the key up in its message bundle
	 * and formats it.
	 */
	public String getTranslation(String name, Object... args) {
		return name + Arrays.toString(args);
	}

	public Logger getLogger() {
		return logger;
	}

	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	public ProxiedPlayer getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	/**
	 * No player is ever found by UUID here, unlike BungeeCord.
	 */
	public ProxiedPlayer getPlayer(UUID uuid) {
		return null;
	}

	/**
	 * No servers are configured, so this map is empty and getServerInfo gives null, where
	 * BungeeCord returns the servers from its config.
	 */
	public Map<String, ServerInfo> getServers() {
		return Collections.emptyMap();
	}

	public ServerInfo getServerInfo(String name) {
		return null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ConfigurationAdapter getConfigurationAdapter() {
		return null;
	}

	/**
	 * The adapter stays null and a new one is ignored.
	 */
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
	}

	public ReconnectHandler getReconnectHandler() {
		return null;
	}

	public void setReconnectHandler(ReconnectHandler handler) {
	}

	/**
	 * The reason is dropped, while BungeeCord kicks each player with it.
	 */
	public void stop(String reason) {
		stop();
	}

	/**
	 * Channels are not recorded, so getChannels stays empty, unlike BungeeCord.
	 */
	public void registerChannel(String channel) {
	}

	public void unregisterChannel(String channel) {
	}

	public Collection<String> getChannels() {
		return Collections.emptySet();
	}

	public String getGameVersion() {
		return "1.12.2";
	}

	public int getProtocolVersion() {
		return 340;
	}

	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return null;
	}

	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		return null;
	}

	public CommandSender getConsole() {
		return ConsoleCommandSender.getInstance();
	}

	public File getPluginsFolder() {
		return new File(folder, "plugins");
	}

	public TaskScheduler getScheduler() {
		return scheduler;
	}

	public int getOnlineCount() {
		return players.size();
	}

	/**
	 * Printed once, not sent to each player as BungeeCord does.
	 */
	public void broadcast(String message) {
		print("broadcast: " + message);
	}

	public void broadcast(BaseComponent... message) {
		broadcast(BaseComponent.toPlainText(message));
	}

	public void broadcast(BaseComponent message) {
		broadcast(message.toPlainText());
	}

	public Collection<String> getDisabledCommands() {
		return Collections.emptySet();
	}

	/** Only isLogCommands is asked for, and the stand-in logs no commands. */
	public ProxyConfig getConfig() {
		// Every method of this config answers false.
		return (ProxyConfig) java.lang.reflect.Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] { ProxyConfig.class }, (proxy, m, args) -> false);
	}

	/**
	 * Always empty, where BungeeCord returns the online players whose names start with the text.
	 */
	public Collection<ProxiedPlayer> matchPlayer(String partialName) {
		return Collections.emptySet();
	}

	/**
	 * Null, where BungeeCord returns a new Title.
	 */
	public Title createTitle() {
		return null;
	}
}
