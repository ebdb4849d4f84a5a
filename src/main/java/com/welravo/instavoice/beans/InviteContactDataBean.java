package com.welravo.instavoice.beans;

/**
 * Invite contact data bean
 * 
 */
public class InviteContactDataBean extends BaseBean{

    /**
     * The string fields start null. invited and selected are independent flags that both start
     * false; setting one never changes the other.
     */
    private String   contactId = null ;
    private String   contactType  = null ;
    private String   contactName = null ;
    private boolean invited = false;
    private boolean selected = false ;
    
    
    /**
     * @return the contactId
     */
    public String getContactId() {
        return contactId;
    }
    /**
     * @return the contactName
     */
    public String getContactName() {
        return contactName;
    }
    /**
     * @return the contactType
     */
    public String getContactType() {
        return contactType;
    }
    /**
     * @return the invited
     */
    public boolean isInvited() {
        return invited;
    }
    
    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }
    /**
     * @param contactId the contactId to set
     */
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
    /**
     * @param contactName the contactName to set
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }
    /**
     * @param contactType the contactType to set
     */
    public void setContactType(String contactType) {
        this.contactType = contactType;
    }
    /**
     * @param invited the invited to set
     */
    public void setInvited(boolean invited) {
        this.invited = invited;
    }
    
    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
}
