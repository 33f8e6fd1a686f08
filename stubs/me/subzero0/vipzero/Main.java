// Stand-in for the VIPZero-Rel plug-in (me.subzero0.vipzero.Main): the days left are the player's `vipDays` value.
package me.subzero0.vipzero;

import org.bukkit.entity.Player;

public class Main {
	public static Main instance = new Main();

	public int getVipLeftDay(Player player) {
		return (int) player.value("vipDays", 0);
	}
}
