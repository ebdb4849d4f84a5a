/*
 * Reads dialogs shown by the phone and settings apps and reports USSD replies to the rest of the
 * app. onServiceConnected limits the service to those two packages and to all event types. Each
 * event whose class is android.app.AlertDialog and whose text contains the acssbility_ok string is
 * classified by isSuccessfulUssdResult and sent as a local broadcast. handleEvent filters and logs
 * events but does not change what is sent.
 */
package com.welravo.instavoice.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.settings.BaseActivationActivity;
import com.welravo.instavoice.settings.model.NumberFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IvAcssbilityService extends AccessibilityService {

	private static final String logTag = IvAcssbilityService.class.getSimpleName();
	/**
	 * Returns true when the text contains an entry of R.array.successfull and none of
	 * R.array.erasure: the reply says forwarding is now set, not that it was erased.
	 */
	private static boolean isSuccessfulUssdResult(String result) {
		if (TextUtils.isDigitsOnly(result)) {
			int errorCode = Integer.parseInt(result);
			if (errorCode == -1 || errorCode == -2) {
				return false;
			}
		}

		NumberFilter numberFilter = new NumberFilter();
		String[] arraySuccess = WelravoApp.getAppContext().getResources()
				.getStringArray(R.array.successfull);
		ArrayList<String> filterSuccessList = new ArrayList<String>(
				Arrays.asList(arraySuccess));

		String[] arrayErasure = WelravoApp.getAppContext().getResources()
				.getStringArray(R.array.erasure);
		ArrayList<String> filterErasureList = new ArrayList<String>(
				Arrays.asList(arrayErasure));
		// The success phrases go into the blocked list and the erasure phrases into the allowed
		// list; the loops below read them back in that order.
		numberFilter.setBlockedNumbers(filterSuccessList);
		numberFilter.setAllowedNumbers(filterErasureList);

		// This local filter is used only while the shared static field is still null; once that
		// field is set, its filter is kept and read on every later call.
		if (BaseActivationActivity.numberFilter == null)
			BaseActivationActivity.numberFilter = numberFilter;

		Log.d(logTag, " Inside Else Part downloaded Langs ");
		boolean failFlag = false;
		boolean successFlag = false;
		for (String failed : BaseActivationActivity.numberFilter
				.getBlockedNumbers()) {
			if (result.contains(failed)) {
				failFlag = true;
				break;
			}
		}

		for (String erasure : BaseActivationActivity.numberFilter
				.getAllowedNumbers()) {
			if (result.contains(erasure)) {
				successFlag = true;
				break;
			}
		}

		// Worked cases: a text holding both a success phrase and an erasure phrase gives false, a
		// success phrase alone gives true, and neither gives false.
		if (failFlag && successFlag) {
			Log.d(logTag, " Inside Else Part downloaded Langs false");
			return false;
		}

		if (failFlag) {
			Log.d(logTag, " Inside Else Part downloaded Langs true");
			return true;
		}
		Log.d(logTag, " getMesage : No Result so sending false ");
		return false;
	}

	/**
	 * Static, so it can be called without a service instance; listeners get action ".ussd" with
	 * the raw text in "result" and the verdict in "result1".
	 */
	public static void sendUssdResult(String result) {
		Intent intent = new Intent();
		boolean resultFlag = isSuccessfulUssdResult(result);
		intent.putExtra("result", result);
		intent.putExtra("result1", resultFlag);
		intent.setAction(".ussd");
		LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).sendBroadcast(
				intent);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Log.e(logTag, "onAccessibilityEvent : "
					+ event.describeContents() + "  " + event.getAction());

			if (event.getAction() == 1) {
				Log.e(logTag, "onAccessibilityEvent : "
						+ event.describeContents() + "  " + event.getAction());
			}
		}

		if (event == null || event.getClassName() == null) {
			return;
		}

		// This is List.toString on the event text, so two lines "A" and "B" become "[A, B]", and
		// that bracketed string is what gets matched and sent.
		String text = event.getText().toString();
		Log.d(logTag, "onAccessibilityEvent 1: " + text + "   text : "
				+ event.getClassName().equals("android.app.AlertDialog")
				+ "   "

				+ event.getClassName().toString()
						.equalsIgnoreCase("com.android.settings.SubSettings"));

		String subString = getString(R.string.acssbility_ok);
		// handleEvent only filters and logs, so its early returns do not stop the check below.
		handleEvent(event);
		if (!TextUtils.isEmpty(text) && text.contains(subString)
				&& event.getClassName().equals("android.app.AlertDialog")) {
			sendUssdResult(text);
		} else {
			Log.d(logTag, "onAccessibilityEvent 2  Returning As no text    ");
			return;
		}
	}

	@Override
	public void onInterrupt() {
		Log.d(logTag, "  onInterrupt()  ");
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();

		Log.d(logTag, "onServiceConnected");
		// This info replaces the service's configuration: only events from com.android.phone and
		// com.android.settings arrive, of every type, with generic feedback.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.flags = AccessibilityServiceInfo.DEFAULT;
		info.packageNames = new String[] { "com.android.phone",
				"com.android.settings" };
		info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		setServiceInfo(info);

	}

	@Override
	public List<AccessibilityWindowInfo> getWindows() {
		return super.getWindows();
	}

	private void handleEvent(AccessibilityEvent event) {
		AccessibilityNodeInfo source = event.getSource();

		Log.d(logTag, " callInfo : getEventType : "
				+ event.getEventType() + "  time : " + event.getEventTime());

		// Window-state events pass only for AlertDialog classes, and content changes pass only for
		// a non-empty TextView source.
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
				&& !String.valueOf(event.getClassName()).contains(
						"AlertDialog")) {
			return;
		}

		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
				&& (source == null || !source.getClassName().equals(
						"android.widget.TextView"))) {
			return;
		}

		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
				&& (TextUtils.isEmpty(source.getText()))) {
			return;
		}

		List<CharSequence> text;

		// State changes use the event's own text; other events use the source node's text, and a
		// null source ends the method here.
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			text = event.getText();
		} else {
			if (source == null) {
				return;
			}
			text = Collections.singletonList(source.getText());
		}

		String contents = firstText(text);

		Log.d(logTag, "callInfo 2 : " + contents + "   "
				+ text);

		if (TextUtils.isEmpty(contents)) {
			return;
		}
	}

	/**
	 * Returns String.valueOf of the first item, so a null item becomes "null"; an empty list
	 * returns null.
	 */
	private String firstText(List<CharSequence> list) {
		Iterator<CharSequence> iterator = list.iterator();
		if (iterator.hasNext()) {
			return String.valueOf(iterator.next());
		}
		return null;
	}

}
