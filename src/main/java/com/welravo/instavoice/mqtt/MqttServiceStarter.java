/*
 * Starts, stops and feeds the MQTT service by sending intents to MqttIntentService, with an int
 * "mode" extra of 1 from startMqttService, 2 from stopService and 3 from sendEvent. A start also
 * registers a screen receiver, which calls stop when the screen turns off, and a stop unregisters
 * it. On API 26 and above a stop sends no intent and instead posts a "bg" status request. The
 * static messageId is written by PushEventHandler when it builds an event list.
 */
package com.welravo.instavoice.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.RequestAsyncTask;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.reqbean.AppStatusReq;

import java.util.HashSet;

public class MqttServiceStarter {

	/**
	 * Held statically so that a later stop can unregister the same instance that was registered;
	 * null means none is registered.
	 */
	private static ScreenReceiver mScreenReceiver=null;
	public static long messageId;
	public static HashSet<Integer> eventIds = new HashSet<Integer>();
	
	static{
		
		eventIds.add(43);
		eventIds.add(152);
		eventIds.add(16);
		eventIds.add(73);
		
	}
	
	    // Registers for screen on and off events; the receiver stops the MQTT
	    // service when the screen goes off
	    private static void registerScreenReceiver(Context context) {

	        // The null check stops repeated starts from registering a second receiver; stopService
	        // clears the field so that the next start registers again.
	        if (mScreenReceiver == null) {
	            mScreenReceiver = new ScreenReceiver();
	            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	            filter.addAction(Intent.ACTION_SCREEN_OFF);
	            context.registerReceiver(mScreenReceiver, filter);
	        }

	    }

	public static void startMqttService(Context context) {
		Long pnDeviceId = Engine.getInstance().getSettings().getPnDeviceId();
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger()
					.debug("status of pnDeviceId " + pnDeviceId);
		}
		// The service is started only when the stored device id is not -1 and MqttIntentService
		// does not report a full connection, so repeated calls while connected send no intent.
		if (pnDeviceId != -1l) {
			if(!MqttIntentService.isFullyConnected()){
				Intent intent = new Intent(context, MqttIntentService.class);
				intent.putExtra("mode", 1);
				context.startService(intent);
				registerScreenReceiver(context);
			}
		}
	}

	public static void stop(Context context) {
		stopService(context,false);
	}

	public static void stopService(Context context,boolean fromTrimMem) {
		Intent intent = new Intent(context, MqttIntentService.class);
		intent.putExtra("mode", 2);
		intent.putExtra("fromTrimMem", fromTrimMem);
		// Below API 26 the stop reaches the service as a startService intent; from 26 on, this
		// branch posts an app status of "bg" through RequestAsyncTask, so fromTrimMem reaches the
		// service only on older APIs.
		if(Build.VERSION.SDK_INT < 26) {
			context.startService(intent);
		}else{
			ServiceRequest servReq = new ServiceRequest();
			AppStatusReq statReq = buildStatusRequest("bg");
			servReq.requestBean = statReq;
			RequestAsyncTask reqTask = new RequestAsyncTask(false);
			reqTask.execute(servReq);
		}
		
		// The receiver is unregistered whichever branch ran, and the field is reset so that
		// registerScreenReceiver can register anew.
		if (mScreenReceiver != null) {
		    context.unregisterReceiver(mScreenReceiver);
		    mScreenReceiver = null;
		}

	}

	/**
	 * Unlike startMqttService, this sends mode 3 without checking the device id or the connection
	 * state first.
	 */
	public static void sendEvent(String str, Context context, int evType) {
		Intent intent = new Intent(context, MqttIntentService.class);
		intent.putExtra("mode", 3);
		intent.putExtra("data", str);
		intent.putExtra("evType", evType);
			context.startService(intent);
		
	}

	/**
	 * The cloud secure key is added only for "fg" and only when the stored key is non-empty, so
	 * the "bg" request built by stopService carries no key.
	 */
	private static AppStatusReq buildStatusRequest(String status) {
		AppStatusReq statReq = new AppStatusReq();
		statReq.setupRequest(147);
		statReq.setStatus(status);
		if ("fg".equals(status)) {
			String cloud_secure_key = Engine.getInstance().getSettings().getCloudSecureKey();
			if (!TextUtils.isEmpty(cloud_secure_key)) {
				statReq.setCloud_secure_key(cloud_secure_key);
			}
		}
		return statReq;
	}
	

    // Receives screen events and stops the MQTT service when the screen goes off
    private static class ScreenReceiver extends BroadcastReceiver {

		public ScreenReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
		    // Acts only on screen-off, only once the Engine is initialized, and only while
		    // screenOff is still false, so a second screen-off without a reset of that flag does
		    // not stop again.
		    if((intent != null) && (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
		            && Engine.isNotInitialized() == false
		            && Engine.getInstance().screenOff == false) {
		        if(Engine.loggingEnabled) {
		            Engine.getInstance().getAppLogger().debug("ScreenReceiver onReceive screen off");
		        }
		        Engine.getInstance().screenOff = true;
                Engine.appInForeground = false;
		        MqttServiceStarter.stop(context);
		    }
		}

	};
	
}
