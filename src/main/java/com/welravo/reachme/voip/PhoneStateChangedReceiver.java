/*
 * Tracks the phone's cellular call state for the VoIP layer. Ringing or off-hook marks GSM as busy
 * and pauses every VoIP call on the core, and idle marks GSM idle again. Any other or missing
 * state changes nothing and is only logged.
 */
package com.welravo.reachme.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.utils.LogFiles;

public class PhoneStateChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)
				|| TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {

			if (Engine.DEBUG) {
				Log.d("PhoneStateChangedRec",
						"GSM call state TelephonyManager.EXTRA_STATE_RINGING || TelephonyManager.EXTRA_STATE_OFFHOOK");
			}
			LogFiles.ignoreMessage("PhoneStateChangedRecGSM call state TelephonyManager.EXTRA_STATE_RINGING || TelephonyManager.EXTRA_STATE_OFFHOOK");

			// Set before the VoipManager check, so the busy flag is recorded even when no core
			// exists yet.
			VoipManager.setGsmIdle(false);
			try {
				// The number is null when the broadcast carries no such extra; it is only logged.
				String incomingNumber = intent
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				if (Engine.DEBUG) {
					Log.d("PhoneStateChangedRec", "incoming number : "
							+ incomingNumber);
				}
				LogFiles.ignoreMessage("PhoneStateChangedRec incoming number : "
						+ incomingNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!VoipManager.isCreated()) {
				if (Engine.DEBUG) {
					Log.d("PhoneStateChangedRec", " GSM call state changed but voip manager not instantiated");
				}
				LogFiles.ignoreMessage("PhoneStateChangedRec GSM call state changed but voip manager not instantiated");
				// Returning here skips the pause and also the final state trace below.
				return;
			}
			LogFiles.ignoreMessage("PhoneStateChangedRec GSM call state changed but voip manager not instantiated");

			// Pauses every call on the core, not just the active one; the idle branch below only
			// resets the flag and resumes nothing.
			VoipManager.getCore().pauseAllCalls();

		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
			if (Engine.DEBUG) {
				Log.d("PhoneStateChangedRec", " GSM call state TelephonyManager.EXTRA_STATE_IDLE");
			}
			LogFiles.ignoreMessage("PhoneStateChangedRec GSM call state TelephonyManager.EXTRA_STATE_IDLE");

			VoipManager.setGsmIdle(true);
		}

		if (Engine.DEBUG) {
			Log.d("PhoneStateChangedRec", " GSM call state " + stateStr);
		}
		LogFiles.ignoreMessage("PhoneStateChangedRec GSM call state " + stateStr);
	}
}
