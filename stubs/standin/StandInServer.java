package standin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's fixed HTTP hosts, which can't be reached from here: the speed-test file
 * server ({@code http://files.example/test/tutorial-xml.zip}, read by unnamed.SpeedTester) and the
 * connectivity probe endpoints ({@code http://probe.example/generate_204.html} and the fallbacks
 * {@code http://clients3.google.com/generate_204} / {@code http://connect.rom.miui.com/generate_204},
 * asked by unnamed.NetworkProbeTask).
 *
 * <p>It listens on an ephemeral loopback port and acts as a plain HTTP proxy: the app keeps its
 * URLs, the JVM is pointed at this server with the standard proxy settings, and each request is
 * dispatched on Host + path. How to use it (a Robolectric test or any other JVM run):
 * <pre>
 *   StandInServer server = StandInServer.start();  // 127.0.0.1, free port
 *   server.useAsHttpProxy();   // sets http.proxyHost=127.0.0.1 and http.proxyPort=server.getPort()
 *   ... run the code; HttpURLConnection now reaches this server ...
 *   server.stop();             // closes every connection, clears the two properties
 * </pre>
 * The same effect from the command line: {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>}.
 *
 * <p>What it answers:
 * <ul>
 * <li>{@code GET http://files.example/test/tutorial-xml.zip}: 200 with a finite body of
 * {@code rate * 14} bytes, sent at {@code rate} bytes per second on each connection (default
 * {@link #DEFAULT_RATE} = 64 KiB/s). SpeedTester opens 16 connections, so it measures about
 * 16 * rate (1 MiB/s by default, the dial pointer near 126 degrees) and the body outlasts its 10 s
 * window. {@link #setDownloadRate(int)} changes the rate; {@link #setDownloadFails(boolean)} makes
 * every download a 404, so all 16 downloads fail (SpeedTester.onFailed).</li>
 * <li>{@code GET http://probe.example/generate_204.html} and {@code /generate_204} on the two
 * fallback hosts: by default 204 (online, probe code
 * 1). {@link #setProbeAnswer(int)} switches all probe hosts, {@link #setProbeAnswer(String, int)}
 * one host, to {@link #PROBE_ONLINE}, {@link #PROBE_PORTAL} (200 with a login page: code 2) or
 * {@link #PROBE_ERROR} (500: code 3).</li>
 * <li>anything else: 404.</li>
 * </ul>
 * Counters ({@link #getDownloadRequests()}, {@link #getProbeRequests()}) tell what was asked.
 * SpeedTester times with the real clock: under Robolectric advance the main looper in step with
 * real time while a speed test runs (e.g. sleep 250 ms, idleFor 250 ms), and call
 * {@code ShadowChoreographer.setPaused(true)} first: otherwise every animation frame moves the
 * virtual clock on by itself, handler timeouts (the 15 s fallbacks) fire early and the
 * 500 ms progress reports come too often (each then shows about half the real rate).
 */
public class StandInServer {

    public static final String DOWNLOAD_HOST = "files.example";
    public static final String DOWNLOAD_PATH = "/test/tutorial-xml.zip";

    /** Bytes per second on each download connection unless {@link #setDownloadRate} says otherwise. */
    public static final int DEFAULT_RATE = 64 * 1024;

    /** The body lasts this many seconds at the set rate. */
    private static final int BODY_SECONDS = 14;

    public static final int PROBE_ONLINE = 1;
    public static final int PROBE_PORTAL = 2;
    public static final int PROBE_ERROR = 3;

    private static final byte[] BLOCK = new byte[8192];

    static {
        new Random(204).nextBytes(BLOCK);
    }

    private final ServerSocket serverSocket;
    private final ExecutorService pool;
    private final Set<Socket> openSockets = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> probeByHost = new ConcurrentHashMap<String, Integer>();
    private final AtomicInteger downloadRequests = new AtomicInteger();
    private final AtomicInteger probeRequests = new AtomicInteger();

    private volatile int downloadRate = DEFAULT_RATE;
    private volatile boolean downloadFails;
    private volatile int probeAnswer = PROBE_ONLINE;
    private volatile boolean running = true;

    private StandInServer() throws IOException {
        serverSocket = new ServerSocket(0, 64, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Points every HttpURLConnection of this JVM at this server (plain HTTP only). */
    public StandInServer useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public void setDownloadRate(int bytesPerSecond) {
        downloadRate = bytesPerSecond;
    }

    public void setDownloadFails(boolean fails) {
        downloadFails = fails;
    }

    /** The answer of every probe host without its own setting. */
    public void setProbeAnswer(int answer) {
        probeAnswer = answer;
    }

    /** The answer of one probe host, e.g. "probe.example". */
    public void setProbeAnswer(String host, int answer) {
        probeByHost.put(host.toLowerCase(Locale.US), answer);
    }

    public int getDownloadRequests() {
        return downloadRequests.get();
    }

    public int getProbeRequests() {
        return probeRequests.get();
    }

    /** Closes the port and every open connection, and clears the proxy settings pointing here. */
    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : openSockets) {
            closeQuietly(s);
        }
        pool.shutdownNow();
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private void acceptLoop() {
        while (running) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            openSockets.add(socket);
            try {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handle(socket);
                        } catch (IOException ignored) {
                            // the client went away
                        } finally {
                            openSockets.remove(socket);
                            closeQuietly(socket);
                        }
                    }
                });
            } catch (RuntimeException e) {
                closeQuietly(socket);
                return;
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        String host = "";
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Host")) {
                host = line.substring(colon + 1).trim();
            }
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        // Proxy form "http://host[:port]/path", or origin form "/path" with a Host header.
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            host = slash < 0 ? target.substring(7) : target.substring(7, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        host = host.toLowerCase(Locale.US);
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);

        OutputStream out = socket.getOutputStream();
        if (host.equals(DOWNLOAD_HOST) && path.equals(DOWNLOAD_PATH)) {
            downloadRequests.incrementAndGet();
            if (downloadFails) {
                answer(out, 404, "Not Found", "text/plain", "no such file");
            } else {
                sendThrottled(out, downloadRate);
            }
        } else if ((host.equals("probe.example") && path.equals("/generate_204.html"))
                || ((host.equals("clients3.google.com") || host.equals("connect.rom.miui.com"))
                        && path.equals("/generate_204"))) {
            probeRequests.incrementAndGet();
            Integer own = probeByHost.get(host);
            int mode = own != null ? own : probeAnswer;
            if (mode == PROBE_PORTAL) {
                answer(out, 200, "OK", "text/html",
                        "<html><body><form action=\"/login\">Log in to use this Wi-Fi</form></body></html>");
            } else if (mode == PROBE_ERROR) {
                answer(out, 500, "Internal Server Error", "text/plain", "upstream unreachable");
            } else {
                answer(out, 204, "No Content", null, "");
            }
        } else {
            answer(out, 404, "Not Found", "text/plain", "not found: " + host + path);
        }
    }

    private void sendThrottled(OutputStream out, int rate) throws IOException {
        long length = (long) rate * BODY_SECONDS;
        String head = "HTTP/1.1 200 OK\r\nContent-Type: application/zip\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        long start = System.nanoTime();
        long sent = 0;
        while (sent < length && running) {
            long elapsedMs = (System.nanoTime() - start) / 1000000L;
            long allowed = Math.min(length, rate * elapsedMs / 1000L);
            while (sent < allowed) {
                int n = (int) Math.min(BLOCK.length, allowed - sent);
                out.write(BLOCK, 0, n);
                sent += n;
            }
            out.flush();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void answer(OutputStream out, int code, String reason, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        head.append("Content-Length: ").append(bytes.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int len = sb.length();
                if (len > 0 && sb.charAt(len - 1) == '\r') {
                    sb.setLength(len - 1);
                }
                return sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        } catch (RuntimeException ignored) {
        }
    }
}
