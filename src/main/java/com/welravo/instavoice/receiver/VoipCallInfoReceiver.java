/*
 * Receiver bound to a StatusListener at construction that forwards each broadcast's action and its
 * isSpeakerEnabled extra to onStatusChanged. The extra defaults to false when absent. A broadcast
 * with no action, or a receiver built with a null listener, is at most logged and never forwarded.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.StatusListener;

public class VoipCallInfoReceiver extends BroadcastReceiver {
	StatusListener listener;
	private final static String logTag =  VoipCallInfoReceiver.class.getSimpleName();
	
	/**
	 * With no no-argument constructor, this receiver can only be created in code with a listener,
	 * not instantiated by the system from the manifest.
	 */
	public VoipCallInfoReceiver(StatusListener listener) {
		this.listener=listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isSpeakerEnabled =intent.getBooleanExtra("isSpeakerEnabled", false);
		if (Engine.loggingEnabled)
			Log.d(logTag,"Action ----- "+action +"  "+isSpeakerEnabled);
		if(listener!=null && action!=null){
			listener.onStatusChanged(action, isSpeakerEnabled);
		}
	}

}
