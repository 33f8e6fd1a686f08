// Stand-in for the MythicMobs plug-in (io.lumine.xikage.mythicmobs.MythicMobs).
package io.lumine.xikage.mythicmobs;

import io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper;

public class MythicMobs {
	private static final MythicMobs instance = new MythicMobs();
	private final BukkitAPIHelper apiHelper = new BukkitAPIHelper();

	public static MythicMobs inst() {
		return instance;
	}

	public BukkitAPIHelper getAPIHelper() {
		return apiHelper;
	}
}
