/*
 * Forwards a global unban request through the proxy messaging channel, packing the action "unban"
 * and the target name as UTF strings for MessageHub.sendBungeeMessage. Player senders need the
 * lm.unmban permission and use their own connection. Any other sender borrows the first online
 * player.
 */
package com.telsazo.MessageHub.Commands;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.telsazo.MessageHub.MessageHub;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnBanCommand implements CommandExecutor {
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player)sender;
			// Without the permission the player gets no reply, and returning true keeps the usage
			// text from showing.
			if (p.hasPermission("lm.unmban")) {
				if (args.length < 1) {
					p.sendMessage("§c[系统]§a/munban [玩家]");					
					return true;
				}
				
				String player = args[0];
		        
		        ByteArrayDataOutput out = ByteStreams.newDataOutput();
		        out.writeUTF("unban");
		        out.writeUTF(player);
		        MessageHub.sendBungeeMessage(p, out.toByteArray());
				p.sendMessage("§c[系统]§a全局解封玩家" + player + "成功");					
				return true;
			}
			else {
				return true;
			}
		}
		else {
			// Plugin messages travel over a player's connection, so one must be online
			if (Bukkit.getOnlinePlayers().size() == 0) {
				sender.sendMessage("服务器无人执行");					
				return true;
			}
			
			// This cannot be null here, because the empty-server case has already returned.
			Player p = getFirstPlayer();
			
			if (args.length < 1) {
				sender.sendMessage("§c[系统]§a/munban [玩家]");	
				return true;
			}
			
			String player = args[0];
			
	        
	        ByteArrayDataOutput out = ByteStreams.newDataOutput();
	        out.writeUTF("unban");
	        out.writeUTF(player);
	        MessageHub.sendBungeeMessage(p, out.toByteArray());
	        sender.sendMessage("§c[系统]§a全局解封玩家" + player + "成功");					
			return true;
		}
	}
	
    /**
     * Takes whatever player iteration yields first; no ordering is implied.
     */
    public Player getFirstPlayer() {
        for (Player p : Bukkit.getOnlinePlayers()) {						
            return p;
        }

        return null;
    }
}
