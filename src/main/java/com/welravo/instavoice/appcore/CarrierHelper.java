/*
 * Reads carrier settings from the ussd_string JSON of a CarrierResp and resolves display names for
 * a number's carrier. The ussd lookups first check the response and its ussd_string. If either is
 * null or empty, they return null, or false, without parsing. getCarrierName does two JSON
 * lookups: it finds the number's entry in the selected-carrier map from the configuration reader,
 * then reads that entry's network_name. resolveCarrierName then turns an empty result into a
 * label. getNetworkName instead finds the carrier by name through the carrier data manager.
 */
package com.welravo.instavoice.appcore;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.utility.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CarrierHelper {

    /**
     * Returns the "acti_all" entry of the ussd_string JSON, or null when there is no response or
     * the string is empty.
     */
    public String getActivationInfo(CarrierResp carrierResp) {
        String actInfo = null;
        if (carrierResp != null) {
            String cfStringForMain = carrierResp.getUssd_string();
            if (!TextUtils.isEmpty(cfStringForMain)) {
                actInfo = SettingsStore.getJsonValue("acti_all", cfStringForMain);
            }

        }
        return actInfo;
    }

    /**
     * Parses ussd_string with JSONObject. A missing key or any JSONException leaves the result
     * false, so only an explicit is_hlr_callfwd_enabled value can make it true.
     */
    public boolean isHlrCallFwdEnabled(CarrierResp carrierResp) {
        boolean isHlrCallFwdEnabled = false;
        if (carrierResp != null) {
            String cfStringForMain = carrierResp.getUssd_string();
            if (!TextUtils.isEmpty(cfStringForMain)) {
                try {
                    JSONObject jsonObject = new JSONObject(cfStringForMain);
                    if (jsonObject.has("is_hlr_callfwd_enabled")) {
                        isHlrCallFwdEnabled = jsonObject.getBoolean("is_hlr_callfwd_enabled");
                    }
                } catch (JSONException e) {
                }

            }

        }
        return isHlrCallFwdEnabled;
    }

    /**
     * Returns the fieldName entry of the ussd_string JSON as SettingsStore.getJsonValue gives it,
     * or null when there is no response or the string is empty.
     */
    public String getUssdValue(CarrierResp carrierResp, String fieldName, Context context, boolean isActivation, String valueToReplace) {
        if (carrierResp != null) {
            String cfStringForMain = carrierResp.getUssd_string();
            if (!TextUtils.isEmpty(cfStringForMain)) {
                String parsedValue = SettingsStore.getJsonValue(fieldName, cfStringForMain);
                return parsedValue;
            }
        }
        return null;
    }

    /**
     * The name of the carrier selected for the number (its entry in the selected carriers, by
     * number), or the placeholder when none is.
     */
    public String getCarrierName(final Context context, String phoneNumber) {
        String carrier = SettingsStore.getJsonValue(phoneNumber, Engine.getInstance().getConfigurationReader().getSelectedCarrier());
        // The carrier entry found for the number is itself JSON. Its network_name goes through
        // resolveCarrierName, so an empty or missing name becomes a label instead of being
        // returned.
        return resolveCarrierName(SettingsStore.getJsonValue("network_name", carrier));
    }

    /**
     * A null or empty name becomes "Carrier Not in List" when the configuration reader reports
     * that flag, and "NOT SELECTED" otherwise. A non-empty name is returned unchanged.
     */
    public String resolveCarrierName(final String carrierNameRead) {

        String carrierName = carrierNameRead;

        if (TextUtils.isEmpty(carrierName)) {
            if (Engine.getInstance().getConfigurationReader().isCarrierNotInList()) {
                carrierName = "Carrier Not in List";
            } else {
                carrierName = "NOT SELECTED";
            }
        }

        return carrierName;
    }

    /**
     * Returns "" when no carrier matches the name. It also returns "" when the network name equals
     * "Loop ALL" in any letter case, for example "loop all". Otherwise it returns the stored
     * network name, which may be null.
     */
    public String getNetworkName(final Context context, String carrierName) {
        CarrierResp repeatedDataResp = Engine.getInstance().getCarrierDataManager().getCarrierByName(carrierName);
        String vmNetworkName = "";
        if (repeatedDataResp != null) {
            vmNetworkName = repeatedDataResp.getNetwork_name();
            if (vmNetworkName != null && vmNetworkName.equalsIgnoreCase("Loop ALL")) {
                vmNetworkName = "";
            }
        }
        return vmNetworkName;
    }

}
