// Stand-in for the Bukkit API 1.12 (org.bukkit.plugin.RegisteredServiceProvider).
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
	private final T provider;

	public RegisteredServiceProvider(T provider) {
		this.provider = provider;
	}

	public T getProvider() {
		return provider;
	}
}
