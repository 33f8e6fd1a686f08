/*
 * Processes JSON messages that the client sends on the ClientHub channel, where each payload is
 * one UTF string holding a JSON object. Malformed or non-object input is dropped without a reply.
 * A ClientHubMessageEvent fires first, and then every top-level key whose value is an object is
 * passed to the sub-channel manager. After that, known keys are checked in a fixed order: Monitor
 * and Update end processing, while CustomInventoryButtonClick and MainButton may both run for one
 * message.
 */
package com.telsazo.MessageHub.PluginMessage;

import com.gmail.filoghost.chestcommands.api.ChestCommandsAPI;
import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsazo.MessageHub.Config.Settings;
import com.telsazo.MessageHub.Event.ClientHubMessageEvent;
import com.telsazo.MessageHub.Event.CustomInventoryButtonClickEvent;
import com.telsazo.MessageHub.MessageHub;

import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class OnPluginMessageFromClientHub implements PluginMessageListener{
	//Main For ClientHub PluginMessage Channel
	@Override
	public void onPluginMessageReceived(String channel, Player p, byte[] msg) {
		if(channel.equals("ClientHub")) {
			ByteArrayDataInput in = ByteStreams.newDataInput(msg);

			String text=in.readUTF();

			JsonObject json = null;

			try {
				JsonElement je = new JsonParser().parse(text);
				if(je==null || je.isJsonNull()) return;
				// A JSON array or primitive makes getAsJsonObject throw, and the catch below turns
				// that into a silent return.
				json=je.getAsJsonObject();
				if(json==null) return;
			}catch (Exception e) {
				return;
			}

			ClientHubMessageEvent mevent=new ClientHubMessageEvent(p, json);

			Bukkit.getPluginManager().callEvent(mevent);

			Set<Map.Entry<String, JsonElement>> set = json.entrySet();

			// Object-valued keys such as CustomInventoryButtonClick are dispatched here as well as
			// below; primitive values such as the Update md5 string are skipped.
			for( Map.Entry<String, JsonElement> en : set) {
				String subChannel=en.getKey();
				JsonElement je = en.getValue();
				if(je.isJsonObject()) {
					MessageHub.cmManager.handlerAllSubChannel(subChannel, p, (JsonObject)je);
				}
			}

			if(json.has("Monitor")) {
				MessageHub.clientMonitor.checkClientMd5(p, json);
				return;
			}
			if(json.has("Update")) {
				if(!Settings.I.enableUpdate) return;
				String md5=json.get("Update").getAsString();
				// A client that reports the configured test md5 (case ignored) gets no update
				// request forwarded.
				if(md5.equalsIgnoreCase(Settings.I.clientHubTestMd5)) return;
				ByteArrayDataOutput out = ByteStreams.newDataOutput();
				out.writeUTF("Update");
				// The forwarded message holds the subchannel name, the player's IP in
				// InetAddress.toString() form, and the reported md5, in that order.
				out.writeUTF(p.getAddress().getAddress().toString());
				out.writeUTF(md5);
				MessageHub.sendBungeeMessage(p, out.toByteArray());
				return;
			}
			if(json.has("CustomInventoryButtonClick")) {
				JsonObject job=json.get("CustomInventoryButtonClick").getAsJsonObject();
				int invId=job.get("invId").getAsInt();
				int buttonId=job.get("buttonId").getAsInt();

				JsonObject data=null;
				// data stays null when the key is missing or holds JSON null.
				if(job.get("data")!=null && !job.get("data").isJsonNull()) {
					data=job.get("data").getAsJsonObject();
				}
				// The event carries the top inventory of the open view so that listeners can match
				// the click to their inventory.
				if(p.getOpenInventory()==null) return;
				CustomInventoryButtonClickEvent event=new CustomInventoryButtonClickEvent(p, invId, buttonId, data, p.getOpenInventory().getTopInventory());
				Bukkit.getPluginManager().callEvent(event);
			}
			if(json.has("MainButton")) {
				int id=json.get("MainButton").getAsInt();
				// Only button id 102 is handled: it opens the configured ChestCommands menu with
				// ".yml" appended, and only when that plugin is enabled and a menu name is set.
				if(id==102) {
					if(Bukkit.getPluginManager().isPluginEnabled("ChestCommands")) {
						if(!Settings.I.chestMenuName.isEmpty())
							ChestCommandsAPI.openPluginMenu(p, Settings.I.chestMenuName+".yml");					
					}
				}
			}
		}
	}

}
