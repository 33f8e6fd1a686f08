/*
 * Runs the proxy plug-in in a separate Java process, sends commands through its standard input,
 * and collects its standard output lines while checking the local database at localhost:3306 over
 * JDBC. The tests cover hardware records and bans in messagehub_ban and messagehub_hardware,
 * console ban commands, bans that survive a restart, a database that is unreachable at start, ban
 * requests from servers, and the paced update download on port 28883. Both tables are dropped
 * before each test.
 */
package com.telsazo.MessageHub;

import static com.telsazo.MessageHub.Hosts.absent;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;


/** The proxy plug-in as the stand-in proxy loads it in a process of its own, with the MariaDB that config.yml names. */
class ProxyTest {
	/**
	 * Two 32-character hardware values, one for each of two players.
	 */
	static final String H1 = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
	static final String H2 = "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb";
	Process proxy;
	/**
	 * The reader thread writes this list while the test thread reads it, hence a
	 * CopyOnWriteArrayList.
	 */
	final List<String> output = new CopyOnWriteArrayList<>();

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/messagehub?useSSL=false", "messagehub", "messagehub");
	}

	static String rows(String table) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each row becomes key=value; rows are ordered by the first column, and the value is the
		// third column for tables ending in "ban" and the second otherwise.
		try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " ORDER BY 1")) {
			while (rs.next()) {
				sb.append(rs.getString(1)).append('=').append(rs.getString(table.endsWith("ban") ? 3 : 2)).append(';');
			}
		}
		return sb.toString();
	}

	@BeforeEach
	void clean() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			// The first test reads both tables right after start, so the plug-in must create them
			// again.
			st.execute("DROP TABLE IF EXISTS messagehub_ban, messagehub_hardware");
		}
	}

	/** The README's start: the stand-in proxy in a folder whose plugins/ holds the jar. */
	void start(String... config) throws Exception {
		File dir = Hosts.folder(config);
		output.clear();
		String cp = new File("target/MessageHub-stubs.jar").getAbsolutePath() + File.pathSeparator + new File("target/lib").getAbsolutePath() + "/*";
		// The process runs in the host folder so plugins/ is found there, and its stderr goes to
		// the test's own.
		proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "net.md_5.bungee.BungeeCord").directory(dir).redirectError(Redirect.INHERIT).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(proxy.getInputStream(), StandardCharsets.UTF_8));
		// A reader thread copies every output line into output, so await can poll while the
		// process runs.
		new Thread(() -> in.lines().forEach(output::add)).start();
		await("Enabled plugin MessageHub");
	}

	void c(String... lines) throws Exception {
		for (String line : lines) {
			proxy.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
		// A single flush after all lines pushes the buffered commands to the process.
		proxy.getOutputStream().flush();
	}

	void await(String text) throws InterruptedException {
		Hosts.await(output, text);
	}

	@AfterEach
	void stop() throws Exception {
		// Tests also call stop partway through, so an already exited process is skipped.
		if (proxy.isAlive()) {
			c("end");
			proxy.waitFor();
		}
	}

	@Test
	void hardwareIsRecordedAndBannedHardwareDisconnects() throws Exception {
		start();
		// Right after the first start both tables exist and are empty.
		assertEquals("", rows("messagehub_ban") + rows("messagehub_hardware"));
		stop();
		try (Connection c = db(); Statement st = c.createStatement()) {
			// The ban row for H2 is written while the proxy is down, so the next start has to read
			// it from the database.
			st.execute("INSERT INTO messagehub_ban VALUES ('" + H2 + "', 0, NULL)");
		}
		start();
		c("join Alice", "join Bob", "msg Alice HardwareInfo {\"player\":\"Alice\",\"hardware\":\"" + H1 + "\"}", "msg Bob HardwareInfo {\"player\":\"Bob\",\"hardware\":\"" + H2 + "\"}");
		// The player whose hardware is banned is disconnected once it reports that hardware.
		await("Bob disconnected: §c你的电脑已被封禁");
		// A server asks to ban alice by name; when Alice rejoins and reports H1, she is
		// disconnected with the given reason.
		c("msg Alice ban alice cheating", "join Alice", "msg Alice HardwareInfo {\"player\":\"Alice\",\"hardware\":\"" + H1 + "\"}");
		await("Alice disconnected: cheating");
		c("join Carol", "msg Carol HardwareInfo {\"player\":\"Carol\",\"hardware\":\"cccccccccccccccccccccccccccccccc\"}");
		stop();
		// Names are stored lowercased, and only the first and third players appear; the banned
		// hardware was not recorded.
		assertEquals("alice=" + H1 + ";carol=cccccccccccccccccccccccccccccccc;", rows("messagehub_hardware"));
	}

	@Test
	void consoleBansEveryPlayerOnTheHardwareAndARestartKeepsIt() throws Exception {
		start("enableUpdate", "false");
		c("join Alice", "join Bob", "join Carol");
		for (String p : new String[] { "Alice", "Bob" }) {
			c("msg " + p + " HardwareInfo {\"player\":\"" + p + "\",\"hardware\":\"" + H1 + "\"}");
		}
		// Usage forms without arguments, then Carol, who sent no hardware, then Alice and Bob, who
		// share H1. "after" is not a command, so its "Command not found" line marks that the
		// earlier commands have run.
		c("bmban Alice", "bmunban", "bmban Carol x", "bmunban Carol", "bmban Alice cheating", "bmban Bob again", "after");
		await("console message: mban 玩家 理由");
		await("console message: munban 玩家      解封玩家硬件");
		await("console message: 硬件封禁玩家Carol失败");
		await("console message: 解禁玩家Carol失败");
		await("console message: 硬件封禁玩家Alice成功");
		await("console message: 硬件封禁玩家Bob失败");
		await("[BungeeHub] ban alice by 系统: 你已经被永久封禁 (time -1)");
		await("[BungeeHub] ban bob by 系统: 你已经被永久封禁 (time -1)");
		await("Command not found"); // the line after the last save: that save is done
		// One ban row keyed by the shared hardware, with the first reason.
		assertEquals(H1 + "=cheating;", rows("messagehub_ban"));
		assertEquals("alice=" + H1 + ";bob=" + H1 + ";", rows("messagehub_hardware"));
		stop();
		start("enableUpdate", "false");
		c("join Bob", "msg Bob HardwareInfo {\"player\":\"Bob\",\"hardware\":\"" + H1 + "\"}");
		// After a restart, Bob shares H1 and is disconnected with the stored reason.
		await("Bob disconnected: cheating");
		// Unbanning Alice by name lifts the hardware ban, which unbans bob as well and empties the
		// table.
		c("bmunban Alice", "after");
		await("console message: 解封玩家Alice成功");
		await("[BungeeHub] unban bob");
		await("Command not found");
		assertEquals("", rows("messagehub_ban"));
	}

	/** Passes each connection to the port on to MariaDB, both ways, until the port closes. */
	static void relay(ServerSocket port) {
		try {
			while (true) {
				// Each accepted connection gets its own database socket and two pipe threads, one
				// for each direction; once the port closes, accept throws and the loop ends.
				Socket client = port.accept(), db = new Socket("localhost", 3306);
				pipe(client, db);
				pipe(db, client);
			}
		} catch (IOException closed) {
		}
	}

	static void pipe(Socket from, Socket to) {
		new Thread(() -> {
			byte[] buffer = new byte[8192];
			// Copies until end of stream; closing the socket streams through try-with-resources
			// also closes their sockets.
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} catch (IOException closed) {
			}
		}).start();
	}

	@Test
	void storedBansOutliveADatabaseDownAtStart() throws Exception {
		start("enableUpdate", "false");
		c("join Alice", "msg Alice HardwareInfo {\"player\":\"Alice\",\"hardware\":\"" + H1 + "\"}", "bmban Alice cheating");
		stop();
		int free;
		// Binding port 0 and then closing it yields a port with nothing listening, which the proxy
		// is given as its database port.
		try (ServerSocket probe = new ServerSocket(0)) {
			free = probe.getLocalPort();
		}
		// The single quotes make YAML read the port as a string.
		start("enableUpdate", "false", "MySQL_port", "'" + free + "'");
		try (ServerSocket port = new ServerSocket(free)) {
			// The relay only starts after the proxy is up, so the proxy found no database at
			// start; later database traffic goes through the relay.
			new Thread(() -> relay(port)).start();
			c("join Bob", "msg Bob HardwareInfo {\"player\":\"Bob\",\"hardware\":\"" + H2 + "\"}", "bmban Bob x");
			// Stopping inside the try keeps the relay port open until the proxy has exited.
			stop();
		}
		// The ban stored before the restart remains, and neither Bob's hardware nor his ban was
		// written.
		assertEquals(H1 + "=cheating;", rows("messagehub_ban"));
		assertEquals("alice=" + H1 + ";", rows("messagehub_hardware"));
	}

	@Test
	void serversAskForBansAndGetTheResult() throws Exception {
		start("enableUpdate", "false");
		c("join Alice", "msg Alice HardwareInfo {\"player\":\"Alice\",\"hardware\":\"" + H1 + "\"}");
		// Each request is sent twice: the first ban or unban replies 1, and the repeat replies 0.
		c("msg Alice ban alice bad", "msg Alice ban alice bad", "msg Alice unban alice", "msg Alice unban alice");
		for (String reply : new String[] { "ban | 1", "ban | 0", "unban | 1", "unban | 0" }) {
			await("lobby <- Alice BungeeCord: " + reply);
		}
		// A short pause so that any late write would show in the tables below.
		Thread.sleep(300);
		assertEquals("", rows("messagehub_ban"));
		assertEquals("alice=" + H1 + ";", rows("messagehub_hardware"));
	}

	/**
	 * Sends the name with writeUTF, then reads a file name, a long length and that many bytes; the
	 * socket timeout turns a server that never answers into a SocketTimeoutException.
	 */
	static byte[] download(String name, int timeout) throws Exception {
		try (Socket s = new Socket("127.0.0.1", 28883)) {
			s.setSoTimeout(timeout);
			new DataOutputStream(s.getOutputStream()).writeUTF(name);
			DataInputStream in = new DataInputStream(s.getInputStream());
			assertEquals("ClientHub.jar", in.readUTF());
			byte[] data = new byte[(int) in.readLong()];
			in.readFully(data);
			return data;
		}
	}

	@Test
	void clientsDownloadTheUpdateAtTheLimitedRate() throws Exception {
		File file = new File(Files.createTempDirectory("update").toFile(), "ClientHub.jar");
		// 20 KB of bytes from a fixed seed, so the content is the same on every run.
		byte[] data = new byte[20 * 1024];
		new Random(1).nextBytes(data);
		Files.write(file.toPath(), data);
		String md5 = com.telsazo.MessageHub.Bungee.Utils.FileDigest.getFileMD5(file);
		start("updateFilePath", file.getPath(), "downloadLimited", "10");
		await("INFO: [MessageHub] [更新服务端]: 更新服务端启动成功,监听端口:28883");
		c("join Alice", "join Carol", "msg Alice Update /127.0.0.1 " + md5, "msg Carol Update /10.0.0.1 old");
		// A matching MD5 brings no NeedUpdate.
		absent(output, "lobby <- Alice BungeeCord: NeedUpdate", 0);
		Thread.sleep(300);
		c("msg Alice Update /127.0.0.1 old");
		await("lobby <- Alice BungeeCord: NeedUpdate");
		long start = System.currentTimeMillis();
		assertArrayEquals(data, download("Alice", 10000));
		// With BandwidthLimiter at 10240 bytes/s, the last of 20480 bytes is due 2000 ms after the
		// first write; 1500 ms is the lower bound checked.
		assertTrue(System.currentTimeMillis() - start >= 1500, "20 KB at 10 KB/s");
		assertThrows(SocketTimeoutException.class, () -> download("Bob", 500));
		assertThrows(SocketTimeoutException.class, () -> download("Carol", 500));
		// After the file changes and mreload, the old MD5 no longer matches, which makes a second
		// NeedUpdate, two in all.
		Files.write(file.toPath(), new byte[] { 1 });
		c("mreload", "msg Alice Update /127.0.0.1 " + md5);
		await("console message: 重载客户端更新服务端成功.");
		Thread.sleep(300);
		assertEquals(2, output.stream().filter(l -> l.equals("lobby <- Alice BungeeCord: NeedUpdate")).count());
	}
}
