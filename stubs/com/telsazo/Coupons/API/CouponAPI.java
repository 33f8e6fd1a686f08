// Stand-in for the maker's Coupons plug-in (com.telsazo.Coupons.API.CouponAPI): the player's `coupons` value.
package com.telsazo.Coupons.API;

import org.bukkit.entity.Player;

public class CouponAPI {
	public double getTempCoupon(Player player) {
		return player.value("coupons", 0);
	}
}
