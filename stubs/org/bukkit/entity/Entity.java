// Stand-in for the Bukkit API 1.12 (org.bukkit.entity.Entity): an entity in a world of the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.World;

public class Entity {
	private static final AtomicInteger nextId = new AtomicInteger(1);
	private final int id = nextId.getAndIncrement();
	private final String name;
	private final UUID uuid;
	World world;

	public Entity(String name, World world) {
		this.name = name;
		this.world = world;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public int getEntityId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world.getEntities().remove(this);
		this.world = world;
		world.getEntities().add(this);
	}

	/** Everything else in this entity's world counts as near it. */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> list = new ArrayList<>(world.getEntities());
		list.remove(this);
		return list;
	}
}
