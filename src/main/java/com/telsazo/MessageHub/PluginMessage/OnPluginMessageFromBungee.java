/*
 * Handles replies from the proxy on the BungeeCord channel. It reads a subchannel name first and
 * reacts to three of them. NeedUpdate sends the client a JSON object holding the configured update
 * message. ban and unban each read one more UTF result string and tell the player which outcome
 * occurred.
 */
package com.telsazo.MessageHub.PluginMessage;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Config.Settings;
import com.telsazo.MessageHub.MessageHub;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class OnPluginMessageFromBungee implements PluginMessageListener{

	@Override
	public void onPluginMessageReceived(String channel, Player p, byte[] msg) {
		if(channel.equals("BungeeCord")) {
			ByteArrayDataInput in = ByteStreams.newDataInput(msg);
			String subchannel=in.readUTF();
			if(subchannel.equals("NeedUpdate")) {
				JsonObject job=new JsonObject();
				JsonObject update=new JsonObject();
				update.addProperty("Must", Settings.I.updateMsg);
				job.add("Update", update);
				MessageHub.sendClientMessage(p, job);
			}
			if(subchannel.equals("ban")) {
				String result=in.readUTF();
				// Only the exact string "1" selects the first message; any other value, including
				// an empty one, falls to the else branch.
				if(result.equals("1")) p.sendMessage("§c[系统]§a封禁成功");
				else {
					p.sendMessage("§c[系统]§a玩家已被封禁");
				}
			}
			if(subchannel.equals("unban")) {
				String result=in.readUTF();
				if(result.equals("1")) p.sendMessage("§c[系统]§a解封成功");
				else {
					p.sendMessage("§c[系统]§a无法解封,玩家尚未被封禁");
				}
			}
		}
	}

}
