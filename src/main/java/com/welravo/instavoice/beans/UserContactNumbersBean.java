/*
 * Describes one of a user's phone numbers: raw, normalized and display forms, type, and flags for
 * verified, primary, default, selected, virtual and voicemail support. All fields are public.
 * rawNumber, isDefault, isSelected, countryFlag and voicemailFlag have no accessors, so code
 * reaches them only by direct field access.
 */
package com.welravo.instavoice.beans;

public class UserContactNumbersBean extends BaseBean{

    public boolean isVerified;
    public String contactNumber;
    public String displayFormattedNumber;
    public String contactType;
    public boolean isPrimary;
    public String rawNumber;
    public boolean isDefault;
    public boolean isSelected = false;
    public boolean isVirtual = false;
    /** The number's country supports voicemail, and voicemail is set for the number. */
    public boolean countryFlag;
    public boolean voicemailFlag;

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContact_type() {
        return contactType;
    }

    public String getDisplayFormattedNumber() {
        return displayFormattedNumber;
    }

    /**
     * isIs_primary and setIs_primary expose property is_primary, and isIs_virtual exposes
     * is_virtual, because the accessor names carry the prefix.
     */
    public boolean isIs_primary() {
        return isPrimary;
    }
    
    public boolean isIs_virtual() {
        return isVirtual;
    }

    /**
     * A method and a field may share the name isVerified in Java. Together with setVerified, this
     * method defines the bean property verified.
     */
    public boolean isVerified() {
        return isVerified;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setContact_type(String contactType) {
        this.contactType = contactType;
    }

    public void setDisplayFormattedNumber(String displayFormattedNumber) {
        this.displayFormattedNumber = displayFormattedNumber;
    }

    public void setIs_primary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }
 
    public void setIs_virtual(boolean isVirtual) {
        this.isVirtual = isVirtual;
    }
    
    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }
}
