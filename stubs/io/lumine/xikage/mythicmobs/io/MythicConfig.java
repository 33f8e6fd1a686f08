// Stand-in for MythicMobs (io.lumine.xikage.mythicmobs.io.MythicConfig): a mob's config by key.
package io.lumine.xikage.mythicmobs.io;

import java.util.Map;

public class MythicConfig {
	private final Map<String, String> values;

	public MythicConfig(Map<String, String> values) {
		this.values = values;
	}

	public String getString(String key) {
		return values.get(key);
	}

	public String getString(String key, String otherwise) {
		return values.containsKey(key) ? values.get(key) : otherwise;
	}
}
