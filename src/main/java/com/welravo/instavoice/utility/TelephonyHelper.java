package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.welravo.instavoice.R;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.receiver.OutgoingCallReceiver;
import com.welravo.instavoice.reqbean.ContactIdList;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Invites contacts to the app: through the server (event 52, an invite message to the contact's
 * numbers and e-mail addresses) or by an SMS from this phone. Invited contacts are remembered in
 * two places: the "contacts_invited" list in the settings preferences, which Common reads, and
 * the INVITED flag of their profile rows.
 */
public class TelephonyHelper {

    private static final String INVITED_KEY = "contacts_invited";

    private static TelephonyHelper instance;

    /** The receiver of the test call in progress, or null. */
    private OutgoingCallReceiver callListener;

    public static synchronized TelephonyHelper getInstance() {
        if (instance == null) {
            instance = new TelephonyHelper();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * Queues the server invite for the profile. The result carries the engine's answer: 101 when
     * the invite was queued.
     */
    public ServerResult sendInvite(ProfileBean profile) {
        ServerResult result = new ServerResult();
        ServiceRequest request = new ServiceRequest();
        ArrayList<ProfileBean> profiles = new ArrayList<ProfileBean>();
        profiles.add(profile);
        request.profiles = profiles;
        result.responseCode = Engine.getInstance().addEngineEvent(1, 52, request);
        return result;
    }

    /**
     * Queues the server invite for one phone number.
     */
    public ServerResult sendInvite(String number) {
        ProfileBean profile = new ProfileBean();
        profile.contactType = "tel";
        ProfileContactInfo info = new ProfileContactInfo();
        info.setType("tel");
        info.setContactId(number);
        ArrayList<ProfileContactInfo> infos = new ArrayList<ProfileContactInfo>();
        infos.add(info);
        profile.setContactInfo(infos);
        return sendInvite(profile);
    }

    /**
     * Sends the invite text to the number by SMS from this phone and remembers the number as
     * invited. The caller checks the SMS permission.
     */
    public void sendSms(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        Context context = WelravoApp.getAppContext();
        String text = Engine.getInstance().getRegistrationModel().getInviteText();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.sms_message_phone);
        }
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
        markInvited(number);
        addInvitedNumber(number);
    }

    /**
     * Adds the contact (a number or an e-mail address) to the invited list, once.
     */
    public void markInvited(String contact) {
        if (TextUtils.isEmpty(contact)) {
            return;
        }
        SharedPreferences prefs = Engine.getInstance().getSettings().getPrefs();
        JSONArray invited;
        try {
            invited = new JSONArray(prefs.getString(INVITED_KEY, "[]"));
        } catch (JSONException e) {
            invited = new JSONArray();
        }
        for (int i = 0; i < invited.length(); i++) {
            if (contact.equals(invited.optString(i))) {
                return;
            }
        }
        invited.put(contact);
        prefs.edit().putString(INVITED_KEY, invited.toString()).apply();
    }

    /**
     * Sets the INVITED flag of the profiles that have this number.
     */
    public void addInvitedNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("INVITED", 1);
        DatabaseManager.getInstance().updateTable(TableType.ProfileTable, values,
                "CONTACT_ID IN (SELECT CONTACT_ID FROM " + TableType.ContactTable
                        + " WHERE CONTACT_DATA_VALUE = ?)", new String[]{number});
    }

    /**
     * The server answered an e-mail invite: each addressed contact counts as invited.
     */
    public void handleContactIds(ArrayList<ContactIdList> contactIds) {
        if (contactIds == null) {
            return;
        }
        for (ContactIdList contactId : contactIds) {
            if (contactId != null) {
                markInvited(contactId.getContact());
                addInvitedNumber(contactId.getContact());
            }
        }
    }

    /**
     * Keeps the receiver that watches the test call in progress; null when it ends.
     */
    public void setCallListener(OutgoingCallReceiver listener) {
        this.callListener = listener;
    }

    /**
     * The phone is roaming on its mobile network.
     */
    public boolean isRoaming() {
        TelephonyManager manager = (TelephonyManager) WelravoApp.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.isNetworkRoaming();
    }

    /**
     * A data network is connected.
     */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) WelravoApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
