/*
 * Keeps one RSA key pair per player UUID in a shared static set and wraps XRsa to encrypt and
 * decrypt with those keys. addRSA replaces any older entry for the same player, so getRSA and
 * delRSA find at most one match per UUID.
 */
package com.telsazo.MessageHub.PluginMessage;

import com.telsazo.MessageHub.Utils.XRsa;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class PacketRSAData {
	public static Set<PacketRSAData> rsaSet=new HashSet<>();
	private final UUID player;
	private final String publicKey;
	private final String privateKey;

	public PacketRSAData(UUID player,String publicKey,String privateKey) {
		this.player=player;
		this.publicKey=publicKey;
		this.privateKey=privateKey;
	}

	/**
	 * A new XRsa is built from both keys on every call, and decryption failures reach the caller
	 * as RuntimeException.
	 */
	public String getDecodedData(String encodedData) throws RuntimeException {
		XRsa rsa = new XRsa(publicKey, privateKey);
		return rsa.privateDecrypt(encodedData);
	}

	/**
	 * Unlike decryption, a failed encryption returns an empty string instead of throwing.
	 */
	public String getEncryptData(String code) {
		XRsa rsa = new XRsa(publicKey, privateKey);
		try {
			return rsa.publicEncrypt(code);
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static boolean addRSA(PacketRSAData prd) {
		Iterator<PacketRSAData> it = rsaSet.iterator();
		// Scans the whole set so that every older entry for this UUID is removed before the new
		// one is added.
		while(it.hasNext()) {
			if(it.next().getPlayer().equals(prd.getPlayer())) it.remove();
		}
		return rsaSet.add(prd);
	}

	public static boolean delRSA(Player p) {
		Iterator<PacketRSAData> it = rsaSet.iterator();
		while(it.hasNext()) {
			if(it.next().getPlayer().equals(p.getUniqueId())) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	public static PacketRSAData getRSA(Player p) {
		for(PacketRSAData prd : rsaSet) {
			if(prd.getPlayer().equals(p.getUniqueId())) return prd;
		}
		// Returns null when the player has no stored key pair.
		return null;
	}
}
