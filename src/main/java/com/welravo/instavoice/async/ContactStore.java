package com.welravo.instavoice.async;

public class ContactStore {

    public Boolean fetchFlag() {
        throw null;
    }

    /**
     * The store keeps no contacts of its own, so there is nothing to reload.
     */
    public void refresh() {
    }
}
