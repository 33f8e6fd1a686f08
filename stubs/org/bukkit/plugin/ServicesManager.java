// Stand-in for the Bukkit API 1.12 (org.bukkit.plugin.ServicesManager): one provider a service.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicesManager {
	private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new ConcurrentHashMap<>();

	public <T> void register(Class<T> service, T provider) {
		// Replaces any earlier provider; Bukkit keeps both, ranked by priority.
		providers.put(service, new RegisteredServiceProvider<>(provider));
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) providers.get(service);
	}
}
