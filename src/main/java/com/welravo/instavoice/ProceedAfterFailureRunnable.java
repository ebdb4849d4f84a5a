/*
 * Posted to the UI thread after a failed config fetch; it hands the listener's start time to
 * proceedAfterDelay so the splash still moves on.
 */
package com.welravo.instavoice;

class ProceedAfterFailureRunnable implements Runnable {
    final ConfigFetchListener listener;

    ProceedAfterFailureRunnable(ConfigFetchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.proceedAfterDelay(this.listener.startTime);
    }
}
