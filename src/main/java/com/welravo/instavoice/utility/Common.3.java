package com.welravo.instavoice.utility;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import androidx.core.content.FileProvider;
import app.logging.FileLogger;
import com.facebook.FacebookSdk;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
	public static String cachedDisplayName;
	public static boolean enabled = true;
	public static long lastTimestamp = 0L;
	public static int sortOrder = 0;
	private static FileLogger logger = new FileLogger();
	public static ArrayList<String> cachedStringList = new ArrayList<String>();
	public static long cachedId = -1L;
	public static int displayMode;
	public static String selectedNumber;
	public static String countryCode;
	public static String carrierName;
	public static String cachedAudioPath;
	public static int eventCount;
	public static boolean isLoggedIn;
	public static String instavoiceDirPath;
	public static String audioFileName;
	public static Boolean falseValue;
	public static String currentLanguage;
	public static int retryCount;
	public static int retryCount2;
	public static TelephonyManager telephonyManager;

	public static void openAppSettings(final Context context) {
		if (context == null) {
			return;
		}

		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", context.getPackageName(), null));
		// Needed because the context may not be an Activity; starting an activity from a
		// non-Activity context without this flag throws.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static String generateUuid() {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("getNewUUID : Entered");
		}
		// Format is "<userId>-<random>-<millis>", e.g. userId 42, random 123, millis 1000 gives
		// "42-123-1000". The random part is a signed long, so it can be negative and produce
		// "42--123-1000". Splitting on "-" does not reliably give three parts.
		String uuid = Engine.getInstance().getSettings().getUserId().longValue() + "-", uuid2 = UUID
				.randomUUID().getMostSignificantBits() + "", uuid3 = System
				.currentTimeMillis() + "";
		uuid += uuid2 + "-" + uuid3;
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("getNewUUID() uuid is " + uuid);
		}
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("getNewUUID : Exited");
		}
		return uuid;
	}

	public static int getScreenWidth(Context cont) {
		int width = 0;

		DisplayMetrics metrics = cont.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug(
					"getScreenWidthDimen() : Screen Width : " + width);
		}
		return width;
	}

	public static boolean isWifiEnabled2(Context context) {
		boolean isEnabled = false;
		    WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			isEnabled = wf.isWifiEnabled();
			return isEnabled;
		}

	public static boolean isWiredHeadsetConnected(Context context) {
		boolean isConnected = false;

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isWiredHeadsetOn()) {
			isConnected = true;
		}

		return isConnected;
	}

	public static boolean isBluetoothHeadsetConnected(Context context) {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("isBluetoothHeadsetConnected : Entered");
		}
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Only A2DP audio routing is checked; other Bluetooth profiles report false.
		if (!audioManager.isBluetoothA2dpOn()) {
			return false;
		}
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("isBluetoothHeadsetConnected : Exited");
		}
		return true;
	}

	/**
	 * Whether the given MIME type is an image type.
	 */
	public static boolean isImageMimeType(String mimeType) {
		// Case-insensitive prefix test: "IMAGE/PNG" is true, "video/mp4" and empty are false.
		return !TextUtils.isEmpty(mimeType)
				&& mimeType.toLowerCase(Locale.getDefault())
						.startsWith("image");
	}

	/**
	 * Created lazily from the application context and cached in a static field for the process
	 * lifetime.
	 */
	public static TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) WelravoApp.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	/**
	 * Falls back to the bundled resource URI when the stored tone is empty, unparsable or lacks
	 * "ToneUri".
	 */
	private static String getNotificationToneUri(Context ctx) {

		String notifTone = "android.resource://" + ctx.getPackageName()
				+ "/2131820548";

		String notifToneString = Engine.getInstance().getSettings().getNotificationTone();
		if (!TextUtils.isEmpty(notifToneString)) {
			try {
				JSONObject notificationObject = new JSONObject(notifToneString);
				notifTone = notificationObject.getString("ToneUri");
				Log.d("Common", "printing Notification Uri : : : : : "
						+ notifTone);

			}

			catch (JSONException e) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug(
							"Common : getNotifTone() : JSONException "
									+ e.getMessage());
				}
				e.printStackTrace();
			}

		}

		return notifTone;
	}

	/**
	 * Settings hold a JSON object whose values may carry "txId"; entries without it are skipped. A
	 * parse error stops the scan and returns the ids collected so far.
	 */
	public static ArrayList<Long> getTransactionIds() {
		ArrayList<Long> transactionIdList = new ArrayList<Long>();

		String l_s = Engine.getInstance().getSettings().getTransactionInfo();
		if (!TextUtils.isEmpty(l_s)) {
			try {
				JSONObject jSetIdObj = new JSONObject(l_s);
				Iterator<String> keyItr = jSetIdObj.keys();
				while (keyItr.hasNext()) {
					String l_key = keyItr.next();
					JSONObject jTempObj = jSetIdObj.getJSONObject(l_key);
					if (jTempObj != null && jTempObj.has("txId")) {
						long l_id = jTempObj.getLong("txId");
						transactionIdList.add(l_id);
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info(
									"Adding transactionId for the number : "
											+ l_key + " : : id is : : " + l_id);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return transactionIdList;
	}

	/**
	 * Returns null when GET_ACCOUNTS is not granted, but an empty list when there are simply no
	 * Google accounts.
	 */
	public static ArrayList<String> getGoogleAccounts(Context context) {
		if (!PermissionUtil.hasPermissions(
				WelravoApp.getAppContext(),
				new String[]{Manifest.permission.GET_ACCOUNTS})) {
			logRequiredPermissions(Manifest.permission.GET_ACCOUNTS);
			return null;
		}
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccounts();

		ArrayList<String> googleList = new ArrayList<String>();
		for (Account account : accounts) {
			String possibleEmail = account.name;
			String type = account.type;
			if (type.equals("com.google")) {
				googleList.add(account.name);
			}
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug(
						"getAllGoogleAccountList() : accountInfo: "
								+ possibleEmail + ":" + type);
			}

		}

		return googleList;
	}


	public static void updateSimOperatorList(Context context) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
			logRequiredPermissions(Manifest.permission.READ_PHONE_STATE);
			return;
		}
		ArrayList<String> simOperatorList = new ArrayList<String>();
		// SubscriptionManager exists only from API 22, so older devices report the single operator
		// from TelephonyManager.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {

			SubscriptionManager manager = SubscriptionManager.from
					(context);
			List<SubscriptionInfo> subscriptionInfoList = manager
					.getActiveSubscriptionInfoList();
			if (subscriptionInfoList != null
					&& subscriptionInfoList.size() > 0) {
				for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
					int mcc = subscriptionInfo.getMcc();
					// Only subscriptions with positive MCC and MNC are kept.
					if (mcc > 0 && subscriptionInfo.getMnc() > 0) {
						String mnc = String.valueOf(subscriptionInfo.getMnc());
						// pad the MNC to three digits
						if (mnc.length() == 1) {
							mnc = "00" + mnc;
						} else if (mnc.length() == 2) {
							mnc = "0" + mnc;
						}
						simOperatorList.add(String.format("%s%s", mcc, mnc));

					}
				}

			}
		} else {
			String oper = ((TelephonyManager) context.getSystemService(Context
					.TELEPHONY_SERVICE)).getSimOperator();
			if (!TextUtils.isEmpty(oper)) {
				simOperatorList.add(oper);
			}
		}
		// An empty result leaves the previously stored operator list in place.
		if (simOperatorList.size() > 0) {
			Engine.getInstance().getSettings().setSimOperators(simOperatorList);
		}

	}

	public static boolean isOttSupported(String number) {
		boolean isOttSuportedForNumber = false;
		try {
			// The lookup key is the number without a leading "+". Any exception during the lookup
			// yields false.
			if(!TextUtils.isEmpty(number) && number.startsWith("+")){
				number = number.substring(1);
			}
			String ottInfo = Engine.getInstance().getSettings().getOttInfo();
			if (Engine.loggingEnabled) {
				Log.e("isOttSupportedForNumber", "isOttSupportedForNumber : "+ottInfo.toString());
			}
			if(!TextUtils.isEmpty(ottInfo)){
				JSONObject currentPhone = new JSONObject(ottInfo);
				isOttSuportedForNumber = getBooleanOrDefault(currentPhone, number);
				if (Engine.loggingEnabled) {
					Log.e("parsePhoneNumberItem", "parsePhoneNumberItem : "+isOttSuportedForNumber+"   "+number);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOttSuportedForNumber;
	}
	/**
	 * A JSON error, including one midway through the scan, is reported as not present.
	 */
	public static boolean isContactIdPresent(String contactId) {
		if(!TextUtils.isEmpty(Engine.getInstance().getSettings().getContactsJson())){
			try {
				JSONArray contactslist = new JSONArray(Engine.getInstance().getSettings().getContactsJson());
				JSONObject contact = new JSONObject();
				for (int i = 0; i < contactslist.length(); i++) {
					contact = (JSONObject) contactslist.get(i);
					String currentcontactId = contact.getString("contact_id");
					if(contactId.equals(currentcontactId)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static String getCountryIso(Context context) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
			logRequiredPermissions(Manifest.permission.READ_PHONE_STATE);
			return null;
		}
		TelephonyManager manager = getTelephonyManager();
		String countryIso = Engine.getInstance().getSettings().getSimCountryIso(manager);
		// Falls back in order: SIM country, network country, saved value, and finally the country
		// derived from the stored country code.
		if (TextUtils.isEmpty(countryIso)) {
			countryIso = manager.getNetworkCountryIso();
		}
		if (TextUtils.isEmpty(countryIso)) {
			countryIso = Engine.getInstance().getSettings().getSavedCountryIso();
		}
		// Checks for null only, so an empty saved value skips derivation. Only this last fallback
		// stores its result as the detected country.
		if (countryIso == null) {
			String code = Engine.getInstance().getSettings().getCountryCode();
			countryIso = Engine.getInstance().getCountryHelper().getIsoForCode(code);
			Engine.getInstance().getSettings().setDetectedCountryIso(countryIso);
		}
		// The result is upper-cased; null or empty is returned as is.
		return !TextUtils.isEmpty(countryIso) ? countryIso.toUpperCase() : countryIso;
	}

	/**
	 * Adds "+" only to an all-digit trimmed number: " 919800 " gives "+919800", "+91 98" gives
	 * "+91 98", and null or empty gives "".
	 */
	public static String addPlusPrefix(String number) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		String trimmed = number.trim();
		return TextUtils.isDigitsOnly(trimmed) ? "+" + trimmed : trimmed;
	}

	public static Calendar getUtcCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.setTime(new Date());
		return calendar;
	}

	/**
	 * Text without the configured number prefix gives "". Otherwise every non-digit is removed,
	 * e.g. "+1 (555) 0100" gives "15550100".
	 */
	public static String extractNumber(String text) {
		String digits;
		if (!TextUtils.isEmpty(text) && text.contains(Engine.getInstance().getSettings().numberPrefix)) {
			digits = text.trim().replaceAll("\\D+", "");
		} else {
			digits = "";
		}
		if (TextUtils.isDigitsOnly(digits)) {
			return digits;
		}
		return "";
	}

	public static Bitmap decodeFileWithRetry(String path) {
		boolean granted = PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
		Bitmap bitmap = null;
		if (!granted) {
			logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			return null;
		}
		// on out of memory, free memory and try once more
		for (int attempt = 0; attempt < 2; attempt++) {
			try {
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				MemoryCleaner.clean();
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (Engine.loggingEnabled) {
					logger.debug("getBitmapFactoryDecodeFile :: oom occured " + attempt + " time " + e);
				}
			}
		}
		return bitmap;
	}

	public static void setCountry(String countryIso) {
		Engine engine = Engine.getInstance();
		engine.getSettings().setCountryIso(countryIso);
		CountryHelper helper = engine.getCountryHelper();
		String code = helper.getCountryCode(countryIso);
		String name = helper.getCountryName(countryIso);
		engine.getSettings().setCountryCode(code);
		engine.getSettings().setCountryName(name);
		// The country index stored in settings is the value saved under the country code.
		int storedValue = getStoredIntValue(WelravoApp.getAppContext(), code);
		int numberLength = helper.getNumberLength(countryIso);
		engine.getSettings().setNumberLength(Integer.toString(numberLength));
		engine.getSettings().setCountryIndex(Integer.toString(storedValue));
	}

	public static String[] getSimInfo() {
		String[] simInfo = new String[2];
		// Up to API 29 reading the line number needs READ_PHONE_STATE; later levels need
		// READ_PHONE_NUMBERS. Without the permission the result is null.
		if (Build.VERSION.SDK_INT <= 29) {
			if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
				logRequiredPermissions(Manifest.permission.READ_PHONE_STATE);
				return null;
			}
		} else if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_NUMBERS})) {
			logRequiredPermissions(Manifest.permission.READ_PHONE_NUMBERS);
			return null;
		}
		TelephonyManager manager = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String number = !TextUtils.isEmpty(manager.getLine1Number()) ? manager.getLine1Number() : "";
		simInfo[0] = manager.getSimCountryIso();
		// Index 0 holds the SIM country ISO and index 1 the line number, or "" when none is
		// reported.
		simInfo[1] = number;
		return simInfo;
	}

	public static String trimOrNull(String text) {
		return text != null ? text.trim() : text;
	}

	/**
	 * Unknown non-empty codes map to "Other"; null or empty maps to "".
	 */
	public static String getPhoneTypeLabel(String type) {
		if (!TextUtils.isEmpty(type)) {
			if (type.equalsIgnoreCase("1")) {
				return "Home";
			}
			if (type.equalsIgnoreCase("3")) {
				return "Work";
			}
			if (type.equalsIgnoreCase("2")) {
				return "Mobile";
			}
			if (type.equalsIgnoreCase("17")) {
				return "Work Mobile";
			}
			if (type.equalsIgnoreCase("12")) {
				return "Main";
			}
			return "Other";
		}
		return "";
	}

	private static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static File getNameGreetingFile() {
		return new File(Engine.getInstance().getSettings().getGreetingsDir().getAbsolutePath() + File.separator
				+ "name_audio_greetings.wav");
	}

	public static File getExternalStorageDir() {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
			logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			return null;
		}
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state returns
		// null.
		if (Environment.getExternalStorageState().equals("mounted")) {
			return Engine.getInstance().getSettings().getExternalDir();
		}
		return null;
	}

	public static File getMediaDir() {
		return Engine.getInstance().getSettings().getMediaDir();
	}

	public static File getAudioDir() {
		return Engine.getInstance().getSettings().getThumbnailDir();
	}

	public static boolean checkAppContext() {
		return checkContext(FacebookSdk.getApplicationContext());
	}

	public static Uri getFileUri(File file) {
		if (Build.VERSION.SDK_INT < 24) {
			return Uri.fromFile(file);
		}
		return FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), "com.welravo.instavoice.file", file);
	}

	/**
	 * A ".nomedia" file makes the media scanner skip this directory. An existing file is left as
	 * it is.
	 */
	public static void createNoMediaFile(String dirPath) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return;
		}
		File file = new File(dirPath, ".nomedia");
		try {
			Log.v("tag", "----------myFile---------" + file.getAbsolutePath());
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static final String getPrefixedImageName(String path) {
		if (path == null) {
			return null;
		}
		String name = getImageNameFromPath(path);
		return name == null ? getDefaultImageName() : "iv" + name;
	}

	/**
	 * Returns the thumbnail's file name inside the audio directory, or null when write permission
	 * is missing. The name is set before any file is written, so a later failure can still return
	 * it.
	 */
	public static String createThumbnail3(String originalPath) {
		FileInputStream in = null;
		FileOutputStream out = null;
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return null;
		}

		String imgName = null;
		try {
			in = new FileInputStream(originalPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass: reads the image size into options without allocating pixels, so
			// calculateInSampleSize can pick a scale for a 250 target.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(in, null, options);
			int scale = 1;

			scale = calculateInSampleSize(options, 250);
			options.inSampleSize = scale;
			// Must be reset, otherwise the second decode would again return no bitmap.
			options.inJustDecodeBounds = false;

			imgName = createThumbnailName(originalPath);

			File thumbnailFilePath = new File(Common.getAudioDir(),
					imgName);
			// Any earlier thumbnail with the same name is deleted so the new one replaces it.
			if (thumbnailFilePath.exists()) {
				try {
					thumbnailFilePath.delete();
					thumbnailFilePath = null;
					thumbnailFilePath = new File(Common.getAudioDir(), imgName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Bitmap bitMapTrgt;
			// A sample size of 1 means the source is already small enough, so its bytes are copied
			// unchanged and keep their original format.
			if (options.inSampleSize == 1) {
				// Just copy original file as thumbnail
				File src = new File(originalPath);
				FileChannel inChannel = new FileInputStream(src).getChannel();
				FileChannel outChannel = new FileOutputStream(thumbnailFilePath)
						.getChannel();
				if (outChannel != null && inChannel != null)
					outChannel.transferFrom(inChannel, 0, inChannel.size());
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
				if (Engine.loggingEnabled) {
					logger.debug("createThumbnail() : copied original image to thumbnail");
				}
			} else {
				// Downsampled path: decodes with the computed inSampleSize and always re-encodes
				// as JPEG at quality 90, whatever the source format.
				bitMapTrgt = decodeBitmapFile(originalPath, options);
				if (Engine.loggingEnabled) {
					logger.debug("createThumbnail() : thumbnail image created");
				}
				try {
					out = new FileOutputStream(thumbnailFilePath);
					bitMapTrgt.compress(Bitmap.CompressFormat.JPEG, 90, out);
					if (Engine.loggingEnabled) {
						logger.debug("createThumbnail() : thumbnail image stored in "
								+ thumbnailFilePath.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (Engine.loggingEnabled) {
				logger.error("createThumbnail() : Thumbnail exception "
						+ e.toString());
			}
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return imgName;
	}

	private static class LinkSpan extends ClickableSpan {
		private View.OnClickListener mClickListener;

		public LinkSpan(String url, View.OnClickListener clickListener) {
			mClickListener = clickListener;

		}

		@Override
		public void onClick(View widget) {
			if (mClickListener != null) {
				mClickListener.onClick(widget);
			}
		}

		/**
		 * The super method is not called, so the link color is not applied and the text keeps its
		 * normal color with no underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);

		}
	}


	public interface StringCallback {
		void onResult(String result);
	}

	public interface DialogListener {
		void onPositiveClick(DialogInterface dialog, int which);

		void onNegativeClick(DialogInterface dialog, int which);

		void onDismiss(DialogInterface dialog);

		void onShow(DialogInterface dialog);
	}
}
