/*
 * Hangs up an outgoing call after a fixed timeout unless the call ends first, and reports which
 * happened through ResultListener. The constructor registers a call-state listener and prepares
 * the hang-up task; the first onReceive schedules that task on a single-thread executor. If the
 * phone goes idle after being off-hook before the timeout (less one second), the listener shuts
 * the executor down and reports 2. Otherwise endCall ends the call by reflection on the internal
 * telephony interface and reports 1. The callEnded flag is shared by the executor thread and the
 * listener.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OutgoingCallReceiver extends BroadcastReceiver {

    private ScheduledExecutorService executor;
    private Runnable endCallTask;
    private long timeoutMillis;
    /**
     * Set by the listener when the call ends before the timeout; endCall checks it to skip hanging
     * up, and every state change first resets it to false.
     */
    private boolean callEnded = false;
    private ResultListener	callback;
    private CallStateListener stateListener = null;
    private boolean hangUpScheduled = false;
    private TelephonyManager telephonyManager = null;
    /**
     * Construction time, not call start; the listener measures the 25 second window from here.
     */
    long startTime = 0;

    public OutgoingCallReceiver(Context context, final String callerId, ResultListener callback) {

        startTime = System.currentTimeMillis();
        executor = Executors.newSingleThreadScheduledExecutor();
        stateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registered at construction and removed in endCall or when the call ends before the
        // timeout.
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);

        endCallTask = new Runnable() {
            @Override
            public void run() {
                // Code to be executed after timeoutMillis
                endCall(1);
                // Shutting the executor down after the hang-up makes any later onReceive return
                // early through the isShutdown check.
                executor.shutdown();
            }
        };

        this.callback = callback;
        // 25,000 ms; the listener treats a call as ending by itself only when it goes idle within
        // 24,000 ms of construction.
        this.timeoutMillis = 25 * 1000;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the first received broadcast schedules the hang-up task.
        if (hangUpScheduled || executor.isShutdown()) {
            return;
        }
        hangUpScheduled = true;
        executor.schedule(endCallTask,timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private void endCall(int statusCode) {
        try {
            // The listener is removed before the callEnded check, so no more state callbacks
            // arrive even when the hang-up is skipped.
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
            if (callEnded) {
                return;
            }
            Class<?> clazz = Class.forName("com.android.internal.telephony.ITelephony");
            // The first nested class of ITelephony is taken as the stub whose asInterface turns
            // the phone binder into a callable interface.
            Class<?> stubClass = clazz.getClasses()[0];
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
            Method getService = serviceManagerClass.getMethod("getService", new Class[] { String.class });
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", new Class[] { IBinder.class });

            // A placeholder binder is passed to ServiceManagerNative.asInterface to get an object
            // on which getService("phone") is invoked, yielding the telephony binder.
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            Object telephonyService = tempInterfaceMethod.invoke(null, new Object[] { tmpBinder });
            IBinder target = (IBinder) getService.invoke(telephonyService, new Object[] { "phone" });

            Method asInterface = stubClass.getMethod("asInterface", new Class[] { IBinder.class });
            Object telephonyServiceInterfaceObject = asInterface.invoke(null, new Object[] { target });
            Method endCall = clazz.getMethod("endCall");
            endCall.invoke(telephonyServiceInterfaceObject);
            // Result 1 is reported only when every reflective step succeeds; any exception is
            // logged and no result is reported.
            callback.onResult(statusCode);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("EndCall Error", "FATAL ERROR: could not connect to telephony subsystem");
            Log.d("EndCall Error", "Exception object: " + e);
        }
    }

    class CallStateListener extends PhoneStateListener {
        private int lastState = -1;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            callEnded = false;

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    lastState = TelephonyManager.CALL_STATE_RINGING;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    lastState = TelephonyManager.CALL_STATE_OFFHOOK;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    long endTime = System.currentTimeMillis();
                    long totalDuration = endTime - startTime;
                    // Example: idle at 10,000 ms after an off-hook state gives 10,000 < 24,000, so
                    // the call counts as ended on its own and result 2 is reported; idle at 24,500
                    // ms does not match, so the timer still hangs up and reports 1.
                    if (lastState == TelephonyManager.CALL_STATE_OFFHOOK && totalDuration < timeoutMillis - 1000) {
                        callEnded = true;
                        executor.shutdownNow();
                        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
                        OutgoingCallReceiver.this.callback.onResult(2);
                    }
                    lastState = TelephonyManager.CALL_STATE_IDLE;
                    break;
            }
        }
    }

}
