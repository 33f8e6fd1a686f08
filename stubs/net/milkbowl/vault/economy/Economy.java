// Stand-in for Vault's economy service (net.milkbowl.vault.economy.Economy): the stand-in server
// registers it when Vault counts as installed; a balance is the player's `money` value.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public class Economy {
	public double getBalance(Player player) {
		return player.value("money", 0);
	}
}
