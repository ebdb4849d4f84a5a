/*
 * Decides whether a user's phone numbers should get roaming service turned on or home service
 * restored, and supplies the dialog, labels and device readings that go with that decision. The
 * two entry points, getRoamingPhoneItem2 and getBackToHomePhoneItem2, gather the time zone,
 * network type, SIM details and the saved contact list. They first judge the device's place from
 * location or the SIM's device country, then fall back on computeRoamingState, which writes a
 * two-slot verdict into an array the caller supplies: slot 0 holds whether the verdict is certain,
 * slot 1 whether the device is roaming. Most paths end by sending one settings event to analytics.
 * The back-home path may queue a service request through deactivateHomeNumber. A shared Jackson
 * mapper and a list of country codes are set up once in the static block.
 */
package com.welravo.instavoice.settings.carrier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.reachme.utils.TelephonyUtils;
import com.welravo.reachme.utils.TelephonyUtils.SimInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamingUtils {
    /**
     * Shared by every fromJson call; the static block sets it to ignore unknown properties, so
     * extra fields in the country JSON do not make reading fail.
     */
    static ObjectMapper mapper = new ObjectMapper();
    /**
     * Phone country codes for which computeRoamingState treats a roaming SIM with unreadable
     * operator countries as international roaming. isUnsupportedCountry matches them with exact,
     * case-sensitive equality, so callers must pass codes in this lowercase three-letter form.
     */
    static ArrayList<String> unsupportedRoamingCountries = new ArrayList<String>();
    static {
         // Runs when the class loads, so the mapper is configured before any fromJson call can use
         // it.
         mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        unsupportedRoamingCountries.add("zmb");
        unsupportedRoamingCountries.add("nga");
        unsupportedRoamingCountries.add("ken");
        unsupportedRoamingCountries.add("tza");
    }


    /**
     * Returns the number to offer roaming activation for, or null. With isFromPrimaryLayer it
     * judges only the primary number and returns it only when roaming is detected and the number
     * is forwarded but not home. Otherwise it scans the saved contacts for numbers whose country
     * differs from the IP country. ipCtCode must be non-null, because both branches call methods
     * on it.
     */
    public static PhoneNumberItem getRoamingPhoneItem2(boolean isFromPrimaryLayer, Context context, String ipCtCode, String apiCCodeReachMe, CountryInfo countryInfo, android.location.Location location) {
        if (Engine.DEBUG)
        WelravoApp.getAppCore().info("Utility -> getRoamingPhoneItem() forPrimaryOnly : "+isFromPrimaryLayer+" IpCountryCode : "+ipCtCode);

        // Time zone ID, GMT offset and the time zone's country code are read once here. The
        // country code is the home-or-roaming reference inside computeRoamingState; the other two
        // are only reported to analytics.
        TimeZone tz = TimeZone.getDefault();
        String tzId = tz.getID();
        String gmtOffset = getGmtOffsetString(tz);
        PhoneNumberItem pItem = null;
        boolean isAutoTimeZone = isAutoTimeZoneEnabled(context);
        // Only forwarded to analytics as the dual-SIM flag; this method does not branch on it.
        boolean isMnpDualSIM = Engine.getInstance().getConfigurationReader().isRoamingFlagSet();
        String tZoneCtCode = CountryRepository.getInstance().getCountryCodeForTimeZone(tzId);
        // 1 for Wi-Fi, 0 for mobile, -2 for other types, -1 when there is no active network;
        // computeRoamingState only decides for 1 and 0.
        int nwType = getNetworkType(context);

        ConfigurationReader cfgReader = Engine.getInstance().getConfigurationReader();
        // Both timestamps are read only to be reported with the analytics event.
        long lastRoamAct = cfgReader.getLastRoamActi();
        long lastBackHome = cfgReader.getLastBackHome();
        // Analytics flags stay false unless a phone item is inspected; they are copied from the
        // item's getters, not computed.
        boolean hlrEnabled = false;
        boolean irBundleSupported = false;
        boolean irSupported = false;
        boolean irActivated = false;
        String secPhoneCtCode = null;

        if (isFromPrimaryLayer ){

            pItem= Common.getPrimaryPhoneItem(context);
            // A primary number that is neither auto-renew nor trial nor OTT-supported ends the
            // check at once with null and sends no analytics event.
            if (!hasActivatableService(pItem)) {
                return null;
            }
            // May be null when no SIM matches the number; the locals below then keep their -1 and
            // false defaults for logging.
            SimInfo pSimInfo = TelephonyUtils.getInstance().getDataSimInfo(pItem.getFormattedNumber());
            hlrEnabled = pItem.isShared();
            irBundleSupported = pItem.isAutoRenew();
            irSupported = pItem.isForwarded();
            irActivated = pItem.isHome();
            boolean pIsRoaming = false;
            int ntwMcc =  -1;
            int simMcc = -1;
            int simSlot = -1;

            if (pSimInfo != null){
                pIsRoaming = pSimInfo.isRoaming();
                ntwMcc = pSimInfo.getNetworkMcc();
                simMcc = pSimInfo.getSimMcc();
                simSlot = pSimInfo.getSimSlotIndex();
            }

            if (Engine.DEBUG)
            WelravoApp.getAppCore().info("Utility -> getRoamingPhoneItem() PrimaryPhoneItem : "+pItem+" IpCountryCode : "
                    +ipCtCode+" AppInfo apiCountryCode : "+(countryInfo != null ? countryInfo.getApiCountryCode() : null)
                    +" ReachMe ApiCountryCode : " +apiCCodeReachMe+" PhoneCountry Code : "
                    + pItem.getCountryCode()+" DeviceTZoneCtCode : "+tZoneCtCode+" NetworkType : "+nwType
                    +" simIsRoaming : "+pIsRoaming+" ntwMcc : "+ntwMcc+" simMcc : "+simMcc+" simSlotIndex  : "+simSlot+" AutoTime Zone : "+isAutoTimeZone);

            LocationBean locBean = null;
            String calcCountryCode = null;
            // The device location decides first; without it, the network country code is compared with the IP country code.
            boolean isInRoamingLocation = false;
            // With a location fix, the coordinates are resolved to a LocationBean, its ISO code is
            // turned into a phone country code, and roaming means that code differs from the
            // primary number's. Example: the number's code is "91" and the location resolves to
            // "1", so isInRoamingLocation is true. An empty location code leaves it false.
            if (location != null) {
                locBean = cfgReader.getLocationByCoords(location.getLatitude(), location.getLongitude());
                if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> getRoamingPhoneItem() locationBean : "+locBean+" LocationName : "+locBean.getLocationName()+" LocationStreet : "+locBean.getLocationStreet()
                        +" LocCountryCode : "+locBean.getLocCountryCode());

                if (!TextUtils.isEmpty(locBean.getLocCountryCode())) {
                    calcCountryCode = Engine.getInstance().getCountryRepository().getCountryCodeForIso(locBean.getLocCountryCode());
                }
                if (!TextUtils.isEmpty(calcCountryCode) && !pItem.getCountryCode().equalsIgnoreCase(calcCountryCode)) {
                    isInRoamingLocation = true;
                } else {
                    isInRoamingLocation = false;
                }
            }
            else if (LocationHelper.hasLocationPermission() && !LocationHelper.isGpsEnabled() && Common.isSimReady(WelravoApp.getAppContext())) {
                calcCountryCode = Common.getDeviceCountryCode();
                if (!TextUtils.isEmpty(calcCountryCode) && !calcCountryCode.equalsIgnoreCase(ipCtCode)) {
                    isInRoamingLocation = true;
                } else {
                    isInRoamingLocation = false;
                }
            } else {
                // No location evidence at all counts as not roaming here, leaving the decision to
                // computeRoamingState.
                isInRoamingLocation = false;
            }

            // Slot 0 is certainty and slot 1 is roaming; starting both at false means
            // computeRoamingState's undecided paths leave an uncertain, not-roaming verdict.
            boolean[] roamingState = new boolean[2];
            roamingState[0] = false;
            roamingState[1] = false;
            // computeRoamingState runs only when location did not already show roaming, since a
            // location result of roaming is taken as final.
            if(!isInRoamingLocation) {
                // The country info's API country code wins over the ReachMe value passed in; the
                // parameter is only a fallback when that is absent.
                String apiCountryCodeReachMe = countryInfo != null && countryInfo.getApiCountryCode() != null ? countryInfo.getApiCountryCode() : apiCCodeReachMe;
                computeRoamingState(ipCtCode, pItem.getCountryCode(), pItem.getFormattedNumber(), pSimInfo, apiCountryCodeReachMe , tZoneCtCode, nwType, isAutoTimeZone, roamingState);
            }
            if (Engine.DEBUG)
            WelravoApp.getAppCore().info("Utility -> getRoamingPhoneItem() isInRoamingLocation : "+isInRoamingLocation+" is certain : "+roamingState[0]+" is roaming : "+roamingState[1]);

            // Not roaming unless location said so or computeRoamingState was both certain and
            // roaming; an uncertain verdict counts as home. This path reports false and returns
            // null.
            if (!isInRoamingLocation && (!roamingState[0] || !roamingState[1])) {
                if (countryInfo != null)
                    AnalyticsEvents.sendSettingsEvent(false,countryInfo.getIpAddress(), hlrEnabled, irBundleSupported, irSupported, irActivated, countryInfo.getCountryName(),
                        apiCCodeReachMe, countryInfo.getRegion(), countryInfo.getCity(), lastRoamAct, lastBackHome, pItem.getCountryCode(), tzId, tZoneCtCode, gmtOffset, nwType,
                        isAutoTimeZone,  pSimInfo!=null?pSimInfo.isRoaming():null, pSimInfo!=null? pSimInfo.getNetworkMcc():-1, pSimInfo!=null?pSimInfo.getSimMcc():-1,
                        pSimInfo!=null?pSimInfo.getSimSlotIndex():-1,isMnpDualSIM);
                else
                   AnalyticsEvents.sendSettingsEvent(false,"Unknown", hlrEnabled, irBundleSupported, irSupported, irActivated, "Unknown",
                         "Unknown", "Unknown", "Unknown", lastRoamAct, lastBackHome,pItem.getCountryCode() , tzId, tZoneCtCode, gmtOffset, nwType,
                        isAutoTimeZone,  pSimInfo!=null?pSimInfo.isRoaming():null, pSimInfo!=null? pSimInfo.getNetworkMcc():-1, pSimInfo!=null?pSimInfo.getSimMcc():-1,
                         pSimInfo!=null?pSimInfo.getSimSlotIndex():-1,isMnpDualSIM);
                return null;
            }

            if (Engine.DEBUG)
            WelravoApp.getAppCore().info("Utility -> getRoamingPhoneItem() PrimaryPhoneItem is Roaming");
            // The saved roaming state is set to false on every roaming path before the number is
            // tested, whether or not the number is returned.
            cfgReader.setRoamingState(false);

            // Only a forwarded number that is not already home is handed back for activation; the
            // event reports roaming either way.
            if (pItem.isForwarded() && !pItem.isHome()){
                if (countryInfo != null)
                    AnalyticsEvents.sendSettingsEvent(true, countryInfo.getIpAddress(), hlrEnabled, irBundleSupported, irSupported, irActivated, countryInfo.getCountryName(),
                        apiCCodeReachMe,countryInfo.getRegion(), countryInfo.getCity(), lastRoamAct, lastBackHome, pItem.getCountryCode(), tzId, tZoneCtCode, gmtOffset, nwType,
                        isAutoTimeZone,  pSimInfo!=null?pSimInfo.isRoaming():null, pSimInfo!=null? pSimInfo.getNetworkMcc():-1, pSimInfo!=null?pSimInfo.getSimMcc():-1,
                        pSimInfo!=null?pSimInfo.getSimSlotIndex():-1,isMnpDualSIM);
                else
                     AnalyticsEvents.sendSettingsEvent(true,"Unknown", hlrEnabled, irBundleSupported, irSupported, irActivated, "Unknown",
                            "Unknown","Unknown", "Unknown", lastRoamAct, lastBackHome, pItem.getCountryCode(), tzId, tZoneCtCode, gmtOffset, nwType,
                             isAutoTimeZone,  pSimInfo!=null?pSimInfo.isRoaming():null, pSimInfo!=null? pSimInfo.getNetworkMcc():-1, pSimInfo!=null?pSimInfo.getSimMcc():-1,
                             pSimInfo!=null?pSimInfo.getSimSlotIndex():-1,isMnpDualSIM);

                return pItem;
            }

            // Roaming was detected but the primary number is not in a state to activate, so the
            // event still reports true while the method returns null.
            if (countryInfo != null)
                AnalyticsEvents.sendSettingsEvent(true, countryInfo.getIpAddress(), hlrEnabled, irBundleSupported, irSupported, irActivated, countryInfo.getCountryName(),
                        apiCCodeReachMe,countryInfo.getRegion(), countryInfo.getCity(), lastRoamAct, lastBackHome, pItem.getCountryCode(), tzId, tZoneCtCode, gmtOffset, nwType,
                        isAutoTimeZone,  pSimInfo!=null?pSimInfo.isRoaming():null, pSimInfo!=null? pSimInfo.getNetworkMcc():-1, pSimInfo!=null?pSimInfo.getSimMcc():-1,
                        pSimInfo!=null?pSimInfo.getSimSlotIndex():-1,isMnpDualSIM);
            else
                AnalyticsEvents.sendSettingsEvent(true,"Unknown", hlrEnabled, irBundleSupported, irSupported, irActivated, "Unknown",
                        "Unknown","Unknown", "Unknown", lastRoamAct, lastBackHome, pItem.getCountryCode(), tzId, tZoneCtCode, gmtOffset, nwType,
                        isAutoTimeZone,  pSimInfo!=null?pSimInfo.isRoaming():null, pSimInfo!=null? pSimInfo.getNetworkMcc():-1, pSimInfo!=null?pSimInfo.getSimMcc():-1,
                        pSimInfo!=null?pSimInfo.getSimSlotIndex():-1,isMnpDualSIM);

            return null;

        }else {

            // The non-primary path works from the saved contacts JSON array; an empty string skips
            // the scan and reports no roaming below.
            String userContacts = Engine.getInstance().getConfigurationReader().getUserContacts();
            if (!TextUtils.isEmpty(userContacts)) {
                PhoneNumberItem bundleItem;
                PhoneNumberItem otherItem;

                try {
                    JSONArray contArray = new JSONArray(userContacts);
                    int count = contArray.length();
                    boolean isRoamingDetected = false;
                    SimInfo pSimInfo = null;
                    bundleItem = null;
                    otherItem = null;

                    // Every contact whose country code differs from the IP country marks roaming
                    // and overwrites the analytics flags, so after the loop they reflect the last
                    // such contact. A later eligible contact also replaces an earlier one of the
                    // same kind, so the last bundle item and the last other item win.
                    for (int i = 0; i < count; i++) {
                        JSONObject jObject = contArray.getJSONObject(i);

                        boolean isPrimary = false;
                        if (jObject.has("is_primary"))
                            isPrimary = jObject.getBoolean("is_primary");

                        String countryCode = null;
                        if (jObject.has("country_code")) {
                            countryCode = jObject.getString("country_code");
                        }

                        // equalsIgnoreCase(null) is false, so a contact without a country_code is
                        // treated as being in a different country.
                        if (!ipCtCode.equalsIgnoreCase(countryCode)) {
                            PhoneNumberItem.PhoneNumberItemBuilder builder = Common.parsePhoneNumberItem(context,jObject);

                            builder.setPrimary(isPrimary);

                            pItem = builder.build();


                            hlrEnabled = pItem.isShared();
                            irBundleSupported = pItem.isAutoRenew();
                            irSupported = pItem.isForwarded();
                            irActivated = pItem.isHome();


                            // Only forwarded numbers that are not home are candidates; other
                            // foreign numbers still set isRoamingDetected but cannot be returned.
                            if (pItem.isForwarded() && !pItem.isHome()) {
                                // Numbers with bundle support are preferred over the others
                                if (pItem.isAutoRenew()) {
                                    // The SIM info for analytics follows whichever candidate was
                                    // seen last, whether bundle or other.
                                    pSimInfo = TelephonyUtils.getInstance().getDataSimInfo(pItem.getFormattedNumber());
                                    bundleItem = pItem;
                                } else {
                                    pSimInfo = TelephonyUtils.getInstance().getDataSimInfo(pItem.getFormattedNumber());
                                    otherItem = pItem;
                                }
                                secPhoneCtCode = pItem.getCountryCode();
                            }

                            isRoamingDetected = true;
                        }
                    }

                    // One event is sent for the whole scan; secPhoneCtCode stays null when no
                    // contact was a candidate.
                    if (countryInfo != null)
                        AnalyticsEvents.sendSettingsEvent(isRoamingDetected, countryInfo.getIpAddress(), hlrEnabled, irBundleSupported, irSupported, irActivated, countryInfo.getCountryName(),
                                countryInfo.getApiCountryCode(), countryInfo.getRegion(), countryInfo.getCity(), lastRoamAct, lastBackHome, secPhoneCtCode, tzId, tZoneCtCode, gmtOffset, nwType,
                                isAutoTimeZone, pSimInfo != null ? pSimInfo.isRoaming() : null, pSimInfo != null ? pSimInfo.getNetworkMcc() : -1, pSimInfo != null ? pSimInfo.getSimMcc() : -1,
                                pSimInfo != null ? pSimInfo.getSimSlotIndex() : -1, isMnpDualSIM);
                    else
                        AnalyticsEvents.sendSettingsEvent(isRoamingDetected,"Unknown", hlrEnabled, irBundleSupported, irSupported, irActivated, "Unknown",
                                "Unknown","Unknown", "Unknown", lastRoamAct, lastBackHome, secPhoneCtCode, tzId, tZoneCtCode, gmtOffset, nwType,
                                isAutoTimeZone,  pSimInfo!=null?pSimInfo.isRoaming():null, pSimInfo!=null? pSimInfo.getNetworkMcc():-1, pSimInfo!=null?pSimInfo.getSimMcc():-1,
                                pSimInfo!=null?pSimInfo.getSimSlotIndex():-1,isMnpDualSIM);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                // A number with bundle support is preferred; otherItem is returned only when no
                // bundle candidate was found, and may itself be null.
                if (bundleItem != null) {
                    return bundleItem;
                }
                return otherItem;
            }

            // No saved contacts: report no roaming with all flags false and "Unknown" as the phone
            // country code.
            if (countryInfo != null)
                AnalyticsEvents.sendSettingsEvent(false,countryInfo.getIpAddress(), false, false, false,false,countryInfo.getCountryName(),
                        countryInfo.getApiCountryCode(),countryInfo.getRegion(),countryInfo.getCity(), lastRoamAct, lastBackHome, "Unknown", tzId, tZoneCtCode, gmtOffset, nwType,
                        isAutoTimeZone, null, -1,-1,-1,isMnpDualSIM);
            else
                AnalyticsEvents.sendSettingsEvent(false,"Unknown", false, false, false,false,"Unknown",
                        "Unknown","Unknown", "Unknown",lastRoamAct, lastBackHome,"Unknown",tzId,tZoneCtCode,gmtOffset, nwType,
                        isAutoTimeZone,null,-1,-1,-1,isMnpDualSIM);

            return null;
        }
    }

    /**
     * Finds a saved contact by its contact_id, compared case-insensitively after removing every
     * "+" from contactId, so "+9198" matches a stored "9198". The first match is returned; no
     * match or any exception during parsing yields null.
     */
    public static PhoneNumberItem getPhoneItemByContactId(Context context, String contactId) {

        String userContacts = Engine.getInstance().getConfigurationReader().getUserContacts();
        PhoneNumberItem pItem = null;

        try {
            JSONArray contArray = new JSONArray(userContacts);
            int count = contArray.length();
            boolean isPrimary = false;
            for (int i = 0; i < count; i++) {
                JSONObject jObject = contArray.getJSONObject(i);
                // Read for every entry, so only the matched entry's own is_primary value reaches
                // the builder.
                isPrimary = jObject.has("is_primary") ? jObject.getBoolean("is_primary") : false;

                if(jObject.has("contact_id")
                        && jObject.getString("contact_id").equalsIgnoreCase(contactId.replace("+", ""))){
                    PhoneNumberItem.PhoneNumberItemBuilder builder = Common.parsePhoneNumberItem(context,jObject);
                    builder.setPrimary(isPrimary);
                    pItem = builder.build();
                    break;
                }
            }
        }catch (Exception excp){
            excp.printStackTrace();
        }
        return pItem;
    }

    /**
     * Returns the number that is back in its home country and can stay as it is, or null. Numbers
     * that need a service request get one queued by deactivateHomeNumber and yield null. Most
     * paths end with one analytics event whose lastBackHome is the current time in seconds when an
     * item was returned.
     */
    public static PhoneNumberItem getBackToHomePhoneItem2(boolean isFromPrimaryLayer, Context context, String ipCtCode, String apiCCodeReachMe, CountryInfo countryInfo, android.location.Location location) {
        if (Engine.DEBUG)
        WelravoApp.getAppCore().info("Utility -> getBackToHomePhoneItem() forPrimaryOnly : "+isFromPrimaryLayer+" IpCountryCode : "+ipCtCode);

        PhoneNumberItem pItem = null;
        boolean hlrEnabled = false;
        boolean irBundleSupported = false;
        boolean irSupported = false;
        boolean irActivated = false;
        boolean isRoamingDetected = false;
        SimInfo pSimInfo = null;

        // Only forwarded to analytics; deactivateHomeNumber reads the same flag itself to decide
        // whether to act.
        boolean isMnpDualSIM = Engine.getInstance().getConfigurationReader().isRoamingFlagSet();
        ConfigurationReader cfgReader = Engine.getInstance().getConfigurationReader();
        long lastBackHome = cfgReader.getLastBackHome();

        long lastRoamAct = cfgReader.getLastRoamActi();
        int nwType = getNetworkType(context);

        boolean isAutoTimeZone = isAutoTimeZoneEnabled(context);
        TimeZone  tz = TimeZone.getDefault();
        String tzId = tz.getID();
        String gmtOffset = getGmtOffsetString(tz);
        String tZoneCtCode = CountryRepository.getInstance().getCountryCodeForTimeZone(tzId);

        // The primary path needs the same activatable-service check as the roaming path, so
        // numbers without it end early with null and no event.
        if (isFromPrimaryLayer){

            pItem = Common.getPrimaryPhoneItem(context);
            if (!hasActivatableService(pItem)) {
                return null;
            }

            if (Engine.DEBUG)
            WelravoApp.getAppCore().info("Utility -> getBackToHomePhoneItem() pItem : "+pItem);

            // SIM info is kept in the method-level variable so the closing analytics event can
            // report it for the primary number.
            pSimInfo = TelephonyUtils.getInstance().getDataSimInfo(pItem.getFormattedNumber());

            hlrEnabled = pItem.isShared();
            irBundleSupported = pItem.isAutoRenew();
            irSupported = pItem.isForwarded();
            irActivated = pItem.isHome();

            if (Engine.DEBUG)
            WelravoApp.getAppCore().info("Utility -> getBackToHomePhoneItem() isHlrEnabled : "+hlrEnabled+" isIrBundleSupported : "+irBundleSupported
                    +" isIrSupported : "+irSupported+" isIrActivated : "+irActivated+" location : "+location);

            boolean isSimRoaming = false;
            int netMcc =  -1;
            int simcc = -1;
            int simSlot = -1;

            if (pSimInfo != null) {
                isSimRoaming = pSimInfo.isRoaming();
                netMcc = pSimInfo.getNetworkMcc();
                simcc = pSimInfo.getSimMcc();
                simSlot = pSimInfo.getSimSlotIndex();
            }

            // Only a number that is both forwarded and home is a candidate for going back home;
            // any other primary number gives null.
            if(irSupported && irActivated) {


                LocationBean locBean = null;
                String calcCountryCode = null;
                boolean isInRoamingLocation = false;
                // Here the test is reversed from the roaming method: the location counts as home
                // only when its resolved country equals the number's country. An empty or
                // unresolvable location code counts as a roaming location, so the check continues.
                if (location != null) {
                    locBean = cfgReader.getLocationByCoords(location.getLatitude(), location.getLongitude());
                    if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("Utility -> getBackToHomePhoneItem() locationBean : " + locBean + " LocationName : " + locBean.getLocationName() + " LocationStreet : " + locBean.getLocationStreet()
                            + " LocCountryCode : " + locBean.getLocCountryCode());
                    if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("Utility -> getBackToHomePhoneItem() isHlrEnabled : " + hlrEnabled + " isIrBundleSupported : " + irBundleSupported
                            + " isIrSupported : " + irSupported + " isIrActivated : " + irActivated);

                    if (!TextUtils.isEmpty(locBean.getLocCountryCode())) {
                        calcCountryCode = Engine.getInstance().getCountryRepository().getCountryCodeForIso(locBean.getLocCountryCode());
                    }
                    if (!TextUtils.isEmpty(calcCountryCode) && pItem.getCountryCode().equalsIgnoreCase(calcCountryCode)) {
                        isInRoamingLocation = false;
                    } else {
                        isInRoamingLocation = true;
                    }
                }
                else if (LocationHelper.hasLocationPermission() && !LocationHelper.isGpsEnabled() && Common.isSimReady(WelravoApp.getAppContext())) {
                    calcCountryCode = Common.getDeviceCountryCode();
                    if (TextUtils.isEmpty(calcCountryCode) || !calcCountryCode.equalsIgnoreCase(ipCtCode)) {
                        isInRoamingLocation = true;
                    } else {
                        isInRoamingLocation = false;
                    }
                } else {
                    // No location evidence defaults to a roaming location, so computeRoamingState
                    // must confirm home before anything changes.
                    isInRoamingLocation = true;
                }

                if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> getBackToHomePhoneItem() PrimaryPhoneItem : "+pItem+" IpCountryCode : "
                        +ipCtCode+" AppInfo apiCountryCode : "+(countryInfo != null ? countryInfo.getApiCountryCode() : null)
                        +" ReachMe ApiCountryCode : "+apiCCodeReachMe+" PhoneCountry Code : "
                        + pItem.getCountryCode()+" DeviceTZoneCtCode : "+tZoneCtCode+" NetworkType : "+nwType
                        +" simIsRoaming : "+isSimRoaming+" ntwMcc : "+netMcc+" simMcc : "+simcc+" simSlotIndex  : "+simSlot+" AutoTime Zone "+isAutoTimeZone);


                boolean[] roamingState = new boolean[2];
                roamingState[0] = false;
                roamingState[1] = false;
                // computeRoamingState runs only when location did not already show home; its
                // certainty slot matters below.
                if (isInRoamingLocation) {
                    String apiCountryCodeReachMe = apiCCodeReachMe;
                    if (countryInfo != null && countryInfo.getApiCountryCode() != null){
                        apiCountryCodeReachMe = countryInfo.getApiCountryCode();
                    }
                    computeRoamingState(ipCtCode, pItem.getCountryCode(), pItem.getFormattedNumber(), pSimInfo, apiCountryCodeReachMe, tZoneCtCode,nwType, isAutoTimeZone,roamingState);
                }
                if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> getBackToHomePhoneItem() isInRoamingLocation : "+isInRoamingLocation+" is certain : "+roamingState[0]+" is roaming : "+roamingState[1]);

                // && binds tighter than ||, so this reads: location showed home, or
                // computeRoamingState was certain the device is not roaming. An uncertain verdict
                // keeps pItem null and nothing is queued.
                if (!isInRoamingLocation || roamingState[0] && !roamingState[1]) {
                    pItem = deactivateHomeNumber(pItem);
                    if (pItem != null) {
                        // Only the local value passed to the analytics event changes; the stored
                        // value in the configuration reader is not updated here.
                        lastBackHome = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    }
                }else{
                    pItem = null;
                }

            }else{
                pItem = null;
            }

        }else{

            // Non-primary path: each contact whose country code equals the IP country is passed
            // through deactivateHomeNumber, and pItem is overwritten each time, even with null, so
            // the result comes from the last matching contact.
            String userContacts = Engine.getInstance().getConfigurationReader().getUserContacts();

            if (!TextUtils.isEmpty(userContacts)){

                try {
                    JSONArray contArray = new JSONArray(userContacts);
                    int count = contArray.length();
                    boolean isPrimary = false;
                    for (int i = 0; i < count; i++) {
                        JSONObject jObject = contArray.getJSONObject(i);

                        isPrimary = jObject.has("is_primary") ? jObject.getBoolean("is_primary") : false;
                        String countryCode = null;
                        if (jObject.has("country_code")) {
                            countryCode = jObject.getString("country_code");
                        }

                        if (ipCtCode.equalsIgnoreCase(countryCode)) {
                            // Set for every entry, so after the loop isRoamingDetected reflects
                            // only the last contact in the array.
                            isRoamingDetected = false;
                            PhoneNumberItem.PhoneNumberItemBuilder builder = Common.parsePhoneNumberItem(context,jObject);
                            builder.setPrimary(isPrimary);
                            pItem = builder.build();
                            pItem = deactivateHomeNumber(pItem);

                            // Analytics flags and SIM info are refreshed only for contacts that
                            // come back non-null, that is home, not shared and with no roaming
                            // flag set.
                            if (pItem != null) {
                                pSimInfo = TelephonyUtils.getInstance().getDataSimInfo(pItem.getFormattedNumber());
                                hlrEnabled = pItem.isShared();
                                irBundleSupported = pItem.isAutoRenew();
                                irSupported = pItem.isForwarded();
                                irActivated = pItem.isHome();
                                lastBackHome = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                            }

                        }else{
                            isRoamingDetected = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                pItem = null;
            }
        }
        // One event closes both paths; the phone country code is null when no item is returned.
        if (countryInfo != null)
            AnalyticsEvents.sendSettingsEvent(isRoamingDetected,countryInfo.getIpAddress(), hlrEnabled, irBundleSupported, irSupported, irActivated, countryInfo.getCountryName(),
                apiCCodeReachMe,countryInfo.getRegion(), countryInfo.getCity(), lastRoamAct, lastBackHome, pItem!=null?pItem.getCountryCode():null, tzId, tZoneCtCode, gmtOffset, nwType, isAutoTimeZone, pSimInfo!=null ? pSimInfo.isRoaming():null
                ,pSimInfo != null ? pSimInfo.getNetworkMcc() : -1, pSimInfo != null ? pSimInfo.getSimMcc() : -1, pSimInfo != null ? pSimInfo.getSimSlotIndex() : -1, isMnpDualSIM);
        else
            AnalyticsEvents.sendSettingsEvent(isRoamingDetected,"Unknown", hlrEnabled, irBundleSupported, irSupported, irActivated,
                   "Unknown","Unknown", "Unknown", "Unknown", lastRoamAct, lastBackHome, pItem!=null?pItem.getCountryCode():null, tzId, tZoneCtCode, gmtOffset, nwType, isAutoTimeZone, pSimInfo!=null ? pSimInfo.isRoaming():null
                    ,pSimInfo != null ? pSimInfo.getNetworkMcc() : -1, pSimInfo != null ? pSimInfo.getSimMcc() : -1, pSimInfo != null ? pSimInfo.getSimSlotIndex() : -1, isMnpDualSIM);


        return pItem;
    }

    /**
     * Gives the activation label for whichever one service the item has; with two or more of
     * forwarded, voicemail and linked it gives a single space, and with none it gives null.
     * Example: forwarded and linked give a count of 2, so " " is returned.
     */
    public static String getActivateLabel(PhoneNumberItem item, Context context){
        String label = null;
        int selSegmentCount = 0;
        if(item.isForwarded()){
            label = context.getString(R.string.activate_reachme_roaming);
            selSegmentCount++;
        }
        if(item.isVoicemail()){
            label = context.getString(R.string.activate_reachme_home);
            selSegmentCount++;
        }
        if(item.isLinked()){
            label = context.getString(R.string.activate_voicemail);
            selSegmentCount++;
        }
        if(selSegmentCount > 1){
            label = " ";
        }
        return label;
    }

    /**
     * Shows a dialog the user cannot dismiss with back or an outside tap, built from the roaming
     * detection layout. The title, subtitle and icon are hidden when empty or when iconResId is
     * not positive. A button is added only when its label is non-empty; its click calls the
     * optional listener and then dismisses the dialog.
     */
    public static void showRoamingDialog(Context context, String title, int iconResId, String subtitle, CharSequence text, String posBtnString, String negBtnString, final RoamingDialogListener listener) {
        AlertDialog.Builder builder = null;
        // The custom dialog style is applied only above API 22; older versions get the default
        // builder theme.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        } else{
            builder = new AlertDialog.Builder(context);
        }
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog hosts the view once setView is called.
        View contentView = mInflater.inflate(R.layout.roaming_detection_dialog, null);

        LinearLayout dialogTitleBar = contentView.findViewById(R.id.roaming_detection_title_bar);
        // The title bar takes the carrier's theme color, read from carrier preferences and mapped
        // to a color resource.
        int colorId = Common.getThemeColorResId(CarrierPrefs.getCarrierThemeColor(context));
        dialogTitleBar.setBackgroundColor(ContextCompat.getColor(context, colorId));

        AppCompatImageView iconImageView = contentView.findViewById(R.id.roaming_detection_icon);
        TextView dialogTitle = (AppCompatTextView) contentView.findViewById(R.id.roaming_detection_title);
        TextView dialogSubTitle = (AppCompatTextView) contentView.findViewById(R.id.roaming_detection_subtitle);
        TextView dialogTextView = (AppCompatTextView) contentView.findViewById(R.id.roaming_detection_description);
        dialogTitle.setText(title);
        dialogSubTitle.setText(subtitle);
        // SPANNABLE keeps any spans in the description text, such as styled parts.
        dialogTextView.setText(text, TextView.BufferType.SPANNABLE);
        iconImageView.setImageResource(iconResId);

        if(!TextUtils.isEmpty(title)){
            dialogTitle.setVisibility(View.VISIBLE);
        }
        else{
            dialogTitle.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(subtitle)){
            dialogSubTitle.setVisibility(View.VISIBLE);
        }
        else{
            dialogSubTitle.setVisibility(View.GONE);
        }

        if(iconResId > 0){
            iconImageView.setVisibility(View.VISIBLE);
        }
        else{
            iconImageView.setVisibility(View.GONE);
        }

        builder.setView(contentView);

        // With no buttons and no cancel, nothing in this method can close the dialog; callers rely
        // on at least one button label being non-empty.
        builder.setCancelable(false);

        if(!TextUtils.isEmpty(posBtnString)){
            builder.setPositiveButton(posBtnString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // The listener runs before dismiss, so it still receives a live dialog.
                        listener.onPositiveClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }

        if(!TextUtils.isEmpty(negBtnString)){
            builder.setNegativeButton(negBtnString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }


    /**
     * Reads the "automatic time zone" setting from Settings.Global on API 17 and above and from
     * Settings.System before that. A missing setting defaults to 0, which gives false; the initial
     * true is always replaced.
     */
    public static boolean isAutoTimeZoneEnabled(Context context){
        boolean isAutoTimeZone = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isAutoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;
        } else{
            isAutoTimeZone = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME_ZONE, 0) == 1;

        }

        return isAutoTimeZone;

    }

    /**
     * True when the number is auto-renew, a trial, or has OTT support for its formatted number;
     * both public entry points stop at once when this is false.
     */
    private static boolean hasActivatableService(PhoneNumberItem item) {
        return (item.isAutoRenew() || item.isTrial() || Common.isOttSupported(item.getFormattedNumber()));
    }

    /**
     * Returns the item unchanged only when it is home, the roaming flag is not set, and the item
     * is not shared. For a shared home item it queues a service request to the engine and returns
     * null; a non-home item or a set roaming flag also gives null, with nothing queued.
     */
    private static PhoneNumberItem deactivateHomeNumber(PhoneNumberItem phoneItem) {

        if (Engine.DEBUG)
        WelravoApp.getAppCore().info("Utility -> getNonRoamingPhoneItem() IrActivated : "+phoneItem.isHome()+" HLR Enabled : "
                    +phoneItem.isShared()
                    +" IsHomeSuppo : "+phoneItem.isVoicemail());



        if (phoneItem.isHome()) {

            // While the roaming flag is set nothing is queued and null is returned, even for a
            // home number.
            if (Engine.getInstance().getConfigurationReader().isRoamingFlagSet()){
                return null;
            }

            if(!phoneItem.isShared()){
                return phoneItem;
            }
            // The carrier's USSD string is JSON that may carry a cf_async flag; a missing carrier,
            // an empty string or a parse failure leaves the request synchronous.
            CarrierResp carrierResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneItem.getFormattedNumber());
            String ussdStr = null;
            if(carrierResp != null){
                ussdStr = carrierResp.getUssd_string();
            }

            boolean isAsync = false;
            if(!TextUtils.isEmpty(ussdStr)){
                try {
                    JSONObject reason = new JSONObject(ussdStr);
                    isAsync = Common.getBooleanOrDefault(reason, "cf_async");
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            ServiceRequest req = new ServiceRequest();

            // A voicemail item gets a "switch" request in mode "H"; any other gets "disable" in
            // mode "I". reqMode "auto" tags it as started by detection rather than by the user.
            req.action = phoneItem.isVoicemail() ? "switch" : "disable";
            req.phone = phoneItem.getFormattedNumber();
            req.mode = phoneItem.isVoicemail()?"H":"I";
            req.async = isAsync;
            req.reqMode = "auto";
            Engine.getInstance().addEngineEvent(1, 165, req);
            // Cleared after queuing so callers see null and do not also treat the number as
            // already home.
            phoneItem = null;

        }else {
            phoneItem = null;
        }

        return phoneItem;

    }

    /**
     * Same selection as getActivateLabel but with the "activated" strings; two or more services
     * give the general activated headline instead of a space, and none gives null.
     */
    public static String getActivatedLabel(PhoneNumberItem item, Context context){
        String label = null;
        int selSegmentCount = 0;
        if(item.isForwarded()){
            label = context.getString(R.string.activated_reachme_roaming);
            selSegmentCount++;
        }
        if(item.isVoicemail()){
            label = context.getString(R.string.activated_reachme_home);
            selSegmentCount++;
        }
        if(item.isLinked()){
            label = context.getString(R.string.activated_voicemail);
            selSegmentCount++;
        }
        if(selSegmentCount > 1){
            label = context.getString(R.string.settings_item_headline_activated);
        }
        return label;
    }

    /**
     * Converts the JSON object to text and reads it into a CountryInfo with the shared mapper;
     * null input or a read failure gives null.
     */
    public static CountryInfo fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {

            String jsonString = jsonObject.toString();
            CountryInfo countryInfo = null;
            try {
                countryInfo   = mapper.readValue(jsonString, CountryInfo.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return countryInfo;
        } else {
            return null;
        }
    }

    /**
     * Maps the active network to 1 for Wi-Fi, 0 for mobile and -2 for any other type, and returns
     * -1 when there is no active network.
     */
    public static int getNetworkType(Context context){
        int networkType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null) {
            if(activeInfo.getType() == ConnectivityManager.TYPE_WIFI){
                networkType = 1;
            }
            else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE ){
                networkType = 0;
            }else{
                networkType = -2; //Others
            }
        }
        return networkType;
    }

    /**
     * Decides certainty and roaming from IP, phone, time zone and SIM data, writes both into
     * outputArray and returns that same array. Order: an IP country different from the phone's
     * settles certain roaming first; then Wi-Fi and mobile each have their own rules. For any
     * other network type, or undecided sub-branches, the caller's values pass through unchanged.
     */
    public static boolean[] computeRoamingState(String ipCtCode, String phCtCode, String secPhNumber, SimInfo pSimInfo, String apiCountryCodeReachMe,
                                       String tZoneCtCode, int nwType,  boolean isAutoTimeZone, boolean [] outputArray){

        if (Engine.DEBUG)
            WelravoApp.getAppCore().info("Utility -> isActivationNeeded() ipCtCode : "+ipCtCode+" phCtCode : "+phCtCode
            +" phoneNumber : "+secPhNumber +" apiCtCode : "+apiCountryCodeReachMe
            +" tZoneCtCode : "+tZoneCtCode+" isAutoTimeZone  : "+isAutoTimeZone+" ntwType : "+nwType);

        // Paths that reach no decision leave the caller's values unchanged
        boolean isActivationCheckRequire = outputArray[0];
        // Paths that reach no decision write these initial values back, so the caller's starting
        // values become the default verdict.
        boolean needToActivate = outputArray[1];

        // ipCtCode must be non-null. Example: IP country "1" with phone country "91" gives [true,
        // true] at once, without looking at the SIM or the time zone.
        if(!ipCtCode.equalsIgnoreCase(phCtCode)) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() !ipCtCode.equalsIgnoreCase(phCtCode)");
            isActivationCheckRequire = true;
            needToActivate = true;
            outputArray[0] = isActivationCheckRequire;
            outputArray[1] = needToActivate;
            return outputArray;
        }

        // Read once and used both on Wi-Fi and in the mobile single-SIM fallback.
        boolean isSimPresent = Common.isSimReady(WelravoApp.getAppContext());

        if (nwType == 1){
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() (ntwType == 1)");
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() isSimPresent "+isSimPresent);
            // On Wi-Fi with no SIM ready there is nothing else to compare, so the device is taken
            // as certainly at home.
            if (!isSimPresent){
                if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Considering as Home country");
                isActivationCheckRequire = true;
                needToActivate = false;
            }else{
                if (isAutoTimeZone){
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Sim is present & AutoTimeZone ON");
                    // With a SIM and automatic time zone on, the API country code is compared with
                    // the time zone's country. A null API code decides nothing on Wi-Fi, unlike on
                    // mobile, where it is filled in from the IP country.
                    if (apiCountryCodeReachMe!= null) {
                        if (apiCountryCodeReachMe.equalsIgnoreCase(tZoneCtCode)) {
                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Home timezone");
                            //Home country
                            isActivationCheckRequire = true;
                            needToActivate = false;
                        }else{
                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Roam timezone");

                            isActivationCheckRequire = true;
                            needToActivate = true;
                        }
                    }
                }else{
                    // Automatic time zone off on Wi-Fi counts as a certain home, because the time
                    // zone may have been set by hand.
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("Utility -> isActivationNeeded() auto timezone OFF Considering as Home country");
                    isActivationCheckRequire = true;
                    needToActivate = false;
                }
            }
        }
        else if (nwType == 0){
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() (ntwType == 0)");

            // On mobile a missing API country code is taken from the ISO code that the repository
            // gives for the IP country.
            if(apiCountryCodeReachMe == null){
                apiCountryCodeReachMe = CountryRepository.getInstance().getIsoForCountryCode(ipCtCode);
            }

            List<SimInfo> simList = TelephonyUtils.getInstance().getAllSimInfo();

            // Before API 24 with more than one SIM, per-SIM roaming is not used; only the time
            // zone decides, and automatic time zone off leaves the result uncertain.
            if (android.os.Build.VERSION.SDK_INT < 24 && simList != null && simList.size() > 1){

                if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Android Version<7 & dual SIM auto time : "+isAutoTimeZone);

                if (isAutoTimeZone){
                    if (apiCountryCodeReachMe!= null) {
                        if (apiCountryCodeReachMe.equalsIgnoreCase(tZoneCtCode)){
                            isActivationCheckRequire = true;
                            needToActivate =  false;
                        }else{
                            isActivationCheckRequire = true;
                            needToActivate =  true;
                        }
                    }
                }else{
                    if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Uncertain because of auto timezone OFF");
                    isActivationCheckRequire = false;
                    needToActivate =  false;

                }

            }else if (android.os.Build.VERSION.SDK_INT >= 24 || (simList != null && simList.size() == 1 && simList.get(0) != null) ){
                if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Android Version >= 7 or single SIM ");

                // Only the first SIM in the list is examined, even when API 24+ reports several.
                SimInfo firstSimInfo = (simList != null && !simList.isEmpty()) ? simList.get(0) : null;

                if (Engine.DEBUG)
                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() FirstSim : "+firstSimInfo);

                if (firstSimInfo != null && firstSimInfo.isRoaming()){

                    if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("Utility -> isActivationNeeded() FirstSim & isRoaming");

                    int ntwMcc = firstSimInfo.getNetworkMcc();
                    int simMcc = firstSimInfo.getSimMcc();

                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("Utility -> isActivationNeeded() FirstSim ntwMcc "+ntwMcc+" simMcc "+simMcc);

                    String ntwOprCtCode = null ;
                    String simOprCtCode = null;

                    // Operator countries are read only when both MCCs are positive. If either ISO
                    // string is empty, both are looked up from their MCCs in the country
                    // repository instead.
                    if (ntwMcc >0 && simMcc >0){

                        ntwOprCtCode = String.valueOf(firstSimInfo.getNetworkOperatorIso());
                        simOprCtCode = String.valueOf(firstSimInfo.getSimOperatorIso());

                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Read from SIM ntwOprCtCode :  "+ntwOprCtCode+" simOprCtCode "+simOprCtCode);

                        if (TextUtils.isEmpty(ntwOprCtCode) || TextUtils.isEmpty(simOprCtCode) ){
                            CountryRepository countryRepo = Engine.getInstance().getCountryRepository();
                            ntwOprCtCode = countryRepo.getIsoTwoForMccCode(String.valueOf(ntwMcc));
                            simOprCtCode = countryRepo.getIsoTwoForMccCode(String.valueOf(simMcc));
                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Read From IvDb ntwOprCtCode :  "+ntwOprCtCode+" simOprCtCode "+simOprCtCode);

                        }
                    }

                    // Network and SIM operators in the same country mean national roaming, so
                    // certain home; different countries mean certain international roaming.
                    if (!TextUtils.isEmpty(ntwOprCtCode) && !TextUtils.isEmpty(simOprCtCode)) {
                        if (ntwOprCtCode.equalsIgnoreCase(simOprCtCode)) {
                            if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("Utility -> isActivationNeeded() FirstSim (ntwMcc == simMcc)");
                            isActivationCheckRequire = true;
                            needToActivate =  false;
                        }else{
                            if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("Utility -> isActivationNeeded() FirstSim (ntwMcc != simMcc)");
                            isActivationCheckRequire = true;
                            needToActivate =  true;
                        }
                    }else{
                        if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("Utility -> isActivationNeeded() else block of (ntwMcc > 0 && simMcc > 0)");

                        // Operator countries could not be determined. A phone country in the
                        // unsupported list is taken as certain international roaming; otherwise
                        // the time zone decides.
                        if(!TextUtils.isEmpty(phCtCode) && isUnsupportedCountry(phCtCode)){
                            if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("Utility -> isActivationNeeded() national Roaming Does Not supported country, so definetly in International Roaming");
                            isActivationCheckRequire = true;
                            needToActivate =  true;
                        }else{
                            if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("Utility -> isActivationNeeded() national Roaming supported country atz : "+isAutoTimeZone);
                            if (isAutoTimeZone) {
                                // A null API code falls into the else branch, so it counts as a
                                // certain home here.
                                if (apiCountryCodeReachMe != null && !apiCountryCodeReachMe.equalsIgnoreCase(tZoneCtCode)) {
                                    if (Engine.DEBUG)
                                    WelravoApp.getAppCore().info("Utility -> isActivationNeeded() is Roaming");
                                    isActivationCheckRequire = true;
                                    needToActivate = true;
                                } else {

                                    if (Engine.DEBUG)
                                    WelravoApp.getAppCore().info("Utility -> isActivationNeeded() is Not Roaming");
                                    isActivationCheckRequire = true;
                                    needToActivate = false;
                                }
                            }else{
                                if (Engine.DEBUG)
                                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() SIM is in roaming but, country support national Roaming");
                                if (Engine.DEBUG)
                                WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Uncertain because of auto timezone OFF");

                                // SIM reports roaming but its country cannot be confirmed and the
                                // time zone may be manual, so the result is left uncertain.
                                isActivationCheckRequire = false;
                                needToActivate = false;

                            }
                        }

                    }
                }else if (isSimPresent){

                    if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Sim is present but could not read the telephony value.");

                    if (isAutoTimeZone){
                        if (apiCountryCodeReachMe != null && !apiCountryCodeReachMe.equalsIgnoreCase(tZoneCtCode)) {
                            if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Sim is present & is Roaming");
                            isActivationCheckRequire = true;
                            needToActivate = true;
                        }else{
                            if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("Utility -> isActivationNeeded() Sim is present & is Not Roaming");
                            //Home country
                            isActivationCheckRequire = true;
                            needToActivate = false;
                        }
                    }
                }else{
                    if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("Utility -> isActivationNeeded() User is not Roaming for Single SIM");
                        // No roaming SIM and no ready SIM leaves an uncertain, not-roaming result.
                        isActivationCheckRequire = false;
                        needToActivate = false;

                }



            }
        }

        // Every path that falls through reports the values reached, or the caller's originals when
        // no branch decided.
        outputArray[0] = isActivationCheckRequire;
        outputArray[1] = needToActivate;
        return outputArray;
    }

    /**
     * Builds the raw offset text, not counting daylight saving, with minutes not zero-padded.
     * Example: +19800000 ms is 330 minutes, giving hr 5 and min 30 and so "GMT+5:30"; +18300000 ms
     * gives "GMT+5:5".
     */
    private static String getGmtOffsetString(TimeZone tz){

        int offset = tz.getRawOffset();
        int min = (offset/1000)/60;
        int hr =  min / 60;
        min = min % 60;

        String gmtOffset = "GMT+"+hr+":"+min;

        // Negative offsets drop the "+" and strip the minus from the minutes. Example: -12600000
        // ms is -210 minutes, hr -3 and min -30, so the result is "GMT-3:30"; -18000000 ms gives
        // "GMT-5:0".
        if (String.valueOf(min).contains("-") || String.valueOf(hr).contains("-")) {
            int index = String.valueOf(min).indexOf('-');
            String minString = String.valueOf(min).substring(index + 1);

            gmtOffset = "GMT" + hr + ":" + (String.valueOf(min).contains("-") ? String.valueOf(min).split("\\-")[1] : minString);
        }

        return gmtOffset;


    }
    /**
     * Callback for showRoamingDialog's buttons; each method is called only if its button was
     * added, and before the dialog is dismissed.
     */
    public interface RoamingDialogListener {
        void onPositiveClick(DialogInterface dialog, int which);
        void onNegativeClick(DialogInterface dialog, int which);
    }

    /**
     * Exact, case-sensitive lookup in the fixed list; a null code simply returns false.
     */
    public static boolean isUnsupportedCountry(String countryCode){
        if(unsupportedRoamingCountries.contains(countryCode)){
            return true;
        }
        return false;
    }
}
