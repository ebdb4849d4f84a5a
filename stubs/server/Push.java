// Stand-in for the app's server (not the real service): push of the loopback replacement server. It runs the
// served MQTT broker (moquette) on 127.0.0.1: a TLS port the app subscribes on ("iv/pn/..." topics) and publishes
// on, which the settings answer names for both, and a plain port. The broker certificate below is a loopback-only test
// certificate for 127.0.0.1/localhost, signed by the test root CA that the app's trust store
// (res/raw/instavoice_key_file.bks, rootca.pem) holds; it protects nothing outside this machine.
package server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

final class Push {

    /** The topic the app publishes its requests on (the settings answer's chat_topic). */
    static final String APP_TOPIC = "iv/app";

    private static final String CERT = "" +
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIDhjCCAm6gAwIBAgIUJeJwySAwZVQ2hEspR06SDyP3VNswDQYJKoZIhvcNAQEL\n" +
            "BQAwNTEhMB8GA1UEAwwYSW5zdGFWb2ljZSBMb2NhbCBSb290IENBMRAwDgYDVQQK\n" +
            "DAdXZWxyYXZvMB4XDTI2MTIxNjA1MjcxNloXDTM2MTIxMzA1MjcxNlowNjESMBAG\n" +
            "A1UEAwwJbG9jYWxob3N0MSAwHgYDVQQKDBdXZWxyYXZvIGxvb3BiYWNrIGJyb2tl\n" +
            "cjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMcCFnHT9Zyoh0uxBA7d\n" +
            "XKx5KprrnIYTKfCDADlTduFCSNetsfiw1gb78OWrOFtDZIpg0ZeNh9hXhKydVQ8A\n" +
            "boYv8MM15S9wa7uotFB9HK/62DbSuqCv2ytsE8VS55Dw0W+oGFVrs0oBj8w4Unf6\n" +
            "ZnYeRrP7ho4/l3yp2hvM+12hrAr/eWTiVw3RyUTo1Cj7ETIBA7KZVbWkjqqDrF4q\n" +
            "8pHdNkCDtBTMlggu2o/N/ryxq2KKO8U/sf4Z3lxYvk5Gd+AoE4rWZJqIVSIbcCkz\n" +
            "e1C/UapRP9MdlbUS68seLnvvMVD++i4UapTP9NYJEcVODLdPrFLtxeT+3IsGRxQ6\n" +
            "6hUCAwEAAaOBjDCBiTAJBgNVHRMEAjAAMAsGA1UdDwQEAwIFoDATBgNVHSUEDDAK\n" +
            "BggrBgEFBQcDATAaBgNVHREEEzARhwR/AAABgglsb2NhbGhvc3QwHQYDVR0OBBYE\n" +
            "FHHSUPcTLD//3A2K7+65zx86rLwSMB8GA1UdIwQYMBaAFLNQfgl2MxWuhK6CTpf4\n" +
            "Lfr8lzQPMA0GCSqGSIb3DQEBCwUAA4IBAQBIQ2VF/nLbk+F9Qx2UPnleef2eCmPu\n" +
            "EdR9RMskkktXpdtKCdbE86PifIY4fBvxcRdS4eIaQjbpFPMIyCek7UlsOr1z225P\n" +
            "VIFR8g0gcNbywKWDVuPTFc1oPrv3I2swvIJwvwrNs87rOv1RNKVKVGLz7LYB/ZOw\n" +
            "HaHtKGZHDv7Rqjo2GIGJlcihb3I94dvx/d7Z0T3Kig+WbS5RwE6InXNF5Q7Rasmf\n" +
            "LUlFkU2/yj/AlXMTIc8g2oJ/MIEwzu57ntUZq2xKcx/N5BygvTjt4X64I+G1ERjB\n" +
            "0fARv8Cz+jQhWNjSzOC9DU/1Q5t7DLmfFGzIJMRK3IYGfn4R8x5dpy2N\n" +
            "-----END CERTIFICATE-----\n";

    private static final String KEY = "" +
            "-----BEGIN PRIVATE KEY-----\n" +
            "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDHAhZx0/WcqIdL\n" +
            "sQQO3VyseSqa65yGEynwgwA5U3bhQkjXrbH4sNYG+/DlqzhbQ2SKYNGXjYfYV4Ss\n" +
            "nVUPAG6GL/DDNeUvcGu7qLRQfRyv+tg20rqgr9srbBPFUueQ8NFvqBhVa7NKAY/M\n" +
            "OFJ3+mZ2Hkaz+4aOP5d8qdobzPtdoawK/3lk4lcN0clE6NQo+xEyAQOymVW1pI6q\n" +
            "g6xeKvKR3TZAg7QUzJYILtqPzf68satiijvFP7H+Gd5cWL5ORnfgKBOK1mSaiFUi\n" +
            "G3ApM3tQv1GqUT/THZW1EuvLHi577zFQ/vouFGqUz/TWCRHFTgy3T6xS7cXk/tyL\n" +
            "BkcUOuoVAgMBAAECggEACAbER3qESzl73XhqALx6XqVza7SphznSJPZvpaBBaPPu\n" +
            "sq45gZ2GQFlcfbLibsHg1fjyMyHc8wOSoRCma9i5XHWmCQWNNRTcb4DuJtno9IsS\n" +
            "OeHVb6IwHYf6IykFGHIyDEYUFyvlGwzFkzfJUbf6dnShpuQz6NxVPIywNJNXpw7K\n" +
            "RblgaMO/FVBuTwRSsN9jnVko+s06rs1K4ML0LS5gaaXhTa6HJSNyO6iXvA0riotg\n" +
            "rIFN9G6FIWFuKslxHy4viW7o5Htp5T5Vkmdtrb2Ejcq6ByjPIk2yFH7CJKBrSglS\n" +
            "DUTNa2ufK0IYGmySKzrtGf2MVS5Xy86TsBrs3/vAyQKBgQDoh5lsQkKhQWdgCIn/\n" +
            "8ycs3r7rUoPhPMFAN3nCJ6TrOC0s9BtqvkZN8o6J1EdVD9PKNr1NP1lRv0XiwNPy\n" +
            "pnKDqA9d4o5PoVVzKIv9uenfj4Xp4ZSbkIcpgkRbUl5cbgTPRcGoy0d+riW6PKrh\n" +
            "V7IUONIgYKtQMd1Zs2RCtAcAnQKBgQDbGFDmmWuL9AaxDjVbWJ0NMoU0fWjFp3N/\n" +
            "1n8JjiTUhpLdZR7dyywNuM/a5mQ/aNZN2UMFQpEqbi6bJclTefzmk26DA9kmzYud\n" +
            "mXwRo/q4LLN6iSVnylDYzDvSjx2g288cbIo5IKXJBbRKYkqj/XJ8jsuTrBMNvY37\n" +
            "76pAVcdp2QKBgFH08Tt6AzgI8GGlwNYIoscq30nb9IWfv1Fd/DlVdcg+LZYJl9xA\n" +
            "olD47ApiWp39jR1Zu9ENQfMRIpWwd0OwLO6AfqINpzEj4RVMtkLAk1Drqjxr+M/3\n" +
            "2dvkgSla181mLaXMpVxUAagBw2Rn26a/HRIJkO4+hEMowCbMlsr33vv1AoGABxZa\n" +
            "R5te50AVl1SmVTYgnnSr6m7EHOC108TUhzKZ7mYMCi1jOjmAS1FXJ/Wb+JEjnZER\n" +
            "ofHtUDoQN+SZBqJDlBHg2UwekirEAW0dnlR3n82SYLxfAWSCCQFSThVjF/kEUh8Q\n" +
            "uZhcxIvysRVM5NEmCvFzlGtUknU3SpcOItajhMECgYAck2SXDxkUpRQx7h5mgrx2\n" +
            "20plAlKCL+PBKvVlg8Wfo6iB6oVxWPvEhJo8ibF1k6VaNVPXL797YuXqDUEjkChm\n" +
            "X387DyPaJvryw6oyhInD21FMmtaj1DGmES9+Hic7ZSqYthF8wF11UifTQ8y1Er1O\n" +
            "W8rrEEAGEjxCAY+aL9rxQA==\n" +
            "-----END PRIVATE KEY-----\n";

    private final ApiServer api;
    private Server broker;
    /** Subscriptions of the connected clients: client id to {mqtt user name, topic}. */
    private final Map<String, String[]> subscribers = new LinkedHashMap<>();
    /** MQTT user name to password, as the settings answers give them out. */
    private final Map<String, String> logins = new ConcurrentHashMap<>();

    Push(ApiServer api) {
        this.api = api;
    }

    void start() throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "0");
        p.setProperty("ssl_port", "0");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new Listener()), () -> {
            try {
                return SslContextBuilder.forServer(new ByteArrayInputStream(CERT.getBytes(StandardCharsets.US_ASCII)),
                        new ByteArrayInputStream(KEY.getBytes(StandardCharsets.US_ASCII))).sslProvider(SslProvider.JDK).build();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }, (clientId, userName, password) -> userName != null && password != null
                && new String(password, StandardCharsets.UTF_8).equals(logins.get(userName)), null);
    }

    void allow(User u) {
        logins.put(u.mqttUser, u.mqttPassword);
    }

    void stop() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    int port() {
        return broker.getPort();
    }

    int sslPort() {
        return broker.getSslPort();
    }

    /** Adds the broker of a user to a settings answer: subscribe and publish over TLS. */
    void describe(User u, Map<String, Object> m) {
        m.put("mqtt_hostname", "127.0.0.1");
        m.put("mqtt_port_ssl", sslPort());
        m.put("mqtt_user", u.mqttUser);
        m.put("mqtt_password", u.mqttPassword);
        m.put("chat_hostname", "127.0.0.1");
        m.put("chat_port_ssl", sslPort());
        m.put("chat_user", u.mqttUser);
        m.put("chat_password", u.mqttPassword);
        m.put("chat_topic", APP_TOPIC);
    }

    /** Notes a push event for the user (kept until fetched) and tells the user's subscribed devices. */
    void event(User u, String eventId) {
        u.pendingEvents.add(eventId);
        pending(u);
    }

    /** Tells the user's subscribed devices the push events they have not fetched yet. */
    private void pending(User u) {
        send(u, Json.map("cmd", "pe", "events", String.join(",", u.pendingEvents), "mid", api.messages.lastMessageId(u)));
    }

    /** Publishes a payload on every topic the user's connected devices subscribed to. */
    void send(User u, Map<String, Object> payload) {
        if (broker == null) {
            return;
        }
        byte[] bytes = Json.write(payload).getBytes(StandardCharsets.UTF_8);
        List<String> topics = new ArrayList<>();
        synchronized (subscribers) {
            for (String[] s : subscribers.values()) {
                if (u.mqttUser.equals(s[0]) && !topics.contains(s[1])) {
                    topics.add(s[1]);
                }
            }
        }
        for (String topic : topics) {
            broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                    .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(bytes)).build(), "server");
        }
    }

    private final class Listener extends AbstractInterceptHandler {

        @Override
        public String getID() {
            return "server";
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            ApiServer.log("broker: " + error);
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage msg) {
            synchronized (subscribers) {
                subscribers.put(msg.getClientID(), new String[] {msg.getUsername(), msg.getTopicFilter()});
            }
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage msg) {
            synchronized (subscribers) {
                subscribers.remove(msg.getClientID());
            }
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage msg) {
            synchronized (subscribers) {
                subscribers.remove(msg.getClientID());
            }
        }

        /** What the app publishes on its topic is a request like those it posts over HTTP. */
        @Override
        public void onPublish(InterceptPublishMessage msg) {
            if (!APP_TOPIC.equals(msg.getTopicName())) {
                return;
            }
            Map<String, Object> body = Json.parse(msg.getPayload().toString(StandardCharsets.UTF_8));
            synchronized (api) {
                Map<String, Object> answer = api.call(body, Collections.<Media.Upload>emptyList());
                User u = api.accounts.userOf(api.accounts.session(body));
                // A message sent this way gets its send answer back as "ivnew" on the sender's topics.
                if (u != null && answer.get("msgs") != null && "ok".equals(answer.get("status"))) {
                    Map<String, Object> pushed = new LinkedHashMap<>(answer);
                    pushed.put("cmd", "ivnew");
                    send(u, pushed);
                }
                // A status published this way gets no answer back, so the pending events it names are pushed.
                if (u != null && answer.get("pending_events") != null) {
                    pending(u);
                }
            }
        }
    }
}
