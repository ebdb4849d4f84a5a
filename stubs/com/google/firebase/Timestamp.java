// Stand-in for com.google.firebase.Timestamp (part of firebase-firestore/-common, which no registry
// here serves in a version that has it): a point in time as seconds and nanoseconds since the epoch.
package com.google.firebase;

import java.util.Date;

public final class Timestamp {
    private final long seconds;
    private final int nanoseconds;

    private Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public static Timestamp now() {
        long millis = System.currentTimeMillis();
        return new Timestamp(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1000000);
    }

    public long getSeconds() {
        return seconds;
    }

    public Date toDate() {
        return new Date(seconds * 1000L + nanoseconds / 1000000);
    }

    @Override
    public String toString() {
        return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")";
    }
}
