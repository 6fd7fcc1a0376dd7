/*
 * Serves a loopback HTTP endpoint for the player. start binds a server socket and runs an accept
 * thread that hands each connection to a cached worker pool; stop closes the socket, which makes
 * the blocked accept throw and ends that thread. Callers wrap a remote url with getAgentUrl, and
 * serve later routes the request: the ad path gets the playlist held in memory, http urls go
 * through HttpStreamProxy, and anything else gets a 404. The bound port and the memory playlist
 * are shared between the caller's thread and the workers, which is why the playlist field is
 * volatile.
 */
package com.belravex.agent;

import android.util.Base64;

import com.belravex.agent.core.HttpStreamProxy;
import com.belravex.agent.core.RequestInformation;
import com.belravex.agent.http.HTTPRequest;
import com.belravex.log.AgentLog;
import com.belravex.player.utils.AgentHttpUtil;
import com.belravex.player.utils.M3u8TsItem;
import com.belravex.player.utils.M3u8Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local HTTP agent on the loopback: it fetches m3u8 playlists and segments for the player,
 * rewriting playlists so their segments come through it too, and serves an ad playlist kept in memory.
 */
public class HttpAgent implements MoreTvAgent {
    private static final String TAG = "HttpAgent";
    private static final String MEMORY_M3U8 = "/adM3u8UseMemory";
    private static HttpAgent instance;

    private ServerSocket server;
    private int port;
    private volatile String memoryM3u8 = "";
    private final ExecutorService workers = Executors.newCachedThreadPool();

    public static synchronized HttpAgent getInstance() {
        if (instance == null) {
            instance = new HttpAgent();
        }
        return instance;
    }

    public boolean isOpen() {
        return server != null && !server.isClosed();
    }

    /** Opens the agent on the port and serves requests on a thread of its own. */
    public synchronized boolean start(int port) {
        // A second start while open keeps the current socket and port, whatever port is passed.
        if (isOpen()) {
            return true;
        }
        try {
            // Backlog of 50, bound to the loopback address; with port 0 the system picks a port,
            // which is why the bound port is read back.
            server = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
            this.port = server.getLocalPort();
        } catch (IOException e) {
            AgentLog.e(TAG, "start failed: " + e);
            server = null;
            return false;
        }
        // The thread keeps its own reference, so a stop that nulls server still ends this loop
        // through the closed socket.
        final ServerSocket socket = server;
        new Thread("Thread-agent-accept") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        workers.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        });
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        }.start();
        return true;
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        server = null;
    }

    private String prefix() {
        // The current time as id makes each wrapped url distinct. The port is the one last bound,
        // so the agent must have been started for these urls to reach it.
        return "http://localhost:" + port + "/agent?id=" + System.currentTimeMillis();
    }

    @Override
    public String getAgentUrl(String url) {
        // URL-safe Base64 without line breaks keeps the whole url in one query value; the bytes
        // use the platform's default charset.
        return prefix() + "&url=" + Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    public String saveAdInfoToMemoryM3u8(List<M3u8TsItem> items) {
        // Only one memory playlist exists: each call replaces the previous content, even while an
        // earlier url is still playing.
        memoryM3u8 = M3u8Utils.getM3u8Content(items);
        return getAgentUrl(MEMORY_M3U8);
    }

    private void serve(Socket client) {
        try {
            HTTPRequest request = new HTTPRequest(client);
            RequestInformation info = new RequestInformation(request, null);
            // The url is the one RequestInformation reads from the request, compared with the same
            // path that saveAdInfoToMemoryM3u8 wrapped.
            if (MEMORY_M3U8.equals(info.getUrl())) {
                info.post(AgentHttpUtil.EasyResponse(HttpURLConnection.HTTP_OK, memoryM3u8,
                        "application/vnd.apple.mpegurl"));
            } else if (info.getUrl().startsWith("http")) {
                // A new proxy per request, handed a fresh agent prefix to build its urls with.
                new HttpStreamProxy(prefix()).handleRequest(info);
            } else {
                info.post(AgentHttpUtil.EasyResponse(HttpURLConnection.HTTP_NOT_FOUND, "not found"));
            }
        } catch (Exception e) {
            AgentLog.e(TAG, "serve failed: " + e);
            // On failure the socket is closed here, since no post ran to close it.
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }
}
