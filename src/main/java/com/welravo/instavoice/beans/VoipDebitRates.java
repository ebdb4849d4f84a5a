/*
 * Wraps one list of CallDebitBean entries. The getter and setter hand the same list reference in
 * and out, and it stays null until it is set.
 */
package com.welravo.instavoice.beans;

import java.util.ArrayList;

public class VoipDebitRates extends BaseBean {
    public ArrayList<CallDebitBean> obdDebitPolicies;

    public ArrayList<CallDebitBean> getObdDebitPolicies() {
        return obdDebitPolicies;
    }

    public void setObdDebitPolicies(ArrayList<CallDebitBean> obdDebitPolicies) {
        this.obdDebitPolicies = obdDebitPolicies;
    }
}
