/*
 * Holds a transport protocol name and its port, both as strings, set once by the constructor with
 * no setters.
 */
package com.welravo.reachme.service;

public class TransportEndpoint {
    private String protocol;
    private String port;

    public TransportEndpoint(String protocol, String port) {
        this.protocol = protocol;
        this.port = port;
    }

    public String getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }
    
}
