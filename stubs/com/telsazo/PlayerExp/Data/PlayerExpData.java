// Stand-in for the maker's PlayerExp plug-in (com.telsazo.PlayerExp.Data.PlayerExpData).
package com.telsazo.PlayerExp.Data;

public class PlayerExpData {
	private final int level;
	private final double exp;

	public PlayerExpData(int level, double exp) {
		this.level = level;
		this.exp = exp;
	}

	public int getLevel() {
		return level;
	}

	public double getExp() {
		return exp;
	}
}
