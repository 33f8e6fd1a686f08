/*
 * Console-only proxy command that hardware-bans a named player with a one-word reason through
 * BanHardware. It reports success or failure, then always saves the ban data.
 */
package com.telsazo.MessageHub.Bungee;

import com.telsazo.MessageHub.Bungee.Ban.BanHardware;
import com.telsazo.MessageHub.Bungee.SQL.SQLQuery;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.command.ConsoleCommandSender;

public class BanCommand extends Command{

	public BanCommand(String name) {
		super(name);
	}
	@Override
	public void execute(CommandSender sender, String[] args) {
		if(!(sender instanceof ConsoleCommandSender)){
			return;
		}
		// A reason containing spaces arrives as extra arguments, so it fails this check and only
		// the usage line is printed.
		if(args.length != 2){
			sender.sendMessage("mban 玩家 理由");
			return;
		}
		// The name is lowercased to match the lowercased names that the HardwareInfo handler
		// records.
		boolean result = BanHardware.BanPlayer(args[0].toLowerCase(), args[1]);
		if(result){
			sender.sendMessage("硬件封禁玩家"+args[0] +"成功");
		}
		else{
			sender.sendMessage("硬件封禁玩家"+args[0] +"失败");
		}
		SQLQuery.save();
	}

}
