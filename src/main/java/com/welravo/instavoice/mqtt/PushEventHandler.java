/*
 * Turns a comma-separated list of event ids from a notification into an ordered queue and
 * dispatches the head of it. handleNotification calls buildEventList, which drops the skipped id,
 * moves "22" to the front and, when more than one id remains, moves "23" to the end.
 * processFirstEvent then pops the head: id 2 starts ProcessMessageAsyncTask for the message id,
 * and any other id goes to PushNotificationHandler.addEventForPN2. Later ids stay queued for
 * further popEvent calls, which share the instance lock with setPendingEvents.
 */
package com.welravo.instavoice.mqtt;

import android.os.AsyncTask;

import app.logging.FileLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ProcessMessageAsyncTask;
import com.welravo.instavoice.utility.PushNotificationHandler;

import java.util.ArrayList;
import java.util.Arrays;

public class PushEventHandler {

	private static PushEventHandler instance;
	private ArrayList<String> pendingEvents = new ArrayList<>();

	public static PushEventHandler getInstance() {
		if (instance == null) {
			instance = new PushEventHandler();
		}
		return instance;
	}

	public void setPendingEvents(ArrayList<String> pendingEvents) {
		synchronized (this) {
			this.pendingEvents = pendingEvents;
		}
	}

	public void handleNotification(String notEventIds, String skipEvent,
			Long messageId) {

		FileLogger logger = WelravoApp.getAppCore();
		logger.setTag("PushEventHandler");
		if (Engine.loggingEnabled) {
			logger.debug(" startNotificationHandling() Entry : eventId inputList = "
					+ notEventIds
					+ "  skipEvent = "
					+ skipEvent
					+ " mid = " + messageId);
		}

		// A null list returns before any state changes, so the message id stored by buildEventList
		// keeps its earlier value.
		if (notEventIds == null) {
			return;
		}

		try {

			// Exceptions from building or dispatching are logged and recorded in Crashlytics
			// below, and are not passed to the caller.
			buildEventList(notEventIds, skipEvent, messageId);

			if (Engine.loggingEnabled) {
				logger.debug(" startNotificationHandling() : calling plain startNotificationHandling()");
			}

			processFirstEvent(messageId);

		} catch (Exception e1) {

			if (Engine.loggingEnabled) {
				logger.error(" startNotificationHandling() : Exception "
						+ e1.getMessage());
			}

			FirebaseCrashlytics.getInstance().recordException(e1);
			e1.printStackTrace();
		}
	}

	public Integer popEvent() {
		synchronized (this) {
			Integer event = null;
			try {
				// The head is removed before it is parsed, so an id that is not a number, such as
				// the single empty entry an empty list splits into, is dropped and null is
				// returned.
				if (pendingEvents.size() > 0) {
					String firstEvent = pendingEvents.remove(0);
					event = Integer.valueOf(firstEvent);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				WelravoApp.getAppCore().error(
						"PushEventHandler : getEvent() Exception "
								+ e1.getMessage());
				FirebaseCrashlytics.getInstance().recordException(e1);
			}
			return event;
		}
	}

	public void processFirstEvent(Long messageId) {

		FileLogger logger = WelravoApp.getAppCore();
		logger.setTag("PushEventHandler");

		Integer firstEvent = popEvent();
		if (Engine.loggingEnabled) {
			logger.debug("startNotificationHandling() Entry :: firstEvent "
					+ firstEvent);
		}
		if (firstEvent != null) {
			int eventId = firstEvent.intValue();
			if (2 == eventId) {
				if (Engine.loggingEnabled) {
					logger.debug("startNotificationHandling() : firstEvent is 2 calling ProcessMessageAsyncTask-> execute()");
				}

				ProcessMessageAsyncTask task = new ProcessMessageAsyncTask(
						messageId);
				// SERIAL_EXECUTOR runs these tasks one at a time in submission order.
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

			} else {
				if (Engine.loggingEnabled) {
					logger.debug("startNotificationHandling() : firstEvent is not 2 calling PushNotificationHandler-> addEventForPN()");
				}

				PushNotificationHandler.addEventForPN2(eventId, null, null,
						true);
			}
		}
	}

	/**
	 * Removes only the first "23", if present.
	 */
	public void removeSkippedEvent() {
		if (pendingEvents.size() > 0) {
			if (pendingEvents.contains("23")) {
				pendingEvents.remove("23");
			}
		}
	}

	public void buildEventList(String eventIdsList, String skipEvent,
			Long messageId) {
		if (eventIdsList == null) {
			eventIdsList = "";
		}
		MqttServiceStarter.messageId = messageId;
		ArrayList<String> pendingEvents = new ArrayList<>();
		// The regex eats spaces around commas, so "5 , 22" gives "5" and "22", but whitespace
		// before the first id or after the last is kept.
		pendingEvents.addAll(Arrays.asList(eventIdsList.split("\\s*,\\s*")));

		if (skipEvent != null) {
			// remove(Object) drops only the first matching entry.
			pendingEvents.remove(skipEvent);
		}

		if (pendingEvents.contains("22")) {
			pendingEvents.remove("22");
			pendingEvents.add(0, "22");
		}

		// Worked example: "23,5,22" becomes 22,23,5 after the move above and then 22,5,23 here; a
		// list holding only "23" is left alone.
		if (pendingEvents.size() > 1) {
			if (pendingEvents.contains("23")) {
				pendingEvents.remove("23");
				pendingEvents.add("23");
			}
		}

		// Replaces the whole queue, discarding any ids still pending from an earlier notification.
		setPendingEvents(pendingEvents);
	}
}
