/*
 * Common base for Firestore log entries. It holds a Long key, a formatted creation-time string
 * with its in-memory Timestamp, and a flag recording whether the last transaction succeeded.
 * Setting creationTimeObj also derives creationTime in DATE_FORMAT from that same instant.
 */
package com.welravo.reachme.utils;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.Exclude;

public abstract class LogEntryBase {

    public static String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss Z" ;

    private String creationTime;
    private Long key;

    @Exclude
    private transient Timestamp creationTimeObj;
    private boolean lastTransactionSuccessful = false;

    public String getCreationTime() {
        return creationTime;
    }

    @Exclude
    public Timestamp getCreationTimeObj() {
        return creationTimeObj;
    }

    public Long getKey() {
        return key;
    }

    public boolean isLastTransactionSuccessful() {
        return lastTransactionSuccessful;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * A null Timestamp throws here, because it is converted to a date immediately.
     */
    public void setCreationTimeObj(Timestamp creationTimeObj) {
        this.creationTimeObj = creationTimeObj;
        setCreationTime(ReachMeCommonUtils.formatDate(creationTimeObj.toDate().getTime(), DATE_FORMAT));
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public void setLastTransactionSuccessful(boolean lastTransactionSuccessful) {
        this.lastTransactionSuccessful = lastTransactionSuccessful;
    }
}
