// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/** NAT traversal settings (STUN server, STUN/ICE/TURN switches) kept for the core. */
public class NatPolicy {
    private String stunServer;
    private boolean stun;
    private boolean ice;
    private boolean turn;

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void enableStun(boolean enable) {
        stun = enable;
    }

    public void enableIce(boolean enable) {
        ice = enable;
    }

    public void enableTurn(boolean enable) {
        turn = enable;
    }

    @Override
    public String toString() {
        return "NatPolicy{stun=" + stunServer + (stun ? " on" : " off") + ", ice=" + ice + ", turn=" + turn + "}";
    }
}
