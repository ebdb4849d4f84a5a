// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A SIP account (identity, registrar, expiry, route, headers). Once added to its core with
 * registration on, the core registers it, and again on each edit()/done() and before it expires.
 */
public class ProxyConfig {
    private final Core core;
    private Address identity;
    private String serverAddr;
    private String route;
    int expires = 3600;
    boolean registerEnabled;
    final Map<String, String> headers = new LinkedHashMap<>();
    RegistrationState state = RegistrationState.None;
    long registeredAt;
    /** REGISTERs sent so far; an answer belongs to the latest only. */
    int registerAttempts;
    private Address contact;

    ProxyConfig(Core core) {
        this.core = core;
    }

    public Core getCore() {
        return core;
    }

    public void edit() {
    }

    /** Applies the edits: a registered account registers again, a switched-off one unregisters. */
    public void done() {
        if (!core.hasProxyConfig(this)) return;
        if (registerEnabled) core.register(this);
        else if (state == RegistrationState.Ok || state == RegistrationState.Progress) core.unregister(this);
    }

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    /** The transport of the registrar address: "udp", "tcp" or "tls". */
    public String getTransport() {
        Address server = Address.parse(serverAddr);
        return (server != null ? server.getTransport() : TransportType.Udp).name().toLowerCase(java.util.Locale.ROOT);
    }

    public void setExpires(int seconds) {
        expires = seconds;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public void setCustomHeader(String name, String value) {
        headers.put(name, value);
    }

    /** The address this account is reachable at once registered; null before. */
    public Address getContact() {
        return state == RegistrationState.Ok ? contact : null;
    }

    void setContact(Address contact) {
        this.contact = contact;
    }

    /**
     * A phone number loses its separators ("+1 (555) 010-0200" gives "+15550100200"); anything
     * else is no phone number and gives null.
     */
    public String normalizePhoneNumber(String username) {
        if (username == null || !username.matches("\\+?[0-9 .()/-]+")) return null;
        String digits = username.replaceAll("[^0-9+]", "");
        return digits.isEmpty() ? null : digits;
    }

    @Override
    public String toString() {
        return "ProxyConfig{identity=" + identity + ", server=" + serverAddr + ", route=" + route + ", expires=" + expires
                + ", register=" + registerEnabled + ", state=" + state + ", headers=" + headers + "}";
    }
}
