// Stand-in for the server's internals (org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack):
// a Bukkit item backed by a server item, whose NBT tag it carries.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import net.minecraft.server.v1_12_R1.NBTTagCompound;

public class CraftItemStack extends ItemStack {
	private final net.minecraft.server.v1_12_R1.ItemStack handle;

	public CraftItemStack(Material type, int amount, short durability, byte data, NBTTagCompound tag) {
		super(type, amount, durability, data);
		this.handle = new net.minecraft.server.v1_12_R1.ItemStack(tag);
	}

	/** A plain Bukkit item has no tag. */
	public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack item) {
		NBTTagCompound tag = item instanceof CraftItemStack ? ((CraftItemStack) item).handle.getTag() : null;
		return new net.minecraft.server.v1_12_R1.ItemStack(tag);
	}
}
