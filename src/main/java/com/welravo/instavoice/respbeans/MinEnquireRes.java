/*
 * Adds a list of ContactIVBean entries and a flag named is_iv_user_ids to ResponseBean.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class MinEnquireRes extends ResponseBean {

    /**
     * iv_contact_ids has no initializer, so it is null until set. The flag below starts explicitly
     * false.
     */
    private ArrayList<ContactIVBean> iv_contact_ids;

    private boolean is_iv_user_ids = false;

    public ArrayList<ContactIVBean> getIv_contact_ids() {
        return iv_contact_ids;
    }

    public boolean isIs_iv_user_ids() {
        return is_iv_user_ids;
    }

    public void setIs_iv_user_ids(boolean is_iv_user_ids) {
        this.is_iv_user_ids = is_iv_user_ids;
    }

    public void setIv_contact_ids(ArrayList<ContactIVBean> iv_contact_ids) {
        this.iv_contact_ids = iv_contact_ids;
    }

}
