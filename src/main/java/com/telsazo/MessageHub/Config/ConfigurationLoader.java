/*
 * Copies the bundled config.yml into the plug-in's data folder when saveDefault is set and the
 * file is missing, parses it with SnakeYAML, and fills a new instance of the given class by
 * reflection. The class needs a public no-argument constructor. Only public non-static fields
 * whose names match top-level keys are set, and the other fields keep their initial values.
 * convert turns values into strings, string lists and string maps. Any IO or reflection failure
 * becomes an IllegalStateException that carries the file path.
 */
package com.telsazo.MessageHub.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads config.yml of the plug-in's data folder into a new instance of a settings class: each
 * public field takes the value of the key with its name.
 */
public class ConfigurationLoader {

	public static <T> T loadYamlConfiguration(JavaPlugin plugin, Class<T> type, boolean saveDefault) {
		File file = new File(plugin.getDataFolder(), "config.yml");
		try {
			if (saveDefault && !file.exists()) {
				file.getParentFile().mkdirs();
				try (InputStream in = plugin.getResource("config.yml")) {
					Files.copy(in, file.toPath());
				}
			}
			Map<?, ?> values;
			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				// An empty file loads as null, and the null check below treats that as having no
				// keys.
				values = new Yaml().load(reader);
			}
			T settings = type.newInstance();
			for (Field f : type.getFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && values != null && values.containsKey(f.getName())) {
					f.set(settings, convert(values.get(f.getName()), f.getType()));
				}
			}
			return settings;
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("无法读取配置文件" + file, e);
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null) {
			return null;
		}
		if (type == String.class) {
			return String.valueOf(value);
		}
		// Only the raw List and Map types are matched, and each element, key and value becomes a
		// String, so [1, true] gives ["1", "true"]; other types keep the parsed value.
		if (type == List.class) {
			List<String> list = new ArrayList<>();
			for (Object o : (List<?>) value) {
				list.add(String.valueOf(o));
			}
			return list;
		}
		if (type == Map.class) {
			Map<String, String> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
			return map;
		}
		return value;
	}
}
