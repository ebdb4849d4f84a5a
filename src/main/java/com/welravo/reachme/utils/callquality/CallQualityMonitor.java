/*
 * Turns a stream of call-quality ratings into two flags, poor network and reconnecting, and
 * reports each flip to one callback. create parses a JSON array of range settings and builds, per
 * entry, a rating range that observes this monitor, with up to three threshold trackers observing
 * that range. notifyRating broadcasts a rating to every range; each range classifies it and passes
 * an ActionType to its trackers, which count and call back into this monitor through
 * CallQualityListener. Because the callback fires only on a change of flag, trackers that fire on
 * every rating produce one callback per transition.
 */
package com.welravo.reachme.utils.callquality;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Observable;

public class CallQualityMonitor extends Observable implements CallQualityListener {
    private static final String TAG = CallQualityMonitor.class.getSimpleName();

    /**
     * Both start false; each handler below calls the callback only when it actually flips one of
     * them.
     */
    private boolean poorNetwork;
    private boolean reconnecting;

    /**
     * Optional; when null the flags still change but nobody is told.
     */
    private CallQualityCallback listener;

    /**
     * Private so instances come only from create, which wires the ranges before returning.
     */
    private CallQualityMonitor() { }

    public static CallQualityMonitor create(String config) {
        CallQualityMonitor callQualityMonitor = new CallQualityMonitor();
        callQualityMonitor.buildChain(config);
        return callQualityMonitor;
    }

    private void buildChain(String config) {
        Gson gson = new Gson();
        // Each array element yields one range, built in array order, with its min, max and three
        // thresholds.
        List<RangeConfig> cfgs = gson.fromJson(config, new TypeToken<List<RangeConfig>>(){}.getType());

        RatingRange previousRange = null;
        for (int i = 0; i < cfgs.size(); i++) {
            RangeConfig cfg = cfgs.get(i);
            RatingRange newRange = new SimpleRatingRange(cfg.getMin(), cfg.getMax());
            // Every range observes the monitor, so every rating reaches every range, not just the
            // one it falls in.
            addObserver(newRange);

            //register PoorConnection
            ThresholdObserver poorConnectionObserver;
            // A poor threshold of -1 picks the silent tracker, which never raises the poor flag
            // and only clears it when a rating lands in this range.
            if(cfg.getPoorThreshold() != -1){
                poorConnectionObserver = new PoorConnectionTracker(cfg.getPoorThreshold());
            }else{
                poorConnectionObserver = new PoorConnectionSilentTracker(cfg.getPoorThreshold());
            }
            poorConnectionObserver.setListener(this);
            newRange.attachObserver(poorConnectionObserver);

            //register ReconnectCall
            ThresholdObserver reconnectObserver;
            // Same rule for reconnecting: -1 gives a tracker that can only clear the reconnecting
            // flag.
            if(cfg.getReconnectThreshold() != -1){
                reconnectObserver =  new ReconnectTracker(cfg.getReconnectThreshold());
                reconnectObserver.setListener(this);
            }else{
                reconnectObserver = new ReconnectSilentTracker(cfg.getReconnectThreshold());
                reconnectObserver.setListener(this);
            }
            newRange.attachObserver(reconnectObserver);

            //register for stable connection

            ThresholdObserver stableObserver = null;
            if (cfg.getStableThreshold() != -1) {
                stableObserver = new StableConnectionTracker(cfg.getStableThreshold());
                stableObserver.setListener(this);
            }
            newRange.attachObserver(stableObserver);


            if (previousRange != null) previousRange.linkTo(newRange);
            previousRange = newRange;
        }
    }


    /**
     * Gets called with ThresholdObserver counts
     */
    @Override
    public synchronized void onPoorConnection() {
        DebugLog.debug(TAG, "poorConnectionAction() called");
        // Only the false-to-true transition reaches the callback, so repeated firing after the
        // threshold yields a single callback.
        if (!poorNetwork) {
            DebugLog.debug(TAG,"***POOR NETWORK ENABLED***");
            this.poorNetwork = true;
            if (listener != null) {
                listener.onPoorNetworkChanged(true);
            }
        }
    }


    /**
     * Gets called with ThresholdObserver counts
     */
    @Override
    public void invalidatePoorConnection() {
        DebugLog.debug(TAG, "invalidatePoorConnection() called");
        if (poorNetwork) {
            this.poorNetwork = false;
            DebugLog.debug(TAG,"***POOR NETWORK DISABLED***");
            if (listener != null) {
                listener.onPoorNetworkChanged(false);
            }
        }
    }

    /**
     * Gets called with ThresholdObserver count
     */
    @Override
    public void invalidateReconnecting() {
        DebugLog.debug(TAG, "invalidateReconnecting() called");
        if (reconnecting) {
            this.reconnecting = false;
            DebugLog.debug(TAG,"***RECONNECTING DISABLED***");
            if (listener != null) {
                listener.onReconnectingChanged(false);
            }
        }
    }

    /**
     * Gets called with ThresholdObserver counts
     */
    @Override
    public synchronized void onReconnectCall() {
        DebugLog.debug(TAG, "reconnectCallAction() called");
        if (!reconnecting) {
            DebugLog.debug(TAG,"***RECONNECTING ENABLED***");
            this.reconnecting = true;
            if (listener != null) {
                listener.onReconnectingChanged(true);
            }
        }
    }

    public void setListener(CallQualityCallback listener) {
        this.listener = listener;
    }

    public void notifyRating(float rating) {
        DebugLog.debug(TAG, "callStatusUpdate() called with: rating = [" + rating + "]");
        // setChanged is required or Observable drops the notification; the rating then reaches
        // every range's update boxed as a Float.
        setChanged();
        notifyObservers(rating);
    }

    @Override
    public void onStableConnection() {
        DebugLog.debug(TAG, "stableConnectionAction() called");
        // Clears both flags at once, reporting each one that was set; a flag already false
        // produces no callback.
        if (poorNetwork) {
            DebugLog.debug(TAG,"***POOR NETWORK DISABLED***");
            this.poorNetwork = false;
            if (listener != null) {
                listener.onPoorNetworkChanged(false);
            }
        }
        if (reconnecting) {
            DebugLog.debug(TAG,"***RECONNECTING DISABLED***");
            this.reconnecting = false;
            if (listener != null) {
                listener.onReconnectingChanged(false);
            }
        }
    }
}
