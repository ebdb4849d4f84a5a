/*
 * Carries a media format, a phone number and two delete flags for a greetings request; every value
 * passes through its getter and setter unchanged.
 */
package com.welravo.instavoice.reqbean;

public class SetGreetingsReq extends RequestBean{

    private String media_format = null;
    private String phone_num = null;
    /**
     * The delete flags are boxed Booleans left null until set, so a getter can return null as well
     * as true or false, and unboxing an unset flag into a boolean throws NullPointerException.
     */
    private Boolean delete_nm = null;
    private Boolean  delete_gr = null;

    public Boolean getDelete_gr() {
        return delete_gr;
    }

    public Boolean getDelete_nm() {
        return delete_nm;
    }

    public String getMedia_format() {
        return media_format;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setDelete_gr(Boolean delete_gr) {
        this.delete_gr = delete_gr;
    }

    public void setDelete_nm(Boolean delete_nm) {
        this.delete_nm = delete_nm;
    }

    public void setMedia_format(String media_format) {
        this.media_format = media_format;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }
}
