package com.welravo.instavoice.utility;

import android.content.Context;
import android.text.TextUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.welravo.instavoice.R;
import com.welravo.instavoice.WelravoApp;

import org.json.JSONObject;

/**
 * Holds the app's one Mixpanel instance. The project token is the string resource
 * mixpanel_token; while it is empty, tracking stays opted out, so calls are accepted and nothing
 * is sent.
 */
public class MixpanelHelper {

	private static MixpanelHelper instance;

	private final MixpanelAPI mixpanel;

	private MixpanelHelper(Context context) {
		String token = context.getString(R.string.mixpanel_token);
		mixpanel = MixpanelAPI.getInstance(context, token, TextUtils.isEmpty(token));
	}

	public static synchronized MixpanelHelper getInstance() {
		if (instance == null) {
			instance = new MixpanelHelper(WelravoApp.getAppContext());
		}
		return instance;
	}

	public static MixpanelAPI getMixpanel() {
		return getInstance().mixpanel;
	}

	public static MixpanelAPI getTracker() {
		return getMixpanel();
	}

	public static MixpanelAPI.People getPeople() {
		return getMixpanel().getPeople();
	}

	public static MixpanelAPI.People getPeopleProfile() {
		return getPeople();
	}

	public static MixpanelAPI.People getPeopleTracker() {
		return getPeople();
	}

	public JSONObject getSuperProperties() {
		return mixpanel.getSuperProperties();
	}

	/**
	 * Forgets the signed-out user: identity, super properties and queued people updates.
	 */
	public void clear() {
		mixpanel.reset();
	}
}
