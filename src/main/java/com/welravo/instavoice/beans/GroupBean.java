package com.welravo.instavoice.beans;

import java.io.Serializable;

public class GroupBean extends BaseBean implements Serializable {

    /**
     * owner and memberIvUserId start at 0. The display fields start null until they are set.
     */
    public int owner = 0;
   
    public long memberIvUserId = 0;
    public String displayName = null;
    public String displayAddress = null;
    /**
     * memberRole and adminLevel have no accessors. setAdmin(int) does not write adminLevel, so
     * only direct field access changes it.
     */
    public String memberRole, adminLevel;

    public String status;

    public String picLocalPath;
    public String formattedNumber;

    // Admin level is not stored.
    public void setAdmin(int admin) {
        
    }
    
    /**
     * This is the only int setter in the class that keeps its value; setAdmin and setMember
     * discard theirs.
     */
    public void setOwner(int owner) {
        this.owner = owner ;
    }

    // Member flag is not stored.
    public void setMember(int member) {
        
    }
    
    /**
     * @return the displayAddress
     */
    public String getDisplayAddress() {
        return displayAddress;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the formattedNumber
     */
     public String getFormattedNumber() {
         return formattedNumber;
     }
    
    /**
     * @return the memberIvUserId
     */
    public long getMemberIvUserId() {
        return memberIvUserId;
    }

    /**
     * @return the picLocalPath
     */
    public String getPicLocalPath() {
        return picLocalPath;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param displayAddress
     *            the displayAddress to set
     */
    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @param formattedNumber
     *            the formattedNumber to set
     */
     public void setFormattedNumber(String formattedNumber) {
         this.formattedNumber = formattedNumber;
     }
    
    /**
     * @param memberIvUserId
     *            the memberIvUserId to set
     */
    public void setMemberIvUserId(long memberIvUserId) {
        this.memberIvUserId = memberIvUserId;
    }

    /**
     * @param picLocalPath
     *            the picLocalPath to set
     */
    public void setPicLocalPath(String picLocalPath) {
        this.picLocalPath = picLocalPath;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
