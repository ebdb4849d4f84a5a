package com.welravo.reachme.voip;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.utils.LogFiles;

/**
 * Bluetooth headset audio for VoIP calls. The call audio goes to a connected headset over SCO
 * when routeAudioToBluetooth succeeds, and back to the phone when the route is disabled.
 */
public class BluetoothManager {
    private static BluetoothManager instance;
    private final AudioManager audioManager;
    private final BluetoothAdapter adapter;
    private boolean scoRouteStarted;

    private BluetoothManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager(WelravoApp.getAppContext());
        }
        return instance;
    }

    /**
     * False on devices without a Bluetooth adapter.
     */
    public boolean isBluetoothSupported() {
        return adapter != null;
    }

    /**
     * The adapter exists and is switched on.
     */
    public boolean isBluetoothAvailable() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * A headset (HFP) device is connected. Without the Bluetooth permission this reads as false.
     */
    public boolean isBluetoothHeadsetConnected() {
        if (!isBluetoothAvailable()) {
            return false;
        }
        try {
            return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Starts the SCO link to the connected headset. Returns false, changing nothing, when no
     * headset is connected.
     */
    public synchronized boolean routeAudioToBluetooth() {
        if (!isBluetoothHeadsetConnected()) {
            if (Engine.loggingEnabled) {
                Log.d("BluetoothManager", "routeAudioToBluetooth(), no headset connected");
            }
            return false;
        }
        audioManager.setSpeakerphoneOn(false);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        scoRouteStarted = true;
        LogFiles.ignoreMessage("BluetoothManager routeAudioToBluetooth(), SCO started");
        return true;
    }

    /**
     * True while the SCO route started here is up.
     */
    public boolean isUsingBluetoothAudioRoute() {
        return scoRouteStarted && audioManager.isBluetoothScoOn();
    }

    public synchronized void disableBluetoothRoute() {
        if (scoRouteStarted) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            scoRouteStarted = false;
            LogFiles.ignoreMessage("BluetoothManager disableBluetoothRoute(), SCO stopped");
        }
    }

    /**
     * Drops the route; the next getInstance builds a fresh manager.
     */
    public void destroy() {
        disableBluetoothRoute();
        synchronized (BluetoothManager.class) {
            instance = null;
        }
    }
}
