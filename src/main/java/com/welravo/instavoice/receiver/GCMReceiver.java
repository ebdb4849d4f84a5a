/*
 * Tells the GCM broadcast receiver which intent service handles messages, reading the class name
 * from the gcm_service_class string resource after calling Engine.getInstance(); any exception is
 * logged as a warning and an empty name is returned.
 */
package com.welravo.instavoice.receiver;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;

import app.logging.FileLogger;

public class GCMReceiver extends GCMBroadcastReceiver {

	private FileLogger logger = null;
	private Engine engine = null;

	@Override
	protected String getGCMIntentServiceClassName(Context context) {

		try {

			if (logger == null) {

				logger = new FileLogger();
				logger.setTag("GCMReceiver");
			}

			engine = Engine.getInstance();
			if (engine == null || engine.isInitialized() == false) {
				if (Engine.DEBUG)
					logger.debug("Initialising engine");
				engine = Engine.getInstance();
			}

			return context.getString(R.string.gcm_service_class);
		} catch (Exception e) {
			logger.warn("GCMReceiver : getGCMIntentServiceClassName() : Exception is : "
					+ e);
			return "";
		}
	}

}
