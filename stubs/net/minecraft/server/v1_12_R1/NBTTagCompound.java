// Stand-in for the Minecraft server's internals (net.minecraft.server.v1_12_R1.NBTTagCompound): string tags.
package net.minecraft.server.v1_12_R1;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound {
	private final Map<String, String> tags = new LinkedHashMap<>();

	public void setString(String key, String value) {
		tags.put(key, value);
	}

	/** The tag's text, as {key:"value",...}. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : tags.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append(e.getKey()).append(":\"").append(e.getValue().replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString();
	}
}
