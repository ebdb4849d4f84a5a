/*
 * Carries a boxed revoke flag that starts false but can be set to null.
 */
package com.welravo.instavoice.respbeans;

public class DeleteMsgResponse extends ResponseBean {
    private Boolean isRevoke = false;

    public Boolean getIsRevoke() {
        return isRevoke;
    }

    public void setIsRevoke(Boolean isRevoke) {
        this.isRevoke = isRevoke;
    }
}
