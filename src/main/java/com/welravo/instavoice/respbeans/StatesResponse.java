/*
 * Wraps a list of StatesResp entries as a ResponseBean subclass.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class StatesResponse extends ResponseBean {

    /**
     * Starts empty, so getStates returns non-null until setStates passes null.
     */
    private ArrayList<StatesResp> states = new ArrayList<StatesResp>();

    public ArrayList<StatesResp> getStates() {
        return states;
    }

    public void setStates(ArrayList<StatesResp> states) {

        this.states = states;
    }

}
