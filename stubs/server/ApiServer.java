// Stand-in for the app's server (not the real service): the HTTP side of the loopback replacement server.
// It takes the app's requests the way the app posts them (form field "data" holding the request JSON, or a
// multipart upload with that field and the files), answers each "cmd" from the in-memory state of the
// areas below, and serves uploaded media and text files back over GET.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    interface Handler {
        Map<String, Object> handle(Req r);
    }

    /** One request: its JSON fields, its uploaded files, and for signed commands the caller's account and device. */
    static final class Req {
        final Map<String, Object> body;
        final List<Media.Upload> files;
        User user;
        User.Device device;

        Req(Map<String, Object> body, List<Media.Upload> files) {
            this.body = body;
            this.files = files;
        }
    }

    private final Map<String, Handler> openCommands = new LinkedHashMap<>();
    private final Map<String, Handler> signedCommands = new LinkedHashMap<>();
    final Media media = new Media(this);
    final Directory directory = new Directory(this);
    final Accounts accounts = new Accounts(this);
    final Contacts contacts = new Contacts(this);
    final Messages messages = new Messages(this);
    final Billing billing = new Billing(this);
    final Push push = new Push(this);
    private HttpServer http;
    private ExecutorService executor;
    String baseUrl;

    static void log(String line) {
        System.out.println("server: " + line);
        System.out.flush();
    }

    /** A command anyone may send (sign-up, sign-in ...). */
    void open(String cmd, Handler h) {
        openCommands.put(cmd, h);
    }

    /** A command that needs the user_secure_key of a signed-in device. */
    void signed(String cmd, Handler h) {
        signedCommands.put(cmd, h);
    }

    /** Every command this server answers, sorted. */
    public List<String> commands() {
        TreeSet<String> all = new TreeSet<>(openCommands.keySet());
        all.addAll(signedCommands.keySet());
        return new ArrayList<>(all);
    }

    /** Starts HTTP on 127.0.0.1:port (0 = a free port) and the MQTT broker on free loopback ports. */
    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        push.start();
        return this;
    }

    public void stop() {
        push.stop();
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    /** The URL the app's ConfigurationReader server settings are pointed at. */
    public String url() {
        return baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last verification code logged for a number (sign-up, password or link), for a caller in the same process. */
    public synchronized String lastCode(String number) {
        String d = Accounts.digits(number);
        for (User u : accounts.byId.values()) {
            if (u.phone.equals(d) && (u.signUpCode != null || u.passwordCode != null)) {
                return u.signUpCode != null ? u.signUpCode : u.passwordCode;
            }
            if (u.linkCodes.containsKey(d)) {
                return u.linkCodes.get(d);
            }
        }
        return null;
    }

    /** Answers one request; HTTP and the messages the app publishes on the broker both come here. */
    synchronized Map<String, Object> call(Map<String, Object> body, List<Media.Upload> files) {
        String cmd = Json.str(body, "cmd");
        Req r = new Req(body, files);
        Handler h = openCommands.get(cmd);
        Map<String, Object> answer;
        if (h == null && (h = signedCommands.get(cmd)) != null) {
            r.device = accounts.session(body);
            r.user = accounts.userOf(r.device);
        }
        if (h == null) {
            answer = Json.error(1, "unknown cmd " + cmd);
        } else if (signedCommands.get(cmd) == h && r.user == null) {
            answer = Json.error(Accounts.ERR_SESSION, "invalid user_secure_key");
        } else {
            try {
                answer = h.handle(r);
            } catch (RuntimeException e) {
                log("error in " + cmd + ": " + e);
                answer = Json.error(2, "could not process " + cmd);
            }
        }
        log(cmd + (r.user != null ? " user " + r.user.id : "") + " -> " + answer.get("status")
                + (answer.get("error_reason") != null ? " (" + answer.get("error_reason") + ")" : ""));
        return answer;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] raw = readAll(ex.getRequestBody());
                List<Media.Upload> files = new ArrayList<>();
                String json = decode(ex.getRequestHeaders().getFirst("Content-Type"), raw, files);
                Map<String, Object> answer = json == null ? Json.error(1, "no data field") : call(Json.parse(json), files);
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            Media.Upload file;
            String text;
            synchronized (this) {
                file = media.get(path);
                text = directory.text(path);
            }
            if (file != null) {
                send(ex, 200, file.type == null ? "application/octet-stream" : file.type, file.data);
            } else if (text != null) {
                send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            log("bad request: " + e);
            send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The request JSON: the "data" form field (URL-encoded), a multipart "data" part, or a bare JSON body. */
    static String decode(String contentType, byte[] raw, List<Media.Upload> files) {
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            return multipart(contentType, raw, files);
        }
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            return body;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "data".equals(pair.substring(0, eq))) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String multipart(String contentType, byte[] raw, List<Media.Upload> files) {
        int b = contentType.toLowerCase().indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so positions in the string are positions in the body.
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        String json = null;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = all.indexOf("\r\n\r\n", start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = all.substring(start, headerEnd);
                byte[] content = java.util.Arrays.copyOfRange(raw, headerEnd + 4, next);
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (fileName != null) {
                    String partType = null;
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            partType = line.substring(13).trim();
                        }
                    }
                    files.add(new Media.Upload(fileName, partType, content));
                } else if ("data".equals(name)) {
                    String value = new String(content, StandardCharsets.UTF_8).trim();
                    json = value.startsWith("{") ? value : URLDecoder.decode(value, StandardCharsets.UTF_8);
                }
            }
            pos = next + 2;
        }
        return json;
    }

    private static String headerParam(String headers, String param) {
        for (String piece : headers.split("[;\r\n]")) {
            String p = piece.trim();
            if (p.startsWith(param + "=")) {
                return p.substring(param.length() + 1).replace("\"", "");
            }
        }
        return null;
    }
}
