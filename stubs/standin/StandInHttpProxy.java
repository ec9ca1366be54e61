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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the way from the app to its fixed HTTP hosts, which can't be reached from here: a
 * plain HTTP proxy on an ephemeral loopback port, the part that {@link StandInServer} and
 * {@link FeedbackServer} share. The app keeps its URLs; {@link #useAsHttpProxy()} sets
 * {@code http.proxyHost=127.0.0.1} and {@code http.proxyPort=<port>} (the same as
 * {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>} on the command line), so every
 * HttpURLConnection of this JVM comes here. Each connection carries one request, read into a
 * {@link Request} (Host + path, query and body) and answered by the subclass.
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
        /** Content-Length bytes; empty when there is no body. */
        public final byte[] body;

        Request(String method, String host, String path, String query, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final ServerSocket serverSocket;
    private final ExecutorService pool;
    private final Set<Socket> openSockets = ConcurrentHashMap.newKeySet();
    protected volatile boolean running = true;

    protected StandInHttpProxy(final String threadName) throws IOException {
        serverSocket = new ServerSocket(0, 64, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, threadName + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Starts accepting once the subclass is fully built; the subclasses' start() return this. */
    protected static <T extends StandInHttpProxy> T accepting(T server) {
        final StandInHttpProxy proxy = server;
        proxy.pool.execute(new Runnable() {
            @Override
            public void run() {
                proxy.acceptLoop();
            }
        });
        return server;
    }

    /** Answers one request; out is closed afterwards. */
    protected abstract void handle(Request request, OutputStream out) throws IOException;

    public int getPort() {
        return serverSocket.getLocalPort();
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
                            Request request = readRequest(new BufferedInputStream(socket.getInputStream()));
                            if (request != null) {
                                handle(request, socket.getOutputStream());
                            }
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

    private static Request readRequest(InputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null) {
            return null;
        }
        String host = "";
        int length = 0;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Host")) {
                host = value;
            } else if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        // Proxy form "http://host[:port]/path?query", or origin form "/path?query" with a Host header.
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            host = slash < 0 ? target.substring(7) : target.substring(7, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        int q = target.indexOf('?');
        return new Request(parts[0], host.toLowerCase(Locale.US), q < 0 ? target : target.substring(0, q),
                q < 0 ? "" : target.substring(q + 1), body);
    }

    /** Answers with a complete body and closes ("Connection: close"); type may be null. */
    protected static void answer(OutputStream out, int code, String reason, String type, String body)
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
