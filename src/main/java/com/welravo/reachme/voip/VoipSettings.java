package com.welravo.reachme.voip;

/**
 * Singleton holder for the VoIP protocol, hostname and local address.
 */
public class VoipSettings {

    private  String protocol;
    private  String hostname;
    private  String localAddress;
    /**
     * Created once when the class loads, so every caller of getInstance() shares the same fields.
     * They stay null until a setter runs.
     */
    private final static VoipSettings getInstance  = new VoipSettings();

    //private constructor to avoid client applications to use constructor
    private VoipSettings(){}

    public static VoipSettings getInstance() {
        return getInstance;
    }


    public String getProtocol() {
        return hostname;
    }

    public String getHostname() {
        return localAddress;
    }

    public String getLocalAddress() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.hostname = protocol;
    }

    public void setHostname(String hostname) {
        this.localAddress = hostname;
    }

    public void setLocalAddress(String localAddress) {
        this.protocol = localAddress;
    }
}
