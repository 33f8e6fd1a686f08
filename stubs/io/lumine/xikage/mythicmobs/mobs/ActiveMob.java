// Stand-in for MythicMobs (io.lumine.xikage.mythicmobs.mobs.ActiveMob): a living mob of a type.
package io.lumine.xikage.mythicmobs.mobs;

public class ActiveMob {
	private final MythicMob type;

	public ActiveMob(MythicMob type) {
		this.type = type;
	}

	public MythicMob getType() {
		return type;
	}
}
