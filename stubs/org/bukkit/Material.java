// Stand-in for the Bukkit API 1.12 (org.bukkit.Material): a few materials with their ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), DIAMOND_SWORD(276), WOOL(35);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
