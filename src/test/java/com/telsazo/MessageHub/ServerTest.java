/*
 * Starts the server plug-in in a host with no optional plug-ins and checks its commands and client
 * traffic through console lines and the host's recorded output. The tests cover config copy and
 * reload, mb broadcasts, mban and munban sent to the proxy, and the client check that kicks on bad
 * monitor data. They also cover players accepted without the mod when enablePassRawClient is on,
 * world and chat forwarding, update and proxy replies, and handlers for client messages. Output
 * lines read "<name> <- ClientHub: ..." for client messages and "<name> <- BungeeCord: ..." for
 * proxy ones.
 */
package com.telsazo.MessageHub;

import static com.telsazo.MessageHub.Hosts.absent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Event.ClientHubMessageEvent;
import com.telsazo.MessageHub.Message.AbstractClientMessageHandler;

/** The server plug-in as the stand-in server loads it from plugins/. */
class ServerTest {
	/**
	 * Fixed 32-character values; in these tests CORE, HUB and MOD act as the accepted core, hub
	 * and mod hashes, and other values are rejected.
	 */
	static final String HW = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
	static final String CORE = "0123456789abcdef0123456789abcdef";
	static final String HUB = "22222222222222222222222222222222";
	static final String MOD = "11111111111111111111111111111111";
	Server server;

	Server start(String... config) throws Exception {
		// Keeps the host in server so the after-each stop can shut it down.
		return server = Server.start(Hosts.folder(config), Collections.<String>emptyList());
	}

	void c(String... lines) throws Exception {
		for (String line : lines) {
			server.console(line);
		}
	}

	void await(String text) throws InterruptedException {
		Hosts.await(server.output, text);
	}

	static String monitor(String core, String hub, String mod, String hardware) {
		// monitor("c","h","m","w") gives
		// {"Monitor":[{"core":"c"},{"mods":[{"ClientHub":"h"},{"forge":"m"}]}],"hardware":"w"}.
		return "{\"Monitor\":[{\"core\":\"" + core + "\"},{\"mods\":[{\"ClientHub\":\"" + hub + "\"},{\"forge\":\"" + mod + "\"}]}],\"hardware\":\"" + hardware + "\"}";
	}

	@AfterEach
	void stop() throws Exception {
		server.stop();
	}

	@Test
	void startCopiesConfigAndReloadReadsItAgain() throws Exception {
		File dir = Hosts.folder();
		server = Server.start(dir, Collections.<String>emptyList());
		File config = new File(dir, "plugins/MessageHub/config.yml");
		// folder() with no pairs writes no config, so this file comes from the plug-in's own copy
		// at start.
		assertTrue(config.isFile());
		await("[MessageHub] INFO: MessageHub启动成功!!!!");
		// updateMsg changes after start; the NeedUpdate reply below shows the reloaded text.
		Hosts.edit(config.toPath(), config.toPath(), "updateMsg", "again");
		c("mreload", "join Alice", "proxy Alice NeedUpdate");
		await("console message: 重载messagehub成功");
		await("Alice <- ClientHub: {\"Update\":{\"Must\":\"again\"}}");
	}

	@Test
	void broadcastGoesToAllOrOneClient() throws Exception {
		start();
		// mb takes a target (all or a name), seconds, a title and one line per remaining word,
		// with & turned into §; "as Alice" runs it as the op.
		c("join Alice", "join Bob", "op Alice", "mb all 5 &aTitle l1 &bl2", "as Alice mb bob 3 T x");
		for (String p : new String[] { "Alice", "Bob" }) {
			await(p + " <- ClientHub: {\"broadcast\":{\"title\":\"§aTitle\",\"msg\":[\"l1\",\"§bl2\"],\"time\":5}}");
		}
		await("Bob <- ClientHub: {\"broadcast\":{\"title\":\"T\",\"msg\":[\"x\"],\"time\":3}}");
		await("Alice message: 发送成功!");
		// The first three forms each print one of the error lines awaited below, and Bob is not
		// op, so his broadcast never goes out.
		c("mb all 5 T", "mb Carol 5 T x", "mb all 5s T x", "as Bob mb all 1 T nobody");
		await("console message: /mb [玩家名/all] [时间/秒] [标题] [内容]..");
		await("console message: 该玩家不在线!");
		await("console message: 时间必须为数字!");
		absent(server.output, "nobody", 200);
	}

	@Test
	void broadcastRefusesATimePastInt() throws Exception {
		start();
		// One past Integer.MAX_VALUE is refused like non-numeric text.
		c("mb all 2147483648 T x");
		await("console message: 时间必须为数字!");
	}

	@Test
	void banAndUnbanGoToTheProxy() throws Exception {
		start();
		// Only Alice gets the mban and munban permissions.
		c("join Alice", "join Bob", "perm Alice lm.mban", "perm Alice lm.unmban");
		c("as Alice mban Carol cheating", "as Alice munban Carol", "as Alice mban", "as Alice munban");
		await("Alice <- BungeeCord: ban | Carol | cheating");
		await("Alice message: §c[系统]§a全局封禁玩家Carol成功");
		await("Alice <- BungeeCord: unban | Carol");
		await("Alice message: §c[系统]§a全局解封玩家Carol成功");
		await("Alice message: §c[系统]§a/mban [玩家] [理由]");
		await("Alice message: §c[系统]§a/munban [玩家]");
		// From the console the messages go out through an online player, as the proxy lines under
		// Alice show, and an empty reason is sent as an empty field; Bob lacks the permissions, so
		// nothing about Eve appears.
		c("mban Dave", "munban Dave", "mban", "munban", "as Bob mban Eve", "as Bob munban Eve");
		await("Alice <- BungeeCord: ban | Dave | ");
		await("Alice <- BungeeCord: unban | Dave");
		await("console message: §c[系统]§a/mban [玩家] [理由]");
		await("console message: §c[系统]§a/munban [玩家]");
		absent(server.output, "Eve", 200);
		c("quit Alice", "quit Bob", "mban Dave", "munban Dave");
		// With nobody online, console mban and munban each print the same line, two in all.
		assertEquals(2, server.output.stream().filter(l -> l.equals("console message: 服务器无人执行")).count());
	}

	@Test
	void clientCheckPassesOrKicksWithItsReason() throws Exception {
		// Silent sends no monitor data and is kicked once this interval runs out.
		start("allowClientResultMaxInterval", "2");
		c("join Alice", "join Tester");
		await("Alice <- ClientHub: {\"ClientHub_Code\":\"Md5\"}");
		await("Tester <- ClientHub: {\"ClientHub_Code\":\"Md5\"}");
		Thread.sleep(200); // the client's reply takes a round trip
		// Tester sends a hub hash other than HUB, yet the absent check below shows no kick.
		c("client Alice " + monitor(CORE, HUB, MOD, HW), "client Tester " + monitor(CORE, "33333333333333333333333333333333", MOD, HW));
		await("Alice <- BungeeCord: HardwareInfo | {\"player\":\"Alice\",\"hardware\":\"" + HW + "\"}");
		// Each case gives the player name, monitor data with one part wrong, and the reason
		// expected in the kick.
		String[][] cases = {
				{ "Core", monitor("ffffffffffffffffffffffffffffffff", HUB, MOD, HW), "客户端核心不合法" },
				{ "NoHub", monitor(CORE, HUB, MOD, HW).replace("ClientHub", "Other"), "未安装互通Mod或互通Mod不合法" },
				{ "BadHub", monitor(CORE, MOD, MOD, HW), "未安装互通Mod或互通Mod不合法" },
				{ "Mod", monitor(CORE, HUB, HUB, HW), "未经授权安装非法的Mod" },
				{ "Short", monitor(CORE, HUB, MOD, "abc"), "数据信息不完整,请重新下载最新的客户端" } };
		for (String[] k : cases) {
			c("join " + k[0], "client " + k[0] + " " + k[1]);
		}
		// Op sends the bad core data but is an operator and is not kicked.
		c("join Silent", "join Op", "op Op", "client Op " + cases[0][1]);
		for (String[] k : cases) {
			await(k[0] + " kicked: §c客户端校验失败\n §b原因: §c§l" + k[2]);
		}
		await("Silent kicked: §c客户端校验失败\n §b原因: §c§l未及时返回服务端验证数据,请勿使用原版登录游戏或删除互通Mod");
		absent(server.output, "Alice kicked", 0);
		absent(server.output, "Tester kicked", 0);
		absent(server.output, "Op kicked", 0);
	}

	@Test
	void noKicksWhenTheCheckIsOff() throws Exception {
		// With enable false, even a bad mod hash and a short interval cause no kick within 2.5 s.
		start("enable", "false", "allowClientResultMaxInterval", "1");
		c("join Alice", "client Alice " + monitor(CORE, HUB, HUB, HW));
		absent(server.output, "kicked", 2500);
	}

	@Test
	void vanillaClientPassesByItsMd5() throws Exception {
		start("enablePassRawClient", "true");
		// The join suffix is a 32-character code and the hardware joined by a dash; Short ends in
		// a dash with nothing after it, Dashed carries a host:port, and both are kicked at login.
		c("join Raw 44444444444444444444444444444444-" + HW, "join Modded 55555555555555555555555555555555-" + HW, "join Short " + HW + "-", "join Dashed play-mc.example.com:25565");
		await("Short kicked at login: §c读取客户端信息失败,请联系管理员");
		await("Dashed kicked at login: §c读取客户端信息失败,请联系管理员");
		absent(server.output, "Dashed joined", 0);
		// Raw is accepted by its code and reports hardware to the proxy without an Md5 request,
		// while Modded still gets the Md5 request.
		await("Raw <- BungeeCord: HardwareInfo | {\"player\":\"Raw\",\"hardware\":\"" + HW + "\"}");
		await("Modded <- ClientHub: {\"ClientHub_Code\":\"Md5\"}");
		absent(server.output, "Raw <- ClientHub: {\"ClientHub_Code\"", 0);
	}

	/** Another plug-in that cancels the chat of a muted player. */
	public static class Muter implements Listener {
		@EventHandler
		public void on(AsyncPlayerChatEvent e) {
			// Only the exact message "muted" is cancelled.
			e.setCancelled(e.getMessage().equals("muted"));
		}
	}

	@Test
	void worldAndChatGoToTheClients() throws Exception {
		start();
		JavaPlugin other = new JavaPlugin() {
		};
		other.init(server, "Other", new File("."), Collections.emptyMap());
		// Muter is registered under a second plug-in, so Bob's cancelled chat must not be
		// forwarded.
		Bukkit.getPluginManager().registerEvents(new Muter(), other);
		// Chat reaches players in the sender's world but not the sender; Carol is in nether and
		// gets none, and Bob's muted line reaches nobody.
		c("join Alice", "join Bob", "join Carol", "world Carol nether", "chat Alice hi &cthere", "chat Bob muted");
		await("Alice <- ClientHub: {\"World\":\"world\"}");
		await("Carol <- ClientHub: {\"World\":\"nether\"}");
		await("Bob <- ClientHub: {\"chat\":{\"Alice\":\"hi §cthere\"}}");
		absent(server.output, "Carol <- ClientHub: {\"chat\"", 0);
		absent(server.output, "{\"chat\":{\"Bob\"", 500);
		absent(server.output, "Alice <- ClientHub: {\"chat\"", 0);
	}

	@Test
	void updatesAndProxyRepliesReachThePlayer() throws Exception {
		File dir = Hosts.folder();
		server = Server.start(dir, Collections.<String>emptyList());
		// abc is forwarded with the player's address, but the 32-character value never appears in
		// the output.
		c("join Alice", "client Alice {\"Update\":\"abc\"}", "client Alice {\"Update\":\"33333333333333333333333333333333\"}");
		await("Alice <- BungeeCord: Update | /127.0.0.1 | abc");
		File config = new File(dir, "plugins/MessageHub/config.yml");
		// After enableUpdate is turned off and reloaded, def is not forwarded.
		Hosts.edit(config.toPath(), config.toPath(), "enableUpdate", "false");
		c("mreload", "client Alice {\"Update\":\"def\"}");
		// NeedUpdate becomes the Must JSON, and each ban or unban reply with 1 or 0 becomes one of
		// the four messages awaited below.
		c("proxy Alice NeedUpdate", "proxy Alice ban 1", "proxy Alice ban 0", "proxy Alice unban 1", "proxy Alice unban 0");
		await("Alice <- ClientHub: {\"Update\":{\"Must\":\"§a客户端有新版本,请更新\"}}");
		for (String m : new String[] { "封禁成功", "玩家已被封禁", "解封成功", "无法解封,玩家尚未被封禁" }) {
			await("Alice message: §c[系统]§a" + m);
		}
		absent(server.output, "33333333333333333333333333333333", 0);
		absent(server.output, "def", 0);
	}

	public static class Recorder implements Listener {
		final List<JsonObject> events = new ArrayList<>();

		@EventHandler
		public void on(ClientHubMessageEvent e) {
			events.add(e.getMessage());
		}
	}

	@Test
	void clientMessagesReachTheirHandlersAndEvents() throws Exception {
		start();
		JavaPlugin other = new JavaPlugin() {
		};
		other.init(server, "Other", new File("."), Collections.emptyMap());
		List<String> got = new ArrayList<>();
		// Handler for the Shop key: it records the key's object and echoes it back to the player.
		AbstractClientMessageHandler shop = new AbstractClientMessageHandler(other, "Shop") {
			public void handler(Player p, JsonObject job) {
				got.add(p.getName() + job);
				send(p, job);
			}
		};
		Recorder recorder = new Recorder();
		Bukkit.getPluginManager().registerEvents(recorder, other);
		// regsiter returns true for the first handler of a key and false for a second handler of
		// the same key.
		assertTrue(shop.regsiter());
		assertFalse(new AbstractClientMessageHandler(other, "Shop") {
			public void handler(Player p, JsonObject job) {
			}
		}.regsiter());
		// Only a JSON object with a Shop key reaches the handler, which gets just that key's
		// value; plain text and a JSON array reach neither the handler nor the event.
		c("join Alice", "client Alice {\"Shop\":{\"a\":1},\"x\":2}", "client Alice not json", "client Alice [1]");
		assertEquals(Arrays.asList("Alice{\"a\":1}"), got);
		await("Alice <- ClientHub: {\"Shop\":{\"a\":1}}");
		// The event carries the whole message, including x.
		assertEquals("[{\"Shop\":{\"a\":1},\"x\":2}]", recorder.events.toString());
		// unregsiter returns true once and then false; after that, Shop messages no longer reach
		// the handler.
		assertTrue(shop.unregsiter());
		assertFalse(shop.unregsiter());
		c("client Alice {\"Shop\":{\"b\":1}}");
		assertEquals(1, got.size());
	}
}
