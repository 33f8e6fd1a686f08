// Stand-in for the maker's PlayerExp plug-in (com.telsazo.PlayerExp.API.ExpAPI): the player's
// level, exp, magic, maxMagic, vitality and maxVitality values.
package com.telsazo.PlayerExp.API;

import com.telsazo.PlayerExp.Data.PlayerExpData;

import org.bukkit.entity.Player;

public class ExpAPI {
	public PlayerExpData getExpData(Player player) {
		return new PlayerExpData((int) player.value("level", 0), player.value("exp", 0));
	}

	public double getMagic(Player player) {
		return player.value("magic", 0);
	}

	public double getMaxMagic(Player player) {
		return player.value("maxMagic", 0);
	}

	public double getVitality(Player player) {
		return player.value("vitality", 0);
	}

	public double getMaxVitality(Player player) {
		return player.value("maxVitality", 0);
	}
}
