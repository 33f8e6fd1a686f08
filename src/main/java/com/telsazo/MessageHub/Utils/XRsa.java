/*
 * Encrypts text with an RSA public key and decrypts it with the private key, parsing each key
 * again from its Base64 text on every call. Input longer than one RSA block goes through blocks,
 * which runs each chunk through doFinal and joins the results. Encryption uses chunks of the
 * modulus bytes minus 11, and decryption uses chunks of the full modulus bytes, because each
 * cipher block has exactly the modulus size.
 */
package com.telsazo.MessageHub.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA with the keys given as Base64 X.509 (public) and PKCS#8 (private) text. Text of any length
 * is handled in blocks; the cipher text is Base64. Any failure is a RuntimeException.
 */
public class XRsa {
	private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";
	private final String publicKey;
	private final String privateKey;

	public XRsa(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public String publicEncrypt(String data) {
		try {
			RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding takes 11 bytes of each block
			byte[] out = blocks(cipher, data.getBytes(StandardCharsets.UTF_8), key.getModulus().bitLength() / 8 - 11);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new RuntimeException("加密字符串[" + data + "]时遇到异常", e);
		}
	}

	public String privateDecrypt(String data) {
		try {
			RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] out = blocks(cipher, Base64.getDecoder().decode(data), key.getModulus().bitLength() / 8);
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException("解密字符串[" + data + "]时遇到异常", e);
		}
	}

	private static byte[] blocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With a 1024-bit key, 300 bytes are encrypted as chunks of 117, 117 and 66, which gives
		// 384 bytes; decryption reads those back as three 128-byte chunks. Empty input gives empty
		// output.
		for (int i = 0; i < data.length; i += blockSize) {
			out.write(cipher.doFinal(data, i, Math.min(blockSize, data.length - i)));
		}
		return out.toByteArray();
	}
}
