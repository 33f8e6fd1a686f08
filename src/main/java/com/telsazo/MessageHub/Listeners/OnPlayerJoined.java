/*
 * Handles PlayerSync's PlayerJoinedEvent. It records each player's display prefix in pexMap and
 * sends the client a ChunkFixer message. For players with the VIP permission it also caches their
 * remaining VIP days in PlayerDataSender.vipLeft.
 */
package com.telsazo.MessageHub.Listeners;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Config.Settings;
import com.telsazo.MessageHub.DataSender.PlayerDataSender;
import com.telsazo.MessageHub.MessageHub;
import com.telsazo.PlayerSync.Event.PlayerJoinedEvent;
import com.telsazo.VipName.api.VipNameAPI;

import java.util.HashMap;
import java.util.Map;

import me.subzero0.vipzero.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class OnPlayerJoined implements Listener {
	/**
	 * Player name to prefix; each joined event overwrites the entry, and nothing here removes one.
	 */
	public static Map<String, String> pexMap = new HashMap<>();

	@EventHandler
	public void joined(PlayerJoinedEvent e) {
		Player p = e.getPlayer();
		PermissionUser user = PermissionsEx.getUser(p);
		String ch = null;
		// The VipName plugin's name takes precedence when that plugin is enabled. Otherwise the
		// PermissionsEx prefix is used, with null read as empty and & codes turned into §.
		if (Bukkit.getPluginManager().isPluginEnabled("VipName")) {
			ch = VipNameAPI.getVipName(p);
		} else {
			ch = user.getPrefix();
			if (ch == null) {
				ch = "";
			}
			ch = ch.replaceAll("&", "§");
		}
		pexMap.put(p.getName(), ch);

		JsonObject job = new JsonObject();
		// Sends {"ChunkFixer": ""}; only the key carries meaning, the value is an empty string.
		job.addProperty("ChunkFixer", "");
		MessageHub.sendClientMessage(p, job);

		// Needs both VIPZero-Rel enabled and the permission named by Settings.I.vipPex; otherwise
		// vipLeft keeps whatever it already held for this name.
		if (Bukkit.getPluginManager().isPluginEnabled("VIPZero-Rel") && p.hasPermission(Settings.I.vipPex)) {
			PlayerDataSender.vipLeft.put(p.getName(), Main.instance.getVipLeftDay(p));
		}
	}
}
