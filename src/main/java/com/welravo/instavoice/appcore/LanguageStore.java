package com.welravo.instavoice.appcore;

import android.content.Context;

import java.util.Locale;

/**
 * The language the user chose for the app (the configuration's locale tag), or the device
 * language when none was chosen.
 */
public class LanguageStore {

    public static String getLanguage(Context context) {
        String tag = context.getSharedPreferences(ConfigurationReader.dbName, Context.MODE_PRIVATE)
                .getString("localeTag", null);
        return tag == null || tag.length() == 0 ? Locale.getDefault().getLanguage() : tag;
    }
}
