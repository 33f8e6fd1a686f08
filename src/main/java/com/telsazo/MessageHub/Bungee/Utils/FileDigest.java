/*
 * Hashes a file with MD5 in 8 KB reads and returns the digest as lowercase hex, or prints the
 * error and returns null.
 */
package com.telsazo.MessageHub.Bungee.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {

	/**
	 * The file's MD5 as 32 hex digits, or null when it can't be read.
	 */
	public static String getFileMD5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				digest.update(buffer, 0, length);
			}
			// Signum 1 makes the digest a positive number, and %032x pads with leading zeros, so
			// the text is always 32 digits even when the first byte is 0x0a.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
