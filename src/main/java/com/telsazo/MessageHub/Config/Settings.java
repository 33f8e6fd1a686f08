/*
 * Holds plugin settings as public fields. Constructing one stores it in the static I, and other
 * code reads the latest instance through Settings.I.
 */
package com.telsazo.MessageHub.Config;

import java.util.List;
import java.util.Map;

public class Settings {
	public static Settings I;
	public Settings() {
		I = this;
	}
	
	public boolean	enable;
	public boolean	enableUpdate;
	public boolean	enableShowMd5;
	
	public boolean allowOP;
	
	public List<String> allowCores;
	public Map<String, String> allowMods;
	public List<String> clientHubMd5List;
	public String clientHubTestMd5;
	public int checkDelay;
	public int allowClientResultMaxInterval;
	public String kickMsg;
	public String updateMsg;
	
	public String vipPex;
	
	public boolean enableCustomTag;
	/**
	 * PlayerDataSender reads entries 0 to 2, one per tag line, so this list needs at least three
	 * entries, and so does NPCTagFormat.
	 */
	public List<String> plyaerTagFormat;
	public List<String> NPCTagFormat;
	
	public int playerDataSendinterval;
	
	public boolean enablePassRawClient;
	public String rawMinecraftClientMD5;
	
	public String chestMenuName;
}
