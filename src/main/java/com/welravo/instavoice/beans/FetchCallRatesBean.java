package com.welravo.instavoice.beans;

/**
 * Fetch call rates related data bean
 * 
 */
public class FetchCallRatesBean extends BaseBean {
    /**
     * Both numbers are kept as strings exactly as set. They start null, and this bean does no
     * formatting or validation.
     */
    private String   from_phone_no;
    private String   to_phone_no;

    /**
     * @return the from_phone_no
     */
    public String getFrom_phone_no() {
        return from_phone_no;
    }

    /**
     * @return the to_phone_no
     */
    public String getTo_phone_no() {
        return to_phone_no;
    }

    /**
     * @param from_phone_no
     *            the from_phone_no to set
     */
    public void setFrom_phone_no(String from_phone_no) {
        this.from_phone_no = from_phone_no;
    }

    /**
     * @param to_phone_no
     *            the to_phone_no to set
     */
    public void setTo_phone_no(String to_phone_no) {
        this.to_phone_no = to_phone_no;
    }
}
