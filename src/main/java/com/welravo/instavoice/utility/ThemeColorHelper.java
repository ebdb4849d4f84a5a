package com.welravo.instavoice.utility;

import android.content.Context;

import com.welravo.instavoice.appcore.CarrierPrefs;

/**
 * Applies a carrier's theme colour to the app: the screens read it from CarrierPrefs when they
 * style their bars and buttons.
 */
public class ThemeColorHelper {

    private final Context context;

    public ThemeColorHelper(Context context) {
        this.context = context;
    }

    /**
     * Stores the colour ("#RRGGBB"); an empty one stores the default red.
     */
    public void applyThemeColor(String color) {
        CarrierPrefs.setCarrierThemeColor(color, context);
    }
}
