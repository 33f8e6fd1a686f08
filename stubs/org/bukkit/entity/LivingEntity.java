// Stand-in for the Bukkit API 1.12 (org.bukkit.entity.LivingEntity); its values are set by the console's `set`.
package org.bukkit.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;

public class LivingEntity extends Entity {
	/** Values the stand-in server and the stand-in plug-ins read, such as health or money. */
	public final Map<String, String> values = new ConcurrentHashMap<>();

	public LivingEntity(String name, World world) {
		super(name, world);
	}

	public double value(String key, double otherwise) {
		return values.containsKey(key) ? Double.parseDouble(values.get(key)) : otherwise;
	}

	public double getHealth() {
		return value("health", 20);
	}

	public double getMaxHealth() {
		return value("maxHealth", 20);
	}
}
