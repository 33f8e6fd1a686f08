// Stand-in for the Bukkit API 1.12 (org.bukkit.command.Command).
package org.bukkit.command;

public class Command {
}
