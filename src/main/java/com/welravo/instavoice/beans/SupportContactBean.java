/*
 * Describes one support contact: its id, type, phone, photo URL, and support category with that
 * category's id. All six fields are strings that are null until set. UserSettingsBean keeps a list
 * of these objects.
 */
package com.welravo.instavoice.beans;

public class SupportContactBean extends BaseBean {

    private String contactId;
    private String contactType;
    private String phone;
    private String photoUrl;
    private String supportCategory;
    private String supportCatId;


    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Under JavaBeans naming these accessors expose the property photo_url, not photoUrl, and
     * getSupportCatID likewise exposes supportCatID. Renaming an accessor changes the name any
     * bean-mapping tool sees.
     */
    public String getPhoto_url() {
        return photoUrl;
    }

    public void setPhoto_url(String photo_url) {
        this.photoUrl = photo_url;
    }

    public String getSupportCategory() {
        return supportCategory;
    }

    public void setSupportCategory(String supportCategory) {
        this.supportCategory = supportCategory;
    }

    public String getSupportCatID() {
        return supportCatId;
    }

    public void setSupportCatID(String supportCategoryID) {
        this.supportCatId = supportCategoryID;
    }
}
