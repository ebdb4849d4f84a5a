// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/** An audio codec the core can use: MIME type, clock rate and normal bitrate in bit/s. */
public class PayloadType {
    /** The audio codecs of the stand-in, best first. */
    static final PayloadType[] AUDIO = {
            new PayloadType("opus", 48000, 32000),
            new PayloadType("PCMU", 8000, 64000),
            new PayloadType("speex", 8000, 8000),
    };

    private final String mimeType;
    private final int clockRate;
    private final int normalBitrate;

    private PayloadType(String mimeType, int clockRate, int normalBitrate) {
        this.mimeType = mimeType;
        this.clockRate = clockRate;
        this.normalBitrate = normalBitrate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getClockRate() {
        return clockRate;
    }

    public int getNormalBitrate() {
        return normalBitrate;
    }

    @Override
    public String toString() {
        return mimeType + "/" + clockRate;
    }
}
