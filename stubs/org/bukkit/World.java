// Stand-in for the Bukkit API 1.12 (org.bukkit.World): a named world holding its entities.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Entity;

public class World {
	private final String name;
	final List<Entity> entities = new CopyOnWriteArrayList<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Entity> getEntities() {
		return entities;
	}
}
