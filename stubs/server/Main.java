// Stand-in for the app's server (not the real service): the start of the loopback replacement server.
// It answers the app's requests on 127.0.0.1 and runs an MQTT broker for push, all state in memory.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code java -cp <classes and dependencies> server.Main [port]} — port 0 or none takes a free port. The first
 * line printed is {@code server: url http://127.0.0.1:<port>}; point the app's server settings at that URL.
 * A test runs it in-process with {@link #start(int)} or as a child process with {@link #spawn()}.
 */
public final class Main {

    private Main() {
    }

    /** Runs the server in this process. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer().start(port);
    }

    public static void main(String[] args) throws Exception {
        final ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        ApiServer.log("url " + server.url());
        ApiServer.log("broker tcp " + server.push.port() + " tls " + server.push.sslPort());
        ApiServer.log("commands " + String.join(" ", server.commands()));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    /** Runs the server as a child process on this JVM's class path, on a free port; returns once it listens. */
    public static Child spawn() throws IOException {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Main.class.getName(), "0");
        pb.redirectErrorStream(true);
        return new Child(pb.start());
    }

    /** A server child process: its URL, the lines it logged (verification codes among them), and stop. */
    public static final class Child {
        private static final Pattern CODE = Pattern.compile("verification code for \\+(\\d+) .*: (\\d+)$");
        public final Process process;
        public final String url;
        private final List<String> lines = new ArrayList<>();

        Child(Process process) throws IOException {
            this.process = process;
            final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String first = null;
            for (String line; first == null && (line = in.readLine()) != null; ) {
                if (line.startsWith("server: url ")) {
                    first = line.substring("server: url ".length());
                }
            }
            if (first == null) {
                throw new IOException("the server did not start");
            }
            url = first;
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                } catch (IOException e) {
                    // the child has ended
                }
            }, "server-child-log");
            reader.setDaemon(true);
            reader.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        }

        /** Lines logged so far. */
        public List<String> log() {
            synchronized (lines) {
                return new ArrayList<>(lines);
            }
        }

        /** The last verification code logged for a number (digits, with or without "+"), or null. */
        public String code(String number) {
            String digits = number.replaceAll("[^0-9]", "");
            String code = null;
            for (String line : log()) {
                Matcher m = CODE.matcher(line);
                if (m.find() && m.group(1).equals(digits)) {
                    code = m.group(2);
                }
            }
            return code;
        }

        public void stop() {
            process.destroy();
        }
    }
}
