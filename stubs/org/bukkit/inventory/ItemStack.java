// Stand-in for the Bukkit API 1.12 (org.bukkit.inventory.ItemStack).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class ItemStack {
	private final Material type;
	private final int amount;
	private final short durability;
	private final byte data;

	public ItemStack(Material type, int amount, short durability, byte data) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
		this.data = data;
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	public int getAmount() {
		return amount;
	}

	public short getDurability() {
		return durability;
	}

	/**
	 * Bukkit gives the type's own MaterialData subclass; this stub gives a plain one.
	 */
	public MaterialData getData() {
		return new MaterialData(data);
	}
}
