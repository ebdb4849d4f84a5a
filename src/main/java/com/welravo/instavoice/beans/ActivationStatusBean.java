/*
 * Holds one phone number's activation state for display: its name, carrier and country flag,
 * separate flags for home, international and voicemail activation, and primary and virtual
 * markers. Every member is a plain getter or setter, except getCarrierName, which substitutes a
 * localized label when the carrier is missing.
 */
package com.welravo.instavoice.beans;

import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;

public class ActivationStatusBean {

    private String name;
    private String phoneNumber;
    private String carrierName;
    private int countryFlag;
    private boolean primary;
    private boolean homeActivated;
    private boolean intlActivated;
    private boolean vmActivated;
    private boolean virtual;

    public String getCarrierName() {
        // Never hands back a null or empty name; the localized country_not_support string takes
        // its place. This needs WelravoApp's app context to be available when called.
        return !TextUtils.isEmpty(carrierName) ? carrierName : WelravoApp.getAppContext().getString(R.string.country_not_support);
    }

    public int getCountryFlag() {
        return countryFlag;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isHomeActivated() {
        return homeActivated;
    }

    public boolean isIntlActivated() {
        return intlActivated;
    }

    public boolean isPrimary() {
        return primary;
    }

    /**
     * The accessor is named VMActivated while the field is vmActivated. Bean tools that derive
     * property names from accessors will see the accessor form.
     */
    public boolean isVMActivated() {
        return vmActivated;
    }

    public boolean isVirtual() {
        return virtual;
    }

    /**
     * Stores the value as given, even null or empty. The fallback label is applied only when the
     * name is read back through getCarrierName.
     */
    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCountryFlag(int countryFlag) {
        this.countryFlag = countryFlag;
    }

    public void setHomeActivated(boolean homeActivated) {
        this.homeActivated = homeActivated;
    }

    public void setIntlActivated(boolean intlActivated) {
        this.intlActivated = intlActivated;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setVMActivated(boolean vmActivated) {
        this.vmActivated = vmActivated;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

}
