/*
 * Answers a scheduled location-share alarm by sending the device's position to a recipient named
 * in the intent extras. onHandleIntent goes on only when the device is online. handleLocationAlarm
 * then stores the recipient id, recipient type and message type as JSON in the configuration. It
 * either resends the location cached in the configuration, when that location was fetched within
 * the last minute, or asks the configuration reader to start a fresh location update.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAlarm extends IntentService {
	Context context = null;

	public LocationAlarm() {
		super(null);
	}

	private void handleLocationAlarm(Intent intent) {
		long lastLocationFetcjTime = Engine.getInstance().getConfigurationReader().getLastLocationFetchTime();
		// Age of the cached fix in milliseconds, measured against the last fetch time stored in
		// the configuration.
		long diff = System.currentTimeMillis() - lastLocationFetcjTime;

		Bundle b = intent.getExtras();
		String receiverId = b.getString("rec_id");
		String recType = b.getString("rec_type");
		String locMsgType = b.getString("loc_msg_type");

		if (Engine.loggingEnabled)
			Engine.getInstance().getAppLogger().info("Reached Location Alarm for user " + receiverId + " @ "+ ConfigurationReader.getCurrentTime());
		
		int userId = b.getInt("userId");
		long stopTime = b.getLong("stopTime");
		boolean loc_more_than_once = b.getBoolean("loc_more_than_once");

		// The preferences are reset before the pending receiver is written, so the reset does not
		// undo that write.
		ConfigurationReader.getInstance().resetPreferences();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("recId", receiverId);
			jsonObject.put("recType", recType);
			jsonObject.put("locMsgType", locMsgType);

		} catch (JSONException e) {
		}
		
		// This is stored before either branch runs, so it is set both when the cached fix is
		// resent and when a new update is started.
		Engine.getInstance().getConfigurationReader().setPendingReceiverId(jsonObject);

		// Example: a fix taken 30 s ago gives a diff of 30000, which is within 60000, so it is
		// resent. A fix taken 90 s ago, or a diff of 0 or less because the clock is behind the
		// stored time, starts a new update instead.
		if (diff > 0 && diff <= DateUtils.MINUTE_IN_MILLIS && Engine.getInstance().getConfigurationReader().getLocation() != null) {

			if (Engine.loggingEnabled)
				Engine.getInstance().getAppLogger().info("sending existing location sent a min before " + ConfigurationReader.getCurrentTime());

			// Only latitude and longitude are copied into the new Location, whose provider is the
			// stored location name.
			Location loc = new Location(Engine.getInstance().getConfigurationReader().getLocationName());
			loc.setLatitude(Engine.getInstance().getConfigurationReader().getLocation().getLatitude());
			loc.setLongitude(Engine.getInstance().getConfigurationReader().getLocation().getLongitude());

			Engine.getInstance().getPresence().sendLocation(loc, receiverId, recType, locMsgType, null);
		} else {
			if (Engine.loggingEnabled)
				Engine.getInstance().getAppLogger().info("starting location update " + ConfigurationReader.getCurrentTime());
			Engine.getInstance().getConfigurationReader().startUpdateForLocationShare();
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		context = WelravoApp.getAppContext();
		// When the device is offline the intent is dropped and not retried.
		if (Common.isDeviceOnline(context)){
			handleLocationAlarm(intent);
		}
	}

	

}
