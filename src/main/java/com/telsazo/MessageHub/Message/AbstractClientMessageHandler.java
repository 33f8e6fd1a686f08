/*
 * Base for a plugin's handler bound to one client sub-channel; it receives data through handler
 * and registers itself with the shared MessageHub manager.
 */
package com.telsazo.MessageHub.Message;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.MessageHub;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractClientMessageHandler
{
	private final Plugin plugin;
	private final String subChannel;
	
	public AbstractClientMessageHandler(Plugin plugin ,String subChannel)
	{
		this.plugin = plugin;
		this.subChannel = subChannel;
	}
	
	public abstract void handler(Player recevicer, JsonObject job);
	
	/**
	 * Wraps the payload under the sub-channel name, e.g. sub-channel "chat" with {"a":1} goes out
	 * as {"chat":{"a":1}}.
	 */
	public void send(Player p , JsonObject job)
	{
		JsonObject json = new JsonObject();
		json.add(this.subChannel, job);
		MessageHub.sendClientMessage(p, json);
	}

	public Plugin getPlugin() {
		return plugin;
	}
	
	public String getSubChannel() {
		return subChannel;
	}
	
	public boolean regsiter() {return MessageHub.cmManager.regsiterMsg(this);}
	public boolean unregsiter() {return MessageHub.cmManager.unregsiterMsg(this);}
}
