/*
 * Proxy command that reloads the client update server's MD5 data and confirms to the sender.
 */
package com.telsazo.MessageHub.Bungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class ReloadCommand extends Command {

	public ReloadCommand(String name) {
		super(name);
	}

	@Override
	public void execute(CommandSender sender, String[] arg) {
			// updateServer is only created when enableUpdate is set
			if(MessageHub.updateServer == null) {
				return;
			}
			MessageHub.updateServer.reloadMd5();
			sender.sendMessage("重载客户端更新服务端成功.");
	}

}
