package com.welravo.instavoice.async;

public class ContactStore {

    public Boolean fetchFlag() {
        throw null;
    }
}
