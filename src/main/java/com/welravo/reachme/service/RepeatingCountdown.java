package com.welravo.reachme.service;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class RepeatingCountdown {

    private final long millisInFuture;
    private final long countdownInterval;

    private long stopTimeMillis;  // time when countdown should stop

    private boolean cancelled = false;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countdownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public RepeatingCountdown(long millisInFuture, long countdownInterval) {
        this.millisInFuture     = millisInFuture;
        this.countdownInterval  = countdownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        handler.removeMessages(1);
        cancelled = true;
    }

    /**
     * Start the countdown.
     */
    public synchronized final RepeatingCountdown start() {
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        cancelled = false;
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (RepeatingCountdown.this) {
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick processing time
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0)
                        delay += countdownInterval;

                    if (!cancelled) {
                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        }
    };
}
