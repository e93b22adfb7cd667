/*
 * Serves the app's downloaded media files over HTTP on the loopback address, so a player can read
 * them through a local URL. start binds a shared ServerSocket once and starts a daemon thread that
 * accepts connections one at a time and answers each through serve; stop counts its callers down
 * and closes the socket at zero. socket and users are static and guarded by the class lock, while
 * started belongs to each instance.
 */
package com.zenbefen.android.factory.cacheserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * The local HTTP server of the downloaded media, on localhost:12345: a GET of a file's path on
 * the device answers the file, so the player streams the saved playlist and its segments. One
 * server runs for the app; it stops when the last screen that started it stops it.
 */
public class VideoServer {
    public static final int PORT = 12345;
    private static ServerSocket socket;
    private static int users;
    private boolean started;

    public void start() throws IOException {
        synchronized (VideoServer.class) {
            if (socket == null) {
                final ServerSocket server = new ServerSocket();
                // Lets the port be bound again right after an earlier server on it was closed.
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getByName("localhost"), PORT));
                socket = server;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Ends when stop closes the socket: accept then throws, the catch swallows
                        // it, and the loop test sees the closed socket.
                        while (!server.isClosed()) {
                            try {
                                serve(server.accept());
                            } catch (IOException e) {
                                // closed, or a broken request
                            }
                        }
                    }
                }, "VideoServer");
                thread.setDaemon(true);
                thread.start();
            }
            // With two screens started, users is 2: the first stop leaves 1 and the server
            // running, and the second reaches 0 and closes it.
            users++;
            started = true;
        }
    }

    public void stop() {
        synchronized (VideoServer.class) {
            // started keeps a VideoServer that never started, or has already stopped, from taking
            // the count down.
            if (started && --users == 0) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
                socket = null;
            }
            started = false;
        }
    }

    private static void serve(Socket client) throws IOException {
        try {
            String[] request = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine().split(" ");
            // The query is dropped and the rest URL-decoded, so /sdcard/a%20b.ts?t=1 becomes the
            // file /sdcard/a b.ts.
            String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
            File file = new File(path);
            OutputStream out = client.getOutputStream();
            if (!file.isFile()) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
            } else {
                String type = path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : path.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            out.flush();
        } finally {
            client.close();
        }
    }
}
