// Stand-in for the Bukkit API 1.12 (org.bukkit.plugin.messaging.Messenger): hands incoming plugin messages to the channel's listeners.
package org.bukkit.plugin.messaging;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {
	private final Set<String> outgoing = ConcurrentHashMap.newKeySet();
	private final Map<String, List<PluginMessageListener>> incoming = new ConcurrentHashMap<>();

	public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
		outgoing.add(channel);
	}

	/**
	 * Registering returns nothing in this stub, unlike Bukkit, whose registerIncomingPluginChannel
	 * returns a PluginMessageListenerRegistration for the plug-in and channel.
	 */
	public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
		incoming.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
		for (PluginMessageListener l : incoming.getOrDefault(channel, new CopyOnWriteArrayList<>())) {
			l.onPluginMessageReceived(channel, source, message);
		}
	}
}
