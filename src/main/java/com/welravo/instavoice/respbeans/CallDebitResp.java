/*
 * Holds a list of CallDebitBean entries, exposed under the obd_debit_policies property name, on
 * top of ResponseBean; the list is null until the setter stores one.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.CallDebitBean;

import java.util.ArrayList;

public class CallDebitResp extends ResponseBean {
    private ArrayList<CallDebitBean> obdDebitPolicies;

    public ArrayList<CallDebitBean> getObd_debit_policies() {
        return obdDebitPolicies;
    }

    public void setObd_debit_policies(
            ArrayList<CallDebitBean> obdDebitPolicies) {
        this.obdDebitPolicies = obdDebitPolicies;
    }

    
    
}
