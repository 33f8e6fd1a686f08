// Stand-in for MythicMobs' API (io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper): the mobs
// that the stand-in server's `mob` line made, each with the config it was given.
package io.lumine.xikage.mythicmobs.api.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.lumine.xikage.mythicmobs.io.MythicConfig;
import io.lumine.xikage.mythicmobs.mobs.ActiveMob;
import io.lumine.xikage.mythicmobs.mobs.MythicMob;

import org.bukkit.entity.Entity;

public class BukkitAPIHelper {
	private final Map<Entity, ActiveMob> mobs = new ConcurrentHashMap<>();

	public void spawnMythicMob(Entity entity, Map<String, String> config) {
		mobs.put(entity, new ActiveMob(new MythicMob(new MythicConfig(config))));
	}

	public boolean isMythicMob(Entity entity) {
		return mobs.containsKey(entity);
	}

	public ActiveMob getMythicMobInstance(Entity entity) {
		return mobs.get(entity);
	}
}
