/*
 * Each test starts a host with the listed plug-ins, drives it by console lines, and checks what
 * MessageHub sends to clients. The checks cover player data and nearby name tags, custom inventory
 * ids, titles, data and their events, item JSON, long raw messages split into parts, and
 * per-player RSA key storage. The host records each client message as "<name> <- ClientHub:
 * <json>", and playerData and tag read the JSON back from those output lines.
 */
package com.telsazo.MessageHub;

import static com.telsazo.MessageHub.Hosts.absent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsazo.MessageHub.Event.ClientHubSendClientItemEvent;
import com.telsazo.MessageHub.Event.CustomInventoryButtonClickEvent;
import com.telsazo.MessageHub.Event.CustomInventoryClickEvent;
import com.telsazo.MessageHub.Event.CustomInventoryCloseEvent;
import com.telsazo.MessageHub.Event.CustomInventoryOpenEvent;
import com.telsazo.MessageHub.PluginMessage.PacketRSAData;

/** HUD data, custom inventories and the API, with the stand-in plug-ins installed. */
class PluginDataTest {
	/**
	 * Every optional plug-in the host can load; one test passes a subset without MythicMobs,
	 * VipName and ChestCommands.
	 */
	static final List<String> ALL = Arrays.asList("Vault", "MythicMobs", "Coupons", "PlayerExp", "PlayerSync", "VipName", "VIPZero-Rel", "ChestCommands", "PermissionsEx", "PlaceholderAPI");
	Server server;
	File dir;

	/**
	 * A new host folder with the config edits is made for each test, and dir keeps it so the test
	 * can edit config.yml while the host runs.
	 */
	void start(List<String> installed, String... config) throws Exception {
		dir = Hosts.folder(config);
		server = Server.start(dir, installed);
	}

	void c(String... lines) throws Exception {
		for (String line : lines) {
			server.console(line);
		}
	}

	@AfterEach
	void stop() throws Exception {
		server.stop();
	}

	/** The last playerData the player's client received. */
	JsonObject playerData(String name) throws Exception {
		// await only shows that one such line exists; the newest line is used, so a call made
		// after a wait sees the latest data.
		Hosts.await(server.output, name + " <- ClientHub: {\"playerData\"");
		List<String> lines = server.output.stream().filter(l -> l.startsWith(name + " <- ClientHub: {\"playerData\"")).collect(Collectors.toList());
		String last = lines.get(lines.size() - 1);
		// Parsing starts at the first brace, which drops the "<name> <- ClientHub: " prefix.
		return new JsonParser().parse(last.substring(last.indexOf('{'))).getAsJsonObject();
	}

	String tag(JsonObject data, String entity) {
		for (Entity e : server.getWorld("world").getEntities()) {
			if (e.getName().equals(entity)) {
				// nearPlayerTag is keyed by entity id as text. A missing key becomes the string
				// "null" through String.valueOf, and an entity that is not found returns null.
				return String.valueOf(data.getAsJsonObject("playerData").getAsJsonObject("nearPlayerTag").get(String.valueOf(e.getEntityId())));
			}
		}
		return null;
	}

	static String rep(char c, int n) {
		// A new char array is all NUL characters, so replacing them gives n copies of c; rep('|',
		// 3) is "|||".
		return new String(new char[n]).replace('\0', c);
	}

	@Test
	void playerDataAndNearTagsGoToTheClient() throws Exception {
		start(ALL);
		c("join Hud", "set Hud vipName &6VIP", "quit Hud", "join Hud", "join Viewer", "perm Viewer vip.use", "set Hud health 13");
		// customTag false shows the config as it was before the edit below.
		Hosts.await(server.output, "Viewer <- ClientHub: {\"customTag\":false}");
		File config = new File(dir, "plugins/MessageHub/config.yml");
		// The running host's file is edited in place, and the mreload further down re-reads it, so
		// the data later reports customTag true.
		Hosts.edit(config.toPath(), config.toPath(), "enableCustomTag", "true");
		for (String kv : "coupons 5,money 100,level 3,exp 1.5,health 10,magic 4,maxMagic 8,vitality 6,maxVitality 9".split(",")) {
			c("set Viewer " + kv);
		}
		// Adds an NPC, a mob disguised as a player with a colored name, and a plain mob, then
		// reloads.
		c("npc Guide", "mob Boss Disguise.Type=player Disguise.Player=&cKing", "mob Plain", "mreload");
		Thread.sleep(2500); // near entities and player data go out once a second
		JsonObject data = playerData("Viewer");
		// The regex cuts off nearPlayerTag so only the viewer's own fields are compared; level and
		// vipExpire come back as integers and the rest as decimals.
		assertEquals("{\"coupons\":5.0,\"money\":100.0,\"level\":3,\"exp\":1.5,\"health\":10.0,\"maxHealth\":20.0,\"magic\":4.0,\"maxMagic\":8.0,\"isVip\":true,\"vipExpire\":-1,\"vitality\":6.0,\"maxVitality\":9.0}",
				data.getAsJsonObject("playerData").toString().replaceAll(",\"nearPlayerTag\".*}$", "}"));
		assertEquals(true, data.get("customTag").getAsBoolean());
		// The expected bar for Hud's health 13 is six '|' each after §b, then four each after §8,
		// ten marks in all.
		String bar = rep('|', 6).replace("|", "§b|") + rep('|', 4).replace("|", "§8|");
		// line2 joins the VIP name, a §r reset and the player name; Hud never got vip.use, so
		// isVip is false.
		assertEquals("{\"line1\":\"" + bar + "\",\"line2\":\"&6VIP§rHud\",\"line3\":\"Hud\",\"isVip\":false}", tag(data, "Hud"));
		assertEquals("{\"line1\":\"\",\"line2\":\"§eGuide\",\"line3\":\"§7NPC\",\"isVip\":false}", tag(data, "Guide"));
		assertEquals("{\"line1\":\"\",\"line2\":\"§cKing\",\"line3\":\"\",\"isVip\":false}", tag(data, "Boss"));
		// The plain mob has neither NPC status nor a disguise, so it has no entry, which tag
		// reports as "null".
		assertEquals("null", tag(data, "Plain"));
	}

	@Test
	void joinedPlayersGetTheirPrefixAndVipDays() throws Exception {
		// Starts without MythicMobs, VipName and ChestCommands, with custom tags on from the
		// beginning.
		start(Arrays.asList("Vault", "Coupons", "PlayerExp", "PlayerSync", "VIPZero-Rel", "PermissionsEx", "PlaceholderAPI"), "enableCustomTag", "true");
		c("join Pex", "set Pex prefix &aVIP", "perm Pex vip.use", "set Pex vipDays 12", "quit Pex", "join Pex", "join Watcher");
		Hosts.await(server.output, "Pex <- ClientHub: {\"ChunkFixer\":\"\"}");
		Thread.sleep(2500); // near entities and player data go out once a second
		// vipDays 12 appears as vipExpire 12 for the player with vip.use, while the watcher, who
		// lacks it, reads -1.
		assertEquals(12, playerData("Pex").getAsJsonObject("playerData").get("vipExpire").getAsInt());
		// line2 carries the prefix set on the console, with & turned into §.
		assertEquals("§aVIP§rPex", new JsonParser().parse(tag(playerData("Watcher"), "Pex")).getAsJsonObject().get("line2").getAsString());
		assertEquals(-1, playerData("Watcher").getAsJsonObject("playerData").get("vipExpire").getAsInt());
	}

	/**
	 * Logs each custom inventory event as one line, keeps the top inventory from the last button
	 * click, and replaces any wool sent to a client with 2 stone.
	 */
	public static class Recorder implements Listener {
		final List<String> events = new ArrayList<>();
		Inventory buttonTop;

		@EventHandler
		public void open(CustomInventoryOpenEvent e) {
			events.add("open " + e.getPlayer().getName() + " " + e.getInventoryId() + " " + e.getTitle() + " " + e.getExtendData());
		}

		@EventHandler
		public void click(CustomInventoryClickEvent e) {
			events.add("click " + e.getInventoryId() + " " + e.getTitle() + " " + e.getExtendData() + " " + e.getRawEvent().getSlot());
		}

		@EventHandler
		public void close(CustomInventoryCloseEvent e) {
			events.add("close " + e.getInventoryId() + " " + e.getTitle() + " " + e.getExtendData());
		}

		@EventHandler
		public void button(CustomInventoryButtonClickEvent e) {
			events.add("button " + e.getInventoryId() + " " + e.getButtonId() + " " + e.getExtendData());
			buttonTop = e.getTopInventory();
		}

		@EventHandler
		public void item(ClientHubSendClientItemEvent e) {
			if (e.getItemStack().getType() == Material.WOOL) {
				e.setItemStack(new ItemStack(Material.STONE, 2, (short) 0, (byte) 0));
			}
		}
	}

	@Test
	void customInventoriesFireTheirEvents() throws Exception {
		start(ALL);
		Recorder r = new Recorder();
		Bukkit.getPluginManager().registerEvents(r, MessageHub.instance);
		c("join Inv");
		Player p = Bukkit.getPlayer("Inv");
		Inventory own = p.getOpenInventory().getTopInventory();
		JsonObject data = new JsonObject();
		data.addProperty("k", "v");
		ItemStack stone = new ItemStack(Material.STONE, 1, (short) 0, (byte) 0);
		// Opens id 7 titled Shop with a stone, a null and an AIR stack; the checks below show a
		// 54-slot inventory that stores AIR as empty.
		MessageHub.openClientCustomInventory(p, 7, "Shop", new ItemStack[] { stone, null, new ItemStack(Material.AIR, 1, (short) 0, (byte) 0) }, data);
		Inventory inv = p.getOpenInventory().getTopInventory();
		assertEquals(54, inv.getSize());
		// assertSame shows that the given stack object itself sits in slot 0.
		assertSame(stone, inv.getItem(0));
		assertNull(inv.getItem(2));
		assertEquals(7, MessageHub.getClientCustomInventoryId(inv));
		assertEquals("{\"id\":7,\"title\":\"Shop\",\"data\":{\"k\":\"v\"}}", MessageHub.getClientCustomInventoryJson(inv).toString());
		assertEquals(data, MessageHub.getClientCustomInventoryData(inv));
		// The player's own inventory has no custom id, so the getters return -1 or null for it.
		assertEquals(-1, MessageHub.getClientCustomInventoryId(own));
		assertNull(MessageHub.getClientCustomInventoryJson(own));
		assertNull(MessageHub.getClientCustomInventoryData(own));
		// A click at slot 3, a client button message, a close, and then a click after the close;
		// that last click adds no event.
		c("click Inv 3", "client Inv {\"CustomInventoryButtonClick\":{\"invId\":7,\"buttonId\":2,\"data\":{\"x\":1}}}", "close Inv", "click Inv 1");
		assertEquals(Arrays.asList("open Inv 7 Shop {\"k\":\"v\"}", "click 7 Shop {\"k\":\"v\"} 3", "button 7 2 {\"x\":1}", "close 7 Shop {\"k\":\"v\"}"), r.events);
		assertSame(inv, r.buttonTop);
		// Main buttons 101 and 102 are both sent, but only one line opens menu.yml.
		c("client Inv {\"MainButton\":101}", "client Inv {\"MainButton\":102}");
		Hosts.await(server.output, "Inv opened inventory: menu.yml");
		assertEquals(1, server.output.stream().filter(l -> l.startsWith("Inv opened inventory: menu")).count());
	}

	@Test
	void itemsGoToTheClientAsJson() throws Exception {
		start(ALL);
		// The Recorder is registered for its wool swap, which the second check below depends on.
		Bukkit.getPluginManager().registerEvents(new Recorder(), MessageHub.instance);
		NBTTagCompound tag = new NBTTagCompound();
		tag.setString("display", "Blade");
		// nbt holds the tag's text form, with its quotes escaped inside the JSON string.
		assertEquals("{\"id\":276,\"data\":3,\"amount\":1,\"durability\":5,\"nbt\":\"{display:\\\"Blade\\\"}\"}",
				MessageHub.itemStackToJson(new CraftItemStack(Material.DIAMOND_SWORD, 1, (short) 5, (byte) 3, tag)).toString());
		// Nine wool become 2 stone through the Recorder's item handler, so the JSON describes the
		// replacement, with empty nbt.
		assertEquals("{\"id\":1,\"data\":0,\"amount\":2,\"durability\":0,\"nbt\":\"\"}", MessageHub.itemStackToJson(new ItemStack(Material.WOOL, 9, (short) 1, (byte) 1)).toString());
	}

	@Test
	void longClientMessagesGoInParts() throws Exception {
		start(ALL);
		c("join Raw");
		Player p = Bukkit.getPlayer("Raw");
		// Messages go out in 1000-character parts. 999 characters fit in one part, 2000 give two
		// full parts and then an empty one, and 2500 give 1000, 1000 and 500.
		MessageHub.sendClientRawMessage(p, rep('a', 999));
		MessageHub.sendClientRawMessage(p, rep('b', 2000));
		MessageHub.sendClientRawMessage(p, rep('c', 2500));
		// Keeps lines of only a, b or c, including empty ones; substring(18) drops the
		// 18-character "Raw <- ClientHub: " prefix.
		List<String> parts = server.output.stream().filter(l -> l.matches("Raw <- ClientHub: [abc]*")).map(l -> l.substring(18)).collect(Collectors.toList());
		assertEquals(Arrays.asList(rep('a', 999), rep('b', 1000), rep('b', 1000), "", rep('c', 1000), rep('c', 1000), rep('c', 500)), parts);
	}

	@Test
	void rsaKeysEncryptAndAreKeptOneAPlayer() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		Player p = new Player("Rsa", null, null, true);
		PacketRSAData prd = new PacketRSAData(p.getUniqueId(), Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
		// 300 ASCII characters plus two 3-byte UTF-8 characters span several 1024-bit blocks and
		// test multi-byte text.
		String text = rep('x', 300) + "文字";
		assertEquals(text, prd.getDecodedData(prd.getEncryptData(text)));
		// Text that does not decrypt makes getDecodedData throw.
		assertThrows(RuntimeException.class, () -> prd.getDecodedData("bm90IGNpcGhlcg=="));
		// Keys that cannot be parsed make getEncryptData return an empty string instead of
		// throwing.
		assertEquals("", new PacketRSAData(p.getUniqueId(), "bad", "bad").getEncryptData(text));
		// A second entry for the same player replaces the first, so getRSA returns the later one.
		PacketRSAData.addRSA(new PacketRSAData(p.getUniqueId(), "old", "old"));
		PacketRSAData.addRSA(prd);
		assertSame(prd, PacketRSAData.getRSA(p));
		// delRSA returns true when it removes an entry and false once none is left.
		assertEquals(true, PacketRSAData.delRSA(p));
		assertNull(PacketRSAData.getRSA(p));
		assertEquals(false, PacketRSAData.delRSA(p));
		// Starts a host only so that the after-each stop has a server to stop.
		server = Server.start(Hosts.folder(), ALL);
	}
}
