// Stand-in for the maker's VipName plug-in (com.telsazo.VipName.api.VipNameAPI): the player's `vipName` value, "" when unset.
package com.telsazo.VipName.api;

import org.bukkit.entity.Player;

public class VipNameAPI {
	public static String getVipName(Player player) {
		return player.values.containsKey("vipName") ? player.values.get("vipName") : "";
	}
}
