/*
 * Posted to the UI thread after a successful fetch that showed no update prompt; it hands the
 * listener's start time to proceedAfterDelay.
 */
package com.welravo.instavoice;

class ProceedAfterFetchRunnable implements Runnable {
    final ConfigFetchListener listener;

    ProceedAfterFetchRunnable(ConfigFetchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.proceedAfterDelay(this.listener.startTime);
    }
}
