/*
 * Memoizes Common.normalizePhoneNumber results per input string in one static map shared by every
 * caller, which clearCache empties.
 */
package com.welravo.instavoice.utility;

import android.content.Context;

import com.welravo.instavoice.constants.StringSets;

import java.util.HashMap;

public class LocalizedStringCache {

    private static HashMap<String, String> cache = new HashMap<String, String>();
    private static int maxCacheSize = 500;

    public static String getLocalizedString(final Context context, final String phNumber, final String defResult) {
        if (phNumber == null) return defResult;
        // Entries of StringSets.secondSet are returned as given, skipping normalization and the
        // cache.
        if (StringSets.secondSet.contains(phNumber)) {
            return phNumber;
        }

        String localizedString = LocalizedStringCache.cache.get(phNumber);
        if (localizedString == null) {
            localizedString = Common.normalizePhoneNumber(context, phNumber, defResult);
            if (localizedString != null) {
                // Null results are never stored, so they are recomputed on each call; once the map
                // exceeds 500 entries it is emptied before the insert, so it never holds more than
                // 501.
                if (LocalizedStringCache.cache.size() > LocalizedStringCache.maxCacheSize) {
                    LocalizedStringCache.cache.clear();
                }
                LocalizedStringCache.cache.put(phNumber, localizedString);
            }
        }
        return localizedString;
    }

    public static void clearCache() {
        if (LocalizedStringCache.cache != null) {
            LocalizedStringCache.cache.clear();
        }
    }

}
