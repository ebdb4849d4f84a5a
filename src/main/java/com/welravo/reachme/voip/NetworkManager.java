/*
 * Receives connectivity broadcasts and only writes trace lines: the no-connectivity extra, whether
 * VoipManager exists, and a closing line. It changes no state.
 */
package com.welravo.reachme.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.utils.LogFiles;

public class NetworkManager extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The extra defaults to false when the broadcast carries none.
		LogFiles.ignoreMessage("NetworkManagerlNoConnectivity "+String.valueOf(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)));

		// Any exception from the VoipManager check is printed and swallowed, so the closing trace
		// lines still run.
		try {
			if (VoipManager.isCreated()) {
				if (Engine.DEBUG) {
					Log.d("NetworkManager", "onReceive(), VoipManager isInstanciated");
				}
				LogFiles.ignoreMessage("NetworkManager onReceive(), VoipManager isInstanciated");
			} else {
				if (Engine.DEBUG) {
					Log.d("NetworkManager",
							" onReceive(), VoipManager not instantiated");
				}
				LogFiles.ignoreMessage("NetworkManager onReceive(), VoipManager not instantiated");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

			if (Engine.DEBUG) {
				Log.d("NetworkManager", "onReceive(), calling findNatType()");
			}
		LogFiles.ignoreMessage("NetworkManager onReceive(), calling findNatType()");
	}

}
