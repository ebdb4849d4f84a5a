package com.welravo.instavoice.utility;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.respbeans.LinkMsgResponse;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.views.ProgressWheel;

import app.logging.FileLogger;
import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for image files, permissions, phone numbers, analytics properties and progress
 * widgets; state lives in static fields shared by all callers.
 */
public class Common {

	public static boolean enabledFlag = true;
	public static long lastTimeMillis = 0L;
	public static int counter = 0;
	private static FileLogger logger = new FileLogger();
	public static ArrayList<String> cachedStringList = new ArrayList<>();
	public static String savedText;
	public static String tempText;
	public static String cachedText;
	public static String currentValue;
	public static boolean stateFlag;
	static Pattern phonePattern;
	private static BitmapFactory.Options bitmapOptions;
	private static Random random;

	public static String buildImageDetails(String imageJson, long msgId, boolean isDisplayedImage, Context context) {
		if (Engine.loggingEnabled)
			logger.debug("Image details in Conversation entered " + imageJson);

		// A displayed image may have its thumbnail written to disk, so without write permission
		// nothing is built and null is returned.
		if (isDisplayedImage && !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return null;
		}

		String result;
		try {
			JSONArray imageArray = new JSONArray();
			JSONObject inputJson = new JSONObject(imageJson);
			// getJSONArray throws when "img" is absent, and the outer catch then makes the whole
			// method return null, so "img" is required even for audio-only input.
			JSONArray images = inputJson.getJSONArray("img");
			if (images != null) {
				int length = images.length();
				// These are declared outside the loop, so a field missing from one entry, or left
				// unread after a parse error, keeps the value from the previous entry; height and
				// width stay -1 only until some entry sets them.
				int imgHeight = -1;
				int imgWidth = -1;
				String thumbBase64 = null;
				String url = null;
				String thumbUrl = null;
				String urlSize = null;
				String thumbUrlSize = null;
				for (int i = 0; i < length; i++) {
					try {
						JSONObject image = images.getJSONObject(i);
						url = image.getString("url");
						thumbUrl = image.getString("thumb_url");
						if (image.has("thumb_base64") && image.getString("thumb_base64") != null) {
							thumbBase64 = image.getString("thumb_base64");
						}
						if (image.has("url_size")) {
							urlSize = image.getString("url_size");
						}
						if (image.has("thumb_url_size")) {
							thumbUrlSize = image.getString("thumb_url_size");
						}
						if (image.has("url_height")) {
							imgHeight = image.getInt("url_height");
						}
						if (image.has("url_width")) {
							imgWidth = image.getInt("url_width");
						}
					} catch (JSONException e) {
						if (Engine.loggingEnabled)
							logger.error("Common() : exception caught " + e);
						e.printStackTrace();
					}

					// For msgId 42 and entry 0 these are "img_42_th_0.jpg" and "img_42_0.jpg".
					// Both names are emitted even when no file exists yet.
					String thumbFileName = "img_" + msgId + "_th_" + i + ".jpg";
					String origFileName = "img_" + msgId + "_" + i + ".jpg";
					if (Engine.loggingEnabled)
						logger.debug("Image details in Conversation filename " + thumbFileName + " " + origFileName);

					File thumbFile = new File(getThumbnailDir(), thumbFileName);
					// The thumbnail is written only once, only for displayed images and only when
					// base64 data came with the message.
					if (!thumbFile.exists() && isDisplayedImage && !TextUtils.isEmpty(thumbBase64)) {
						if (Engine.loggingEnabled)
							logger.debug("Image details in Conversation got base64 " + thumbBase64);
						try {
							if (!thumbFile.exists()) {
								// Write the embedded thumbnail to disk
								byte[] bytes = Base64.decode(thumbBase64, 0);
								FileOutputStream stream = new FileOutputStream(thumbFile);
								stream.write(bytes);
								stream.flush();
								stream.close();
							}
						} catch (IOException e) {
							if (Engine.loggingEnabled)
								logger.debug("Excecption " + e.toString());
							e.printStackTrace();
						}
					}

					JSONObject imageObject = new JSONObject();
					try {
						imageObject.put("url", url);
						imageObject.put("thumb_url", thumbUrl);
						imageObject.put("thumb_file", thumbFileName);
						imageObject.put("orig_file", origFileName);
						imageObject.put("url_size", urlSize);
						imageObject.put("thumb_url_size", thumbUrlSize);
						imageObject.put("img_height", imgHeight);
						imageObject.put("img_width", imgWidth);
						imageArray.put(imageObject);
					} catch (Exception e) {
						if (Engine.loggingEnabled)
							logger.error("exception caught " + e);
						e.printStackTrace();
					}
				}
			}

			String audioUrl;
			if (inputJson.has("aud")) {
				audioUrl = inputJson.getString("aud");
			} else {
				audioUrl = null;
			}
			JSONObject outputJson = new JSONObject();
			outputJson.put("img", imageArray);
			if (audioUrl != null) {
				// For msgId 42 this is getAudioDir() + "/aud_42.wav".
				String audioPath = getAudioDir() + "/aud_" + msgId + ".wav";
				JSONObject audioObject = new JSONObject();
				audioObject.put("audioUrl", audioUrl);
				audioObject.put("audioPath", audioPath);
				JSONArray audioArray = new JSONArray();
				audioArray.put(audioObject);
				outputJson.put("aud", audioArray);
			}
			result = outputJson.toString();
		} catch (Exception e) {
			if (Engine.loggingEnabled)
				logger.error("Common() : exception caught " + e);
			e.printStackTrace();
			result = null;
		}

		if (Engine.loggingEnabled)
			logger.debug("Image details in Conversation " + result);
		return result;
	}

	  public static Drawable loadDrawableFromFile( String location, int width, int height) {
	    	
	    	if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} ) ){
	    		logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE );
	    		return null;
	    	}
				
			Drawable drawable1 = null;
			try{
				Bitmap newBitmap = null;
				File fn = new File(location);
				if (!fn.exists()) {
					if (Engine.loggingEnabled) {
						logger.error("getBitmapFromFile : file does not exist: "
								+ location);
					}
					return null;
				} 
				
				
				// bitmapOptions is a single static instance shared by every caller, so its
				// inSampleSize and inJustDecodeBounds values carry over between calls.
				bitmapOptions.inJustDecodeBounds = true;
				int requiredHeight = height;
				int requiredWidth = width;
				
				bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions,requiredWidth, requiredHeight);
				bitmapOptions.inJustDecodeBounds = false;
				newBitmap = decodeBitmapFile(location, bitmapOptions);
				if( newBitmap != null ){
					drawable1 = new BitmapDrawable(newBitmap);
				}		
			}catch (OutOfMemoryError e) {
				DrawableUtils.clearCache();
				System.gc();
				e.printStackTrace();
			}
			return drawable1;

		}
		
		public static boolean isSimReady(Context context){
            int SDK_INT = android.os.Build.VERSION.SDK_INT;
            // From Android R the phone-number permission is checked, and READ_PHONE_STATE before
            // it. Without the permission this returns false, as if there were no SIM.
            if (SDK_INT >= Build.VERSION_CODES.R) {
                if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_NUMBERS} ) )
                {
                    logRequiredPermissions(Manifest.permission.READ_PHONE_NUMBERS );
                    return false;
                }
            }else{
                if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE} ) )
                {
                    logRequiredPermissions(Manifest.permission.READ_PHONE_STATE );
                    return false;
                }
            }
		    boolean simState = false;			
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);			
			Log.v("tag", "-------sim state-----"+telephonyManager.getSimState());
			Log.v("tag", "-------sim state-----"+telephonyManager);

			// Only ABSENT and UNKNOWN count as no SIM, so states such as PIN_REQUIRED or
			// NETWORK_LOCKED return true.
			if((telephonyManager.getSimState()==TelephonyManager.SIM_STATE_ABSENT)
					||(telephonyManager.getSimState()==TelephonyManager.SIM_STATE_UNKNOWN)
					)
			{
				simState = false;
			}else
			{
				simState = true;
			}	
			return simState;
		}

		private static boolean isFileReadable(File f)
		{
			if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} ) ){
				logRequiredPermissions( Manifest.permission.READ_EXTERNAL_STORAGE );
				return false;
			}
				
			if (f != null && f.exists())
				return true;
			else
				return false;
		}
		
		public static Intent createCropImageIntent(Context context,
				String imagePath) {
			Intent intent = new Intent(context, CropImage.class);
			intent.putExtra("image-path", imagePath);
			intent.putExtra("scale", true);
			// An aspect of 1 to 1 makes the crop square.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			return intent;
		}

	public static ProfileBean buildProfileBean(String phoneNum,
			Context context) {

		ProfileBean bean = new ProfileBean();
		String type = getContactPhoneType(phoneNum, context);
		String number = formatE164(context, phoneNum);

		String dispName = "";
		long ivID = 0;
		String displayFormatted = null;

		// If the number cannot be formatted, the bean keeps id 0 and an empty name and is typed
		// "tel" with a null contact id.
		if (number != null) {
			
			if (Engine.getInstance() == null)

				Engine.getInstance();

			ivID = Engine.getInstance().getContactStore()
					.getIvUserIdByContact(number);

			if (ivID > 0) {

				String[] arrNameAndPicPath = Engine.getInstance()
						.getContactStore().getContactDetails(ivID);

				if (arrNameAndPicPath != null) {
					// Index 0 holds the display name and index 1 the local picture path.
					dispName = arrNameAndPicPath[0];
					bean.picLoaclPath = arrNameAndPicPath[1];
				}
			} else {

				String[] arrNameAndPicPath = Engine.getInstance()
						.getContactStore().getContactDetailsByNumber(number);
				if (arrNameAndPicPath != null) {
					dispName = arrNameAndPicPath[0];
					bean.picLoaclPath = arrNameAndPicPath[1];
				}

			}

			displayFormatted = Engine.getInstance().getContactStore()
					.getFormattedNumber(number);

		}

		bean.setIvUserId(ivID);

		bean.setDispName(dispName);
		bean.dataNumber = number;
		bean.displayFormattedNumber = displayFormatted;

		ProfileContactInfo info = new ProfileContactInfo();
		info.setContactId(number);
		info.setBlocked(false);
		info.setSubType(type);
		info.setFormattedNumber(displayFormatted);

		if (ivID > 0) {
			bean.iv = 1;
			info.setType("iv");
		} else {

			bean.iv = 0;
			info.setType("tel");
		}

		ArrayList<ProfileContactInfo> contactInfo = new ArrayList<ProfileContactInfo>();
		contactInfo.add(info);
		bean.setContactInfo(contactInfo);

		return bean;

	}

	public static void startImageDownloadNoWheel(ArrayList<String> arr,
			Context context, boolean downloadOrig) {

		startImageDownload2(arr, context, downloadOrig, null);

	}

	public static void startImageDownload2(ArrayList<String> arr,
			Context context, boolean downloadOrig, ProgressWheel progressBar) {

		if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ) ){
			logRequiredPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE );
    		return ;
    	}
		
		if (Engine.loggingEnabled)
			logger.debug("startImageDownload() : ENTRY ");

		int totalImgCount = arr.size();
		if (Engine.loggingEnabled)
			logger.debug("startImageDownload() : total imageCount "
					+ totalImgCount);

		HashMap<String, String> hmURL = new HashMap<String, String>();
		// For more than 20 messages only thumbnails are fetched and originals are skipped,
		// whatever the caller asked.
		if (totalImgCount > 20) {
			if (downloadOrig) {
				downloadOrig = false;
			}
		}

		MessageUtil messageUtil = Engine.getInstance().getPresence();
		for (int i = 0; i < totalImgCount; i++) {
			try {
				if (Engine.loggingEnabled)
					logger.debug("startImageDownload() : imageCount " + i);

				ArrayList<ImageDetailBean> alImageDetailBean = messageUtil
						.parseImageJson(arr.get(i)).getImageDetailBean();

				int size = alImageDetailBean.size();
				for (int j = 0; j < size; j++) {
					ImageDetailBean imageDetailBean = alImageDetailBean.get(j);
					if (downloadOrig) {

						File file = new File(getStorageDir(),
								imageDetailBean.origFile);

						if (Engine.loggingEnabled)
							logger.debug("startImageDownload() : start download original image "
									+ imageDetailBean.origFile);

						if (!file.exists()
								&& !new File(getMediaDir(), imageDetailBean.origFile)
										.exists()) {
							// The URL is queued whenever neither the storage nor the media copy
							// exists; cachedStringList only records names across calls. hmURL is
							// keyed by file name, so a name repeated within one call is fetched
							// once.
							hmURL.put(imageDetailBean.origFile, imageDetailBean.origUrl);

							if (!cachedStringList.contains(imageDetailBean.origFile)) {

								if (Engine.loggingEnabled)
									logger.debug("startImageDownload() : added image to download list "
											+ imageDetailBean.origFile);

								cachedStringList.add(imageDetailBean.origFile);

							} else {

								if (Engine.loggingEnabled)
									logger.debug("startImageDownload() : image name already found "
											+ imageDetailBean.origFile);

							}

						}

					}

					if (!imageDetailBean.thumbDownloaded) {

						hmURL.put(imageDetailBean.thumbFile, imageDetailBean.thumbUrl);

					}

				}

			} catch (Exception e) {
				if (Engine.loggingEnabled)
					logger.error("startImageDownload() : Exception "
							+ e.toString());
				e.printStackTrace();
			}

		}

		if (hmURL.size() > 0) {
			if (Engine.loggingEnabled)
				logger.debug("startImageDownload() : calling Asynctask "
						+ hmURL.size() + " images in total to download");

			ImageDownLoadAsyncTask newTask = null;
			if (progressBar != null) {
				newTask = new ImageDownLoadAsyncTask(4, context, progressBar);
			} else {
				newTask = new ImageDownLoadAsyncTask(4, context);
			}
			newTask.execute(hmURL);

		}

	}

	public static void addAlphanumericFilter(EditText edittext) {
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Empty source means a deletion, which must always be let through.
				if (source.equals("")) {
					return source;
				}

				// The whole inserted chunk is tested, so pasting "ab-c" inserts nothing rather
				// than "abc".
				if (source.toString().matches("[a-zA-Z 0-9]+")) {
					return source;
				}
				return "";

			}
		};
		edittext.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(ConfigurationReader.defaultLimit) });

	}

	private static JSONObject setMixPanelVoicemailSuperPropsSignIn(Context context, JSONObject json) {
		try {
			File greetingFile = getGreetingAudioFile();
			File customGreetingFile = getCustomGreetingFile();
			// The greeting counts as set if either the default or the custom file exists.
			boolean greetingSet = greetingFile.exists() || customGreetingFile.exists();
			String carrierInfo = Engine.getInstance().getConfigurationReader().getCarrierInfo();
			CarrierHelper carrierHelper = new CarrierHelper();
			String carrierName = carrierHelper.getCarrierName(carrierHelper.findCarrier(context, carrierInfo));
			json.put("Email Notification Enabled", Engine.getInstance().getConfigurationReader().isEmailNotificationEnabled());
			json.put("Custom Greeting Set", greetingSet);
			json.put("IV Identified Carrier", carrierName);
			MixpanelHelper.getPeopleTracker().set("IV Identified Carrier", carrierName);
		} catch (Exception e) {
			if (Engine.loggingEnabled)
				logger.error("Exception in setMixPanelVoicceMailSuperPropsSignIn " + e.toString());
			e.printStackTrace();
		}
		return json;
	}

	public static String formatUtcDate(long timeMillis) {
		Date date = new Date(timeMillis);
		// A new formatter is built per call because SimpleDateFormat is not thread-safe. 0 gives
		// "1970-01-01 00:00:00"; the English locale keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	public static void invokeMixPanelUserSuperProperties(String event, JSONObject json, Context context) {
		if (Engine.loggingEnabled)
			WelravoApp.getAppCore().debug("invokeMixPanelUserSuperProperties : ENTRY");

		// A null or empty object registers nothing.
		if (json != null && json.length() != 0) {
			if (Engine.loggingEnabled)
				WelravoApp.getAppCore().debug("invokeMixPanelUserSuperProperties : " + json.toString());
			MixpanelHelper.getTracker().registerSuperProperties(json);
		} else if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("invokeMixPanelUserSuperProperties : json object is null or empty");
		}

		if (Engine.loggingEnabled)
			WelravoApp.getAppCore().debug("invokeMixPanelUserSuperProperties : EXIT");
	}

	public static void setProgressVisible(ProgressWheel wheel, boolean show) {
		setProgressVisibleWithText(wheel, show, true);
	}

	public static void setProgressVisibleWithText(ProgressWheel wheel, boolean show, boolean showText) {
		if (wheel != null) {
			if (show) {
				wheel.setVisibility(View.VISIBLE);
				// Starting only when not spinning keeps repeated calls from resetting the text and
				// count.
				if (!wheel.isSpinning) {
					if (showText) {
						wheel.setText("Loading...");
						wheel.resetCount();
					}
					wheel.startSpinning();
				}
			} else {
				if (wheel.isSpinning) {
					wheel.stopSpinning();
				}
				wheel.setVisibility(View.GONE);
			}
		}
	}

	public static void clearImageCallback(ImageView view) {
		if (view != null && view.getDrawable() != null) {
			// Detaching the callback stops the drawable holding a reference to the view.
			view.getDrawable().setCallback(null);
		}
	}

	public static String formatTextDefault(Context context, String first, String second) {
		return formatText(context, first, second, true);
	}

	public static boolean isMatchingPattern(String phnNumber){
		// phonePattern must be set before this is called, and a null number throws.
		return phonePattern.matcher(phnNumber).matches();
	}
	
	public static Bitmap loadBitmapWithRetry(String filePath,int requiredHeight,int requiredWidth,boolean isDisplayImage) {
        
        Bitmap mBitmap = null;
        // Two attempts are made; a null result or an OutOfMemoryError triggers the retry, and null
        // is returned if both fail. Note that height comes before width here.
        int maxTries = 2;
        for (int i = 0; i < maxTries; i++) {
            try {
                mBitmap = loadBitmapFromStorage(filePath,requiredHeight,requiredWidth,isDisplayImage);
                if (mBitmap != null) {
                    break;
                }
            } catch (OutOfMemoryError ex) {
                System.out.print("Out Of Memory");
            }
        }
        
        return mBitmap;
        
    }
	
	/**
	 * Synchronized so that two calls cannot interleave reading, editing and writing back the
	 * voicemails JSON and lose one change.
	 */
	public static synchronized void setVoicemailEnabled(String strPhonNum,boolean isEnable){
		
		String strArrVoicemails =  Engine.getInstance().getConfigurationReader().getVoiceMailsInfo();
		if(strArrVoicemails != null){
			try {
				JSONObject jObjVoicemails = new JSONObject(strArrVoicemails);
				if(jObjVoicemails.has(strPhonNum)){
					String strVoicemailabj0 = jObjVoicemails.getString(strPhonNum);
					if(strVoicemailabj0!=null){
						JSONObject jObjectVoicemailabj0 =  new JSONObject(strVoicemailabj0);
						// getBoolean throws if "enabled" is absent; the JSONException is caught
						// and nothing is saved or sent. An unknown number is also a no-op.
						boolean enableabl = jObjectVoicemailabj0.getBoolean("enabled");
						jObjectVoicemailabj0.remove("enabled");
						jObjectVoicemailabj0.put("enabled", isEnable);
						jObjVoicemails.remove(strPhonNum);
						jObjVoicemails.put(strPhonNum, jObjectVoicemailabj0);
						
						// The config, the database row marked unsynced, and then the engine event
						// are written in this order, so the request is queued only after both
						// local copies hold the new state.
						Engine.getInstance().getConfigurationReader().setVoiceMailsInfo(jObjVoicemails.toString());

						ContentValues cv =  new ContentValues();
						cv.put("key", "voicemails_info");
						cv.put("value", jObjVoicemails.toString());
						cv.put("loggedInId",Long.valueOf(Engine.getInstance().getConfigurationReader().getIvUserId()));
						cv.put("syncFlag",Boolean.valueOf(false));
						
								Engine
								.getInstance()
								.getDatabase()
								.saveRow(
										Engine.getInstance().getConfigurationReader()
												.getIvUserId(),
										"voicemails_info",
										cv);
						
		 			ServiceRequest request = new ServiceRequest();
		 			request.key = strPhonNum;
		 			Engine.getInstance().addEngineEvent2(1, 121, request);
					}
					
 				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
		
		public static interface DialogCallback{
	        public void onPositiveClick(DialogInterface dialog, int which);
	        public void onNegativeClick(DialogInterface dialog, int which);
				void onDismiss(DialogInterface dialog);
				void onShow(DialogInterface dialog);
		}
		public static LinkMsgResponse checkLinkedMsg2(long linkedMsgId,long newMsgId,String imageJson,boolean isDisplayedImage,Context context){

			if (Engine.loggingEnabled)
				logger.debug("checkLinkedMsg() : Linked Msg Id " + linkedMsgId
						+ " new Msg Id " + newMsgId);

			String newImageJson = null;
			boolean isLinkedMsg = false;
			// A linkedMsgId of 0 means the message is not linked.
			if (linkedMsgId == 0) {

				if (Engine.loggingEnabled)
					logger.debug("checkLinkedMsg() : Linked Msg Id is 0");

				newImageJson = buildImageDetails(imageJson, newMsgId, isDisplayedImage,context);

			} else {

				isLinkedMsg = true;
				if (Engine.loggingEnabled)
					logger.debug("checkLinkedMsg() : Linked Msg Id is not 0");

				// File names are keyed by the original message id, so a forwarded copy reuses the
				// original's image files; if no original is found, the linked id is used instead.
				long origMsgId = checkLinkedMsgId(linkedMsgId);

				if (origMsgId != 0) {
					newImageJson = buildImageDetails(imageJson, origMsgId, isDisplayedImage,context);
				} else {
					newImageJson = buildImageDetails(imageJson, linkedMsgId, isDisplayedImage,context);
				}
			}

			LinkMsgResponse res = new LinkMsgResponse(newImageJson, isLinkedMsg);

			return res;

		}
		
		private static com.google.i18n.phonenumbers.Phonenumber.PhoneNumber getCanonicalPhoneNumber(
				Context context,String phoneNumber, boolean isCustomNumberUtil) {

			com.google.i18n.phonenumbers.Phonenumber.PhoneNumber pn = null;

			PhoneNumberUtil numUtil = PhoneNumberUtil.getInstance();

			try {

				// The custom parser is tried first; if it yields nothing, libphonenumber parses
				// against the device country. Null is returned when both fail.
				if (isCustomNumberUtil) {

					pn = parsePhoneNumber(phoneNumber);

					if (null != pn) {
						return pn;
					}

				}

				pn = numUtil.parse(phoneNumber, Common.getCountryIso(context));

			} catch (NumberParseException e) {

				if (Engine.loggingEnabled)
					WelravoApp.getAppCore().info(
							"getCanonicalPhoneNumber() : NumberParseException ");

			} catch (Exception e) {

				e.printStackTrace();

				if (Engine.loggingEnabled)
					WelravoApp.getAppCore()
							.info("getCanonicalPhoneNumber() : Exception from phonenumber validation ");

			}

			return pn;
		}

		
		public static String[] filterUngrantedPermissions(String[] permissions){
			// Null or empty input is returned as is; if everything is granted the result is an
			// empty array.
			if( permissions == null || permissions.length == 0 ){
				return permissions;
			}
			List<String> filteredPermissions = new ArrayList<String>();
			for( String permission : permissions ){
				if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{permission} ) ){
					filteredPermissions.add( permission );
				}
			}
			
			return filteredPermissions.toArray( new String[filteredPermissions.size()] );
		}
		
		private static String formatPhoneNumber(Context context, String number, PhoneNumberUtil.PhoneNumberFormat pnf, boolean exludePlusSign, boolean useCustomParser) {
	    	
	    	PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
	    	Phonenumber.PhoneNumber numProto = getCanonicalPhoneNumber(context,number, useCustomParser);
			if (null != numProto) {
				if (numberUtil.isValidNumber(numProto)) {
					number = numberUtil.format(numProto, pnf);
				} else if (numberUtil.isPossibleNumber(numProto)) {
					// A number that is possible but not valid is reduced to digits only, and
					// leading zeros are trimmed only on the library path; "0044 20 7946" on that
					// path becomes "44207946". An unparseable number passes through unchanged.
					if (true == useCustomParser)
						number = number.replaceAll("\\D+", "");
					else
						number = trimLeadingZeros(number).replaceAll("\\D+", "");
				} 
			}
			if (exludePlusSign) {
				// This drops the first character, which is the plus only when the plus leads, so
				// "+14155550100" becomes "14155550100".
				if( number != null && number.contains("+") )
					number = number.substring(1, number.length()); 				
			}				
			else				
				number = addPlusPrefix(number);
			return number;
		}

}
