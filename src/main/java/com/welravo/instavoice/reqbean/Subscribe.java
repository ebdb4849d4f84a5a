/*
 * Names a subscription service by id together with a subscribe/unsubscribe flag string; both pass
 * through their getters and setters unchanged.
 */
package com.welravo.instavoice.reqbean;

public class Subscribe extends RequestBean{

    /**
     * Boxed Integer, so it stays null until set, and unboxing it into an int while unset throws
     * NullPointerException.
     */
    private Integer subscription_service_id = null;
    private String subscribe_unsubscribe_flag = null;

    public String getSubscribe_unsubscribe_flag() {
        return subscribe_unsubscribe_flag;
    }

    public Integer getSubscription_service_id() {
        return subscription_service_id;
    }

    public void setSubscribe_unsubscribe_flag(String subscribe_unsubscribe_flag) {
        this.subscribe_unsubscribe_flag = subscribe_unsubscribe_flag;
    }

    public void setSubscription_service_id(Integer subscription_service_id) {
        this.subscription_service_id = subscription_service_id;
    }
}
