// Stand-in for the BungeeCord proxy's console (net.md_5.bungee.command.ConsoleCommandSender): prints what it is sent.
package net.md_5.bungee.command;

import java.util.Collection;
import java.util.Collections;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

public final class ConsoleCommandSender implements CommandSender {
	private static final ConsoleCommandSender instance = new ConsoleCommandSender();

	public static CommandSender getInstance() {
		return instance;
	}

	public String getName() {
		return "CONSOLE";
	}

	public void sendMessage(String message) {
		BungeeCord.getInstance().print("console message: " + message);
	}

	public void sendMessages(String... messages) {
		for (String m : messages) {
			sendMessage(m);
		}
	}

	public void sendMessage(BaseComponent... message) {
		sendMessage(BaseComponent.toLegacyText(message));
	}

	public void sendMessage(BaseComponent message) {
		sendMessage(message.toLegacyText());
	}

	public Collection<String> getGroups() {
		return Collections.emptySet();
	}

	/**
	 * These ignore their arguments, while BungeeCord's console throws
	 * UnsupportedOperationException for addGroups, removeGroups and setPermission.
	 */
	public void addGroups(String... groups) {
	}

	public void removeGroups(String... groups) {
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	public void setPermission(String permission, boolean value) {
	}

	public Collection<String> getPermissions() {
		return Collections.emptySet();
	}
}
