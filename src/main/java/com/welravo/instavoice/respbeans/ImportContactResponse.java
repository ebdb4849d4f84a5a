/*
 * Extends ResponseBean with a friend list, and friend_list stays null until setFriend_list assigns
 * it, so readers must check for null.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class ImportContactResponse extends ResponseBean {

    private ArrayList<FriendList> friend_list = null;

    /**
     * @return the friend_list
     */
    public ArrayList<FriendList> getFriend_list() {
        return friend_list;
    }

    /**
     * @param friend_list the friend_list to set
     */
    public void setFriend_list(ArrayList<FriendList> friend_list) {
        this.friend_list = friend_list;
    }

}
