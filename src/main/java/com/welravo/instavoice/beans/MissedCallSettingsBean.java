/*
 * Holds an enabled flag, a count of missed calls, a message date string and an int type.
 */
package com.welravo.instavoice.beans;

/**
 * A data bean of missed call message.
 */
public class MissedCallSettingsBean extends BaseBean{
    
    /**
     * Starts false; it is set through setIsEnabled and read through isEnabled.
     */
    private boolean enabled =false ;
    /**
     * An int with no initializer, so it reads 0 until set, as does type.
     */
    private int countOfMCInLastThirtyDays ;
    private String messageDate;
    private int type;
    
    public int getCountOfMCInLastThirtyDays() {
        return countOfMCInLastThirtyDays;
    }
    public String getMessageDate() {
        return messageDate;
    }
    public int getType() {
        return type;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setCountOfMCInLastThirtyDays(int countOfMCInLastThirtyDays) {
        this.countOfMCInLastThirtyDays = countOfMCInLastThirtyDays;
    }
    public void setIsEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }
    public void setType(int type) {
        this.type = type;
    }
    
}
