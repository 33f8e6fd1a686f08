/*
 * Handles every message that backend servers send on the "BungeeCord" tag. The first UTF string
 * selects a subchannel, and the remaining UTF strings are that subchannel's fields. The handler
 * answers update checks, kicks players whose hardware id is banned or records it otherwise, and
 * runs ban or unban requests. Ban and unban send a "1"/"0" reply to the player's current server
 * and save the data. Subchannels without a matching case are ignored.
 */
package com.telsazo.MessageHub.Bungee;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsazo.MessageHub.Bungee.Ban.BanHardware;
import com.telsazo.MessageHub.Bungee.SQL.SQLQuery;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class OnPluginMessageReceive implements Listener {
	@EventHandler
	public void pluginMessage(PluginMessageEvent e){ 
		if(!e.getTag().equals("BungeeCord")) {
			return;
		}
		//全局消息通道 为bungee的消息  该方法处理所有从子服接收的消息
		ByteArrayDataInput in = ByteStreams.newDataInput(e.getData());
		String channel = in.readUTF(); 
		final ProxiedPlayer pp = (ProxiedPlayer)e.getReceiver();
		switch(channel) {
				
			// The Update message carries an IP and an MD5. Only when updateServer says they need
			// an update is "NeedUpdate" sent back through the player's server.
			case "Update":{
				if(MessageHub.updateServer == null) {return;}
				if(!(e.getReceiver() instanceof ProxiedPlayer)) {return;}
				final String ip = in.readUTF();
				final String md5 = in.readUTF();
				final boolean needUpdate = MessageHub.updateServer.isNeedUpdate(pp ,ip, md5);
				if(needUpdate) {
					ByteArrayDataOutput out = ByteStreams.newDataOutput();
					out.writeUTF("NeedUpdate");
					pp.getServer().sendData("BungeeCord", out.toByteArray());
				}
				break;
			}
			case "HardwareInfo":
				try{
					// The payload is the JSON built by hardwareInfoHandler on the backend.
					// Malformed JSON or a missing key throws, and the catch below drops the
					// message.
					JsonElement je = new JsonParser().parse(in.readUTF());
					JsonObject job = je.getAsJsonObject();
					String player = job.get("player").getAsString().toLowerCase();
					String hardware = job.get("hardware").getAsString();
		
					BanHardware bh = BanHardware.getBanData(hardware);
					// A null result means this hardware id has no ban, so the player-to-hardware
					// link is stored for later bans.
					if(bh == null) {
						//这台电脑没有被封禁 启动记录
						BanHardware.addHardInfo(player,hardware);
					}
					else {
						TextComponent text = new TextComponent();
						// A ban with no stored reason falls back to the configured banHardwareMsg
						// as the kick text.
						if(bh.getReason()==null || bh.getReason().isEmpty()){
							text.addExtra(MessageHub.config.getString("banHardwareMsg"));
						}
						else{
							text.addExtra(bh.getReason());
						}
						pp.disconnect(text);
						return;
					}
				}catch(Exception ex){
					ex.printStackTrace();
					return;
				}
				break;
			case "ban":{
					String player = in.readUTF().toLowerCase();
					String reason = in.readUTF();
					boolean result = BanHardware.BanPlayer(player,reason);
					ByteArrayDataOutput out = ByteStreams.newDataOutput();
					out.writeUTF("ban");
					// The reply is the subchannel name followed by "1" on success or "0" on
					// failure, so the backend can match it to its request.
					out.writeUTF(result ? "1" : "0");
					pp.getServer().sendData("BungeeCord", out.toByteArray());
					SQLQuery.save();//存盘
				}
				break;
			// The unban message carries only the player name and uses the same reply format as
			// ban.
			case "unban":{
				String player = in.readUTF().toLowerCase();
				boolean result = BanHardware.unBanPlayer(player);
				ByteArrayDataOutput out = ByteStreams.newDataOutput();
				out.writeUTF("unban");
				out.writeUTF(result ? "1" : "0");
				pp.getServer().sendData("BungeeCord", out.toByteArray());
				SQLQuery.save();//存盘
			}
				break;
		}
	}
}
