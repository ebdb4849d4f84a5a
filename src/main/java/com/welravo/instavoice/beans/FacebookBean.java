package com.welravo.instavoice.beans;

/**
 * The public fields are also reached through accessors with different spellings: getContact_type
 * maps to contactType and getIs_invited maps to isInvited. Both routes read and write the same
 * field.
 */
public class FacebookBean extends BaseBean implements Comparable<BaseBean> {

    public long date;
    public String contactType;
    public String displayName;
    public long facebookId, ivUserId;
    public int isInvited;
    public String fbPictureLocalPath;
    public String fbPictureURL;

    /**
     * Ordering is by displayName, ignoring case, so names that differ only in case compare as
     * equal. The argument must be a FacebookBean or the cast throws ClassCastException. Both beans
     * need a non-null displayName.
     */
    @Override
    public int compareTo(BaseBean f) {
        FacebookBean fObj = (FacebookBean) f;
        return displayName.compareToIgnoreCase(fObj.displayName);
    }

    /**
     * @return the contact_type
     */
    public String getContact_type() {
        return contactType;
    }

    /**
     * @return the date
     */
    public long getDate() {
        return date;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the id
     */
    public long getFacebookId() {
        return facebookId;
    }

    /**
     * @return the fbPictureLocalPath
     */
    public String getFbPictureLocalPath() {
        return fbPictureLocalPath;
    }

    /**
     * @return the fbPictureURL
     */
    public String getFbPictureURL() {
        return fbPictureURL;
    }

    /**
     * @return the isInvited
     */
    public int getIs_invited() {
        return isInvited;
    }

    /**
     * @return the ivUserId
     */
    public long getIv_user_id() {
        return ivUserId;
    }

    /**
     * @param contactType
     *            the contact_type to set
     */
    public void setContact_type(String contactType) {
        this.contactType = contactType;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setFacebookId(long id) {
        facebookId = id;
    }

    /**
     * @param fb_picture
     *            the fbPictureLocalPath to set
     */
    public void setFbPictureLocalPath(String fb_picture) {
        fbPictureLocalPath = fb_picture;
    }

    /**
     * @param fbPictureURL
     *            the fbPictureURL to set
     */
    public void setFbPictureURL(String fbPictureURL) {
        this.fbPictureURL = fbPictureURL;
    }

    /**
     * @param isInvited
     *            the isInvited to set
     */
    public void setIs_invited(int isInvited) {
        this.isInvited = isInvited;
    }

    /**
     * @param ivUserId
     *            the ivUserId to set
     */
    public void setIv_user_id(long ivUserId) {
        this.ivUserId = ivUserId;
    }
}
