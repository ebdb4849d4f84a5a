package com.welravo.instavoice.utility;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import app.logging.FileLogger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.ConversationAdapter2;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.reqbean.ImageJsonHelper;
import com.welravo.instavoice.respbeans.ImageCmprsnRes;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import org.json.JSONObject;

public class Common {

	public static String currentLanguage;
	public static String countryIsoCode;
	private static ArrayList<BaseBean> baseBeans ;
	public static boolean enabled = true;
	public static long lastTimestamp = 0;
	public static int retryCount = 0;
	public static int retryCount2;
	public static Boolean falseValue;
	public static int eventCount;
	public static String instavoiceDirPath;
	public static String audioFileName;

	public static String leadingZeroRegex;

    private static FileLogger logger = new FileLogger();

	/**
	 * Returns silently without SEND_SMS. An empty number sends nothing, and spaces are stripped
	 * before sending.
	 */
	public static void sendSms(String a_phone, int a_iOEM) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.SEND_SMS})){
			logRequiredPermissions(new String[]{Manifest.permission.SEND_SMS});
			return;
		}
		SmsManager smsManager = SmsManager.getDefault();
		if (!TextUtils.isEmpty(a_phone)){
			if (a_phone.contains(" ")){
				a_phone = a_phone.replace(" ", "");
			}
			smsManager.sendTextMessage(a_phone, null, getValidationSmsText(a_iOEM), null, null);
		}
	}

	/**
	 * Copy the content of the input stream into the output stream, using a
	 * temporary byte array buffer of 1024 bytes.
	 *
	 * @param in
	 *            The input stream to copy from.
	 * @param out
	 *            The output stream to copy to.
	 *
	 * @throws IOException
	 *             If any error occurs during the copy.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Neither stream is closed here; the caller owns both.
		byte[] b = new byte[1024];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * The image counts as valid only if the compressed file exists and is non-empty. If a
	 * thumbnail name came back, that file must also exist and be non-empty. The thumbnail is
	 * looked up under the audio directory, while the compressed image is under the media
	 * directory.
	 */
	public static ImageJsonHelper compressImage( String a_imgUrl, boolean a_isProfileImage) {
		if(Engine.loggingEnabled){
			logger.debug("creating compressed image");
		}
		ImageCmprsnRes imageCmprsnRes = new ImageCmprsnRes("");

		if (a_isProfileImage)
			compressImageFile(a_imgUrl, true, true, imageCmprsnRes);
		else
			compressImageFile(a_imgUrl, true, false, imageCmprsnRes);

		String l_cmprsdImgName = imageCmprsnRes.compressedImageName;
		String l_cmprsdImgpath=Common.getMediaDir() + "/" +l_cmprsdImgName;
		File cmprsdImgFile = new File(l_cmprsdImgpath);
		boolean isValidImage=false;
		String l_thumb=null;

		if (cmprsdImgFile.exists()) {

			if (cmprsdImgFile.length()>0){

				if(Engine.loggingEnabled){
					logger.debug("creating thumbnail image");
				}
				 l_thumb = createThumbnail3(l_cmprsdImgpath);
				if(l_thumb!=null) {
					String thumb_path =getAudioDir() +  "/"+ l_thumb;
					File file_thumb = new File(thumb_path);

					if (file_thumb.exists()) {

						if (file_thumb.length() > 0) {
							if(Engine.loggingEnabled){
								logger.debug("show the thumbnail image");
							}
							isValidImage = true;
						}

					}
				}
				else{
					isValidImage = true;
				}
			}
		}

		ImageJsonHelper imageJsonHelper = new ImageJsonHelper();
		imageJsonHelper.setCmprsdImgPath(l_cmprsdImgpath);
		imageJsonHelper.setCompressedImageName(l_cmprsdImgName);
		imageJsonHelper.setRecordedfilepath(a_imgUrl);
		imageJsonHelper.setThumbImageName(l_thumb);
		imageJsonHelper.setValidImage(isValidImage);
		return imageJsonHelper;
	}

	public static void requestAccountsPermission(String a_loginId, String a_pin, Context a_context) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.GET_ACCOUNTS})){
			logRequiredPermissions(new String[]{Manifest.permission.GET_ACCOUNTS});
		}
	}

	/**
	 * Returns -1 without storage permission, otherwise retryCount2. The caller's bitmap is
	 * recycled before decoding, so the caller must not reuse it.
	 */
	public static int loadImageIntoView(String imgUrl, ImageView imgView, Bitmap a_cmprsdImg) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
			logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
			return -1;
		}

		if(Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("Local image path " + imgUrl);
		}

		try {
			File file = new File(imgUrl);
			if (file.exists()) {
				if (a_cmprsdImg != null) {
					a_cmprsdImg.recycle();
				}
				long fileSize = file.length();
				ImageCmprsnRes imageCmprsnRes = new ImageCmprsnRes("");
				boolean isDecoded = true;
				// Images larger than 600 KB are compressed, smaller ones are decoded at full size
				if (fileSize > 614400) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug("Local image size " + fileSize + " is greater than given size");
					}
					compressImageFile(imgUrl, false, false, imageCmprsnRes);
				} else {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug("Local image size " + fileSize + " is lesser than given size");
					}
					try {
						BitmapFactory.Options options;
						InputStream is;
						is = new FileInputStream(imgUrl);
						options = new BitmapFactory.Options();
						// The first pass reads only the dimensions. The second pass, with
						// inSampleSize 1, decodes at full size.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);
						options.inSampleSize = 1;
						options.inJustDecodeBounds = false;
						imageCmprsnRes.bitmap = decodeBitmapFile(imgUrl, options);
					} catch (OutOfMemoryError e) {
						DrawableUtils.freeMemory();
						isDecoded = false;
					}
				}

				if (isDecoded) {
					imgView.setImageBitmap(imageCmprsnRes.bitmap);
				}else{
					imgView.setImageURI(Uri.parse(imgUrl));
				}
			}
		} catch (OutOfMemoryError e) {
			showOutOfMemoryDialog(null, false);
		} catch (Exception e) {
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().error("Exception while loading image " + e.toString());
			}
			e.printStackTrace();
		}
		return retryCount2;
	}

	public interface DialogCallback{
		public void onPositiveClick(DialogInterface dialogInterface, int id);
		public void onNegativeClick(DialogInterface dialogInterface, int id);
		public void onDismiss(DialogInterface dialogInterface);
		public void onShow(DialogInterface dialogInterface);
	}

	/**
	 * When isRecalled is false, this rebuilds the shared static list from the last three days of
	 * the call log. When it is true, it only drops entries that have since been invited. It
	 * returns null without READ_CALL_LOG, or if the list was never built.
	 */
	public static ArrayList<BaseBean> getInvitableContacts(Context context , boolean isRecalled){
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_CALL_LOG})){
			logRequiredPermissions(new String[]{Manifest.permission.READ_CALL_LOG});
			return null;
		}

		ArrayList<String> digitsOnly = new ArrayList<String>();
		ArrayList<String> contacts = new ArrayList<String>();
		// 86400000 ms is one day, so the window is 259,200,000 ms (three days). The product still
		// fits in an int.
		long day = System.currentTimeMillis() - (86400000 * 3);

		int i = 0;

		if (!isRecalled) {
			if (baseBeans == null) {
				baseBeans = new ArrayList<BaseBean>();
			} else {
				baseBeans.clear();
			}

			Cursor managedCursor = context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, "date>?",
					new String[]{Long.toString(day)}, null);
			int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
			int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
			managedCursor.getColumnIndex(CallLog.Calls.DATE);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountryISO = tm.getSimCountryIso();
			// An empty SIM country falls back to the network country. It is upper-cased because
			// libphonenumber region codes are upper-case.
			if(simCountryISO.length() < 1){
				simCountryISO = tm.getNetworkCountryIso();
			}
			simCountryISO = simCountryISO.toUpperCase();
			PhoneNumberUtil phoneUtil = null;
			try {
				while (managedCursor.moveToNext()) {
					String phNumber = managedCursor.getString(number);

					String callType = managedCursor.getString(type);

					phNumber = formatE164(context, phNumber);

					if (phNumber != null) {
						// CallLog type 2 is an outgoing call.
						if (Integer.parseInt(callType) == 2) {
							if (baseBeans.size() < 1) {
								ProfileBean profileBean = getProfileForNumber(managedCursor.getString(number), context);

								if (profileBean.iv != 1 && !Engine.getInstance().getSettings().getLoginId().equals(profileBean.dataNumber)) {

									if (profileBean.iv == 0) {
										Phonenumber.PhoneNumber swissNumberProto = null;
										phoneUtil = PhoneNumberUtil.getInstance();
										// With a leading "+", libphonenumber reads the country
										// from the digits, so simCountryISO is only the default
										// region.
										swissNumberProto = phoneUtil.parse("+"+phNumber, simCountryISO);
										String numType = phoneUtil.getNumberType(swissNumberProto).toString();
										// US numbers pass whatever their type, because
										// libphonenumber reports most US numbers as
										// FIXED_LINE_OR_MOBILE rather than MOBILE.
										if ((numType.compareTo("MOBILE") == 0) || "US".equals(phoneUtil.getRegionCodeForNumber(swissNumberProto))) {
											// The first sighting of a number only records it. It
											// can be added to baseBeans only when it shows up
											// again, and digitsOnly keeps it from being added
											// twice.
											if (!contacts.contains(managedCursor.getString(number))) {
												contacts.add(managedCursor.getString(number));
											} else {
												for (int j = 0; j < contacts.size(); j++) {
													if (!digitsOnly.contains(managedCursor.getString(number)) && !isContactInvited(phNumber, context)) {
														digitsOnly.add(managedCursor.getString(number));
														baseBeans.add(profileBean);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				contacts.clear();

			} catch (NumberParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if(managedCursor != null) {
					managedCursor.close();
				}
			}
		}else{
			if(baseBeans != null) {
				String phNumber = "";
				// The index advances only when nothing was removed, because remove() shifts the
				// next element into slot i.
				while (i < baseBeans.size()) {
					phNumber = "" + ((ProfileBean) baseBeans.get(i)).dataNumber;
					if (isContactInvited(phNumber, context)) {
						baseBeans.remove(i);
						continue;
					}
					i++;
				}
			}
		}
		return baseBeans;
	}

	/**
	 * This is a substring test on the stored string, not an exact match. A number that appears
	 * inside another stored number also counts as invited.
	 */
	private static boolean isContactInvited(String a_dataNumber, Context a_context){
		boolean l_isInvited = false;
		SharedPreferences l_prefs = Engine.getInstance().getSettings().getPrefs() ;
		String l_contactsInvited ;
		if(l_prefs.contains("contacts_invited") ) {
			l_contactsInvited = l_prefs.getString("contacts_invited", null) ;
			if(l_contactsInvited.contains(a_dataNumber)){
				l_isInvited = true;
			}
		}
		return l_isInvited;
	}

	/**
	 * a_context must be a BaseActivity, because the error toast is shown through it.
	 * leadingZeroRegex and countryIsoCode must be set before this runs.
	 */
	public static boolean isValidPhoneNumber(EditText a_phoneNumber , int a_minPhoneNumberLength , int a_maxPhoneNumberLength
			, String a_countryCode , Context a_context, String a_actualCountryCode){

		String phoneNumber = a_phoneNumber.getText().toString();
		String formatE164 = formatE164(a_context, "+"+a_actualCountryCode+phoneNumber);
		if(formatE164 == null){
			((BaseActivity)a_context).showToast(a_context.getResources().getString(R.string.enter_correct_number) ,
					Gravity.CENTER | Gravity.TOP , false , 0);
			return false;
		}
		// A number that reduces to "0" after the leading-zero replacement is rejected even when
		// E.164 formatting succeeded.
		if(phoneNumber.replaceFirst(leadingZeroRegex, countryIsoCode).equals("0")){
			((BaseActivity)a_context).showToast(a_context.getResources().getString(R.string.enter_correct_number) ,
					Gravity.CENTER | Gravity.TOP , false , 0);
			return false;
		}
		return true ;
	}


	/**
	 * Tracking records "not set" when either file is missing or null.
	 */
	public static void checkVoiceMailFiles(File a_introFile , File a_greetingFile , Context a_context){
		if(a_introFile == null || !a_introFile.exists()
				|| a_greetingFile == null || !a_greetingFile.exists()){
			trackVoiceMailSetup(false , a_context);
		}
	}

	/**
	 * Both Booleans are unboxed, so neither may be null. The request is sent before the tracking
	 * call.
	 */
	public static void saveCustomGreetingSettings(Boolean isEmailNotificationEnabled , Boolean isCustomGreetingEnabled
	, String a_customGreetingTxt , Context a_context){
		ServiceRequest l_sR = null;

		l_sR= new ServiceRequest();
		l_sR.customGreetingText=a_customGreetingTxt;
		l_sR.emailNotificationEnabled=isEmailNotificationEnabled;
		l_sR.customGreetingEnabled=isCustomGreetingEnabled;

		Engine.getInstance().sendRequest(1, 140, l_sR);
		if(!isCustomGreetingEnabled && !isEmailNotificationEnabled){
			trackVoiceMailSetup(true , a_context);
		}
	}

	private static void trackVoiceMailSetup(boolean isCustomGreetingSet , Context a_context){
		JSONObject l_json;
		try {
			l_json = new JSONObject();
			l_json.put("Custom Greeting Set", isCustomGreetingSet);
			sendMixPanelUserSuperProperties("VoiceMail Setup", l_json, a_context);
			markPendingFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setFilters replaces every existing filter on the field, including any length limit.
	 */
	public static void setPhoneNumberFilter(EditText a_phoneNumberEditText){
		InputFilter getValForAddress = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// An empty source is a deletion and must pass through.
				if (source.equals("")) {
					return source;
				}
				// Both patterns match exactly one character. Multi-character input such as a paste
				// fails both and is kept unchanged.
				if (source.toString().matches("[0-9]")) {
					return source;
				} else if (source.toString().matches("[ abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+()!@#$%^&*<>?;,./|~-]")) {
					return "";
				}
				return source;
			}
		};

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = getValForAddress;
		a_phoneNumberEditText.setFilters(FilterArray);
	}

	/**
	 * All three properties are written, and the carrier is pushed to the People profile, only if
	 * one of them differs or there are no old properties. A wrongly typed old value throws and
	 * lands in the catch. a_newSuperProp is filled in place and also returned.
	 */
	private static JSONObject addCarrierSuperProperties(boolean isEmailEnabled , boolean isCustomGreetingEnabled , Context a_context
	, JSONObject a_oldSuperProp , JSONObject a_newSuperProp){
		String l_carrierName ;
		try {
			boolean isChanged = false;
			l_carrierName = new CarrierHelper().getCarrierName(a_context , Engine.getInstance().getSettings().getLoginId());


			if (a_oldSuperProp!=null) {
				if (!a_oldSuperProp.has("Email Notification Enabled")
						|| !(a_oldSuperProp.getBoolean("Email Notification Enabled")==isEmailEnabled)){
					isChanged = true;
				}

				if (!a_oldSuperProp.has("Custom Greeting Set")
						|| !(a_oldSuperProp.getBoolean("Custom Greeting Set")==isCustomGreetingEnabled)){
					isChanged = true;
				}

				if (!a_oldSuperProp.has("IV Identified Carrier")
						|| !(a_oldSuperProp.getString("IV Identified Carrier").equals(l_carrierName))){
					isChanged = true;
				}
			} else {
				isChanged = true;
			}
			if(isChanged){
				a_newSuperProp.put("Email Notification Enabled", isEmailEnabled);
				a_newSuperProp.put("Custom Greeting Set", isCustomGreetingEnabled);
				a_newSuperProp.put("IV Identified Carrier", l_carrierName);
				MixpanelHelper.getPeople().set( "IV Identified Carrier" , l_carrierName);
			}
		} catch (Exception e) {
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().error("Exception while setting super properties " + e.toString());
			}
			e.printStackTrace();
		}
		return a_newSuperProp;
	}

	/**
	 * Only keys missing from the old properties are added. Null or empty old properties count as
	 * missing everything.
	 */
	private static JSONObject upgradePhoneNumber(JSONObject a_oldSuperProp , JSONObject a_newSuperProp , String a_ivId){
		String l_primaryPhoneNumber = Engine.getInstance().getSettings().getLoginId();
		String l_countryCode = Engine.getInstance().getSettings().getCountryCode();
		boolean isPhoneNumberSet = false;
		boolean isIdSet = false;
		if (a_oldSuperProp!=null && a_oldSuperProp.length()>0){
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().debug("Super properties found during Upgrade " + a_oldSuperProp);
			}
			if (a_oldSuperProp.has("Primary phone number")) {
				isPhoneNumberSet = true;
			}
			if (a_oldSuperProp.has("IV_Id")){
				isIdSet = true;
			}
		}
		try {
			if (!isPhoneNumberSet) {
				a_newSuperProp.put("Primary phone number", l_primaryPhoneNumber);
				a_newSuperProp.put("Country code", l_countryCode);
				MixpanelAPI.People l_mixpanel = MixpanelHelper.getPeople();
				l_mixpanel.set("$phone", l_primaryPhoneNumber);
				l_mixpanel.set("Country code", l_countryCode);
			}

			if (!isIdSet){
				a_newSuperProp.put("IV_Id", a_ivId);
			}
		} catch (Exception e) {
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().error("Exception in upgradePhoneNumber " + e.toString());
			}
			e.printStackTrace();
		}
		return a_newSuperProp;
	}

	private static JSONObject upgradeVoiceMailSuperProps(JSONObject a_oldSuperProp , JSONObject a_newSuperProp , Context a_context){
		try {
			// A custom greeting counts as set if either file exists.
			File prerecordedFile = getGreetingAudioFile();
			File customRecordedFile = getWelcomeAudioFile();
			boolean isCustomGreetingSet = false;
			if (prerecordedFile.exists() || customRecordedFile.exists()){
				isCustomGreetingSet = true;
			}
			// The result is not needed, because a_newSuperProp is filled in place.
			addCarrierSuperProperties(Engine.getInstance().getSettings().isEmailNotificationEnabled() , isCustomGreetingSet, a_context , a_oldSuperProp , a_newSuperProp);
		} catch (Exception e) {
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().error("Exception in upgradeVoiceMailSuperProps " + e.toString());
			}
			e.printStackTrace();
		}

		return a_newSuperProp;
	}

	public static void trackMessageLongPress(Boolean isDeleted, MessageBean messageBean, String a_screenName, Context a_context){
		JSONObject jsonObject ;
		try {
			jsonObject = new JSONObject();
			String delete = "Delete";
			// A null isDeleted is reported as "Delete".
			if (isDeleted!=null && isDeleted.booleanValue()){
				delete = "WithDraw";
			}
			jsonObject.put("Screen", a_screenName);
			jsonObject.put("Action", delete);
			jsonObject.put("Message type", getMessageTypeName(messageBean));
			trackUserProperties("Message Long Press Event", jsonObject, a_context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Types not listed keep the message's own messageContentType.
	 */
	public static String getMessageTypeName(MessageBean message) {
		int l_messageType = ConversationAdapter2.getMessageType(message);
		String l_messageTypeName = message.messageContentType;

		switch (l_messageType) {
			case 3:
				l_messageTypeName = "audio";
				break;
			case 2:
				l_messageTypeName = "image";
				break;
			case 1:
				if(message.isLocationMsg) {
					l_messageTypeName = "location";
				} else {
					l_messageTypeName = "text";
				}
				break;
			case 5:
				l_messageTypeName = "voicemail";
				break;
			case 4:
				l_messageTypeName = "missed call";
				break;

			default:
				break;
		}
		return l_messageTypeName;
	}

	/**
	 * The two try blocks are separate, so a failure while setting super properties still lets the
	 * People properties be set.
	 */
	public static void trackUserProfile(boolean isVoiceMailEnabled, String a_email) {
		JSONObject jsonObject ;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("IV Identified Carrier", "NOT SELECTED");
			jsonObject.put("Carrier Supported", "NOT SELECTED");
			jsonObject.put("VoiceMail Activated", isVoiceMailEnabled);
			jsonObject.put("Email Notification Enabled", false);
			jsonObject.put("Custom Greeting Set", false);
			jsonObject.put("Last Missed Call Received On", "NEVER");
			jsonObject.put("Last VoiceMail Received On", "NEVER");
			jsonObject.put("Last Message Sent On", "NEVER");
			jsonObject.put("Last Notes Sent On", "NEVER");
			jsonObject.put("Last Vobolo Sent On", "NEVER");
			jsonObject.put("Secondary Phone Number Count", 0);
			MixpanelHelper.getMixpanel().a(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			MixpanelAPI.People mixpanel = MixpanelHelper.getPeople();
			mixpanel.set("$phone", Engine.getInstance().getSettings().getLoginId());
			mixpanel.set("$email", "");
			mixpanel.set("$name", Engine.getInstance().getSettings().getLoginId());
			mixpanel.set("Free Credits Left", 0);
			mixpanel.set("Total Friends Count", 0);
			mixpanel.set("Total IV Friends Count", 0);
			mixpanel.set("IV Identified Carrier", "NOT SELECTED");
			mixpanel.set("Last Missed Call Received On", "NEVER");
			mixpanel.set("Last VoiceMail Received On", "NEVER");
			mixpanel.set("Last Message Sent On", "NEVER");
			mixpanel.set("Last Notes Sent On", "NEVER");
			mixpanel.set("Last Vobolo Sent On", "NEVER");
			mixpanel.set("Secondary Phone Number Count", 0);
			mixpanel.set("Unread VoiceMail Count", 0);
			mixpanel.set("Unread Missed Call Count", 0);
			mixpanel.set("Unread IV Data message count", 0);
			mixpanel.set("Missed Calls Received Count", 0);
			mixpanel.set("Voice Mail Listened", 0);
			mixpanel.set("VoiceMail Activated", isVoiceMailEnabled);
			mixpanel.set("VoiceMail Received Count", 0);
			mixpanel.set("Voice-to-text requested", 0);
			mixpanel.set("Voice-to-text received", 0);
			mixpanel.set("Rate App Selection", "NOT SELECTED");
			mixpanel.set("Carrier Supported", "NOT SELECTED");
			mixpanel.set("Device Primary Email Id", a_email);
			mixpanel.set("HLR Supported", false);
			mixpanel.set("wallet Selected", falseValue);
			// Sign up Date is only reset for a new user.
			if (ConfigurationReader.getInstance().isNewUser()) {
				mixpanel.set("Sign up Date", "NEVER");
			}
			mixpanel.set("In-App Billing Supported", "YES");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
