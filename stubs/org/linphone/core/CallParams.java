// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

/** Settings of one call: audio bandwidth limit (kbit/s, 0 = none), video, low bandwidth, SIP headers. */
public class CallParams {
    private int audioBandwidthLimit;
    private boolean video;
    private boolean lowBandwidth;
    private final Map<String, String> headers = new HashMap<>();
    PayloadType usedAudioPayloadType;

    CallParams copy() {
        CallParams p = new CallParams();
        p.audioBandwidthLimit = audioBandwidthLimit;
        p.video = video;
        p.lowBandwidth = lowBandwidth;
        p.headers.putAll(headers);
        return p;
    }

    public void setAudioBandwidthLimit(int kbits) {
        audioBandwidthLimit = kbits;
    }

    public void enableVideo(boolean enable) {
        video = enable;
    }

    public boolean videoEnabled() {
        return video;
    }

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }

    public void addCustomHeader(String name, String value) {
        headers.put(name.toLowerCase(java.util.Locale.ROOT), value);
    }

    public String getCustomHeader(String name) {
        return headers.get(name.toLowerCase(java.util.Locale.ROOT));
    }

    public PayloadType getUsedAudioPayloadType() {
        return usedAudioPayloadType;
    }

    /** The codec these params allow: the leanest one in low bandwidth, else the best under the limit. */
    PayloadType chooseAudioPayload() {
        PayloadType chosen = null;
        for (PayloadType p : PayloadType.AUDIO) {
            if (lowBandwidth) {
                if (chosen == null || p.getNormalBitrate() < chosen.getNormalBitrate()) chosen = p;
            } else if (audioBandwidthLimit <= 0 || p.getNormalBitrate() / 1000 <= audioBandwidthLimit) {
                return p;
            }
        }
        return chosen != null ? chosen : PayloadType.AUDIO[PayloadType.AUDIO.length - 1];
    }
}
