/*
 * Console-only proxy command that lifts a player's hardware ban by name, reports the result, and
 * then always saves the ban data.
 */
package com.telsazo.MessageHub.Bungee;

import com.telsazo.MessageHub.Bungee.Ban.BanHardware;
import com.telsazo.MessageHub.Bungee.SQL.SQLQuery;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.command.ConsoleCommandSender;

public class UnBanCommand extends Command {

	public UnBanCommand(String name) {
		super(name);
	}
	@Override
	public void execute(CommandSender sender, String[] args) {
		if(!(sender instanceof ConsoleCommandSender)){
			return;
		}
		// Exactly one argument, the player name, is accepted; anything else prints the usage line.
		if(args.length != 1){
			sender.sendMessage("munban 玩家      解封玩家硬件");
			return;
		}
		// The name is lowercased so it matches the lowercased names stored when the ban was made.
		boolean result = BanHardware.unBanPlayer(args[0].toLowerCase());

		if(result){
			sender.sendMessage("解封玩家"+args[0] +"成功");
		}
		else{
			sender.sendMessage("解禁玩家"+args[0] +"失败");
		}
		SQLQuery.save();

	}

}
