/*
 * Reads client details from the login hostname and tells clients which world they are in. At
 * login, when enablePassRawClient is on, the hostname is split into a client MD5 and a hardware
 * string, and the MD5 is kept in md5Map by UUID until the player quits. At join, a player whose
 * MD5 matches the configured one is only logged. Every other player gets a first-check request
 * from clientMonitor. Each join and world change also sends the world name to the client.
 */
package com.telsazo.MessageHub.Listeners;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Config.Settings;
import com.telsazo.MessageHub.MessageHub;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class OnPlayerJoin implements Listener {

	/**
	 * Filled at login, read at join and cleared at quit, always keyed by UUID string.
	 */
	public static Map<String, String> md5Map = new HashMap<>();

	@EventHandler
	public void onLogin(PlayerLoginEvent e) {
		if (!Settings.I.enablePassRawClient) { // 插件未启用校验
			return;
		}
		String md5 = e.getHostname();
		if (md5 == null) {
			md5 = "";
		}
		// Drops the port, so "abc-def:25565" keeps "abc-def".
		if (md5.contains(":")) {
			md5 = md5.split(":")[0];
		}
		if (md5.contains("-")) {
			// The -1 limit keeps trailing empty parts, so "abc-" gives an empty hardware string
			// that the next check rejects. A hostname with no dash skips this block, leaving no
			// md5Map entry, so onJoin sends the first-check request.
			String[] raws = md5.split("-", -1);
			md5 = raws[0];// 客户端的Md5
			String hardware = raws[1];// 客户端的硬件信息
			// Any hardware string that is not exactly 32 characters refuses the login with a kick
			// message.
			if (hardware == null || hardware.isEmpty() || hardware.length() != 32) {
				e.disallow(PlayerLoginEvent.Result.KICK_OTHER, "§c读取客户端信息失败,请联系管理员");
				return;
			}
			// Sent once the player has joined: during login the player has no connection yet.
			Bukkit.getScheduler().runTaskLaterAsynchronously(MessageHub.instance, new Runnable() {
				@Override
				public void run() {
					MessageHub.hardwareInfoHandler(e.getPlayer(), hardware);
				}
			}, 10);
			// Only a 32-character MD5 is stored. Any other length still lets the login through but
			// leaves no entry, so onJoin will send the first-check request.
			if (md5.length() != 32) {
				return;
			} else {
				md5Map.put(e.getPlayer().getUniqueId().toString(), md5);
				return;
			}

		}

	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		final Player p = e.getPlayer();
		final String uuid = p.getUniqueId().toString();
		// Runs 10 ticks after join on an async thread, for every player whatever the MD5 outcome.
		Bukkit.getScheduler().runTaskLaterAsynchronously(MessageHub.instance, new Runnable() {

			@Override
			public void run() {
				sendWorldToPlayer(p);
			}

		}, 10);
		// Compares case-insensitively with rawMinecraftClientMD5. A match only logs the player's
		// MD5 and returns, skipping clientMonitor.
		if (Settings.I.enablePassRawClient && md5Map.containsKey(uuid)
				&& md5Map.get(uuid).equalsIgnoreCase(Settings.I.rawMinecraftClientMD5)) {
			MessageHub.instance.getLogger().info(
					"玩家" + p.getName() + "通过原版客户端校验MD5:" + md5Map.get(uuid) + "进入服务器!");
			return;
		} else {
			// Sent 10 ticks later off the main thread, like the world message above.
			Bukkit.getScheduler().runTaskLaterAsynchronously(MessageHub.instance, new Runnable() {
				@Override
				public void run() {
					MessageHub.clientMonitor.sendFirstCheckRequest(p, true);
				}
			}, 10);
		}
	}

	@EventHandler
	public void changeWorld(PlayerChangedWorldEvent e) {

		Player p = e.getPlayer();

		sendWorldToPlayer(p);
	}

	private void sendWorldToPlayer(Player p) {
		// The client receives {"World": name} with the world name as Bukkit reports it.
		String world = p.getWorld().getName();
		JsonObject job = new JsonObject();
		job.addProperty("World", world);
		MessageHub.sendClientMessage(p, job);
	}

	@EventHandler
	public void quit(PlayerQuitEvent e) {
		final Player p = e.getPlayer();
		final String uuid = p.getUniqueId().toString();
		if (md5Map.containsKey(uuid)) {
			md5Map.remove(uuid);
		}
		// Runs for every quitting player, whether or not md5Map held an entry.
		MessageHub.clientMonitor.checkPass(p);
	}

}
