/*
 * Carries a list of MsgsRes messages that starts empty, so getMsgs returns non-null unless null is
 * set.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class ForwardMsgResponse extends ResponseBean {
    private ArrayList<MsgsRes> msgs = new ArrayList<MsgsRes>();

    public ArrayList<MsgsRes> getMsgs() {
        return msgs;
    }

    public void setMsgs(ArrayList<MsgsRes> msgs) {
        this.msgs = msgs;
    }

}
