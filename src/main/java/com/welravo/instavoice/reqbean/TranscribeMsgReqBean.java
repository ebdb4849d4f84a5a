/*
 * Identifies a message by numeric id and guid, with an optional chk_status flag.
 */
package com.welravo.instavoice.reqbean;

public class TranscribeMsgReqBean extends RequestBean{
    /**
     * Primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long msg_id;
    private String guid;
    private Boolean chk_status;

    /**
     * Sets chk_status to null, which is already the default for a reference field.
     */
    public TranscribeMsgReqBean(){
        chk_status = null;
    }

    public Boolean getChk_status() {
        return chk_status;
    }

    public String getGuid() {
        return guid;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public void setChk_status(Boolean chk_status) {
        this.chk_status = chk_status;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }
}
