package com.welravo.instavoice.beans;

import java.util.Map;

/**
 * Call debit record. The accessors use snake_case names such as getCountry_iso2, while the fields
 * are camelCase. Bean introspection derives property names from the accessors, so renaming a
 * getter or setter renames the property.
 */
public class CallDebitBean extends BaseBean {

    private String countryIso2;
    private int debits;
    private boolean isToNumberVirtual;
    /**
     * The setter stores the caller's map and the getter returns that same reference, so changes
     * made through either side show up in both. It reads null until set.
     */
    private Map<String, Integer> prefixDebits;
    private int pulse;
    /**
     * rPulse is exposed as property r_pulse through getR_pulse/setR_pulse. Like the other int
     * fields, it reads 0 until set.
     */
    private int rPulse;
    private String range;
    private String voipGw;
    /**
     * Unlike the other fields, this one keeps camelCase accessors, so its property name is
     * rmVoipDebitPolicyId.
     */
    private int rmVoipDebitPolicyId;

    public CallDebitBean() {
    }

    /**
     * @return the countryIso2
     */
    public String getCountry_iso2() {
        return countryIso2;
    }

    /**
     * @return the debits
     */
    public int getDebits() {
        return debits;
    }

    /**
     * @return the isToNumberVirtual
     */
    public boolean isIs_to_number_virtual() {
        return isToNumberVirtual;
    }

    /**
     * @return the prefixDebits
     */
    public Map<String, Integer> getPrefix_debits() {
        return prefixDebits;
    }

    /**
     * @return the pulse
     */
    public int getPulse() {
        return pulse;
    }

    /**
     * @return the rPulse
     */
    public int getR_pulse() {
        return rPulse;
    }

    /**
     * @return the range
     */
    public String getRange() {
        return range;
    }

    /**
     * @return the voipGw
     */
    public String getVoip_gw() {
        return voipGw;
    }

    /**
     * @param countryIso2 the countryIso2 to set
     */
    public void setCountry_iso2(String countryIso2) {
        this.countryIso2 = countryIso2;
    }

    /**
     * @param debits the debits to set
     */
    public void setDebits(int debits) {
        this.debits = debits;
    }

    /**
     * @param isToNumberVirtual the isToNumberVirtual to set
     */
    public void setIs_to_number_virtual(boolean isToNumberVirtual) {
        this.isToNumberVirtual = isToNumberVirtual;
    }

    /**
     * @param prefixDebits the prefixDebits to set
     */
    public void setPrefix_debits(Map<String, Integer> prefixDebits) {
        this.prefixDebits = prefixDebits;
    }

    /**
     * @param pulse the pulse to set
     */
    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    /**
     * @param rPulse the rPulse to set
     */
    public void setR_pulse(int rPulse) {
        this.rPulse = rPulse;
    }

    /**
     * @param range the range to set
     */
    public void setRange(String range) {
        this.range = range;
    }

    /**
     * @param voipGw the voipGw to set
     */
    public void setVoip_gw(String voipGw) {
        this.voipGw = voipGw;
    }

    /**
     * @return the rmVoipDebitPolicyId
     */
    public int getRmVoipDebitPolicyId() {
        return rmVoipDebitPolicyId;
    }

    /**
     * @param rmVoipDebitPolicyId the rmVoipDebitPolicyId to set
     */
    public void setRmVoipDebitPolicyId(int rmVoipDebitPolicyId) {
        this.rmVoipDebitPolicyId = rmVoipDebitPolicyId;
    }

}
