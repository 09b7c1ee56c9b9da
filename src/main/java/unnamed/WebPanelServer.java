/*
 * The web panel: the app's own HTTP server, one per process, on the "port" setting, local or on
 * Wi-Fi. The access code signs a browser in; the page shows the containers and the key's fingerprint.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.landevan.debian.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * get keeps one server per process; start opens the socket and runs the accept loop on its own
 * thread, stop closes it, and changed wakes the watchers. The server thread and the UI thread
 * share the code, the sessions and the socket.
 */
public final class WebPanelServer implements Runnable {
    public static WebPanelServer instance;
    /**
     * Finds the session value inside a Cookie header; ids are lowercase hex from randomHex.
     */
    public static final Pattern SESSION = Pattern.compile("session=([0-9a-f]+)");
    public final SecureRandom random = new SecureRandom();
    public final Context context;
    /**
     * The copy-on-write list lets changed iterate over it while EngineWatcher.stop removes a
     * watcher.
     */
    public final CopyOnWriteArrayList<EngineWatcher> listeners = new CopyOnWriteArrayList<>();
    /**
     * The set is concurrent because the server thread adds sessions while the UI thread clears
     * them.
     */
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();
    public final String fingerprint;
    public EngineApi engine;
    /**
     * These fields are volatile because the server thread reads them while the UI thread changes
     * them.
     */
    public volatile ServerSocket socket;
    public volatile String url;
    public volatile String problem;
    public volatile String code;

    /**
     * Synchronized so that at most one instance is ever made; the application context is kept
     * rather than an activity.
     */
    public static synchronized WebPanelServer get(Context context) {
        if (instance == null) {
            instance = new WebPanelServer(context.getApplicationContext());
        }
        return instance;
    }

    public WebPanelServer(Context context) {
        this.context = context;
        // The key is made once and stored, so the fingerprint stays the same across restarts.
        String key = prefs().getString("key", null);
        if (key == null) {
            key = randomHex(256);
            prefs().edit().putString("key", key).apply();
        }
        try {
            // %064x pads the hash to 64 hex digits, because BigInteger drops leading zeros; signum
            // 1 keeps the number positive.
            String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8))));
            // The 64 digits become 16 groups of four with spaces between them, and (?!$) keeps a
            // space off the end, so "ab12cd34" becomes "AB12 CD34".
            fingerprint = hash.replaceAll("(.{4})(?!$)", "$1 ").toUpperCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // newCode calls changed, but nothing is listening yet during construction.
        newCode();
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences("thothdock_web_panel", Context.MODE_PRIVATE);
    }

    public String randomHex(int bits) {
        // Gives a value in [0, 2^bits) in hex, with no leading zeros, so it can be shorter than
        // bits/4 digits.
        return new BigInteger(bits, random).toString(16);
    }

    /** The IPv4 address of the Wi-Fi interface, or null when it has none. */
    public static InetAddress wifiAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            if (wlan != null) {
                for (InetAddress address : Collections.list(wlan.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        // Returns the first IPv4 address and skips any IPv6 ones.
                        return address;
                    }
                }
            }
        } catch (IOException e) {
            // No interface: no address.
        }
        return null;
    }

    public synchronized void start() {
        // The defaults are port 8080 and mode "local".
        int port = prefs().getInt("port", 8080);
        // Local mode binds only to loopback, so only this device can reach it; Wi-Fi mode binds to
        // the Wi-Fi address.
        InetAddress address = "wifi".equals(prefs().getString("mode", "local"))
                ? wifiAddress() : InetAddress.getLoopbackAddress();
        // Clears any earlier problem so that an old message does not stay on screen.
        problem = null;
        try {
            if (address == null) {
                problem = context.getString(R.string.panel_no_wifi);
            } else {
                socket = new ServerSocket(port, 50, address);
                url = "http://" + address.getHostAddress() + ":" + port + "/";
                // Each start gets a new thread, and that thread keeps the socket it began with.
                new Thread(this, "web panel").start();
            }
        } catch (IOException e) {
            // Any failure to open the socket reports the port as busy.
            problem = context.getString(R.string.panel_port_busy, port);
        }
        // Called even when start fails, so the watchers redraw the problem.
        changed();
    }

    public synchronized void stop() {
        try {
            if (socket != null) {
                // Closing makes a blocked accept throw, and the loop in run then ends once socket
                // is null.
                socket.close();
            }
        } catch (IOException e) {
            // Closed already.
        }
        socket = null;
        changed();
    }

    public void newCode() {
        // Always six digits, from 000000 to 999999; 4217 becomes "004217".
        code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        changed();
    }

    public void disconnectAll() {
        // Clearing the set signs out every browser, because their cookie ids no longer match; the
        // code stays the same.
        sessions.clear();
        changed();
    }

    public void changed() {
        // Each watcher posts the panel callback, and only while it is active.
        for (EngineWatcher watcher : listeners) {
            watcher.run();
        }
    }

    /** Answers browsers, one at a time, until the socket is closed. */
    @Override
    public void run() {
        ServerSocket server = socket;
        // The loop ends when socket is nulled or replaced by a new start, so an old thread stops
        // after a restart.
        while (server == socket) {
            // try-with-resources closes each client after answering it, which matches the
            // "Connection: close" header.
            try (Socket client = server.accept()) {
                answer(client);
            } catch (IOException e) {
                // A closed socket ends the loop; a broken request is dropped.
            }
        }
    }

    public void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        // String.valueOf turns a missing request line into "null", which is not a login and so
        // gets the page.
        String request = String.valueOf(in.readLine());
        String session = null;
        int length = 0;
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            String lower = line.toLowerCase(Locale.ROOT);
            Matcher matcher = SESSION.matcher(line);
            // The header name is compared in lower case, but the session is read from the original
            // line: "Cookie: a=1; session=3f9c" gives "3f9c".
            if (lower.startsWith("cookie:") && matcher.find()) {
                session = matcher.group(1);
            } else if (lower.startsWith("content-length:")) {
                // 15 is the length of "content-length:".
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        char[] body = new char[length];
        int read = 0;
        // Reads until the whole body has arrived or the stream ends, and read counts the
        // characters actually received.
        for (int n; read < length && (n = in.read(body, read, length - read)) > 0; ) {
            read += n;
        }
        String response;
        // The space after /login makes the path match exactly, as in "POST /login HTTP/1.1".
        if (request.startsWith("POST /login ")) {
            String cookie = "";
            // The body must be exactly "code=" plus the current code, such as "code=004217"; a
            // wrong code gets the redirect without a cookie.
            if (new String(body, 0, read).equals("code=" + code)) {
                String id = randomHex(128);
                sessions.add(id);
                cookie = "Set-Cookie: session=" + id + "; HttpOnly\r\n";
                // Notifies the watchers so the session count updates.
                changed();
            }
            // The 303 sends the browser to / with a GET request, carrying the new cookie when
            // there is one.
            response = "HTTP/1.1 303 See Other\r\nLocation: /\r\n" + cookie + "Connection: close\r\n\r\n";
        } else {
            // The fingerprint is shown whether or not the browser is signed in.
            StringBuilder page = new StringBuilder("<title>Containers</title><p>Key fingerprint: " + fingerprint);
            if (session != null && sessions.contains(session)) {
                page.append("<table>");
                // Each signed-in page view runs the engine commands on this thread without apps;
                // an engine that is down gives an empty table.
                for (Object item : engine.load(false).containers) {
                    ContainerInfo container = (ContainerInfo) item;
                    page.append("<tr><td>").append(container.name).append("<td>").append(container.state)
                            .append("<td>").append(container.image).append("<td>").append(container.status);
                }
                page.append("</table>");
            } else {
                page.append("<form method=post action=/login><input name=code><button>Sign in</button></form>");
            }
            // There is no Content-Length header; closing the connection marks the end of the page.
            response = "HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nConnection: close\r\n\r\n" + page;
        }
        OutputStream out = client.getOutputStream();
        out.write(response.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
