/*
 * Answers each proxied HTTP request by its host and path. The download path gets a 200 response
 * with a fixed length of rate × 14 bytes, for example 65536 × 14 = 917504 bytes at the default
 * rate. That body is written in bursts that never get ahead of rate × elapsed time, with a 20 ms
 * sleep between bursts. The three probe URLs get 204, a 200 login page or a 500, chosen by a
 * per-host setting that overrides the global one. Any other request gets a 404. The settings are
 * volatile or concurrent fields, so the test thread can change them while handler threads read
 * them, and the atomic counters record what was requested.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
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
 * Counters ({@link #getDownloadRequests()}, {@link #getProbeRequests()}) tell what was asked;
 * {@link #getOpenDownloads()} how many download bodies are still being sent to an open client.
 * SpeedTester times with the real clock: under Robolectric advance the main looper in step with
 * real time while a speed test runs (e.g. sleep 250 ms, idleFor 250 ms), and call
 * {@code ShadowChoreographer.setPaused(true)} first: otherwise every animation frame moves the
 * virtual clock on by itself, handler timeouts (the 15 s fallbacks) fire early and the
 * 500 ms progress reports come too often (each then shows about half the real rate).
 */
public class StandInServer extends StandInHttpProxy {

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

    private final Map<String, Integer> probeByHost = new ConcurrentHashMap<String, Integer>();
    private final AtomicInteger downloadRequests = new AtomicInteger();
    private final AtomicInteger probeRequests = new AtomicInteger();
    private final AtomicInteger openDownloads = new AtomicInteger();

    private volatile int downloadRate = DEFAULT_RATE;
    private volatile boolean downloadFails;
    private volatile int probeAnswer = PROBE_ONLINE;

    private StandInServer() throws IOException {
        super("standin-http");
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static StandInServer start() throws IOException {
        return accepting(new StandInServer());
    }

    @Override
    public StandInServer useAsHttpProxy() {
        super.useAsHttpProxy();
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

    /** Downloads still being sent: the body is not finished and the client has not closed. */
    public int getOpenDownloads() {
        return openDownloads.get();
    }

    @Override
    protected void handle(Request request, HttpExchange exchange) throws IOException {
        String host = request.host;
        String path = request.path;
        if (host.equals(DOWNLOAD_HOST) && path.equals(DOWNLOAD_PATH)) {
            downloadRequests.incrementAndGet();
            if (downloadFails) {
                answer(exchange, 404, "text/plain", "no such file");
            } else {
                sendThrottled(exchange, downloadRate);
            }
        } else if ((host.equals("probe.example") && path.equals("/generate_204.html"))
                || ((host.equals("clients3.google.com") || host.equals("connect.rom.miui.com"))
                        && path.equals("/generate_204"))) {
            probeRequests.incrementAndGet();
            Integer own = probeByHost.get(host);
            int mode = own != null ? own : probeAnswer;
            if (mode == PROBE_PORTAL) {
                answer(exchange, 200, "text/html",
                        "<html><body><form action=\"/login\">Log in to use this Wi-Fi</form></body></html>");
            } else if (mode == PROBE_ERROR) {
                answer(exchange, 500, "text/plain", "upstream unreachable");
            } else {
                answer(exchange, 204, null, "");
            }
        } else {
            answer(exchange, 404, "text/plain", "not found: " + host + path);
        }
    }

    private void sendThrottled(HttpExchange exchange, int rate) throws IOException {
        long length = (long) rate * BODY_SECONDS;
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, length);
        OutputStream out = exchange.getResponseBody();
        long start = System.nanoTime();
        long sent = 0;
        openDownloads.incrementAndGet();
        try {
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
        } finally {
            openDownloads.decrementAndGet();
        }
    }
}
