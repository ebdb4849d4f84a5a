/*
 * Adds a sender address, a body and two type strings to the common RequestBean fields, with plain
 * getters and setters.
 */
package com.welravo.instavoice.reqbean;

public class SendEmail extends RequestBean {
    private String from_email = null;
    /**
     * receiver_type and recipient_type are separate fields with their own accessors; setting one
     * does not change the other.
     */
    private String receiver_type = null;
    private String body = null;
    private String recipient_type;

    public String getBody() {
        return body;
    }

    public String getFrom_email() {
        return from_email;
    }

    public String getReceiver_type() {
        return receiver_type;
    }

    public String getRecipient_type() {
        return recipient_type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFrom_email(String from_email) {
        this.from_email = from_email;
    }

    public void setReceiver_type(String receiver_type) {
        this.receiver_type = receiver_type;
    }

    public void setRecipient_type(String recipient_type) {
        this.recipient_type = recipient_type;
    }
}
