package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the way from the app to its fixed HTTP hosts, which can't be reached from here: a
 * plain HTTP proxy on an ephemeral loopback port (the JDK's HttpServer), the part that
 * {@link StandInServer} and {@link FeedbackServer} share. The app keeps its URLs;
 * {@link #useAsHttpProxy()} sets {@code http.proxyHost=127.0.0.1} and {@code http.proxyPort=<port>}
 * (the same as {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>} on the command line), so
 * every HttpURLConnection of this JVM comes here. A request sent to a proxy names its target in full
 * ({@code http://host/path?query}); it is read into a {@link Request} and answered by the subclass.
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

        Request(String method, String host, String path, String query, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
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
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    URI uri = exchange.getRequestURI();
                    String query = uri.getRawQuery();
                    StandInHttpProxy.this.handle(new Request(exchange.getRequestMethod(),
                            uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US),
                            uri.getRawPath(), query == null ? "" : query, exchange.getRequestBody().readAllBytes()),
                            exchange);
                } catch (IOException ignored) {
                    // the client went away
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts accepting once the subclass is fully built; the subclasses' start() return this. */
    protected static <T extends StandInHttpProxy> T accepting(T server) {
        ((StandInHttpProxy) server).server.start();
        return server;
    }

    /** Answers one request; the exchange is closed afterwards. */
    protected abstract void handle(Request request, HttpExchange exchange) throws IOException;

    public int getPort() {
        return port;
    }

    /** Points every HttpURLConnection of this JVM at this server (plain HTTP only). */
    public StandInHttpProxy useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    /** Closes the port and every open connection, and clears the proxy settings pointing here. */
    public void stop() {
        running = false;
        server.stop(0);
        pool.shutdownNow();
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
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
