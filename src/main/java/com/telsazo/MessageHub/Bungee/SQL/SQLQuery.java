/*
 * Stores BanHardware's two static collections in MySQL through JDBC, using the static connection
 * and table settings, which must be set before any call. checkTable creates both tables, load
 * appends their rows to banList and hardInfo, and save replaces the rows with the in-memory state.
 * Each call opens its own connection and releases it in free.
 */
package com.telsazo.MessageHub.Bungee.SQL;

import com.telsazo.MessageHub.Bungee.Ban.BanHardware;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLQuery {
    // 数据库连接配置
    public static String ip;
    public static String port;
    public static String database;
    public static String user;
    public static String password;

    public static String banTable;
    public static String hardwareTable;

    // Set once load() has read both tables; until then save() would empty them.
    private static boolean loaded = false;

    static {
        try {
            // Loads the MySQL driver when the class is initialised; a missing driver aborts
            // initialisation with ExceptionInInitializerError.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Connection getConnection() throws SQLException {
        String path = "jdbc:mysql://" + ip + ":" + port + "/" + database + "?useUnicode=true&characterEncoding=utf-8";
        return DriverManager.getConnection(path, user, password);
    }

    // 关闭数据库资源
    public static void free(ResultSet rs, Statement st, Connection conn) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (SQLException e) {
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * The ban table's primary key is hardware and the player table's key is player, so each
     * identifier or player name is stored once. rs is never opened here and is passed to free as
     * null.
     */
    public static void checkTable() {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = getConnection();

            ps = conn.prepareStatement("CREATE TABLE IF NOT EXISTS `"
                    + banTable + "` ("
                    + "`hardware` varchar(255) DEFAULT NULL," +
                    "`banTime` bigint(20) DEFAULT NULL," +
                    "`reason` varchar(255) DEFAULT NULL," +
                    "PRIMARY KEY (`hardware`)" +
                    ");"
            );
            ps.execute();
            ps.close();

            ps = conn.prepareStatement("CREATE TABLE IF NOT EXISTS `"
                    + hardwareTable + "` ("
                    + "`player` varchar(255) NOT NULL," +
                    "`hardware` varchar(255) DEFAULT NULL," +
                    "PRIMARY KEY (`player`)" +
                    ");"
            );
            ps.execute();


        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            free(rs, ps, conn);
        }
    }

    /**
     * Appends ban rows to banList without clearing it. hardInfo is keyed by player, so a repeated
     * key keeps the row read later.
     */
    public static void load() {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = getConnection();

            ps = conn.prepareStatement("SELECT * FROM `" + banTable + "`");

            rs = ps.executeQuery();

            while (rs.next()) { // 加载黑名单
                String hardware = rs.getString("hardware");
                long banTime = rs.getLong("banTime");
                String reason = rs.getString("reason");
                BanHardware bh = new BanHardware(hardware, banTime, reason);
                BanHardware.banList.add(bh);
            }

            // The first query's statement and result set are closed here, before the variables are
            // reassigned, because free closes only the last pair.
            ps.close();
            rs.close();

            ps = conn.prepareStatement("SELECT * FROM `" + hardwareTable + "`");

            rs = ps.executeQuery();

            while (rs.next()) { // 加载硬件表
                String player = rs.getString("player");
                String hardware = rs.getString("hardware");
                BanHardware.hardInfo.put(player, hardware);
            }
            // Reached only when both queries complete without an SQLException, and only then does
            // save write.
            loaded = true;


        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            free(rs, ps, conn);
        }

    }

    /**
     * Full rewrite: both tables are emptied and then refilled, so afterwards they mirror banList
     * and hardInfo exactly. Values are bound as parameters, and only the table names are
     * concatenated. Nothing is written unless load() read both tables, so the stored rows outlive
     * a load that failed.
     */
    public static void save() {
        if (!loaded) {
            return;
        }
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = getConnection();

            // Each statement runs on its own, so an SQLException partway through stops the refill
            // and leaves the rows written up to that point.
            ps = conn.prepareStatement("truncate table `" + banTable + "`");
            ps.execute();
            ps.close();

            ps = conn.prepareStatement("truncate table `" + hardwareTable + "`");
            ps.execute();
            ps.close();

            // Each entry gets its own prepared statement, closed before the next is made.
            // Iterating the CopyOnWriteArrayList works on a snapshot, so bans added during the
            // loop are not written this time.
            for (BanHardware bh : BanHardware.banList) {
                ps = conn.prepareStatement("INSERT INTO " +
                        "`" + banTable + "`" +
                        " (`hardware`, `banTime`, `reason`) VALUES (?, ?, ?)"
                );
                ps.setString(1, bh.getHardware());
                ps.setLong(2, bh.getBanTime());
                ps.setString(3, bh.getReason());
                ps.execute();
                ps.close();
            }

            for (String key : BanHardware.hardInfo.keySet()) {
                ps = conn.prepareStatement("INSERT INTO " +
                        "`" + hardwareTable + "`" +
                        " (`player`, `hardware`) VALUES (?, ?)"
                );
                ps.setString(1, key);
                // The value is read again for each key of the ConcurrentHashMap, so each player
                // gets one row with the identifier current at that moment.
                ps.setString(2, BanHardware.hardInfo.get(key));
                ps.execute();
                ps.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            free(rs, ps, conn);
        }

    }
}
