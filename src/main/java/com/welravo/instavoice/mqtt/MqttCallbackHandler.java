package com.welravo.instavoice.mqtt;

import android.content.Context;
import android.os.PowerManager;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.mqtt.api.MqttListener;
import com.welravo.instavoice.mqtt.api.MqttMessage;
import com.welravo.instavoice.mqtt.api.MqttTopic;
import com.welravo.instavoice.mqtt.impl.MqttException;
import com.welravo.instavoice.utility.PushNotificationHandler;

import app.logging.FileLogger;

/**
 * Callback that handles messages arriving from the MQTT client.
 */
public class MqttCallbackHandler implements MqttListener {

	/** {@link Context} used to obtain the power service **/
	private Context context = null;

	FileLogger logger = new FileLogger();

	MqttCallbackHandler(Context context) {
		this.context = context;
		this.logger.setTag("MqttCallBackHandler");
	}

	/**
	 * Passes an arriving message on to the push notification handler while holding a partial wake lock.
	 */
	@Override
	public void messageArrived2(MqttTopic topic, MqttMessage messageI) {
		PowerManager.WakeLock wl = null;
		try {
			wl = ((PowerManager) context
					.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
			wl.acquire();
			if(Engine.loggingEnabled)
			logger.debug("messageArrived() " + topic.getName() + ", message="
					+ new String(messageI.getPayload()));
			PushNotificationHandler.handlePushNotification(new String(messageI.getPayload()),false);
		} catch (MqttException err) {
			if(Engine.loggingEnabled)
			logger.error("messageArrived error :: " + err.toString());
		}
		finally {
			if (wl != null) wl.release();
		}
	}

	@Override
	public void connectionLost(Throwable cause) {

	}
}
