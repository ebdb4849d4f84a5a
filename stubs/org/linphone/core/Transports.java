// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/** SIP listening ports: 0 disables a transport, -1 asks the core for a free port. */
public class Transports {
    int udpPort;
    int tcpPort;
    int tlsPort;

    Transports(int udpPort, int tcpPort, int tlsPort) {
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
        this.tlsPort = tlsPort;
    }

    public void setUdpPort(int port) {
        udpPort = port;
    }

    public void setTcpPort(int port) {
        tcpPort = port;
    }

    public void setTlsPort(int port) {
        tlsPort = port;
    }

    @Override
    public String toString() {
        return "Transports{udp=" + udpPort + ", tcp=" + tcpPort + ", tls=" + tlsPort + "}";
    }
}
