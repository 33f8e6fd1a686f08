// Stand-in for the maker's BungeeHub plug-in (com.telsazo.BungeeHub.Ban.BanData): keeps the bans it
// is given, drops them on unban, and prints both on the stand-in proxy.
package com.telsazo.BungeeHub.Ban;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.BungeeCord;

public class BanData {
	public static final Map<String, BanData> bans = new ConcurrentHashMap<>();
	private final String player;
	private final String operator;
	private final String reason;
	private final long time;

	public BanData(String player, String operator, String reason, long time) {
		this.player = player;
		this.operator = operator;
		this.reason = reason;
		this.time = time;
	}

	public static void ban(BanData data, boolean broadcast) {
		bans.put(data.player, data);
		BungeeCord.getInstance().print("[BungeeHub] ban " + data.player + " by " + data.operator + ": " + data.reason + " (time " + data.time + ")");
	}

	public static void unban(String player) {
		bans.remove(player);
		BungeeCord.getInstance().print("[BungeeHub] unban " + player);
	}
}
