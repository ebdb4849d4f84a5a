/*
 * Stores carrier theme settings in a private shared preferences file named by PREFS_NAME. It
 * caches the SharedPreferences from the first Context passed to any method. The color and a
 * boolean flag are kept under separate keys, and each setter commits synchronously.
 */
package com.welravo.instavoice.appcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CarrierPrefs {

	public static String PREFS_NAME = "carrierinfo";
	private static SharedPreferences preferences = null;
	public static void setCarrierThemeColor(String color, Context context) {
		if(preferences == null)
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		
		SharedPreferences.Editor editor = preferences.edit();
		// Null or empty input stores the same default color that the getter returns when nothing
		// was saved.
		if(TextUtils.isEmpty(color))
			color = "#DA4336";
		editor.putString("carrier_theme_color", color);
		editor.commit();
	}
	
	public static String getCarrierThemeColor(Context context) {
		if(preferences == null)
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		
		return preferences.getString("carrier_theme_color", "#DA4336");
	}
	
	public static void setCustomCarrierThemeEnabled(Context context, boolean flag) {
		if(preferences == null)
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("somtel_carrier_theme_color", flag);
		editor.commit();
	}
	
	public static boolean isCustomCarrierThemeEnabled(Context context) {
		if(preferences == null)
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		
		// Returns false when the flag was never set.
		return preferences.getBoolean("somtel_carrier_theme_color", false);
	}
}
