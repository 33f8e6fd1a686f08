/*
 * Forwards a global ban request through the proxy messaging channel. It packs the action "ban",
 * the target name and an optional reason as UTF strings, then hands the bytes to
 * MessageHub.sendBungeeMessage over a player's connection. Player senders need the lm.mban
 * permission and send over their own connection. Any other sender borrows the first online player.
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

public class BanCommand implements CommandExecutor {
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player)sender;
			// Players without the permission get no reply, and returning true keeps the usage text
			// from showing.
			if (p.hasPermission("lm.mban")) {
				if (args.length < 1) {
					p.sendMessage("§c[系统]§a/mban [玩家] [理由]");					
					return true;
				}
				
				String player = args[0];
				String reason = "";
				if (args.length >= 2) {
					// Only the second argument is kept, so "/mban Steve spam bot" sends the reason
					// "spam".
					reason = args[1];
				}
				
		        
		        ByteArrayDataOutput out = ByteStreams.newDataOutput();
		        out.writeUTF("ban");
		        out.writeUTF(player);
		        out.writeUTF(reason);
		        MessageHub.sendBungeeMessage(p, out.toByteArray());
				p.sendMessage("§c[系统]§a全局封禁玩家" + player + "成功");					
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
				sender.sendMessage("§c[系统]§a/mban [玩家] [理由]");	
				return true;
			}
			
			String player = args[0];
			String reason = "";
			if (args.length >= 2) {
				reason = args[1];
			}
			
	        
	        ByteArrayDataOutput out = ByteStreams.newDataOutput();
	        out.writeUTF("ban");
	        out.writeUTF(player);
	        out.writeUTF(reason);
	        MessageHub.sendBungeeMessage(p, out.toByteArray());
	        sender.sendMessage("§c[系统]§a全局封禁玩家" + player + "成功");					
			return true;
		}
	}
	
    /**
     * Returns whichever player the online collection yields first, or null if there are none;
     * callers check the count beforehand.
     */
    public Player getFirstPlayer() {
        for (Player p : Bukkit.getOnlinePlayers()) {						
            return p;
        }

        return null;
    }
}
