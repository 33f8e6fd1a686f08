/*
 * Verifies connected clients by asking them for hashes and kicking those whose answer is late,
 * malformed or not on the configured allow lists. Each timed request adds a timestamped entry to
 * checkMap, and checkClientMd5 validates the reply and clears that player's entries through
 * checkPass. A repeating async task kicks players whose entries outlive clientMaxInterval seconds.
 * kickPlayer schedules the kick on the main thread and clears the entries at once, so the timer
 * does not select the player again.
 */
package com.telsazo.MessageHub.Monitor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Config.Settings;
import com.telsazo.MessageHub.MessageHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerClientMonitor 
{
	public static enum KickReason
	{
		ModMd5,
		CoreMd5,
		Exception,
		ClientHub,
		NoHardWareInfo,
		NoReturn;
	}
	
	private int delay;
	private int clientMaxInterval;
	@Data
	public static class ResultData
	{
		private UUID player;
		private long time;
		public ResultData(UUID player,long time)
		{
			this.player = player;
			this.time = time;
		}
	}
	private ConcurrentHashMap<ResultData,Player> checkMap =  new ConcurrentHashMap<ResultData, Player>();
	public PlayerClientMonitor(int delay , int clientMaxInterval)
	{
		this.delay = delay;
		this.clientMaxInterval = clientMaxInterval;
		kickMaxIntervalClientPlayer();
	}
	/**
	 * Starts only if enabled when this runs; the task first fires after 20 ticks and repeats every
	 * 20 ticks off the main thread.
	 */
	public void kickMaxIntervalClientPlayer()
	{
		if (!Settings.I.enable)
			return;
		Bukkit.getScheduler().runTaskTimerAsynchronously(MessageHub.instance, new Runnable() {	
			@Override
			public void run() {
				List<Player> kicks = new ArrayList<Player>();
				for(ResultData rd:checkMap.keySet())
				{
					// Overdue once age reaches clientMaxInterval seconds, e.g. 30 gives 30000 ms;
					// the contains check stops a player with several overdue entries from being
					// kicked twice.
					if(System.currentTimeMillis() - rd.getTime() >= clientMaxInterval * 1000L && !kicks.contains(checkMap.get(rd)))
						kicks.add(checkMap.get(rd));
				}
				for(Player p:kicks)kickPlayer(p,KickReason.NoReturn);
			};
		},20,20);
	}
	
	/**
	 * Only the first request starts the reply timeout; later ones leave existing entries as they
	 * are.
	 */
	public void sendFirstCheckRequest(Player p , boolean first)
	{
		JsonObject job = new JsonObject();
		job.addProperty("ClientHub_Code", "Md5");
		MessageHub.sendClientMessage(p, job);
		if(first) checkMap.put(new ResultData(p.getUniqueId() , System.currentTimeMillis()),p);
	}
	
	/**
	 * Always starts a timeout, so each delayed check needs a passing reply before
	 * clientMaxInterval elapses.
	 */
	public void sendDelayCheck(Player p)
	{
		JsonObject job = new JsonObject();
		job.addProperty("ClientHub_ClientChck", "");
		MessageHub.sendClientMessage(p, job);
		checkMap.put(new ResultData(p.getUniqueId() , System.currentTimeMillis()),p);
	}

	public void checkClientMd5(Player p ,JsonObject json) throws UnsupportedOperationException
	{	
		// An exempt operator returns here without clearing entries; the timer later reaches
		// kickPlayer, which clears them under the same exemption.
		if(p.isOp() && Settings.I.allowOP) return;
			
		try {
			// A missing field or non-object element anywhere below throws and ends in the catch,
			// kicking with the Exception reason.
			String hardInfo = json.get("hardware").getAsString();
			if(Settings.I.enableShowMd5)
				MessageHub.instance.getLogger().info("调试信息:玩家" + p.getName() + ",硬件信息:"+hardInfo);
			if(hardInfo == null || hardInfo.isEmpty())
			{
				kickPlayer(p,KickReason.NoHardWareInfo);
				return;
			}
			if(hardInfo.length() != 32)
			{
				kickPlayer(p,KickReason.NoHardWareInfo);
				return;
			}
			MessageHub.hardwareInfoHandler(p, hardInfo);
			JsonArray array = json.get("Monitor").getAsJsonArray();
			JsonObject mods = null;
			String coreMd5 = null;
			// Elements with a non-null core give the core hash and all others count as the mod
			// object; when several qualify, the last one wins.
			for(int i = 0 ; i< array.size() ;i++)
			{
				JsonObject job = (JsonObject) array.get(i);
				if(job.has("core") && !job.get("core").isJsonNull())
				{
					coreMd5 = job.get("core").getAsString();
				}
				else
				{
					mods = job;
				}
			}
			if(Settings.I.enableShowMd5)
			{
				MessageHub.instance.getLogger().info("调试信息:玩家" + p.getName() + ",核心:" +coreMd5);
				MessageHub.instance.getLogger().info("调试信息:玩家" + p.getName() + ",MOD列表:" +mods);
			}
			if (mods == null || coreMd5 == null || !isAllowedCore(coreMd5)) {
	            kickPlayer(p, KickReason.CoreMd5);
	            return;
	        }
			Map<String,String> clientMods = new HashMap<String,String>();
			JsonArray modArray = mods.get("mods").getAsJsonArray();
			for(int i = 0 ; i< modArray.size() ;i++)
			{
				JsonObject job = (JsonObject) modArray.get(i);
				Set<Entry<String, JsonElement>> set = job.entrySet();
				for(Entry<String, JsonElement> entry : set)
				{
					// Null hashes are only logged and left out, so such mods face neither the
					// ClientHub nor the allow-list check.
					if(!entry.getValue().isJsonNull()){
						clientMods.put(entry.getKey(), entry.getValue().getAsString());
					}else{
						MessageHub.instance.getLogger().info("注意:玩家" + p.getName() + ",Mod " + entry.getKey() + "MD5值为NULL.可能是coreMod");
					}
				}
			}
			// This lookup is case-sensitive, while the loop below compares names ignoring case.
			if(!clientMods.containsKey("ClientHub"))
			{
				kickPlayer(p,KickReason.ClientHub);
				return;
			}
			for (String name :clientMods.keySet())
			{	
				if(name.equalsIgnoreCase("ClientHub"))
				{
					String md5 = clientMods.get(name);
					boolean hasClientHubMd5 = false;
					// The test hash is accepted alongside the configured list, both compared
					// ignoring case.
					if(md5.equalsIgnoreCase(Settings.I.clientHubTestMd5)){
						hasClientHubMd5 = true;
					}else{
						for (String rMd5 : Settings.I.clientHubMd5List)
							if (rMd5.equalsIgnoreCase(md5)) {
								hasClientHubMd5 = true;
								break;
							}
					}
					if(!hasClientHubMd5)
					{
						kickPlayer(p,KickReason.ClientHub);
						return;
					}
				}
				else
				{
					boolean hasMod = false;
					// Only hash values are compared: a mod passes if its hash equals any allowed
					// hash, whatever name it is listed under.
					for (String rName :Settings.I.allowMods.keySet())
					{
						if(Settings.I.allowMods.get(rName).equalsIgnoreCase(clientMods.get(name)))
						{
							hasMod = true;
							break;
						}
					}
					if(!hasMod)
					{
						kickPlayer(p,KickReason.ModMd5);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			kickPlayer(p,KickReason.Exception);
			return;
		}
		checkPass(p);
	}
	
	private boolean isAllowedCore(String md5) {
		 for (String s : Settings.I.allowCores)
			 if (s.equalsIgnoreCase(md5)) return true;
		 return false;
	}
	
	/**
	 * Removes every entry whose UUID and name both match the player, whatever request time it
	 * carries.
	 */
	public void checkPass(Player p)
	{
		Iterator<Entry<ResultData, Player>> it = checkMap.entrySet().iterator();
		while(it.hasNext())
		{
			Entry<ResultData, Player> entry = it.next();
			if(entry.getKey().getPlayer().equals(p.getUniqueId()) && entry.getValue().getName().equalsIgnoreCase(p.getName()))
			{
				it.remove();
			}
		}
	}
	
	public void kickPlayer(final Player p , final KickReason reason)
	{
		if(!Settings.I.enable)
			return;
		// Exempt operators are not kicked, but their pending entries are cleared so the timer
		// stops selecting them.
		if(p.isOp() && Settings.I.allowOP)
		{
			checkPass(p);
			return;
		}
		// The kick runs on the main thread 20 ticks later, while the log line and entry cleanup
		// below happen immediately.
		Bukkit.getScheduler().runTaskLater(MessageHub.instance, new Runnable() {		
			@Override
			public void run() {
				String reasonText = "";
				switch(reason)
				{
				case Exception:
					reasonText = "服务器异常,请联系管理员";
					break;
				case ModMd5:
					reasonText = "未经授权安装非法的Mod";
					break;				
				case CoreMd5:
					reasonText = "客户端核心不合法";
					break;
				case ClientHub:
					reasonText = "未安装互通Mod或互通Mod不合法";
					break;
				case NoHardWareInfo:
					reasonText = "数据信息不完整,请重新下载最新的客户端";
					break;
				case NoReturn:
					reasonText = "未及时返回服务端验证数据,请勿使用原版登录游戏或删除互通Mod";
					break;	
				}
				p.kickPlayer(Settings.I.kickMsg + "\n §b原因: §c§l"+reasonText);
			}
		}, 20);
		MessageHub.instance.getLogger().warning("注意: 玩家" + p.getName() + "客户端不合法,已经被踢出服务器...");
		checkPass(p);
	}
}
