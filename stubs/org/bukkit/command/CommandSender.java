// Stand-in for the Bukkit API 1.12 (org.bukkit.command.CommandSender).
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);
}
