/*
 * Test helpers. folder makes a temporary host directory with the built jar in plugins/ and, when
 * given key/value pairs, a config.yml edited from the source copy. edit rewrites top-level keys.
 * await polls an output list for a line, and absent waits and then asserts that no line holds the
 * text.
 */
package com.telsazo.MessageHub;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Lays out a host folder whose plugins/ holds the built jar, and waits on what a host prints.
 */
public class Hosts {

	/** config holds pairs of a key and its new value in plugins/MessageHub/config.yml. */
	public static File folder(String... config) throws IOException {
		Path dir = Files.createTempDirectory("host");
		Files.createDirectories(dir.resolve("plugins/MessageHub"));
		Files.copy(Paths.get("target/MessageHub.jar"), dir.resolve("plugins/MessageHub.jar"));
		if (config.length > 0) {
			edit(dir.resolve("plugins/MessageHub/config.yml"), Paths.get("src/main/resources/config.yml"), config);
		}
		return dir.toFile();
	}

	public static void edit(Path target, Path source, String... config) throws IOException {
		String text = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
		for (int i = 0; i < config.length; i += 2) {
			// (?m) lets ^ and $ match at every line, and the key must be followed directly by a
			// colon, so "enable" with "false" turns "enable: true" into "enable: false" but leaves
			// "enableUpdate:" alone.
			text = text.replaceAll("(?m)^" + config[i] + ":.*$", config[i] + ": " + config[i + 1]);
		}
		Files.write(target, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void await(List<String> output, String text) throws InterruptedException {
		// It polls 100 times at 100 ms, so it fails after about ten seconds.
		for (int i = 0; i < 100; i++) {
			for (String line : output) {
				if (line.contains(text)) {
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no line holds " + text);
	}

	public static void absent(List<String> output, String text, long millis) throws InterruptedException {
		Thread.sleep(millis);
		for (String line : output) {
			assertFalse(line.contains(text), line);
		}
	}
}
