/*
 * Per-line server settings bound from JSON by Jackson. Each field is filled from the key named in
 * its JsonProperty annotation, and a key absent from the JSON leaves the Java default (false, 0 or
 * null). Two derived checks read vsmsId and are marked JsonIgnore so they are neither written as
 * JSON properties nor expected when reading.
 */
package com.welravo.instavoice.settings.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class LineSettings {
    @JsonProperty("rm_vm")
    private boolean roamingVoicemail;

    @JsonProperty("rm_intl")
    private boolean roamingIntl;

    @JsonProperty("rm_home")
    private boolean roamingHome;

    @JsonProperty("rm_home_acti")
    private boolean roamingHomeActive;

    @JsonProperty("vm_acti")
    private boolean voicemailActive;

    @JsonProperty("H")
    private boolean homeFlag;

    @JsonProperty("I")
    private boolean intlFlag;

    @JsonProperty("VM")
    private boolean voicemail;

    @JsonProperty("rm_intl_acti")
    private boolean roamingIntlActive;

    @JsonProperty("bundle_vm")
    private boolean bundleVoicemail;

    @JsonProperty("bundle_home")
    private boolean bundleHome;

    @JsonProperty("bundle_intl")
    private boolean bundleIntl;

    /**
     * countryCode, networkId and vsmsId have getters only here, so Jackson fills them through the
     * annotated fields themselves.
     */
    @JsonProperty("country_cd")
    private String countryCode;

    @JsonProperty("network_id")
    private String networkId;

    @JsonProperty("tw_handle")
    private String twitterHandle;

    /**
     * Stays 0 when the key is missing; only a positive value counts as a known carrier in
     * isCarrierSupported.
     */
    @JsonProperty("vsms_id")
    private int vsmsId;

    @JsonProperty("is_hlr_callfwd_enabled")
    private boolean hlrCallForwardEnabled;

    public String getCountryCode() {
        return countryCode;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public int getVsmsId() {
        return vsmsId;
    }

    public void setRoamingHome(boolean roamingHome) {
        this.roamingHome = roamingHome;
    }

    public void setRoamingIntlActive(boolean roamingIntlActive) {
        this.roamingIntlActive = roamingIntlActive;
    }

    public void setIntlFlag(boolean intlFlag) {
        this.intlFlag = intlFlag;
    }

    public void setRoamingIntl(boolean roamingIntl) {
        this.roamingIntl = roamingIntl;
    }

    public boolean getHomeFlag() {
        return homeFlag;
    }

    public boolean isRoamingHome() {
        return roamingHome;
    }

    public boolean isRoamingIntlActive() {
        return roamingIntlActive;
    }

    public void setRoamingVoicemail(boolean roamingVoicemail) {
        this.roamingVoicemail = roamingVoicemail;
    }

    public void setHlrCallForwardEnabled(boolean hlrCallForwardEnabled) {
        this.hlrCallForwardEnabled = hlrCallForwardEnabled;
    }

    public boolean isBundleVoicemail() {
        return bundleVoicemail;
    }

    public boolean isVoicemailActive() {
        return voicemailActive;
    }

    public boolean isVoicemail() {
        return voicemail;
    }

    public boolean isRoamingVoicemail() {
        return roamingVoicemail;
    }

    public boolean isHlrCallForwardEnabled() {
        return hlrCallForwardEnabled;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public void setBundleIntl(boolean bundleIntl) {
        this.bundleIntl = bundleIntl;
    }

    public void setRoamingHomeActive(boolean roamingHomeActive) {
        this.roamingHomeActive = roamingHomeActive;
    }

    public void setHomeFlag(boolean homeFlag) {
        this.homeFlag = homeFlag;
    }

    /**
     * True when at least one of the three active flags is set; voicemailActive counts here
     * alongside the two roaming-active flags. For example, roamingHomeActive false,
     * roamingIntlActive false and voicemailActive true gives true.
     */
    public boolean isAnyRoamingActive() {
        return roamingHomeActive || roamingIntlActive || voicemailActive;
    }

    public boolean isBundleHome() {
        return bundleHome;
    }

    public boolean isBundleIntl() {
        return bundleIntl;
    }

    public boolean isRoamingHomeActive() {
        return roamingHomeActive;
    }

    public void setBundleVoicemail(boolean bundleVoicemail) {
        this.bundleVoicemail = bundleVoicemail;
    }

    public void setVoicemailActive(boolean voicemailActive) {
        this.voicemailActive = voicemailActive;
    }

    public void setVoicemail(boolean voicemail) {
        this.voicemail = voicemail;
    }

    public boolean isIntlFlag() {
        return intlFlag;
    }

    public boolean isRoamingIntl() {
        return roamingIntl;
    }

    public void setBundleHome(boolean bundleHome) {
        this.bundleHome = bundleHome;
    }

    /**
     * The line's carrier is known to the server (it has a voicemail node).
     */
    @JsonIgnore
    public boolean isCarrierSupported() {
        // A vsmsId of 0, which is also what a missing key leaves, or any negative id reads as
        // unsupported.
        return vsmsId > 0;
    }

    /**
     * The carrier's USSD activation codes are known for the line; they come with its carrier
     * record.
     */
    @JsonIgnore
    public boolean isUssdSupported() {
        // Returns exactly isCarrierSupported(), so it is true only for a positive vsmsId.
        return isCarrierSupported();
    }
}
