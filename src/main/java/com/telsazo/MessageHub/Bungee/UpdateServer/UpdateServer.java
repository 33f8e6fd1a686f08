/*
 * Serves one file to game clients over TCP on a fixed port. The constructor checks the file,
 * stores its digest and opens the listener. isNeedUpdate compares a client's digest with the
 * stored one and records the player name with an address. run accepts connections and starts a
 * ReadHandler for each. A ReadHandler reads player names and starts a WriteHandler when a name and
 * the socket's address match a recorded pair. run must be started on its own thread, since accept
 * blocks.
 */
package com.telsazo.MessageHub.Bungee.UpdateServer;

import com.telsazo.MessageHub.Bungee.MessageHub;
import com.telsazo.MessageHub.Bungee.UpdateServer.Limited.BandwidthLimiter;
import com.telsazo.MessageHub.Bungee.UpdateServer.Limited.UploadLimiter;
import com.telsazo.MessageHub.Bungee.Utils.FileDigest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.connection.ProxiedPlayer;

// 简易文件更新服务端
public class UpdateServer implements Runnable {

    private final int port = 28883; // 固定端口
    private ServerSocket server;

    private List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());

    private File file;
    private String md5;

    /**
     * Maps a lower-cased player name to the address passed to isNeedUpdate. ReadHandler compares
     * that address with the socket's InetAddress.toString() text, ignoring case. Nothing shown
     * removes entries.
     */
    private Map<String, String> updateIps = new ConcurrentHashMap<>();

    public UpdateServer(String path) {
        if (path == null || path.isEmpty()) {
            log("启动更新服务端失败,更新文件地址不存在");
            // Returning early leaves md5 or server null, so isNeedUpdate then returns false and
            // run exits at once.
            return;
        } else {
            this.file = new File(path);
            if (!this.file.exists() || !this.file.isFile()) {
                log("启动更新服务端失败,更新文件'" + this.file.getAbsolutePath() + "'不存在");
                return;
            }
            this.md5 = FileDigest.getFileMD5(this.file);

        }

        log("开始启动更新服务端,监听端口" + this.port);

        try {
            server = new ServerSocket(this.port);
        } catch (IOException e) {
            log("更新服务端启动失败!");
            e.printStackTrace();
        }

        log("更新服务端启动成功,监听端口:" + this.port);
    }

    /**
     * Recomputes the digest from the same path, so later checks compare against the current file
     * contents.
     */
    public void reloadMd5() {
        this.md5 = FileDigest.getFileMD5(this.file);
    }

    public boolean isNeedUpdate(ProxiedPlayer pp, String ip, String md5) {
        // 更新服务未就绪
        if (this.md5 == null || this.server == null) {
            return false;
        }
        // Any mismatch counts as out of date, including a null digest from the client, because
        // equalsIgnoreCase(null) is false.
        if (!this.md5.equalsIgnoreCase(md5)) {
            this.updateIps.put(pp.getName().toLowerCase(), ip);
            log("玩家" + pp.getName() + "的客户端需要更新,加入更新队列...");
            return true;
        }
        return false;
    }

    public void log(String s) {
        MessageHub.instance.getLogger().info("[更新服务端]: " + s);
    }

    @Override
    public void run() {
        if (this.server == null) {
            return;
        }
        Socket socket = null;
        // 等待建立连接
        try {
            // Loops until accept throws, for example once the listener is closed.
            while (true) {
                socket = this.server.accept();
                this.sockets.add(socket);
                new Thread(new ReadHandler(socket)).start();
                log("客户端已经连接:" + socket.getInetAddress().toString());
            }
        } catch (IOException ignored) {

        } finally {
            if (this.server != null) {
                try {
                    this.server.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // 用于验证连接连入并且开始传输
    class ReadHandler implements Runnable {

        private Socket socket;

        public ReadHandler(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            DataInputStream dis = null;
            try {

                while (true) {
                    if (this.socket.isClosed()) {
                        break;
                    }
                    // Builds a new DataInputStream on the same socket stream for each name.
                    // readUTF expects a two-byte length followed by modified UTF-8, as
                    // DataOutputStream.writeUTF writes it.
                    dis = new DataInputStream(this.socket.getInputStream());
                    String name = dis.readUTF();
                    // The name must have been queued by isNeedUpdate, and the recorded address
                    // must equal the socket's address text. Each matching name starts another
                    // writer.
                    if (updateIps.containsKey(name.toLowerCase()) && updateIps.get(name.toLowerCase()).equalsIgnoreCase(this.socket.getInetAddress().toString())) {
                        // 开始发送更新文件
                        new Thread(new WriteHandler(this.socket)).start();
                    }
                }

            } catch (IOException e) {

            } finally {
                // Runs on end of stream or any read error, including the socket being closed by a
                // WriteHandler.
                sockets.remove(this.socket);
                try {
                    if (dis != null) {
                        dis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    // 用于发送更新文件
    class WriteHandler implements Runnable {

        private Socket socket;

        public WriteHandler(Socket socket) {
            this.socket = socket;
        }


        @Override
        public void run() {
            FileInputStream fis = null;
            DataOutputStream dos = null;
            UploadLimiter ul = null;
            try {
                dos = new DataOutputStream(this.socket.getOutputStream());
                // Header order the client must read: the name as writeUTF, then an eight-byte
                // length, then that many raw bytes.
                dos.writeUTF(file.getName()); // Send FileName
                dos.flush();
                dos.writeLong(file.length()); // Send FileLength
                dos.flush();

                log("开始为客户端" + this.socket.getInetAddress().toString() + "更新文件,大小:" + file.length() / 1024 + "kb");
                long start = System.currentTimeMillis();

                // The body goes through UploadLimiter on the raw socket stream instead of through
                // dos, with a BandwidthLimiter built from MessageHub.downloadLimited. The header
                // is flushed first so it arrives before the body.
                ul = new UploadLimiter(this.socket.getOutputStream(), new BandwidthLimiter(MessageHub.downloadLimited));
                fis = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int length = 0;
                // Copies in 1024-byte chunks and flushes after each; a 3000-byte file goes out as
                // 1024, 1024 and 952 bytes.
                while ((length = fis.read(bytes, 0, bytes.length)) != -1) {
                    ul.write(bytes, 0, length);
                    ul.flush();
                }
                // Integer division truncates, so a 500-byte file logs 0kb and a transfer under one
                // second logs 0 seconds.
                log("客户端" + this.socket.getInetAddress().toString() + "更新完毕,大小:" + file.length() / 1024 + "kb,花费了" + (System.currentTimeMillis() - start) / 1000 + "秒.");
            } catch (IOException e) {

            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (dos != null) {
                        // Closing a socket's output stream also closes the socket, which ends the
                        // read that the matching ReadHandler is blocked on.
                        dos.close();
                    }
                    if (ul != null) {
                        ul.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                log("客户端已经断开连接:" + (this.socket == null ? "未知" : this.socket.getInetAddress().toString()));
            }
        }
    }
}
