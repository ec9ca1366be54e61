package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the way from the app to its fixed HTTP hosts, which can't be reached from here: a
 * plain HTTP proxy on an ephemeral loopback port (the JDK's HttpServer), the part that
 * {@link StandInServer} and {@link FeedbackServer} share. The app keeps its URLs;
 * {@link #useAsHttpProxy()} sets {@code http.proxyHost=127.0.0.1} and {@code http.proxyPort=<port>}
 * (the same as {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>} on the command line), so
 * every HttpURLConnection of this JVM comes here. A request sent to a proxy names its target in full
 * ({@code http://host/path?query}); it is read into a {@link Request} and answered by the subclass.
 * HTTPS goes the same way: a second loopback port answers {@code CONNECT} as an HTTPS proxy
 * ({@code https.proxyHost}, {@code https.proxyPort}) and tunnels to the JDK's HttpsServer, which ends
 * TLS with the self-signed key store {@code standin/standin.p12} (test resources; host
 * {@code feedback.example}, password {@code standin}) and hands the request, named by its Host header,
 * to the same subclass. While this server is in use the JVM's HttpsURLConnections trust that key.
 */
public abstract class StandInHttpProxy {

    /** One request as received. */
    protected static class Request {
        public final String method;
        /** Lower case, without a port. */
        public final String host;
        public final String path;
        /** The text after '?', "" when there is none. */
        public final String query;
        /** The request body; empty when there is none. */
        public final byte[] body;
        /** Whether it came over TLS (through the HTTPS proxy port). */
        public final boolean tls;

        Request(String method, String host, String path, String query, byte[] body, boolean tls) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.tls = tls;
        }
    }

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnelPort;
    private final SSLContext tls;
    private final SSLSocketFactory trusting;
    private SSLSocketFactory appSslFactory;
    private final ExecutorService pool;
    private final int port;
    protected volatile boolean running = true;

    protected StandInHttpProxy(final String threadName) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, threadName + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        port = server.getAddress().getPort();
        server.setExecutor(pool);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    URI uri = exchange.getRequestURI();
                    String query = uri.getRawQuery();
                    // a proxied request names its host in the URI, one through the tunnel in Host
                    String host = uri.getHost() != null ? uri.getHost()
                            : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                    StandInHttpProxy.this.handle(new Request(exchange.getRequestMethod(), host.toLowerCase(Locale.US),
                            uri.getRawPath(), query == null ? "" : query, exchange.getRequestBody().readAllBytes(),
                            exchange instanceof HttpsExchange), exchange);
                } catch (IOException ignored) {
                    // the client went away
                } finally {
                    exchange.close();
                }
            }
        };
        server.createContext("/", handler);
        try (InputStream in = StandInHttpProxy.class.getResourceAsStream("standin.p12")) {
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (Exception e) {
            throw new IOException("the stand-in's key store standin/standin.p12", e);
        }
        trusting = tls.getSocketFactory();
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.setExecutor(pool);
        tlsServer.createContext("/", handler);
        tunnelPort = new ServerSocket(0, 64, InetAddress.getLoopbackAddress());
    }

    /** Answers one CONNECT: whatever it names, the tunnel leads to the TLS server. */
    private void tunnel(Socket client) {
        // A real HTTPS proxy connects to the host and port named on the CONNECT line; this one
        // never reads that line and always joins the loopback TLS server. Its key is for
        // feedback.example only, so HttpsURLConnection's host name check fails for any other https
        // host.
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int matched = 0; matched < 4; ) { // the request head ends with an empty line
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException ignored) {
                    // either side went away
                }
            });
            target.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // either side went away
        }
    }

    /** Starts accepting once the subclass is fully built; the subclasses' start() return this. */
    protected static <T extends StandInHttpProxy> T accepting(T server) {
        final StandInHttpProxy s = server;
        s.server.start();
        s.tlsServer.start();
        s.pool.execute(() -> {
            try {
                while (true) {
                    final Socket client = s.tunnelPort.accept();
                    s.pool.execute(() -> s.tunnel(client));
                }
            } catch (IOException closed) {
                // stop() closed the port
            }
        });
        return server;
    }

    /** Answers one request; the exchange is closed afterwards. */
    protected abstract void handle(Request request, HttpExchange exchange) throws IOException;

    public int getPort() {
        return port;
    }

    /**
     * Points every HttpURLConnection of this JVM at this server, HTTP and HTTPS, and makes the
     * HttpsURLConnections trust the stand-in's key (only it) until {@link #stop()}.
     */
    public StandInHttpProxy useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort.getLocalPort()));
        if (appSslFactory == null) {
            appSslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        return this;
    }

    /** Closes the ports and every open connection, and clears the settings pointing here. */
    public void stop() {
        running = false;
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnelPort.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (String.valueOf(tunnelPort.getLocalPort()).equals(System.getProperty("https.proxyPort"))) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        if (appSslFactory != null && HttpsURLConnection.getDefaultSSLSocketFactory() == trusting) {
            HttpsURLConnection.setDefaultSSLSocketFactory(appSslFactory);
        }
    }

    /** Answers with a complete body; type may be null. */
    protected static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.flush();
    }
}
