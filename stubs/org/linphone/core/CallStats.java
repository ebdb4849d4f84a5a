// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/**
 * Audio stream statistics of a call. The stand-in carries no RTP, so the bandwidths are those of
 * the codec in use while the streams run, and loss and jitter are 0.
 */
public class CallStats {
    private final float downloadBandwidth;
    private final float uploadBandwidth;
    private final float localLossRate;
    private final float senderLossRate;
    private final float jitterBufferSizeMs;

    CallStats(float downloadBandwidth, float uploadBandwidth, float localLossRate, float senderLossRate, float jitterBufferSizeMs) {
        this.downloadBandwidth = downloadBandwidth;
        this.uploadBandwidth = uploadBandwidth;
        this.localLossRate = localLossRate;
        this.senderLossRate = senderLossRate;
        this.jitterBufferSizeMs = jitterBufferSizeMs;
    }

    public float getDownloadBandwidth() {
        return downloadBandwidth;
    }

    public float getUploadBandwidth() {
        return uploadBandwidth;
    }

    public float getLocalLossRate() {
        return localLossRate;
    }

    public float getSenderLossRate() {
        return senderLossRate;
    }

    public float getJitterBufferSizeMs() {
        return jitterBufferSizeMs;
    }

    /** Interarrival jitter of the received stream, in seconds: 0 without RTP. */
    public float getReceiverInterarrivalJitter() {
        return 0f;
    }

    /** Interarrival jitter the far end reports of our stream, in seconds: 0 without RTP. */
    public float getSenderInterarrivalJitter() {
        return 0f;
    }

    /** RTCP round-trip delay in seconds: 0 without RTP. */
    public float getRoundTripDelay() {
        return 0f;
    }

    /** Packets that arrived too late to be played: none without RTP. */
    public long getLatePacketsCumulativeNumber() {
        return 0;
    }

    @Override
    public String toString() {
        return "CallStats{down=" + downloadBandwidth + " kbit/s, up=" + uploadBandwidth + " kbit/s, localLoss="
                + localLossRate + "%, senderLoss=" + senderLossRate + "%, jitterBuffer=" + jitterBufferSizeMs + " ms}";
    }
}
