package com.welravo.reachme.utils.callquality;

import com.google.gson.annotations.SerializedName;

/**
 * One rating band of a CallQualityMonitor config, as Gson reads it from the JSON array: the band
 * [min, max] and the counts of in-band ratings that raise poor network, reconnecting and stable
 * connection. A threshold of -1 selects the silent tracker (or none, for stable).
 */
public class RangeConfig {
    @SerializedName("min")
    private float min;

    @SerializedName("max")
    private float max;

    @SerializedName("poorConnectionThreshold")
    private int poorConnectionThreshold = -1;

    @SerializedName("reconnectingThreshold")
    private int reconnectingThreshold = -1;

    @SerializedName("stableConnectionThreshold")
    private int stableConnectionThreshold = -1;

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public int getPoorThreshold() {
        return poorConnectionThreshold;
    }

    public int getReconnectThreshold() {
        return reconnectingThreshold;
    }

    public int getStableThreshold() {
        return stableConnectionThreshold;
    }
}
