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

    @Override
    public String toString() {
        return "CallStats{down=" + downloadBandwidth + " kbit/s, up=" + uploadBandwidth + " kbit/s, localLoss="
                + localLossRate + "%, senderLoss=" + senderLossRate + "%, jitterBuffer=" + jitterBufferSizeMs + " ms}";
    }
}
