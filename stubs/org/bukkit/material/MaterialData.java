// Stand-in for the Bukkit API 1.12 (org.bukkit.material.MaterialData).
package org.bukkit.material;

public class MaterialData {
	private final byte data;

	public MaterialData(byte data) {
		this.data = data;
	}

	public byte getData() {
		return data;
	}
}
