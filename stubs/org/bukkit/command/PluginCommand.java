// Stand-in for the Bukkit API 1.12 (org.bukkit.command.PluginCommand): a plugin.yml command and its executor.
package org.bukkit.command;

public class PluginCommand extends Command {
	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String usage) {
		this.usage = usage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Runs the command as the server does, sending the usage when the executor answers false. */
	public void execute(CommandSender sender, String label, String[] args) {
		if (!executor.onCommand(sender, this, label, args) && usage != null) {
			sender.sendMessage(usage.replace("<command>", label));
		}
	}
}
