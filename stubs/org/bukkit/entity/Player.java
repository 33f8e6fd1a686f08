// Stand-in for the Bukkit API 1.12 (org.bukkit.entity.Player): a player of the stand-in server, or an NPC when not online.
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;

public class Player extends LivingEntity implements CommandSender {
	private final Set<String> permissions = ConcurrentHashMap.newKeySet();
	private final InventoryView ownView = new InventoryView(this, new Inventory(5, "container.crafting"));
	private InventoryView view = ownView;
	private final InetSocketAddress address;
	private volatile boolean online;
	private boolean op;

	public Player(String name, World world, InetSocketAddress address, boolean online) {
		super(name, world);
		this.address = address;
		this.online = online;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print(getName() + " message: " + message);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Ops hold every permission, as none is declared in plugin.yml. */
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	/** A player who already left is not kicked again. */
	public void kickPlayer(String message) {
		if (!online) {
			return;
		}
		Bukkit.getServer().print(getName() + " kicked: " + message);
		Bukkit.getServer().quit(this);
	}

	/**
	 * Prints what the client is sent: the channel and the UTF strings the data holds. Nothing is sent
	 * while the player has no connection: before joining, after quitting, or as an NPC.
	 */
	public void sendPluginMessage(Plugin source, String channel, byte[] message) {
		if (!online) {
			return;
		}
		List<String> strings = new ArrayList<>();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
		try {
			while (in.available() > 0) {
				strings.add(in.readUTF());
			}
		} catch (IOException e) {
			strings.add("<" + message.length + " bytes>");
		}
		Bukkit.getServer().print(getName() + " <- " + channel + ": " + String.join(" | ", strings));
	}

	public InventoryView openInventory(Inventory inventory) {
		view = new InventoryView(this, inventory);
		Bukkit.getServer().print(getName() + " opened inventory: " + inventory.getTitle());
		Bukkit.getPluginManager().callEvent(new InventoryOpenEvent(view));
		return view;
	}

	public InventoryView getOpenInventory() {
		return view;
	}

	public void closeInventory() {
		view = ownView;
	}
}
