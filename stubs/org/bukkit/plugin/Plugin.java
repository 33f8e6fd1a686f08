// Stand-in for the Bukkit API 1.12 (org.bukkit.plugin.Plugin): a plug-in known by its name.
package org.bukkit.plugin;

public abstract class Plugin {
	protected String name;

	public String getName() {
		return name;
	}
}
