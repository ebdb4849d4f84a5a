// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/** Why a call or registration ended: a reason with its SIP status phrase. */
public class ErrorInfo {
    private final Reason reason;
    private final String phrase;
    private final String warnings;

    ErrorInfo(Reason reason, String phrase, String warnings) {
        this.reason = reason;
        this.phrase = phrase;
        this.warnings = warnings;
    }

    public Reason getReason() {
        return reason;
    }

    public String getPhrase() {
        return phrase;
    }

    public String getProtocol() {
        return "SIP";
    }

    public String getWarnings() {
        return warnings;
    }

    public ErrorInfo getSubErrorInfo() {
        return null;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + reason + ", " + phrase + "}";
    }
}
