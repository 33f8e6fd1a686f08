// Stand-in for the Minecraft server's internals (net.minecraft.server.v1_12_R1.ItemStack): an item's NBT tag.
package net.minecraft.server.v1_12_R1;

public class ItemStack {
	private final NBTTagCompound tag;

	public ItemStack(NBTTagCompound tag) {
		this.tag = tag;
	}

	public NBTTagCompound getTag() {
		return tag;
	}
}
