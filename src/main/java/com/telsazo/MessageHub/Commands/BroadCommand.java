/*
 * Sends a titled on-screen broadcast, as a JSON client message, to one online player or to
 * everyone. Player senders must be operators, while the console is not restricted. The arguments
 * are target, display time in seconds, title and one or more content lines. Together they produce
 * {"broadcast":{"title":...,"msg":[...],"time":n}}.
 */
package com.telsazo.MessageHub.Commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telsazo.MessageHub.MessageHub;

import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BroadCommand implements CommandExecutor {
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player)sender;
			if (!p.isOp()) {
				return true;
			}
		}
		
		if (args.length < 4) {
			sender.sendMessage("/mb [玩家名/all] [时间/秒] [标题] [内容]..");
			return true;
		}
		
		boolean all = false;
		Player target = null;
		
		if (args[0].equals("all")) {
			all = true;
		}
		else {
			// The name match is case-insensitive, so "steve" passes for a player called Steve.
			if (!isOnline(args[0])) {
				sender.sendMessage("该玩家不在线!");
				return true;
			}
		}
		
		target = Bukkit.getPlayer(args[0]);
		
		String raw = args[1];
		// Allows an optional sign followed by digits that fit in an int.
		if (!isInteger(raw)) {
			sender.sendMessage("时间必须为数字!");
			return true;
		}
		
		int time = Integer.parseInt(raw);
		
		// Each & becomes §, so typed codes like &c turn into Minecraft formatting codes.
		String title = args[2].replaceAll("&", "§");
		
		JsonObject job = new JsonObject();
		job.addProperty("title", title);
		JsonArray array = new JsonArray();
		// Every argument from the fourth on becomes its own message line, and there is at least
		// one because four arguments are required.
		for (int i = 3; i < args.length; ++i) {
			array.add(new JsonPrimitive(args[i].replaceAll("&", "§")));
		}
		job.add("msg", array);
		job.addProperty("time", time);
		
		JsonObject data = new JsonObject();
		data.add("broadcast", job);
		
		if (all) {
			for (Player p : Bukkit.getOnlinePlayers()) {
				MessageHub.sendClientMessage(p, data);
			}
		}
		else {
			MessageHub.sendClientMessage(target, data);
		}
		
		sender.sendMessage("发送成功!");
		return true;
	}
	
	private boolean isOnline(String name) {
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isInteger(String value) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        // The regex admits only an optional sign and digits, and the bit length check caps the
        // range: 2147483647 and -2147483648 pass at 31 bits, while 2147483648 fails at 32.
        return pattern.matcher(value).matches() && new java.math.BigInteger(value).bitLength() < 32;
    }
}
