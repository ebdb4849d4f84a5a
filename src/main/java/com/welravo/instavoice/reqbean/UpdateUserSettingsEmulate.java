/*
 * Carries a ussd_only flag, an mccmnc string, a SIM country ISO and a login phone, each passed
 * through its getter and setter unchanged.
 */
package com.welravo.instavoice.reqbean;

public class UpdateUserSettingsEmulate extends RequestBean {

    private boolean ussd_only = false;
    /**
     * The three strings start as empty strings rather than null, so their getters return non-null
     * values until a setter passes null; ussd_only starts as false.
     */
    private String mccmnc = "";
    private String sim_country_iso = "";
    private String login_phone = "";

    public String getLogin_phone() {
        return login_phone;
    }

    public String getMccmnc() {
        return mccmnc;
    }

    public String getSim_country_iso() {
        return sim_country_iso;
    }

    public boolean isUssd_only() {
        return ussd_only;
    }

    public void setLogin_phone(String login_phone) {
        this.login_phone = login_phone;
    }

    public void setMccmnc(String mccmnc) {
        this.mccmnc = mccmnc;
    }

    public void setSim_country_iso(String sim_country_iso) {
        this.sim_country_iso = sim_country_iso;
    }

    public void setUssd_only(boolean ussd_only) {
        this.ussd_only = ussd_only;
    }
}
