/*
 * Reacts to screen-off broadcasts by asking VoipManager to stop ringing, and only logs screen-on
 * broadcasts; any other action just reaches the debug trace.
 */
package com.welravo.reachme.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.utils.LogFiles;

public class PowerButtonReceiver extends BroadcastReceiver {
	private static final String TAG = PowerButtonReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Engine.DEBUG) {
			Log.d(TAG, "Power Button : " + intent);
		}

		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {

			if (Engine.DEBUG) {
				Log.d(TAG, "Power Button : Intent.ACTION_SCREEN_OFF");
			}
			LogFiles.ignoreMessage(TAG + " Power Button : Intent.ACTION_SCREEN_OFF ");
			// Failures while stopping the ringer are printed and swallowed so they do not escape
			// the receiver; with no VoipManager instance nothing happens.
			try {

				if (VoipManager.getInstance()!=null) {
					VoipManager.getInstance().stopRinging();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

			if (Engine.DEBUG) {
				Log.d(TAG, "Power Button : Intent.ACTION_SCREEN_ON");
			}
			LogFiles.ignoreMessage(TAG + " Power Button : Intent.ACTION_SCREEN_ON ");

		}

	}

}
