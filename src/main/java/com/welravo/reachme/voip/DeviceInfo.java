/*
 * Builds a readable device name from the build manufacturer and model, and tests that name for the
 * E1003 marker.
 */
package com.welravo.reachme.voip;

import android.os.Build;
import android.text.TextUtils;

public class DeviceInfo {
    /**
     * Get device name from the device
     *
     * @return DeviceName from the device
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This case-sensitive prefix test avoids repeating the maker: "Google" with "Google Pixel"
        // gives "Google Pixel", while "samsung" with "SM-G960F" gives "Samsung SM-G960F".
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    public static boolean isE1003Device() {

        String deviceName = getDeviceName();
        // A case-sensitive substring test on the combined name, so the marker may come from either
        // the maker or the model.
        if (deviceName.contains("E1003")) {
            return true;
        }
        return false;
    }

    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) return s;
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // The flag survives digits and punctuation until a letter appears, so "9abc def"
            // becomes "9Abc Def"; null or empty input is returned unchanged.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

}
