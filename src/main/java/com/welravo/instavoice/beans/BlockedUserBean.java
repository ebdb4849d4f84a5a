/*
 * Records one blocked contact: the contact id, the block time as a long, the logged-in id it
 * belongs to and a type string. It extends BaseBean, so each instance carries priority and
 * compares equal to every other.
 */
package com.welravo.instavoice.beans;

public class BlockedUserBean extends BaseBean {

    private String contact_id;
    private long date_of_blocked;
    private long logged_in_id;
    private String type;

    public BlockedUserBean() {
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public long getDate_of_blocked() {
        return date_of_blocked;
    }

    public void setDate_of_blocked(long date_of_blocked) {
        this.date_of_blocked = date_of_blocked;
    }

    public long getLogged_in_id() {
        return logged_in_id;
    }

    public void setLogged_in_id(long logged_in_id) {
        this.logged_in_id = logged_in_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
