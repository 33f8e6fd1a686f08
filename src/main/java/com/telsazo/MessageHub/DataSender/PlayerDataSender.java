/*
 * Builds the per-player status packet sent to the client as JSON. send() reports coupons, money,
 * level, experience, health, magic, vitality and VIP state from the linked plugin APIs. It then
 * adds three-line name tags for each nearby player, or player-disguised MythicMob, recorded for
 * that player in nearEntities. Tag lines come from the format lists in Settings, with the health
 * bar, name and VIP prefix filled in before PlaceholderAPI runs. When custom tags are disabled,
 * only {"customTag":false} is sent.
 */
package com.telsazo.MessageHub.DataSender;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Config.Settings;
import com.telsazo.MessageHub.Listeners.OnPlayerJoined;
import com.telsazo.MessageHub.MessageHub;
import com.telsazo.PlayerExp.Data.PlayerExpData;

import io.lumine.xikage.mythicmobs.mobs.MythicMob;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class PlayerDataSender {
	
	/**
	 * Holds nearby entities for each viewing player. send() only reads this map, and a player with
	 * no entry gets an empty tag map.
	 */
	public static ConcurrentHashMap<Player, List<Entity>> nearEntities = new ConcurrentHashMap<>();
	/**
	 * Holds remaining VIP time by player name, sent as vipExpire. Names that are absent send -1.
	 */
	public static Map<String, Integer> vipLeft = new HashMap<String, Integer>();
	
	
	private Player p;
	public PlayerDataSender(Player p) {
		this.p = p;
	}
	
	
	public void send() {
		if (!Settings.I.enableCustomTag) {
			JsonObject job = new JsonObject();
			job.addProperty("customTag", false);
			MessageHub.sendClientMessage(p, job);
			return;
		}
		
		// Without the coupon or experience API nothing is sent at all, not even customTag.
		if (MessageHub.cApi == null || MessageHub.eApi == null) {
			return;
		}
		else {
			double coupons = MessageHub.cApi.getTempCoupon(p);
			double money = MessageHub.vault.getBalance(p);
			PlayerExpData ped = MessageHub.eApi.getExpData(p);
			int level = ped.getLevel();
			double exp = ped.getExp();
			
			double magic = MessageHub.eApi.getMagic(p);
			double maxMagic = MessageHub.eApi.getMaxMagic(p);
			
			JsonObject job = new JsonObject();
			JsonObject playerData = new JsonObject();
			
			playerData.addProperty("coupons", coupons);
			playerData.addProperty("money", money);
			playerData.addProperty("level", level);
			playerData.addProperty("exp", exp);
			playerData.addProperty("health", p.getHealth());
			playerData.addProperty("maxHealth", p.getMaxHealth());
			playerData.addProperty("magic", magic);
			playerData.addProperty("maxMagic", maxMagic);
			
			playerData.addProperty("isVip", p.hasPermission(Settings.I.vipPex));
			
			if (vipLeft.containsKey(p.getName())) {
				playerData.addProperty("vipExpire", vipLeft.get(p.getName()));
			}
			else {
				playerData.addProperty("vipExpire", -1);
			}
			
			playerData.addProperty("vitality", MessageHub.eApi.getVitality(p));
			playerData.addProperty("maxVitality", MessageHub.eApi.getMaxVitality(p));
			
			// Keying by entity keeps each entity only once. The value is the name shown on the tag
			// of a mob disguised as a player.
			Map<LivingEntity, String> map = new HashMap<>();
			if (nearEntities.containsKey(p)) {
				List<Entity> eList = nearEntities.get(p);
				
				for (Entity en : eList) {
					if (en instanceof LivingEntity) {
						LivingEntity le = (LivingEntity)en;
						if (le instanceof Player) {
							map.put(le, le.getName());
						}
						else {
							if (MessageHub.mApi.isMythicMob(le)) {
								MythicMob mm = MessageHub.mApi.getMythicMobInstance(en).getType();
								if (mm.isFakePlayer()) {
									// Both the type and the shown name fall back to
									// Options.Disguise. A mob with only Options.Disguise set to
									// player therefore matches, and its tag shows the name
									// "player".
									String disguise = mm.getConfig().getString("Options.Disguise");
									String type = mm.getConfig().getString("Disguise.Type", disguise);
									if (type.equalsIgnoreCase("player")) {
										String name = mm.getConfig().getString("Disguise.Player", disguise).replaceAll("&", "§");
										map.put(le, name);
									}
								}									
							}
						}
					}
				}		
			}
			
			JsonObject pmap = new JsonObject();
			
			for (LivingEntity le : map.keySet()) {
				JsonObject tob = new JsonObject();
				if (le instanceof Player) {
					Player ps = (Player)le;
					// Player entities that report not being online use NPCTagFormat instead, with
					// <npcName> replaced by the entity name and no VIP flag.
					if (ps.isOnline()) {
						for (int i=0;i<3;++i) {
							String line = Settings.I.plyaerTagFormat.get(i);
							tob.addProperty("line" + (i+1), getFormatString(ps, line));
						}
						
						tob.addProperty("isVip", ps.hasPermission(Settings.I.vipPex));

					}
					else {
						for (int i=0;i<3;++i) {
							String line = Settings.I.NPCTagFormat.get(i);
							tob.addProperty("line" + (i+1), line.replaceAll("<npcName>", ps.getName()));
						}
						tob.addProperty("isVip", false);
					}
				}
				else {
					// Disguised mobs show only their disguise name, on the middle line.
					tob.addProperty("line1", "");
					tob.addProperty("line2", map.get(le));
					tob.addProperty("line3", "");
					tob.addProperty("isVip", false);
				}
				
				// Tags are keyed by entity id as a string, because JSON object keys must be
				// strings.
				pmap.add(String.valueOf(le.getEntityId()), tob);
			}
			
			playerData.add("nearPlayerTag", pmap);
			
			job.add("playerData", playerData);
			job.addProperty("customTag", true);
			MessageHub.sendClientMessage(p, job);
		}

	}
	
	
	private String getFormatString(Player p, String text) {
		// The built-in tokens are replaced first, so PlaceholderAPI sees the already-filled text.
		text = text.replaceAll("<healthBar>", getHealthBar(p));
		text = text.replaceAll("<playerName>", p.getName());
		text = text.replaceAll("<vipName>", getVipName(p));
		
		return PlaceholderAPI.setPlaceholders(p, text);
	}
	
	private String getVipName(Player p) {
		String ch;
		if (OnPlayerJoined.pexMap.containsKey(p.getName())) {
			// §r resets formatting, so the prefix colour does not run into the player name.
			ch = OnPlayerJoined.pexMap.get(p.getName()) + "§r";
		}
		else {
			ch = "";
		}
		
		return ch;
	}
	
	
	private String getHealthBar(Player p) {
		int max = 10;
		
		// Health is scaled to ten bars and truncated. For example, 13 of 20 health gives ratio
		// 0.5, hr 6 and per 0.6, which draws six aqua bars and four dark grey ones.
		double ratio = max / p.getMaxHealth();
		int hr = (int)(p.getHealth() * ratio);
		StringBuilder sb = new StringBuilder();
		
		double per = (double)hr / max;
		String color = "§a";
		// Above 0.66 the bars stay green, up to 0.66 they turn aqua, and up to 0.33 they turn red;
		// the later check overrides the earlier one.
		if (per <= 0.66) {
			color = "§b";
		}
		if (per <= 0.33) {
			color = "§c";
		}
		
		for (int i=0;i<max;++i) {
			if (i >= hr) {
				sb.append("§8|");
			}
			else {
				sb.append(color + "|");
			}
		}

		return sb.toString();
	}
}
