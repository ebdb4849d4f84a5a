// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/** The record of one call: its SIP Call-ID, both addresses and, once ended, why. */
public class CallLog {
    private final String callId;
    private final Address localAddress;
    private final Address toAddress;
    ErrorInfo errorInfo = new ErrorInfo(Reason.None, null, null);

    CallLog(String callId, Address localAddress, Address toAddress) {
        this.callId = callId;
        this.localAddress = localAddress;
        this.toAddress = toAddress;
    }

    public String getCallId() {
        return callId;
    }

    public Address getLocalAddress() {
        return localAddress;
    }

    public Address getToAddress() {
        return toAddress;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String toString() {
        return "CallLog{" + callId + ", " + localAddress + " -> " + toAddress + ", " + errorInfo + "}";
    }
}
