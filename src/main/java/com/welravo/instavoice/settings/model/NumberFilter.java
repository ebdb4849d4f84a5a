/*
 * Holds two lists of number strings, one allowed and one blocked. Setters store the caller's list
 * itself and getters return it, so changes through either reference are shared; both lists are
 * null until set.
 */
package com.welravo.instavoice.settings.model;

import java.util.ArrayList;

public class NumberFilter {

    private ArrayList<String> allowedNumbers;
    private ArrayList<String> blockedNumbers;

    public ArrayList<String> getAllowedNumbers() {
        return allowedNumbers;
    }

    public ArrayList<String> getBlockedNumbers() {
        return blockedNumbers;
    }

    public void setAllowedNumbers(ArrayList<String> allowedNumbers) {
        this.allowedNumbers = allowedNumbers;
    }

    public void setBlockedNumbers(ArrayList<String> blockedNumbers) {
        this.blockedNumbers = blockedNumbers;
    }
}
