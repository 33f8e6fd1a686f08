// Stand-in for MythicMobs (io.lumine.xikage.mythicmobs.mobs.MythicMob): a mob type and its config.
package io.lumine.xikage.mythicmobs.mobs;

import io.lumine.xikage.mythicmobs.io.MythicConfig;

public class MythicMob {
	private final MythicConfig config;

	public MythicMob(MythicConfig config) {
		this.config = config;
	}

	/** A mob with a disguise passes for a player. */
	public boolean isFakePlayer() {
		return config.getString("Disguise.Type") != null || config.getString("Options.Disguise") != null;
	}

	public MythicConfig getConfig() {
		return config;
	}
}
