// Stand-in for the Minecraft server (CraftBukkit 1.12) behind the Bukkit API's org.bukkit.Server.
// It loads every jar in plugins/ by its plugin.yml, runs the scheduler at 20 ticks a second and
// plays the players and their client mod from console lines (see README). It prints what the
// server would show or send to a player.
package org.bukkit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import com.telsazo.PlayerSync.Event.PlayerJoinedEvent;

import io.lumine.xikage.mythicmobs.MythicMobs;
import net.milkbowl.vault.economy.Economy;

public class Server {
	private final File folder;
	private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
	private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4);
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler(main, async);
	private final ServicesManager servicesManager = new ServicesManager();
	private final Messenger messenger = new Messenger();
	private final List<Player> online = new CopyOnWriteArrayList<>();
	/** Players come back as they left: their values, permissions and op are kept by name. */
	private final Map<String, Player> known = new ConcurrentHashMap<>();
	private final Map<String, World> worlds = new ConcurrentHashMap<>();
	private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<PluginLoader> loaders = new ArrayList<>();
	/** Every line the server printed, in order. */
	public final List<String> output = new CopyOnWriteArrayList<>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			print("console message: " + message);
		}
	};

	private Server(File folder) {
		this.folder = folder;
	}

	/** java org.bukkit.Server [Installed,Plugin,Names]: runs in the current folder until `stop`. */
	public static void main(String[] args) throws Exception {
		Server server = start(new File("."), args.length > 0 ? Arrays.asList(args[0].split(",")) : Collections.<String>emptyList());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.console(line);
		}
		server.stop();
	}

	/** Starts a server in the folder; the named stand-in plug-ins count as installed. */
	public static Server start(File folder, Collection<String> installed) throws Exception {
		Server server = new Server(folder);
		Bukkit.server = server;
		server.pluginManager.enabled.addAll(installed);
		if (installed.contains("Vault")) {
			server.servicesManager.register(Economy.class, new Economy());
		}
		server.main.submit(() -> {
			server.loadPlugins();
			return null;
		}).get();
		return server;
	}

	/** Each plug-in's own loader, which falls back on the other plug-ins' classes as Bukkit's does. */
	private class PluginLoader extends URLClassLoader {
		PluginLoader(File jar) throws IOException {
			super(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader());
		}

		Class<?> own(String name) throws ClassNotFoundException {
			Class<?> c = findLoadedClass(name);
			return c != null ? c : super.findClass(name);
		}

		protected Class<?> findClass(String name) throws ClassNotFoundException {
			for (PluginLoader l : loaders) {
				try {
					return l.own(name);
				} catch (ClassNotFoundException e) {
				}
			}
			throw new ClassNotFoundException(name);
		}
	}

	/**
	 * No plug-in's onLoad is called, and each plug-in is enabled as soon as it is built, while
	 * Bukkit calls every onLoad before it enables any plug-in.
	 */
	private void loadPlugins() throws Exception {
		File[] jars = new File(folder, "plugins").listFiles((dir, n) -> n.endsWith(".jar"));
		Arrays.sort(jars == null ? new File[0] : jars);
		Map<PluginLoader, Map<String, Object>> pending = new LinkedHashMap<>();
		for (File jar : jars == null ? new File[0] : jars) {
			PluginLoader loader = new PluginLoader(jar);
			loaders.add(loader);
			try (InputStream in = loader.findResource("plugin.yml").openStream()) {
				pending.put(loader, new Yaml().load(in));
			}
		}
		while (!pending.isEmpty()) {
			// the first plug-in whose depend and softdepend lists name no plug-in still waiting; else the first
			Map.Entry<PluginLoader, Map<String, Object>> next = pending.entrySet().iterator().next();
			for (Map.Entry<PluginLoader, Map<String, Object>> e : pending.entrySet()) {
				List<Object> after = new ArrayList<>();
				for (String key : new String[] { "depend", "softdepend" }) {
					after.addAll(e.getValue().get(key) instanceof List ? (List<?>) e.getValue().get(key) : Collections.emptyList());
				}
				// A depend entry that names an absent plug-in never blocks, so that plug-in still
				// loads, where Bukkit refuses it for the unknown dependency.
				if (pending.values().stream().noneMatch(o -> after.contains(o.get("name")))) {
					next = e;
					break;
				}
			}
			pending.remove(next.getKey());
			PluginLoader loader = next.getKey();
			Map<String, Object> yml = next.getValue();
			String name = (String) yml.get("name");
			Map<String, PluginCommand> own = new HashMap<>();
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.get("commands");
			for (Map.Entry<String, Map<String, Object>> c : cmds == null ? Collections.<Map.Entry<String, Map<String, Object>>>emptySet() : cmds.entrySet()) {
				Object usage = c.getValue() == null ? null : c.getValue().get("usage");
				own.put(c.getKey(), new PluginCommand(usage == null ? null : usage.toString()));
			}
			// Aliases are not read, and a command name claimed again replaces the earlier
			// plug-in's command, where Bukkit keeps the first and reaches the later one only under
			// its plugin:name prefix.
			commands.putAll(own);
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).newInstance();
			plugin.init(this, name, new File(new File(folder, "plugins"), name), own);
			plugins.add(plugin);
			print("[" + name + "] Enabling " + name);
			pluginManager.enabled.add(name);
			plugin.onEnable();
		}
	}

	/**
	 * Plug-ins are disabled in load order, while Bukkit disables them in reverse order.
	 */
	public void stop() throws Exception {
		main.submit(() -> {
			for (JavaPlugin p : plugins) {
				p.onDisable();
			}
		}).get();
		main.shutdownNow();
		async.shutdownNow();
		HandlerList.unregisterAll();
	}

	public synchronized void print(String line) {
		output.add(line);
		System.out.println(line);
	}

	/** Runs one console line on the main thread and waits for it. */
	public void console(String line) throws Exception {
		main.submit(() -> {
			try {
				handle(line.trim());
			} catch (RuntimeException e) {
				print("Error in '" + line + "': " + e);
			}
		}).get();
	}

	private void handle(String line) {
		String[] w = line.split(" ");
		Player p = w.length > 1 ? getPlayer(w[1]) : null;
		switch (w[0]) {
		case "join":
			join(w[1], w.length > 2 ? w[2] : "localhost:25565");
			break;
		case "quit":
			quit(p);
			break;
		case "op":
			p.setOp(true);
			break;
		case "perm":
			p.addPermission(w[2]);
			break;
		case "set":
			p.values.put(w[2], w[3]);
			break;
		case "chat":
			String text = line.split(" ", 3)[2];
			// The line is printed before the event runs and even if a listener cancels it, while
			// the real server shows chat only afterwards, in the event's format, and not at all
			// when the event is cancelled.
			print("<" + p.getName() + "> " + text);
			async.execute(() -> pluginManager.callEvent(new AsyncPlayerChatEvent(p, text)));
			break;
		case "world":
			p.setWorld(getWorld(w[2]));
			pluginManager.callEvent(new PlayerChangedWorldEvent(p));
			break;
		case "as":
			dispatch(p, line.split(" ", 3)[2]);
			break;
		case "client":
			messenger.dispatchIncomingMessage(p, "ClientHub", utf(line.split(" ", 3)[2]));
			break;
		case "proxy":
			messenger.dispatchIncomingMessage(p, "BungeeCord", utf(Arrays.copyOfRange(w, 2, w.length)));
			break;
		case "npc":
			getWorld("world").getEntities().add(new Player(w[1], getWorld("world"), null, false));
			break;
		case "mob":
			LivingEntity mob = new LivingEntity(w[1], getWorld("world"));
			getWorld("world").getEntities().add(mob);
			if (w.length > 2) {
				Map<String, String> config = new HashMap<>();
				for (String kv : Arrays.copyOfRange(w, 2, w.length)) {
					config.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
				}
				MythicMobs.inst().getAPIHelper().spawnMythicMob(mob, config);
			}
			break;
		case "click":
			pluginManager.callEvent(new InventoryClickEvent(p.getOpenInventory(), Integer.parseInt(w[2])));
			break;
		case "close":
			pluginManager.callEvent(new InventoryCloseEvent(p.getOpenInventory()));
			p.closeInventory();
			break;
		default:
			dispatch(console, line);
		}
	}

	private static byte[] utf(String... strings) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			for (String s : strings) {
				out.writeUTF(s);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] w = commandLine.split(" ");
		PluginCommand command = commands.get(w[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		command.execute(sender, w[0], Arrays.copyOfRange(w, 1, w.length));
	}

	private void join(String name, String hostname) {
		Player p = known.computeIfAbsent(name.toLowerCase(), n -> new Player(name, getWorld("world"), new InetSocketAddress("127.0.0.1", 40000 + known.size()), false));
		PlayerLoginEvent login = new PlayerLoginEvent(p, hostname);
		pluginManager.callEvent(login);
		if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
			print(name + " kicked at login: " + login.getKickMessage());
			return;
		}
		p.setOnline(true);
		online.add(p);
		p.getWorld().getEntities().add(p);
		print(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(p));
		if (pluginManager.isPluginEnabled("PlayerSync")) {
			pluginManager.callEvent(new PlayerJoinedEvent(p));
		}
	}

	/** The player leaves: PlayerQuitEvent, then the player is gone from the server and its world. */
	public void quit(Player p) {
		pluginManager.callEvent(new PlayerQuitEvent(p));
		online.remove(p);
		p.getWorld().getEntities().remove(p);
		p.setOnline(false);
		print(p.getName() + " left the game");
	}

	/**
	 * An unknown name makes a new world, where Bukkit's getWorld returns null.
	 */
	public World getWorld(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	/**
	 * The live list is returned, while the real server gives a view that cannot be changed.
	 */
	public Collection<Player> getOnlinePlayers() {
		return online;
	}

	/**
	 * Only a whole name matches here, ignoring case, while the real server also returns the
	 * closest online player whose name starts with the text.
	 */
	public Player getPlayer(String name) {
		for (Player p : online) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}
}
