/*
 * Broadcast receiver that acts only on releases below Android 8.0 (Oreo). There it starts the VoIP
 * service in MODE_3 with a null second argument, then starts BackGroundTaskService with an integer
 * "mode" extra of 1. On Oreo and later the broadcast is received and nothing happens.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welravo.instavoice.service.BackGroundTaskService;
import com.welravo.reachme.utils.VoipFcmManager;

public class RegisterAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		/*
		 * If Android is 8 Oreo or above, do nothing
		 */
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			VoipFcmManager.startVoipService(VoipFcmManager.MODE_3, null);

			Intent serviceIntent = new Intent( context , BackGroundTaskService.class );
			serviceIntent.putExtra( "mode" , 1 );
			context.startService( serviceIntent );
		}
	}
}
