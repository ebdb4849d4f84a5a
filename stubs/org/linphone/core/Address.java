// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A SIP URI, "sip:user@domain:port;name=value". Parsed from text by {@link #parse}; the port is 0
 * when the URI names none.
 */
public class Address {
    private String scheme = "sip";
    private String username;
    private String domain;
    private int port;
    private final Map<String, String> params = new LinkedHashMap<>();

    private Address() {
    }

    /** Returns null when the text is no SIP URI (no domain after the scheme). */
    static Address parse(String text) {
        if (text == null) return null;
        String s = text.trim();
        int lt = s.indexOf('<');
        if (lt >= 0 && s.indexOf('>', lt) > lt) s = s.substring(lt + 1, s.indexOf('>', lt));
        Address a = new Address();
        int colon = s.indexOf(':');
        if (colon <= 0) return null;
        a.scheme = s.substring(0, colon).toLowerCase(Locale.ROOT);
        if (!a.scheme.equals("sip") && !a.scheme.equals("sips")) return null;
        s = s.substring(colon + 1);
        String[] parts = s.split(";");
        String hostPart = parts[0];
        int at = hostPart.lastIndexOf('@');
        if (at >= 0) {
            a.username = hostPart.substring(0, at);
            hostPart = hostPart.substring(at + 1);
        }
        int portColon = hostPart.lastIndexOf(':');
        if (portColon >= 0) {
            try {
                a.port = Integer.parseInt(hostPart.substring(portColon + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            hostPart = hostPart.substring(0, portColon);
        }
        if (hostPart.isEmpty()) return null;
        a.domain = hostPart;
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (parts[i].isEmpty()) continue;
            if (eq < 0) a.params.put(parts[i], null);
            else a.params.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        return a;
    }

    Address copy() {
        return parse(asStringUriOnly());
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** UDP is SIP's default, so it leaves no transport parameter; TCP and TLS set one. */
    public void setTransport(TransportType transport) {
        if (transport == TransportType.Udp) params.remove("transport");
        else params.put("transport", transport.name().toLowerCase(Locale.ROOT));
    }

    TransportType getTransport() {
        String t = params.get("transport");
        if ("tcp".equalsIgnoreCase(t)) return TransportType.Tcp;
        if ("tls".equalsIgnoreCase(t) || "sips".equals(scheme)) return TransportType.Tls;
        return TransportType.Udp;
    }

    public String getUriParam(String name) {
        return params.get(name);
    }

    public String asStringUriOnly() {
        StringBuilder b = new StringBuilder(scheme).append(':');
        if (username != null) b.append(username).append('@');
        b.append(domain);
        if (port > 0) b.append(':').append(port);
        for (Map.Entry<String, String> p : params.entrySet()) {
            b.append(';').append(p.getKey());
            if (p.getValue() != null) b.append('=').append(p.getValue());
        }
        return b.toString();
    }

    public String asString() {
        return asStringUriOnly();
    }

    @Override
    public String toString() {
        return asString();
    }
}
