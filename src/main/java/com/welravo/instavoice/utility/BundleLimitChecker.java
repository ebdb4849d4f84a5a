package com.welravo.instavoice.utility;

import android.text.TextUtils;

import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.appcore.Engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleLimitChecker {
    /**
     * Returns QUOTA_AVAILABLE when no quota is stored or the JSON cannot be read, including a
     * missing "limit", "users" or "bal". Returns QUOTA_NONE when "limit" is below 1. Returns
     * QUOTA_EXHAUSTED when phn has an entry whose "bal" is 0 or less. Otherwise returns
     * QUOTA_AVAILABLE.
     */
    public static int checkBundleLimit(String phn) {
        // All the user lists come from JSON Quota. Hence getting the string

        String strUserList = Engine.getInstance().getConfigurationReader().getJsonQuotaStr();
        if (TextUtils.isEmpty(strUserList)) {
            return ConversationActivity.QUOTA_AVAILABLE;
        }
        int returnVal = ConversationActivity.QUOTA_AVAILABLE;
        try {
            JSONObject jsonQuotaStr = new JSONObject(strUserList);
            int generalLimit = jsonQuotaStr.getInt("limit");

            // No quota if the general limit is below 1
            if (generalLimit < 1) {
                return ConversationActivity.QUOTA_NONE;
            }
            JSONArray users = jsonQuotaStr.getJSONArray("users");

            JSONObject jsonObject = findUserEntry(phn, users);

            // FoundRecord
            int userLimit = 0;
            if (jsonObject != null) {
                userLimit = jsonObject.getInt("bal");
            }

            // Setting data according to user and general limit if record avaliable
            if (jsonObject != null && userLimit > 0) {
                // Record available with user limit > 0
                returnVal = ConversationActivity.QUOTA_AVAILABLE;
            } else if (jsonObject == null && generalLimit > 0) {
                // No Record available with general limit > 0
                returnVal = ConversationActivity.QUOTA_AVAILABLE;
            }
            // Record available without balance
            else {
                returnVal = ConversationActivity.QUOTA_EXHAUSTED;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Returns the first entry whose "phone" equals phn exactly, so later duplicates are ignored. A
     * null phn or an empty array gives null, and entries without a readable "phone" are skipped.
     */
    public static JSONObject findUserEntry(String phn, JSONArray users) {
        if (phn == null || users == null || users.length() == 0) {
            return null;
        }
        int length = users.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = users.getJSONObject(i);
                if(phn.equals(jsonObject.getString("phone"))) {
                    return jsonObject;
                }
            } catch (JSONException e) {
                // Skip entries that can't be read
            }
        }
        return null;
    }
}
