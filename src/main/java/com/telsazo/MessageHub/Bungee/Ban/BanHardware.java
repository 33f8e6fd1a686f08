/*
 * Keeps an in-memory registry of hardware bans. banList holds the banned hardware identifiers,
 * each with a time and a reason. hardInfo maps each player name to the identifier recorded for
 * that player. BanPlayer and unBanPlayer look up a player's identifier in hardInfo, then ban or
 * unban every player name mapped to the same identifier through BanData, and add or remove the
 * banList entry. SQLQuery fills these static collections on load and writes them back on save.
 */
package com.telsazo.MessageHub.Bungee.Ban;

import com.telsazo.BungeeHub.Ban.BanData;

import lombok.Data;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Data
public class BanHardware {
    public static List<BanHardware> banList = new CopyOnWriteArrayList<>(); // 全局禁用列表
    public static Map<String, String> hardInfo = new ConcurrentHashMap<>(); // [Player, MD5]
    private String hardware;
    private long banTime; // 时间戳
    private String reason;

    public BanHardware(String hardware, String reason) {
        this.hardware = hardware;
        this.banTime = System.currentTimeMillis();
        this.reason = reason;
    }

    public BanHardware(String hardware, long banTime, String reason) {
        this.hardware = hardware;
        this.banTime = banTime;
        this.reason = reason;
    }

    /**
     * Scans the list in order and compares identifiers ignoring case; returns the first match, or
     * null when the identifier is not banned.
     */
    public static BanHardware getBanData(String md5) {
        for (BanHardware bh : banList) {
            if (bh.getHardware().equalsIgnoreCase(md5)) {
                return bh;
            }
        }
        return null;
    }

    public static void addHardInfo(String player, String md5) {
        hardInfo.put(player, md5);
    }

    /**
     * Returns false when the player has no recorded identifier or it is already in banList.
     * Otherwise it adds one entry and bans each player mapped to that identifier, so a second call
     * for any of those players returns false.
     */
    public static synchronized boolean BanPlayer(String player, String reason) {
        String hardware = "";
        if (hardInfo.containsKey(player)) {
            hardware = hardInfo.get(player);
        }

        if (hardware.isEmpty()) {
            return false;
        }

        if (BanHardware.getBanData(hardware) != null) {
            return false; // 硬件已被封禁
        }

        BanHardware bh = new BanHardware(hardware, reason);
        banList.add(bh);

        // 封禁使用同一硬件的所有玩家
        for (String pname : hardInfo.keySet()) {
            if (hardInfo.get(pname).equalsIgnoreCase(hardware)) {
                BanData bd = new BanData(pname, "系统", "你已经被永久封禁", -1L);
                BanData.ban(bd, true);
            }
        }
        return true;
    }

    public static synchronized boolean unBanPlayer(String player) {
        String hardware = "";
        if (hardInfo.containsKey(player)) {
            hardware = hardInfo.get(player);
        }

        if (hardware.isEmpty()) {
            return false;
        }

        BanHardware bh = BanHardware.getBanData(hardware);
        if (bh == null) {
            return false;
        }

        // 解封使用同一硬件的所有玩家
        for (String pname : hardInfo.keySet()) {
            if (hardInfo.get(pname).equalsIgnoreCase(hardware)) {
                BanData.unban(pname);
            }
        }

        // Runs after the unbans; the list entry is matched by the equals that @Data generates from
        // all three fields.
        banList.remove(bh);
        return true;
    }

}
