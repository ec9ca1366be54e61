package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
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
 * Like {@link StandInServer} it listens on an ephemeral loopback port and acts as an HTTP and
 * HTTPS proxy (the shared {@link StandInHttpProxy}), so the app keeps its URLs: {@link #useAsHttpProxy()}
 * sets {@code http.proxyHost}, {@code http.proxyPort}, {@code https.proxyHost} and
 * {@code https.proxyPort} to its loopback ports and has HTTPS trust its self-signed key for
 * {@code feedback.example}. Each upload and feedback records whether it came over TLS.
 */
public class FeedbackServer extends StandInHttpProxy {

    public static final String HOST = "feedback.example";
    public static final String UPLOAD_PATH = "/userfeedback/interface/upload.jsp";
    public static final String FEEDBACK_PATH = "/userfeedback/interface/clientfeedback.jsp";
    private static final String TEXT = "text/plain; charset=UTF-8";

    /** One uploaded image. */
    public static class Upload {
        public final String sufix;
        public final byte[] image;
        public final String url;
        /** Whether it came over TLS. */
        public final boolean tls;

        Upload(String sufix, byte[] image, String url, boolean tls) {
            this.sufix = sufix;
            this.image = image;
            this.url = url;
            this.tls = tls;
        }
    }

    /** One feedback as received: the URL's query fields and the form fields. */
    public static class Feedback {
        public final Map<String, String> query;
        public final Map<String, String> form;
        /** Whether it came over TLS. */
        public final boolean tls;

        Feedback(Map<String, String> query, Map<String, String> form, boolean tls) {
            this.query = query;
            this.form = form;
            this.tls = tls;
        }
    }

    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<Feedback>());
    private volatile boolean feedbackFails;

    private FeedbackServer() throws IOException {
        super("standin-feedback");
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static FeedbackServer start() throws IOException {
        return accepting(new FeedbackServer());
    }

    @Override
    public FeedbackServer useAsHttpProxy() {
        super.useAsHttpProxy();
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

    @Override
    protected void handle(Request request, HttpExchange exchange) throws IOException {
        String method = request.method;
        String host = request.host;
        String path = request.path;
        String query = request.query;
        byte[] body = request.body;
        if (!HOST.equals(host) || !"POST".equals(method)) {
            answer(exchange, 404, TEXT, "not found: " + method + " " + host + path);
        } else if (UPLOAD_PATH.equals(path)) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            String sufix = form.get("sufix");
            byte[] image = Base64.getMimeDecoder().decode(form.get("data") == null ? "" : form.get("data"));
            String url;
            synchronized (uploads) {
                url = "http://" + HOST + "/userfeedback/upload/" + (uploads.size() + 1) + "." + sufix;
                uploads.add(new Upload(sufix, image, url, request.tls));
            }
            answer(exchange, 200, TEXT, url);
        } else if (FEEDBACK_PATH.equals(path)) {
            feedbacks.add(new Feedback(parseForm(query), parseForm(new String(body, StandardCharsets.UTF_8)), request.tls));
            if (feedbackFails) {
                answer(exchange, 500, TEXT, "0");
            } else {
                answer(exchange, 200, TEXT, "1");
            }
        } else {
            answer(exchange, 404, TEXT, "not found: " + host + path);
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
}
