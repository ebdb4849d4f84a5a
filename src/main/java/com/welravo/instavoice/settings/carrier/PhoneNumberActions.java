/*
 * Queues phone-number requests to the engine and builds the Intent that opens
 * SettingsPhoneDetailedActivity for a linked number. The detail intent gathers three sources keyed
 * by the raw number: the country found by ISD code, the carrier record from the engine's carrier
 * data manager, and the LineSettings held in PhoneSettingsCache. It packs them into one
 * PhoneNumberItem extra. The senders share no state; they only queue events and return.
 */
package com.welravo.instavoice.settings.carrier;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;

public class PhoneNumberActions {

    /**
     * All four senders queue engine event (1, 143) with type "p". They differ only in action code,
     * primary flag and the fields set. Verify and add format the number with
     * Common.formatE164; update and delete send it unchanged.
     */
    public static void sendAddRequest(Context context, String mobNumber, String pin) {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.contact = Common.formatE164(context, mobNumber);
        // The pin argument travels in countryCode, and add sets no validationCode.
        serviceRequest.countryCode = pin;
        serviceRequest.operation = "a";
        serviceRequest.setAsPrimary = false;
        serviceRequest.contactType = "p";
        Engine.getInstance().addEngineEvent(1, 143, serviceRequest);
    }

    public static void sendUpdateRequest(String mobNumber) {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.contact = mobNumber;
        serviceRequest.contactType = "p";
        serviceRequest.operation = "u";
        // Update is the only sender that sets setAsPrimary to true.
        serviceRequest.setAsPrimary = true;
        Engine.getInstance().addEngineEvent(1, 143, serviceRequest);
    }

    public static void sendVerifyRequest(Context context, String mobNumber, String cconNumber, String pin) {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.contact = Common.formatE164(context, mobNumber);
        serviceRequest.contactType = "p";
        serviceRequest.countryCode = pin;
        serviceRequest.operation = "v";
        // cconNumber travels as validationCode, while pin again fills countryCode.
        serviceRequest.validationCode = cconNumber;
        serviceRequest.setAsPrimary = false;
        Engine.getInstance().addEngineEvent(1, 143, serviceRequest);
    }

    public static void sendDeleteRequest(String phone) {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.contact = phone;
        serviceRequest.contactType = "p";
        serviceRequest.operation = "d";
        serviceRequest.setAsPrimary = false;
        Engine.getInstance().addEngineEvent(1, 143, serviceRequest);
    }


    public static Intent buildDetailIntent(Context ctx, String mobNumber, String isd, boolean deleted) {
        // Only the second flag is read below. It decides whether a missing network name is
        // replaced by a message.
        boolean[] tags = Common.getCountryVoicemailFlags(mobNumber);

        Intent intent = new Intent(ctx, SettingsPhoneDetailedActivity.class);
        CountryBean countryBean = CountryRepository.getCountryByIsd(isd);
        CarrierResp carrierResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(mobNumber);
        // A null carrier record leaves networkName null, which triggers the fallback message when
        // tags[1] is set.
        String networkName = carrierResp != null ? carrierResp.getNetwork_name() : null;
        if (tags[1] && TextUtils.isEmpty(networkName)) {
            // A voicemail status of 0 picks the not-supported text; any other status picks the
            // not-selected text.
            if (Common.getVoicemailStatus(ctx, mobNumber) == 0) {
                networkName = ctx.getString(R.string.carrier_not_supported);
            } else {
                networkName = ctx.getString(R.string.carrier_not_selected_msg);
            }
        }
        String string = carrierResp != null ? carrierResp.getUssd_string() : null;
        // Without a carrier record, a null string goes to getJsonValue. The value under
        // add_acti_info becomes the item's USSD activation info.
        String ussdAddress = Common.getJsonValue(string, "add_acti_info");

        String carrierName = null;
        // Prefers the carrier name and falls back to the network name when it is empty. It stays
        // null when there is no carrier record.
        if (carrierResp != null)
            carrierName = !TextUtils.isEmpty(carrierResp.getCarrier_name()) ? carrierResp.getCarrier_name() : carrierResp.getNetwork_name();

        // This is an exact-key lookup in the cache map. A number stored in another format gives
        // null, so the flag block below is skipped and the builder keeps its defaults.
        LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(mobNumber);
        try {
            PhoneNumberItem.PhoneNumberItemBuilder builder = new PhoneNumberItem.PhoneNumberItemBuilder();
            builder.setCountryCode(countryBean.getCountryCode());
            builder.setPhoneNumber(Common.normalizePhoneNumber(ctx, mobNumber, mobNumber));
            builder.setPrimary(false);
            // As in parsePhoneNumberItem, the carrier goes in countryName and the country in
            // networkName, as SettingsPhoneDetailedActivity reads them.
            builder.setNetworkName(countryBean.getCountryName());
            builder.setCountryName(networkName);
            builder.setFlag(Common.getIntValueForKey(countryBean.getCountryCode()));
            builder.setUssdActivationInfo(ussdAddress);
            builder.setCarrier(carrierName);

            if (lineSettings != null) {
                builder.setInternational(lineSettings.isIntlFlag());
                builder.setHome(lineSettings.getHomeFlag());
                builder.setInternationalSupported(lineSettings.isRoamingIntl());
                builder.setVoicemail(lineSettings.isVoicemail());
                builder.setVoicemailSupported(lineSettings.isRoamingVoicemail());
                builder.setHomeSupported(lineSettings.isRoamingHome());
                builder.setInternational(lineSettings.isRoamingIntlActive());
                // These setters take differently named settings: missed-call support comes from
                // the international bundle, VoIP support from the voicemail bundle, forwarded from
                // the home bundle, and activated from the voicemail-active flag.
                builder.setMissedCallSupported(lineSettings.isBundleIntl());
                builder.setVoipSupported(lineSettings.isBundleVoicemail());
                builder.setHlrCallForwardEnabled(lineSettings.isHlrCallForwardEnabled());
                builder.setActivated(lineSettings.isVoicemailActive());
                builder.setForwarded(lineSettings.isBundleHome());
                builder.setCarrierSupported(lineSettings.isCarrierSupported());
                builder.setUssdSupported(lineSettings.isUssdSupported());
            }
            // If a setter throws, the catch below prints it and the intent is returned with no
            // extras. If build() throws, the intent carries only pack_deleted.
            intent.putExtra("pack_deleted", deleted);
            intent.putExtra("key_phone_number_item", builder.build());
            intent.putExtra("ISLINKNUM", true);
            // setFlags replaces any existing flags. FLAG_ACTIVITY_FORWARD_RESULT makes the detail
            // activity's result go to the activity that started the caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        } catch (BuilderInsufficientDataException | BuilderInvalidDataException e) {
            e.printStackTrace();
        }
        return intent;
    }
}
