package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the feedback server of the feedback form (com.sytadex.go.feedback.fdbk), host
 * {@code feedback.example}, which can't be reached from here:
 * <ul>
 * <li>{@code POST /userfeedback/interface/upload.jsp} (form fields {@code data}: the image, Base64
 * with line breaks; {@code sufix}: the file suffix): decodes and keeps the image and answers its
 * URL, {@code http://feedback.example/userfeedback/upload/<n>.<sufix>}, as the body.</li>
 * <li>{@code POST /userfeedback/interface/clientfeedback.jsp?pid=..&contact=..&versionname=..
 * &versioncode=..&type=..&module=..} (form fields {@code adatas}, {@code detail}, {@code devinfo}):
 * keeps the query and form fields and answers 200 "1" (success), or 500 after
 * {@link #setFeedbackFails(boolean) setFeedbackFails(true)}.</li>
 * <li>anything else: 404.</li>
 * </ul>
 * Like {@link StandInServer} it listens on an ephemeral loopback port and acts as a plain HTTP
 * proxy, so the app keeps its URL: {@link #useAsHttpProxy()} sets {@code http.proxyHost=127.0.0.1}
 * and {@code http.proxyPort=<port>} (the same as {@code -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>} on the command line). {@code main} runs it on its own and prints the
 * port.
 */
public class FeedbackServer {

    public static final String HOST = "feedback.example";
    public static final String UPLOAD_PATH = "/userfeedback/interface/upload.jsp";
    public static final String FEEDBACK_PATH = "/userfeedback/interface/clientfeedback.jsp";

    /** One uploaded image. */
    public static class Upload {
        public final String sufix;
        public final byte[] image;
        public final String url;

        Upload(String sufix, byte[] image, String url) {
            this.sufix = sufix;
            this.image = image;
            this.url = url;
        }
    }

    /** One feedback as received: the URL's query fields and the form fields. */
    public static class Feedback {
        public final Map<String, String> query;
        public final Map<String, String> form;

        Feedback(Map<String, String> query, Map<String, String> form) {
            this.query = query;
            this.form = form;
        }
    }

    private final ServerSocket serverSocket;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<Feedback>());
    private volatile boolean feedbackFails;
    private volatile boolean running = true;

    private FeedbackServer() throws IOException {
        serverSocket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "standin-feedback");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static FeedbackServer start() throws IOException {
        return new FeedbackServer();
    }

    public static void main(String[] args) throws Exception {
        FeedbackServer server = start();
        System.out.println("feedback stand-in on 127.0.0.1:" + server.getPort()
                + "  (run the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + ")");
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Points every HttpURLConnection of this JVM at this server (plain HTTP only). */
    public FeedbackServer useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    /** Makes clientfeedback.jsp answer 500. */
    public void setFeedbackFails(boolean fails) {
        feedbackFails = fails;
    }

    public List<Upload> getUploads() {
        synchronized (uploads) {
            return new ArrayList<Upload>(uploads);
        }
    }

    public List<Feedback> getFeedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<Feedback>(feedbacks);
        }
    }

    /** Waits until count feedbacks have arrived, at most timeoutMs; returns whether they did. */
    public boolean awaitFeedbacks(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (feedbacks.size() < count) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /** Closes the port and clears the proxy settings pointing here. */
    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handle(socket);
                        } catch (IOException ignored) {
                            // the client went away
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }, "standin-feedback-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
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
        String method = parts[0];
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
        host = host.toLowerCase(Locale.US);
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);

        OutputStream out = socket.getOutputStream();
        if (!HOST.equals(host) || !"POST".equals(method)) {
            answer(out, 404, "Not Found", "not found: " + method + " " + host + path);
        } else if (UPLOAD_PATH.equals(path)) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            String sufix = form.get("sufix");
            byte[] image = Base64.getMimeDecoder().decode(form.get("data") == null ? "" : form.get("data"));
            String url;
            synchronized (uploads) {
                url = "http://" + HOST + "/userfeedback/upload/" + (uploads.size() + 1) + "." + sufix;
                uploads.add(new Upload(sufix, image, url));
            }
            answer(out, 200, "OK", url);
        } else if (FEEDBACK_PATH.equals(path)) {
            feedbacks.add(new Feedback(parseForm(query), parseForm(new String(body, StandardCharsets.UTF_8))));
            if (feedbackFails) {
                answer(out, 500, "Internal Server Error", "0");
            } else {
                answer(out, 200, "OK", "1");
            }
        } else {
            answer(out, 404, "Not Found", "not found: " + host + path);
        }
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (text.length() == 0) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static void answer(OutputStream out, int code, String reason, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: text/plain; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                String s = new String(sb.toByteArray(), StandardCharsets.ISO_8859_1);
                return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
            }
            sb.write(c);
        }
        return sb.size() > 0 ? new String(sb.toByteArray(), StandardCharsets.ISO_8859_1) : null;
    }
}
