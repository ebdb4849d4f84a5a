/*
 * When a share chooser reports the picked component and its name contains com.skype, sends the
 * vm_msg string as plain text to that app.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;

public class BoroadcastREceiverClass extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// String.valueOf turns a missing extra into the text null, which matches no package check,
		// so nothing is sent.
		String pakeg_name =String.valueOf(intent.getExtras().get("android.intent.extra.CHOSEN_COMPONENT"));
		Log.v("tag", "------------package:"+pakeg_name);
		if(pakeg_name.contains("com.skype")){
			Log.v("tag", "------------package skpye ");
			String vm_msg =  WelravoApp.getAppContext().getString(R.string.vm_msg);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			if(pakeg_name.contains("com.skype.raider")){
				Log.v("tag", "------------package skpye hii raider ");
				sendIntent.setPackage("com.skype.raider");
			}else if(pakeg_name.contains("com.skype.m2")){
				sendIntent.setPackage("com.skype.m2");
			}
			// Any other com.skype component leaves the package unset, so the system resolves the
			// send intent.
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, vm_msg);
			// NEW_TASK is required because the activity is started from an application context
			// rather than an activity.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			FacebookSdk.getApplicationContext().startActivity(sendIntent);
		}
	}
}
