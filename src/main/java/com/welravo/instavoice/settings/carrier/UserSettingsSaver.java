/*
 * Applies a fetched user-settings response to local state. saveUserSettingsDetails3 copies
 * response fields into a new UserSettingsBean and into ConfigurationReader. It works out billing,
 * chat and MQTT settings, voicemail state, and carrier branding for the primary number, fills the
 * bean from custom settings or defaults, and inserts or updates it in the settings store. It ends
 * by reloading PhoneSettingsCache, even for a null response. setDefaultSettings fills and saves a
 * bean's default preferences, and requestSettingsRefresh queues a refresh event.
 */
package com.welravo.instavoice.settings.carrier;

import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.CarrierInfoBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.FetchUserSettingResponse;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsSaver {

    public static void saveUserSettingsDetails3(FetchUserSettingResponse fetchUserSettingsResp) {
        // A null response changes nothing except an optional log, and the cache reload at the end
        // still runs.
        if (fetchUserSettingsResp != null) {

            Engine engine = Engine.getInstance();
            final ConfigurationReader config = engine.getConfigurationReader();
            UserSettingsBean settings = new UserSettingsBean();
            settings.setCountry_isd(fetchUserSettingsResp.getCountry_isd());
            settings.setFacebook_connection(fetchUserSettingsResp.isFacebook_connection());
            // Connect URLs are copied only when non-empty, so an empty value from the server
            // leaves the bean's default.
            if (!TextUtils.isEmpty(fetchUserSettingsResp.getFb_connect_url()))
                settings.setFb_connect_url(fetchUserSettingsResp.getFb_connect_url());
            settings.setFb_connected(fetchUserSettingsResp.isFb_connected());
            settings.setFb_post_enabled(fetchUserSettingsResp.isFb_post_enabled());
            settings.setTwitter_connection(fetchUserSettingsResp.isTwitter_connection());
            if (!TextUtils.isEmpty(fetchUserSettingsResp.getTw_connect_url()))
                settings.setTw_connect_url(fetchUserSettingsResp.getTw_connect_url());
            settings.setTw_connected(fetchUserSettingsResp.isTw_connected());
            settings.setTw_post_enabled(fetchUserSettingsResp.isTw_post_enabled());
            settings.setIv_user_id(fetchUserSettingsResp.getIv_user_id());
            settings.setLast_fetched_contact_trno(fetchUserSettingsResp.getLast_fetched_contact_trno());
            settings.setLast_fetched_msg_activity_id(fetchUserSettingsResp.getLast_fetched_msg_activity_id());
            settings.setLast_fetched_msg_id(fetchUserSettingsResp.getLast_fetched_msg_id());
            settings.setLast_fetched_profile_trno(fetchUserSettingsResp.getLast_fetched_profile_trno());
            settings.setSend_email_for_iv(fetchUserSettingsResp.isSend_email_for_iv());
            settings.setSend_email_for_vb(fetchUserSettingsResp.isSend_email_for_vb());
            settings.setSend_email_for_vsms(fetchUserSettingsResp.isSend_email_for_vsms());
            settings.setSend_sms_for_iv(fetchUserSettingsResp.isSend_sms_for_iv());
            settings.setSend_sms_for_vb(fetchUserSettingsResp.isSend_sms_for_vb());
            settings.setSend_sms_for_vsms(fetchUserSettingsResp.isSend_sms_for_vsms());
            settings.setPhone_len(fetchUserSettingsResp.getPhone_len());
            settings.setVsms_allowed(fetchUserSettingsResp.isVsms_allowed());
            settings.setContactSupport(fetchUserSettingsResp.getIv_support_contact_ids());
            // The bean always gets true here regardless of the response. The configuration
            // receives the server's value further down.
            settings.setUsr_manual_trans(true);
            settings.setCountry_manual_trans(fetchUserSettingsResp.isCountry_manual_trans());
            config.setTwMsgOpr(fetchUserSettingsResp.getTw_msg_opr());
            config.setTwMsgRm(fetchUserSettingsResp.getTw_msg_rm());


            // ussd_ph holds JSON, and in-app billing is allowed only when it parses and has
            // google_inapp_billing_allowed set true. An empty string, a missing key, bad JSON or a
            // non-boolean value all store false. For example,
            // {"google_inapp_billing_allowed":true} gives true, and {} gives false.
            String googlepay = fetchUserSettingsResp.getUssd_ph();
            if (!TextUtils.isEmpty(googlepay))

                try {
                    JSONObject jsontextObject = new JSONObject(googlepay);
                    if (jsontextObject.has("google_inapp_billing_allowed")) {
                        boolean g_val = jsontextObject.getBoolean("google_inapp_billing_allowed");
                        config.setGoogleInAppBillingAllowed(g_val);
                    } else {
                        config.setGoogleInAppBillingAllowed(false);
                    }
                } catch (JSONException e) {
                    config.setGoogleInAppBillingAllowed(false);
                }
            else {
                config.setGoogleInAppBillingAllowed(false);
            }


            config.setChatConfig(fetchUserSettingsResp.getChat_topic(), fetchUserSettingsResp.getChat_hostname(),
                    fetchUserSettingsResp.getChat_port_ssl(),fetchUserSettingsResp.getChat_user(), fetchUserSettingsResp.getChat_password());

            config.setMqttConfig(fetchUserSettingsResp.getMqtt_hostname(), fetchUserSettingsResp.getMqtt_port_ssl(),
                    fetchUserSettingsResp.getMqtt_user(), fetchUserSettingsResp.getMqtt_password());

            // Converts seconds to milliseconds. The long literal makes the product a long, so 30
            // becomes 30000L.
            config.setObdTimeGap(fetchUserSettingsResp.getObd_timegap_sec() * 1000L);

            config.setRingExpiryMinutes(fetchUserSettingsResp.getRing_expiry_min());
            config.setCountryManualTrans(fetchUserSettingsResp.isCountry_manual_trans());
            config.setUserManualTrans(fetchUserSettingsResp.isUsr_manual_trans());


            // The parsed list replaces the support contacts only when it has entries.
            // setContactSupport above already stored the raw ids.
            ArrayList<SupportContactBean> supportContactBeens = Common.parseSupportContacts(fetchUserSettingsResp.getIv_support_contact_ids());
            if (supportContactBeens != null && supportContactBeens.size() > 0) {
                settings.setSupportContact(supportContactBeens);
            }
            List<VoiceMailInfoBean> voiceMailInfoBeans = fetchUserSettingsResp.getVoicemails_info();
            // Voicemail and carrier branding are handled only when the server sends at least one
            // voicemail entry.
            if (voiceMailInfoBeans != null && voiceMailInfoBeans.size() > 0) {
                Common.parseVoiceMailInfoBeans(voiceMailInfoBeans);
                settings.setVoiceMailInfoBeans(voiceMailInfoBeans);
                String PRIMARY_PN = config.getPrimaryNumber();
                boolean primaryVmail = false;
                // This is the carrier info stored earlier for the primary number. Its URLs are
                // passed as the previous value beside each new URL below.
                CarrierInfoBean primaryLogoObjBean = Engine.getInstance().getCarrierDataManager().parseCarrierInfo(Engine.getInstance().getCarrierDataManager().getVoicemailCarrierInfo(PRIMARY_PN));
                for (VoiceMailInfoBean voiceMailInfoBean : voiceMailInfoBeans) {
                    if (voiceMailInfoBean.getEnabled()) {
                        // Because of the break below, only entries up to and including the primary
                        // number's are visited, so an enabled entry after it does not set this.
                        // Nothing in this loop sets it to false.
                        config.setVoicemailEnabled(true);
                    }
                    // Entries for other numbers only feed the flag above.
                    if (!PRIMARY_PN.equals(voiceMailInfoBean.getPhone())) {
                        continue;
                    }
                    primaryVmail = voiceMailInfoBean.getEnabled();
                    CarrierInfoBean carrierInfoBean = Engine.getInstance().getCarrierDataManager().parseCarrierInfo(voiceMailInfoBean.getCarrier_info());

                    if (carrierInfoBean != null) {
                        String logo = carrierInfoBean.getLogo();
                        HashMap<String, String> downloadLogo = new HashMap<>();

                        // Without stored carrier info, a blank bean makes every previous-value
                        // argument an empty string rather than null.
                        if (primaryLogoObjBean == null) {
                            primaryLogoObjBean = new CarrierInfoBean();
                            primaryLogoObjBean.setLogo("");
                            primaryLogoObjBean.setImage_url("");
                            primaryLogoObjBean.setLogo_home_url("");
                            primaryLogoObjBean.setLogo_support_url("");
                            primaryLogoObjBean.setLogo_theme_color("");
                        }


                        if (config.isCarrierImageEnabled()) {
                            // Cache file names start with the primary number, so each number keeps
                            // its own images.
                            Common.updateCarrierLogoCache(PRIMARY_PN + carrierInfoBean.getImage_id() + ".jpg", carrierInfoBean.getImage_url(), primaryLogoObjBean.getImage_url(), downloadLogo);
                        }

                        Common.updateCarrierLogoCache(PRIMARY_PN + "carrier_logo.jpg", logo, primaryLogoObjBean.getLogo(), downloadLogo);
                        if (carrierInfoBean.getLogo_home_show()) {
                            Common.updateCarrierLogoCache(PRIMARY_PN + "carrier_logo_home.jpg", carrierInfoBean.getLogo_home_url(), primaryLogoObjBean.getLogo_home_url(), downloadLogo);
                        }
                        config.setLogoHomeShow(carrierInfoBean.getLogo_home_show().booleanValue());
                        config.setLogoSplashShow(carrierInfoBean.getLogo_splash_show().booleanValue());
                        config.setLogoSupportUrl(carrierInfoBean.getLogo_support_url());

                        // Images are downloaded only when the updateCarrierLogoCache calls above
                        // put entries into downloadLogo, the only code given that map.
                        if (downloadLogo.size() > 0) {
                            engine.getSettingsModel().downloadImages(downloadLogo, WelravoApp.getAppContext());
                        }
                        CarrierResp carrierResp = CarrierDataManager.getInstance().getCarrierByCountryNetworkNode(voiceMailInfoBean.getCarrier_country_code(), voiceMailInfoBean.getNetwork_id(), voiceMailInfoBean.getVsms_node_id());
                        if (carrierResp != null) {
                            config.setCarrierNetworkName(carrierResp.getNetwork_name());
                        } else {
                            config.setCarrierNetworkName(null);
                        }

                        // The key is built from the network id, node id, carrier country code and
                        // theme color of this entry.
                        String themeColor = voiceMailInfoBean.getNetwork_id() + voiceMailInfoBean.getVsms_node_id() + voiceMailInfoBean.getCarrier_country_code() + carrierInfoBean.getLogo_theme_color();
                        if (!TextUtils.isEmpty(config.getCarrierThemeKey()) || !themeColor.equals(config.getCarrierThemeKey())) {
                            config.setCarrierThemeKey(voiceMailInfoBean.getNetwork_id() + voiceMailInfoBean.getVsms_node_id() + voiceMailInfoBean.getCarrier_country_code() + carrierInfoBean.getLogo_theme_color());
                            CarrierPrefs.setCarrierThemeColor(carrierInfoBean.getLogo_theme_color(), WelravoApp.getAppContext());
                        }
                    } else {



                        // With no carrier info for the primary number, branding goes back to a
                        // fixed default color. The logo, home-logo and support-logo paths are
                        // cleared and their files deleted.
                        CarrierPrefs.setCarrierThemeColor("#DA4336", WelravoApp.getAppContext());
                        String oldLogo = config.getCarrierLogoPath();
                        if (!TextUtils.isEmpty(oldLogo)) {
                            config.setCarrierLogoPath(null);
                            File file = new File(oldLogo);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        config.setCarrierNetworkName(null);
                        config.setLogoSupportUrl(null);

                        String oldLogoHome = config.getLogoHomePath();

                        if (!TextUtils.isEmpty(oldLogoHome)) {
                            config.setLogoHomePath(null);

                            File file = new File(oldLogoHome);
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        String oldLogo_support = config.getLogoSupportPath();
                        if (!TextUtils.isEmpty(oldLogo_support)) {
                            config.setLogoSupportPath(null);

                            File file = new File(oldLogo_support);
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        String oldLogoHomeSupport = config.getLogoHomePath();
                        if (!TextUtils.isEmpty(oldLogoHomeSupport)) {
                            config.setLogoHomePath(null);

                            File file = new File(oldLogoHomeSupport);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // Stops after the primary number's entry, so at most one entry gets carrier
                    // handling.
                    break;
                }
                // Reported even when the primary number has no entry, in which case the value is
                // false.
                Common.trackVoiceMailActivated(primaryVmail);
            }
            String customSetting = fetchUserSettingsResp.getCustom_settings();

            ObjectMapper objectMapper = new ObjectMapper();
            // Null properties are left out when ott_support is written as JSON.
            objectMapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);

            try {
                // A null ott_support throws here. Like any exception in this block, it is printed
                // and setOttSupport is skipped, keeping the old stored value.
                String mapAsString2 = fetchUserSettingsResp.getOtt_support().toString();
                if(Engine.loggingEnabled){
                    Log.e("SettingsUtil", "customSetting customSetting : " +mapAsString2 );
                }

                String mapAsString1 = objectMapper.writeValueAsString(fetchUserSettingsResp.getOtt_support());
                if(Engine.loggingEnabled){
                    Log.e("SettingsUtil", "customSetting customSetting After : " +mapAsString1 );
                }
                Engine.getInstance().getConfigurationReader().setOttSupport(mapAsString1);


            } catch (Exception e) {
                e.printStackTrace();

            }


            // Defaults are used only when custom_settings is empty.
            if (!TextUtils.isEmpty(customSetting)) {
                Common.parseCustomSettings(customSetting, settings);
            } else {
                setDefaultSettings(settings);
            }
            // settingsVoicemail status check

            int iStatus = Common.getVoicemailStatus(WelravoApp.getAppContext(), config.getPrimaryNumber());
            // Status 0 forces voicemail on and 1 forces it off, overriding the loop above. Any
            // other status keeps what the loop set.
            if (0 == iStatus) {
                config.setVoicemailEnabled(true);
            } else if (1 == iStatus) {
                config.setVoicemailEnabled(false);
            }

            config.setFacebookConnection(Boolean.valueOf(settings.isFacebook_connection()));

            config.setTwitterConnection(Boolean.valueOf(settings.isTwitter_connection()));

            // A user with no stored settings gets an insert; otherwise the stored settings for
            // this user id are overwritten.
            if (engine.getSettingsStore().getUserSettingsOfUser2(fetchUserSettingsResp.getIv_user_id()) == null) {
                engine.getSettingsStore().insertUserSettings(settings, true);
            } else {
                engine.getSettingsStore().saveUserSettings(fetchUserSettingsResp.getIv_user_id(), settings, true);
            }
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getInstance().logError("saveUserSettingsDetails() : settings response is found null");
            }
        }
        // Runs in both branches, after the settings store write.
        PhoneSettingsCache.getInstance().reload();

    }


    /**
     * set default values to the bean in case of no settings from server
     */
    public static void setDefaultSettings(UserSettingsBean beanCopy) {
        // These are fixed text values. VB enablement follows the configuration's current setting.
        beanCopy.setDefaultVoiceMode("Speaker");

        beanCopy.setRecordTime("2 Min");
        beanCopy.setVb_enable(Engine.getInstance().getConfigurationReader().isVbEnabled());
        beanCopy.setShowFBFriend(true);
        beanCopy.setShowTWFriend(true);
        beanCopy.setStoreLocation("Device Cache");
        beanCopy.setDefaultRecordMode("Release to send");
        beanCopy.setShare_location(true);
        // Saves through the settings model immediately. In saveUserSettingsDetails3 the same bean
        // is then written again to the settings store.
        Engine.getInstance().getSettingsModel().saveUserSettings(beanCopy);
    }

    /**
     * Queues engine event (1, 59) with refreshRequired set.
     */
    public static void requestSettingsRefresh() {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.refreshRequired = true;
        Engine.getInstance().addEngineEvent(1,
                59,
                serviceRequest);
    }

}
