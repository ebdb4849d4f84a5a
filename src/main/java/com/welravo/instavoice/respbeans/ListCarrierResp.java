/*
 * Adds a changed flag, a list of CarrierResp entries and an update_trno number to ResponseBean.
 * The list is null and the flag false until set.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class ListCarrierResp extends ResponseBean {

    private boolean changed;

    private ArrayList<CarrierResp> country_list = null;

    /**
     * update_trno is a long that reads 0 until setUpdate_trno assigns it.
     */
    private long update_trno;

    public ArrayList<CarrierResp> getCountry_list() {
        return country_list;
    }

    public long getUpdate_trno() {
        return update_trno;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setCountry_list(ArrayList<CarrierResp> country_list) {
        this.country_list = country_list;
    }

    public void setUpdate_trno(long update_trno) {
        this.update_trno = update_trno;
    }

}
