/*
 * Describes one country's virtual-number offering: name, code, ISO code, ISD code, flag resource
 * id and its list of subscription plans. The setter stores the caller's plan list directly.
 */
package com.welravo.instavoice.beans;

import com.welravo.instavoice.respbeans.SubsPlanDetails;

import java.util.ArrayList;

public class VirtualNumSubsBean extends BaseBean{

    private String countryName;

    private String countryCode;

    private String countryIso;

    private int    isdCode;

    /**
     * An int resource id that starts at 0 until setFlagResId stores one.
     */
    private int    flagResId;

    /**
     * Null until setSub_plan_list runs. Accessors expose it as sub_plan_list, and the two country
     * string fields as country_code and country_iso.
     */
    private ArrayList<SubsPlanDetails> subPlanList = null;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountry_code() {
        return countryCode;
    }

    public void setCountry_code(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountry_iso() {
        return countryIso;
    }

    public void setCountry_iso(String countryIso) {
        this.countryIso = countryIso;
    }

    public int getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(int isdCode) {
        this.isdCode = isdCode;
    }

    public int getFlagResId(){
        return flagResId;
    }

    public void setFlagResId(int selectedCountryResId ){
        this.flagResId =selectedCountryResId;
    }

    public ArrayList<SubsPlanDetails> getSub_plan_list() {
        return subPlanList;
    }

    public void setSub_plan_list(ArrayList<SubsPlanDetails> sub_plan_list) {
        this.subPlanList = sub_plan_list;
    }
}
