/*
 * Keeps the logged-in user's profile in one lazily created model object. It turns screen calls
 * into queued engine events, handles those events in onRequest, and handles the server's answers
 * in callback. Public methods such as updateProfile, updateProfilePic, getProfileInfo,
 * downloadImage and resetPassword only queue an event through Engine.addEngineEvent. onRequest
 * later updates the in-memory cachedProfile and its MyProfileTable row, builds a request with
 * getRequestBean and passes it to requestToNetwork. callback copies server data back into
 * cachedProfile, the database and the configuration reader, then notifies the UI through
 * sendNotificationToUi. The profile object is shared by every path, so a picture event needs it
 * loaded first.
 */
package com.welravo.instavoice.appcore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.DialedNumberDetailsBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.reqbean.DownloadImage;
import com.welravo.instavoice.reqbean.FetchUserContactsReq;
import com.welravo.instavoice.reqbean.GetProfileInfo;
import com.welravo.instavoice.reqbean.ManageUserContactsReq;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.ResetPasswordReqBean;
import com.welravo.instavoice.reqbean.UpdateProfile;
import com.welravo.instavoice.reqbean.UpdateProfilePic;
import com.welravo.instavoice.respbeans.CalendarBean;
import com.welravo.instavoice.respbeans.FetchUserContactsResponse;
import com.welravo.instavoice.respbeans.GetProfileInfoResponse;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.respbeans.UserContacts;
import com.welravo.instavoice.service.ConfigFileDownloadTask;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.FileNameUtil;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.SettingsStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileModel extends BaseModel {

    /**
     * Single instance handed out by getInstance; releaseInstance resets it and drops it, so the
     * next getInstance builds a fresh model with an empty cache.
     */
    private static ProfileModel instance = null;
    /**
     * In-memory copy of the logged-in user's profile. It is null until event 23 loads it from the
     * database, a profile response fills it, or updateCachedProfile merges a bean into it. Most
     * write paths then copy it into MyProfileTable through ProfileUtil.
     */
    private UserBean cachedProfile = null;
    /**
     * Result slot for the dialed-number lookup of event 123. The same object is overwritten on
     * each lookup and read back through getDialedNumberDetails after the UI notification.
     */
    private DialedNumberDetailsBean dialedNumberDetails;

    /**
     * The constructor is private, so instances come only from getInstance; initialize is called
     * with the application context.
     */
    private ProfileModel() {
	dialedNumberDetails = new DialedNumberDetailsBean();
        super.modelName = "Profile Model";
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Method to delete the file if it already exists
     * 
     * @param filePath
     *            path of the file
     * @return true if file is deleted else false
     */
    private boolean deleteExistingFile(String filePath) {
	// Returns true only when the path is non-empty and a file existed there before delete was
	// called; an empty path, a missing file or an exception all give false.
	boolean isDeleted = false;
	if (TextUtils.isEmpty(filePath)) {
	    return false;
	}
	File imgFile = null;
	try {
	    imgFile = new File(filePath);
	    if (imgFile.exists()) {
		imgFile.delete();
		isDeleted = true;
	    }
	} catch (Exception e) {
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().error(
		        "deleteExistingFile() : Exception in deleting file : "
		                + e);
	    }
	}
	return isDeleted;
    }

    /**
     * Rewrites the unverified-contacts JSON array in the configuration, keeping only entries that
     * have a contact_id different from the given one. Entries without contact_id are dropped as
     * well. Example: removing "a" from [{"contact_id":"a"},{"contact_id":"b"},{}] stores
     * [{"contact_id":"b"}].
     */
    private void removeFromUnverified(String contactId) {
	if (TextUtils.isEmpty(contactId))
	    return;
	String unverifiedContacts = Engine.getInstance()
	        .getConfigurationReader().getUnverifiedUserContacts();
	if (TextUtils.isEmpty(unverifiedContacts))
	    return;

	try {
	    JSONArray array = new JSONArray(unverifiedContacts);
	    JSONObject object = null;
	    JSONArray modifiedArray = new JSONArray();
	    for (int i = 0; i < array.length(); i++) {
		object = array.getJSONObject(i);
		if (object.has("contact_id")
		        && !object.getString("contact_id").equals(contactId))
		    modifiedArray.put(object);

	    }

	    Engine.getInstance().getConfigurationReader()
	            .setUnverifiedUserContacts(modifiedArray.toString());
	} catch (JSONException e) {
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().info(
		        "networkCallback() : removeFromUnVerifiedSharedPref "
		                + "Exception " + e);
	    }
	}
    }

    /**
     * reset runs before the reference is cleared, so the base model can release what it holds.
     */
    public static void releaseInstance() {

	if (instance != null) {
	    instance.reset();
	}

	instance = null;
    }

    /**
     * Creates the model on the first call and returns the same object afterwards until
     * releaseInstance.
     */
    public static ProfileModel getInstance() {
	if (instance == null) {
	    instance = new ProfileModel();
	}
	return instance;
    }

    /**
     * Copies the gender, birth date, picture path and login id held in the configuration into the
     * MyProfileTable row of the logged-in id, with SYNC_FLAG 0 marking it unsent so that
     * sendUserProfileInfo picks it up. USER_ID is set to the same logged-in id.
     */
    private void storePreSignUpProfile() {
	Engine engine = Engine.getInstance();
	long loggedInId = engine.getConfigurationReader().getIvUserId();
	long userId = loggedInId;
	Cursor cursor = null;
	try {
	    // If the count query throws, cursor stays null, existingCount stays 0 and the row is
	    // inserted rather than updated.
	    cursor = engine.getDatabaseManager().rawQuery(
		    "select count(*) from " + TableType.MyProfileTable
		            + " where LOGGEDIN_ID=" + loggedInId, null);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	int existingCount = 0;
	if (cursor != null && cursor.moveToNext()) {
	    existingCount = cursor.getInt(0);
	}
	if (cursor != null)
	    cursor.close();

	ContentValues contentValue[] = new ContentValues[1];
	ContentValues cv = new ContentValues();

	cv.put("LOGGEDIN_ID", loggedInId);
	cv.put("USER_ID", userId);
	cv.put("GENDER", engine
	        .getConfigurationReader().getUserGender());
	cv.put("DOB", engine
	        .getConfigurationReader().getUserDob());
	cv.put("LOCAL_PIC_PATH", engine
	        .getConfigurationReader().getUserPicPath());

	cv.put("SYNC_FLAG", 0);
	cv.put("LOGIN_ID", engine
	        .getConfigurationReader().getLoginId());

	try {

	    // An existing row is matched by the id as a string through a where argument; otherwise the
	    // single ContentValues is inserted as a one-element batch.
	    if (existingCount > 0) {
		/*
		 * If the profile for the given loggedInId is already there,
		 * update it
		 */
		String[] whereArgs = { engine.getConfigurationReader()
		        .getIvUserIdStr() };
		engine.getDatabaseManager().updateTable(TableType.MyProfileTable, cv,
		        "LOGGEDIN_ID=?", whereArgs);
	    } else {
		/*
		 * If profile doesn't exist, insert with LOGGEDIN_ID
		 */
		cv.put("LOGGEDIN_ID", loggedInId);
		contentValue[0] = cv;
		engine.getDatabaseManager().insertAll(TableType.MyProfileTable,
		        contentValue);
	    }

	} catch (Exception e) {
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().error(
		        "storePreSignUpProfileDetails() : Error");
	    }
	}
    }

    /**
     * Only delegates to the base model's initialize and returns its result.
     */
    @Override
    public boolean initialize(Context context) {
	boolean returnValue = false;
	returnValue = super.initialize(context);
	return returnValue;
    }

    /**
     * Queues the picture upload event 9, which onRequest handles. The file name sent is the login
     * id. If the bean has no local path, the event is still queued with an empty request. A null
     * bean returns -10003 without queueing; otherwise responseCode is whatever addEngineEvent
     * returns.
     */
    public ChatListResult updateProfilePic(BaseBean bean) {

	ChatListResult result = new ChatListResult();
	if (bean == null) {
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().error("updateProfile() : null bean");
	    }
	    result.responseCode = -10003;
	    return result;
	}
	ServiceRequest uiEvent = new ServiceRequest();
	UserBean userbean = (UserBean) bean;
	if (userbean.getFileLocalPath() != null) {
	    uiEvent.fileName = Engine.getInstance().getConfigurationReader()
		    .getLoginId();
	    if (Engine.DEBUG)
		WelravoApp.getAppCore().debug(
		        "updateProfilePic() : fileName= " + uiEvent.fileName);

	    uiEvent.filePath = userbean.getFileLocalPath();
	    uiEvent.bean = bean;
	}
	result.responseCode = Engine.getInstance().addEngineEvent(1, 9, uiEvent);
	return result;
    }

    public DialedNumberDetailsBean getDialedNumberDetails() {
        return dialedNumberDetails;
    }

    /**
     * Sends a profile that was stored before sign-up. It reads the logged-in user's row with
     * SYNC_FLAG 0 and, if any of gender, birth date or picture path is set, merges them into the
     * cache. It then queues update event 8 with requestAfterUpdate true, marks the row synced,
     * copies and uploads the picture, and queues a profile refresh.
     */
    public void sendUserProfileInfo() {
	Engine engine = Engine.getInstance();
	String ivUserId = engine.getConfigurationReader().getIvUserIdStr();
	String clause = "LOGGEDIN_ID = ? AND SYNC_FLAG =?";

	String gender = null;
	long dateOfBirth = 0;
	String imagePath = null;

	String selectedArgs[] = { ivUserId, "0" };
	Cursor userCursor = engine.getDatabaseManager().queryTable(TableType.MyProfileTable,
	        null, clause, selectedArgs, null, null, null);
	if (userCursor != null) {
	    UserBean userBean;

	    if (userCursor.moveToFirst()) {
		gender = userCursor.getString(userCursor
		        .getColumnIndex("GENDER"));
		dateOfBirth = userCursor.getLong(userCursor
		        .getColumnIndex("DOB"));
		imagePath = userCursor
		        .getString(userCursor
		                .getColumnIndex("LOCAL_PIC_PATH"));

		// This return closes the cursor itself, because the close at the end of the method is
		// skipped.
		if (TextUtils.isEmpty(gender) && 0 == dateOfBirth
		        && TextUtils.isEmpty(imagePath)) {
		    userCursor.close();
		    return;
		}

		userBean = new UserBean();
		if (!TextUtils.isEmpty(gender)) {
		    userBean.setGender(gender);
		}
		// A birth date of 0 means unset and is not copied, so the cached date is left as it is.
		if (dateOfBirth > 0) {
		    userBean.setDate_of_birth(dateOfBirth);
		}
		if (!TextUtils.isEmpty(imagePath)) {
		    userBean.setFileLocalPath(imagePath);
		}

		engine.getProfileModel().saveUserBean(userBean);
		// Need to send api for updation
		ChatListResult result = updateProfile(userBean, true);

		// updateProfile never returns null, so the row is marked synced as soon as the event is
		// queued, before any server answer.
		if (result != null) {
		    /* Mark the stored profile as synced */
		    ContentValues contentValue = new ContentValues();
		    contentValue.put("SYNC_FLAG", 1);
		    engine.getDatabaseManager().updateTable(TableType.MyProfileTable,
			    contentValue, clause, selectedArgs);
		    if (Engine.DEBUG) {
			WelravoApp.getAppCore().error(
			        "sendUserProfileInfo()"
			                + " : Data updation success");
		    }
		}
		// saveProfilePic copies the image into the images directory as <loginId>.jpg and queues
		// upload event 9.
		if (!TextUtils.isEmpty(imagePath)) {
		    saveProfilePic(userBean);
		}

		// refreshProfile makes onRequest case 23 go to the server even when a database row exists.
		ServiceRequest uiRequestObject = new ServiceRequest();
		uiRequestObject.refreshProfile = true;

		engine.addEngineEvent(1, 23, uiRequestObject);

	    }
	    userCursor.close();
	}
    }

    /**
     * Queues update event 8. requestAfterUpdate decides whether onRequest only stores the merged
     * profile (false, as in updateBean) or also sends it. A null bean returns -10003 without
     * queueing.
     */
    public ChatListResult updateProfile(BaseBean bean,
            boolean requestAfterUpdate) {
	ChatListResult result = new ChatListResult();
	if (bean == null) {
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().error("updateProfile() : null bean");
	    }
	    result.responseCode = -10003;
	    return result;
	}
	ServiceRequest uiRequestObject = new ServiceRequest();
	uiRequestObject.bean = bean;
	uiRequestObject.requestAfterUpdate = requestAfterUpdate;
	result.responseCode = Engine.getInstance().addEngineEvent(1, 8,
	        uiRequestObject);
	return result;
    }

    /**
     * Maps an event id to a request bean. Ids below 0 or above 187 and ids without a case give
     * null. 23 and 76 both build a request set up as 23, and 8 and 80 both build one set up as 8.
     * The case labels still follow the caller's id.
     */
    public RequestBean getRequestBean(int eventId,
            ServiceRequest uiRequestObject) {

	RequestBean reqbean = null;
	if (eventId < 0 || eventId >= 188) {
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().error("incorrect input param");
	    }
	    return null;

	}
	switch (eventId) {
	case 23:
	case 76:
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().debug("getRequestBean() : Enter ");
	    }
	    reqbean = new GetProfileInfo();
	    reqbean.setupRequest(23);
	    reqbean.setUser_secure_key(Engine.getInstance()
		    .getConfigurationReader().getUserSecureKey());
	    break;
	case 80:
	case 8:
	    reqbean = new UpdateProfile();
	    reqbean.setupRequest(8);
	    reqbean.setUser_secure_key(Engine.getInstance()
		    .getConfigurationReader().getUserSecureKey());
	    // Without a bean the update request carries only the secure key.
	    BaseBean bean = uiRequestObject.bean;
	    if (bean != null) {
		UserBean userbean = (UserBean) bean;
		((UpdateProfile) reqbean).setLogin_id(Engine.getInstance()
		        .getConfigurationReader().getLoginId());

		if (!TextUtils.isEmpty((userbean.getDob_format())))
		    ((UpdateProfile) reqbean).setDob_format(userbean
		            .getDob_format());

		if (!TextUtils.isEmpty((userbean.getPrimary_contact()))) {
		    ((UpdateProfile) reqbean).setPrimary_contact(userbean
		            .getPrimary_contact());
		}

		if (!TextUtils.isEmpty(userbean.getPwd())) {
		    ((UpdateProfile) reqbean).setPwd(userbean.getPwd());
		}

		if (userbean.getCity() != null) {
		    ((UpdateProfile) reqbean).setCity(userbean.getCity());
		}

		if (!TextUtils.isEmpty(userbean.getCountry_code())) {
		    ((UpdateProfile) reqbean).setCountry_code(userbean
		            .getCountry_code());
		}

		// The birth date is held as epoch milliseconds and formatted for the request; 0 is sent as
		// an empty string.
		if (userbean.getDate_of_birth() != 0) {
		    ((UpdateProfile) reqbean).setDate_of_birth(DateTimeUtils
		            .getFormattedDate(Long.valueOf(userbean.getDate_of_birth())));
		} else {
		    ((UpdateProfile) reqbean).setDate_of_birth("");
		}
		((UpdateProfile) reqbean).setDob_format("MM-dd-yyyy");

		if (!TextUtils.isEmpty(userbean.getGender())) {
		    ((UpdateProfile) reqbean).setGender(userbean.getGender());
		}

		if (!TextUtils.isEmpty(userbean.getScreen_name())) {
		    ((UpdateProfile) reqbean).setScreen_name(userbean
		            .getScreen_name());
		}

		if (!TextUtils.isEmpty(userbean.getState())) {
		    ((UpdateProfile) reqbean).setState(userbean.getState());
		}

		// A non-zero state id is sent; otherwise the state name set above is cleared to null. So a
		// name with state id 0 goes out without a state.
		if (userbean.getStateID() != 0) {
		    ((UpdateProfile) reqbean).setState_id(userbean.getStateID());

		} else {
		    ((UpdateProfile) reqbean).setState(null);
		}

		((UpdateProfile) reqbean).setEmail(userbean.getEmail());
		((UpdateProfile) reqbean).setVoicemail_auto(userbean
		        .isVoicemail_auto());

		// The address is packed as a JSON string with street and zip keys; applyProfileResponse
		// reads the same two keys back out.
		JSONObject addressJsonObject = new JSONObject();

		try {
		    addressJsonObject
			    .put("street", userbean.getStreet_address());
		    addressJsonObject.put("zip", userbean.getZip_code());
		} catch (JSONException e) {
		    e.printStackTrace();
		}

		((UpdateProfile) reqbean)
		        .setAddress(addressJsonObject.toString());
		((UpdateProfile) reqbean).setDelete_pic(userbean
		        .isDelete_pic());

		if (!TextUtils.isEmpty(userbean.getVoicemail()))
		    ((UpdateProfile) reqbean).setVoicemail(userbean
		            .getVoicemail());
	    }

	    break;
	// The upload request names the file from the ServiceRequest, and its type is always jpg.
	case 9:
	    if (uiRequestObject != null) {
		reqbean = new UpdateProfilePic();
		reqbean.setupRequest(9);
		((UpdateProfilePic) reqbean)
		        .setFile_name(uiRequestObject.fileName);
		((UpdateProfilePic) reqbean).setFile_type("jpg");
		reqbean.setUser_secure_key(Engine.getInstance()
		        .getConfigurationReader().getUserSecureKey());

	    } else if (Engine.DEBUG)
		WelravoApp.getAppCore().error(
		        "getRequestBean : null bean for Event Type : updateProfilePic");
	    break;

	case 65:
	    reqbean = new DownloadImage();
	    reqbean.setupRequest(65);
	    reqbean.setUser_secure_key(Engine.getInstance()
		    .getConfigurationReader().getUserSecureKey());
	    break;
	// The contacts fetch request gets no secure key here.
	case 144:
	    reqbean = new FetchUserContactsReq();
	    reqbean.setupRequest(144);
	    break;
	// Fields are copied straight from uiRequestObject; country code and validation code are set
	// only when non-empty.
	case 143:
	    if (Engine.DEBUG)
		WelravoApp.getAppCore().debug(
		        "getRequestBean() : MANAGE_USER_CONTACTS Enter ");
	    reqbean = new ManageUserContactsReq();
	    reqbean.setupRequest(143);
	    ((ManageUserContactsReq) reqbean)
		    .setContact(uiRequestObject.contact);
	    ((ManageUserContactsReq) reqbean)
		    .setContact_type(uiRequestObject.contactType);
	    ((ManageUserContactsReq) reqbean)
		    .setOperation(uiRequestObject.operation);
	    ((ManageUserContactsReq) reqbean)
		    .setCaptcha_token(uiRequestObject.captchaToken);
	    if (uiRequestObject.sendPinByObd)
		((ManageUserContactsReq) reqbean).setSend_pin_by("obd");
	    if (!TextUtils.isEmpty(uiRequestObject.countryCode))
		((ManageUserContactsReq) reqbean)
		        .setCountry_code(uiRequestObject.countryCode);
	    if (!TextUtils.isEmpty(uiRequestObject.validationCode))
		((ManageUserContactsReq) reqbean)
		        .setValidation_code(uiRequestObject.validationCode);

	    ((ManageUserContactsReq) reqbean)
		    .setSet_as_primary(uiRequestObject.setAsPrimary);

	    // Setting a primary contact also attaches the SIM details. On a JSONException, keys read
	    // before the failing one stay set and the rest stay unset.
	    if (uiRequestObject.setAsPrimary) {
		try {
		    JSONObject simInfoJson = CarrierDataManager.getInstance()
			    .getSimInfo();
		    ((ManageUserContactsReq) reqbean)
		            .setSim_info_set(simInfoJson
		                    .getBoolean("sim_info_set"));
		    ((ManageUserContactsReq) reqbean)
		            .setSim_operator_nm(simInfoJson
		                    .getString("sim_operator_nm"));
		    ((ManageUserContactsReq) reqbean)
		            .setSim_operator(simInfoJson
		                    .getString("sim_operator"));
		    ((ManageUserContactsReq) reqbean)
		            .setSim_network_operator(simInfoJson
		                    .getString("sim_network_operator"));
		    ((ManageUserContactsReq) reqbean)
		            .setSim_network_operator_nm(simInfoJson
		                    .getString("sim_network_operator_nm"));
		    ((ManageUserContactsReq) reqbean)
		            .setSim_country_iso(simInfoJson
		                    .getString("sim_country_iso"));
		} catch (JSONException e) {
		    // SIM details are left as far as they were read
		}
	    }
	    break;
	default:
	    break;
	}
	return reqbean;
    }

    /**
     * Without refresh and with a cached profile, it returns code 100 at once, with a new UserBean
     * copied from the cache. Edits to that bean don't touch the cache. Otherwise it queues event
     * 23 with no request object, and the result holds only the queueing code; the data comes later
     * through a UI notification.
     */
    public ChatListResult getProfileInfo(boolean refreshProfile) {

	if (Engine.DEBUG) {
	    WelravoApp.getAppCore().debug("getProfileInfo() : Enter ");
	}
	ChatListResult result = new ChatListResult();
	if (!refreshProfile && cachedProfile != null) {
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().debug(
		        "getProfileInfo() : userbean is not null");
	    }

	    result.responseCode = 100;
	    UserBean bean = new UserBean();

	    bean.setCity(cachedProfile.getCity());
	    bean.setCountry_code(cachedProfile.getCountry_code());
	    bean.setCountry_name(cachedProfile.getCountry_name());
	    bean.setDate_of_birth(cachedProfile.getDate_of_birth());
	    bean.setDob_format(cachedProfile.getDob_format());

	    bean.setFileName(cachedProfile.getFileName());
	    bean.setFileLocalPath(cachedProfile.getFileLocalPath());
	    // The temp value keeps the local picture path; callback for events 8 and 80 deletes the
	    // file at that path when a picture deletion succeeds.
	    Engine.getInstance().getConfigurationReader()
		    .setTempValue(cachedProfile.getFileLocalPath());
	    bean.setFilePath(cachedProfile.getFilePath());
	    bean.setGender(cachedProfile.getGender());
	    bean.setCropFileLocalPath(cachedProfile.getCropFileLocalPath());
	    bean.setScreen_name(cachedProfile.getScreen_name());
	    bean.setCountry_name(cachedProfile.getCountry_name());
	    bean.setState(cachedProfile.getState());
	    bean.setStateID(cachedProfile.getStateID());

	    bean.setEmail(cachedProfile.getEmail());
	    bean.setStreet_address(cachedProfile.getStreet_address());
	    bean.setZip_code(cachedProfile.getZip_code());

	    result.baseBean = bean;
	} else {
	    result.responseCode = Engine.getInstance().addEngineEvent(1, 23, null);
	}

	if (Engine.DEBUG) {
	    WelravoApp.getAppCore().debug("getProfileInfo() : exit ");
	}
	return result;
    }

    /**
     * Downloads from the given profile picture URI in the background through
     * ConfigFileDownloadTask.
     */
    public void fetchProfilePic(String profilePicUri) {

	ConfigFileDownloadTask task = new ConfigFileDownloadTask(profilePicUri);
	task.execute(new Void[0]);

    }

    /**
     * After clearing, the next getProfileInfo without refresh queues event 23 instead of answering
     * from memory.
     */
    public void clearCachedProfile() {
	if (Engine.DEBUG) {
	    WelravoApp.getAppCore().debug("clearList() : entry");
	}

	if (cachedProfile != null) {
	    if (Engine.DEBUG)
		WelravoApp.getAppCore().debug("clearList() :" + "userbean is null");
	    cachedProfile = null;
	}

    }

    /**
     * Merges a bean into the cache, creating the cache if needed. City, state name, the file
     * paths, street, zip and voicemail_auto are always overwritten. Password, country code and
     * name, screen name, gender, login id, voicemail and a non-zero state id are overwritten only
     * when set. The birth date is copied as is, so 0 clears it.
     */
    public void updateCachedProfile(ServiceRequest uiRequestObject) {
	if (uiRequestObject != null) {
	    UserBean userbean = (UserBean) uiRequestObject.bean;
	    if (userbean != null) {
		if (cachedProfile == null) {
		    cachedProfile = new UserBean();
		}
		cachedProfile.setCity(userbean.getCity());
		if (!TextUtils.isEmpty((userbean.getPwd())))
		    cachedProfile.setPwd(userbean.getPwd());
		if (!TextUtils.isEmpty((userbean.getCountry_code())))
		    cachedProfile.setCountry_code(userbean.getCountry_code());
		if (userbean.getDate_of_birth() != 0) {
		    cachedProfile.setDate_of_birth(userbean.getDate_of_birth());
		} else {
		    cachedProfile.setDate_of_birth(0L);
		}
		if (!TextUtils.isEmpty((userbean.getScreen_name())))
		    cachedProfile.setScreen_name(userbean.getScreen_name());
		cachedProfile.setState(userbean.getState());
		if (userbean.getStateID() != 0)
		    cachedProfile.setStateID(userbean.getStateID());
		if (!TextUtils.isEmpty((userbean.getGender())))
		    cachedProfile.setGender(userbean.getGender());
		if (!TextUtils.isEmpty((userbean.getLoginID())))
		    cachedProfile.setLoginID(userbean.getLoginID());
		if (!TextUtils.isEmpty((userbean.getCountry_name())))
		    cachedProfile.setCountry_name(userbean.getCountry_name());

		cachedProfile.setCropFileLocalPath(userbean
			.getCropFileLocalPath());
		cachedProfile.setFileLocalPath(userbean.getFileLocalPath());
		cachedProfile.setFileName(userbean.getFileName());
		cachedProfile.setFilePath(userbean.getFilePath());

		// An empty email clears the cached one, and a valid one replaces it. A non-empty invalid
		// one such as "abc" leaves the cached email unchanged.
		if (!TextUtils.isEmpty(userbean.getEmail())) {

		    if (Common.isValidEmail(userbean.getEmail()))
			cachedProfile.setEmail(userbean.getEmail());
		} else {
		    cachedProfile.setEmail("");

		}
		cachedProfile.setStreet_address(userbean.getStreet_address());
		cachedProfile.setZip_code(userbean.getZip_code());
		if (!TextUtils.isEmpty(userbean.getVoicemail())) {
		    cachedProfile.setVoicemail(userbean.getVoicemail());
		}
		if (!TextUtils.isEmpty((userbean.getPwd())))
		    cachedProfile.setPwd(userbean.getPwd());

		cachedProfile.setVoicemail_auto(userbean.isVoicemail_auto());

	    }
	}
    }

    /**
     * Handles queued events by id and returns false on every path.
     */
    @Override
    public boolean onRequest(int eventId, ServiceRequest uiRequestObject) {

        Engine engine = Engine.getInstance();
        switch (eventId) {
            // Loads the stored profile of the logged-in id. For personalisation requests it fills
            // the request's empty fields from it. It then merges the request into the cache and
            // writes the cache back, updating an existing row or inserting a new one. The server
            // is contacted only when requestAfterUpdate is set.
            case 8: {
                // update profile: merge into the stored profile, optionally send it
                if (uiRequestObject == null) {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().error(
                                "handleUIEvent() : event object is null");
                    }
                    return false;
                }
                ProfileUtil profileUtils = engine.getProfileUtil();
                UserBean storedProfile = null;

                BaseBean cachedFromDb = profileUtils
                        .getMyProfileById(engine.getConfigurationReader().getIvUserId());
		if (cachedFromDb != null) {
		    storedProfile = (UserBean) cachedFromDb;
		}

                if (storedProfile != null) {
                    BaseBean requestBean = uiRequestObject.bean;
		    // mergeMissingFields fills the request bean itself, so the request sent below carries
		    // stored values instead of blanks.
		    if (requestBean != null && ((UserBean) requestBean).isFromPersonalisation()) {
			mergeMissingFields(storedProfile, uiRequestObject.bean);
		    }
		}

                updateCachedProfile(uiRequestObject);
                if (cachedFromDb != null) {

                    profileUtils.updateMyProfile("MyProfileTable",
                            cachedProfile);
                } else {
                    profileUtils.insertMyProfile("MyProfileTable",
                            cachedProfile);
                }
                if (uiRequestObject.requestAfterUpdate) {
                    // getRequestBean reads uiRequestObject.bean, the request's own merged bean,
                    // not cachedProfile.
                    uiRequestObject.requestBean = getRequestBean(eventId, uiRequestObject);
                    requestToNetwork(eventId, uiRequestObject);
                }
                break;
            }
            // Dereferences cachedProfile without a null check, so the profile must already be
            // cached before a picture event is queued. The local and crop paths from the request
            // are stored before the upload request is sent.
            case 9: {
                // update profile picture
                if (uiRequestObject == null) {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().error(
                                "handleUIEvent() : event object is null");
                    }
                    return false;

                }
                UserBean requestProfile = (UserBean) uiRequestObject.bean;

                if (!TextUtils.isEmpty(uiRequestObject.filePath)) {
                    cachedProfile.setFileLocalPath(uiRequestObject.filePath);
                }

                if (TextUtils.isEmpty((cachedProfile.getLoginID()))) {
                    cachedProfile.setLoginID(engine
                            .getConfigurationReader().getLoginId());
                }
                if (requestProfile != null && !TextUtils.isEmpty(requestProfile.getCropFileLocalPath())) {
                    cachedProfile.setCropFileLocalPath(requestProfile.getCropFileLocalPath());
                }

                ProfileUtil profileUtils = engine.getProfileUtil();
                if (profileUtils.getMyProfileById(engine.getConfigurationReader()
                        .getIvUserId()) != null) {

                    profileUtils.updateMyProfile(
                            "MyProfileTable", cachedProfile);
                } else {
                    profileUtils.insertMyProfile(
                            "MyProfileTable", cachedProfile);
                }

                uiRequestObject.requestBean = getRequestBean(eventId, uiRequestObject);
                requestToNetwork(eventId, uiRequestObject);
                break;
            }
            // Answers from the database first: an existing row replaces the cache, and the UI is
            // told 100 immediately. The server is asked only when nothing is cached, or when
            // refreshProfile or forceSync is set. Example: getProfileInfo(true) queues this with a
            // null request, so with a stored row no network request follows.
            case 23: {
                // get profile info: answer from the database, fetch from server if needed
                UserBean cachedFromDb = (UserBean) engine.getProfileUtil()
                        .getMyProfileById(engine.getConfigurationReader()
                                .getIvUserId());
                if (cachedFromDb != null) {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().debug(
                                "handleUIEvent() :getProfileInfo : " + "userbean is not null");
                    }

                    cachedProfile = cachedFromDb;
                    engine.getConfigurationReader()
                            .setTempValue(cachedProfile.getFileLocalPath());
                    ChatListResult result = new ChatListResult();
                    result.responseCode = 100;
                    engine.sendNotificationToUi(23, result);
                }

                if (cachedProfile == null
                        || (uiRequestObject != null && uiRequestObject.refreshProfile)
                        || (uiRequestObject != null && uiRequestObject.forceSync)) {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().debug(
                                "handleUIEvent() :getProfileInfo : "
                                        + "userbean is null");

                    RequestBean reqbean = getRequestBean(eventId, uiRequestObject);
                    // getRequestBean runs before the null request is replaced, which works because
                    // cases 23 and 76 don't read it.
                    if (uiRequestObject == null) {
                        uiRequestObject = new ServiceRequest();
                    }
                    uiRequestObject.requestBean = reqbean;
                    requestToNetwork(eventId, uiRequestObject);
                }

                break;
            }
            // Collects every contact row sharing the bean's contact id into one ProfileBean. Rows
            // with a positive user id mark it iv; other rows are typed e for an e data type and
            // tel otherwise. The display name comes from the last non-null row. Only the response
            // code reaches the UI: 100 when rows were found, -10005 otherwise.
            case 45: {
                // contact info lookup
		if (uiRequestObject == null) {
		    break;
		}
		BaseBean bean = uiRequestObject.bean;
		if (bean != null) {
		    ContactBean ContactBean = (ContactBean) bean;
		    ArrayList<ContactBean> beanList = engine.getContactRepository()
			    .getContactsByContactId(
				    ContactBean.getContactId());
		    ProfileBean profileBean = null;
		    ArrayList<ProfileContactInfo> profiles;
		    if (beanList != null && beanList.size() > 0) {
			profileBean = new ProfileBean();
			profiles = new ArrayList<>();
			for (int i = 0; i < beanList.size(); i++) {
			    ContactBean = beanList.get(i);
			    if (ContactBean != null) {
				profileBean.setContactId(ContactBean
					.getContactId());
				if (ContactBean.getIvUserId() > 0) {
				    profileBean.setContactType("iv");
				    profileBean.setIvUserId(ContactBean
					    .getIvUserId());
				    ProfileContactInfo contactInfo = new ProfileContactInfo();
				    contactInfo.setContactId(ContactBean
					    .getContactDataValue());
				    contactInfo.setSubType(ContactBean
					    .getContactDataSubType());
				    contactInfo.setIvUserId(ContactBean
					    .getIvUserId());
				    profiles.add(contactInfo);
				    profileBean.setContactInfo(profiles);
				} else {
				    ProfileContactInfo contactInfo = new ProfileContactInfo();
				    contactInfo.setContactId(ContactBean
					    .getContactDataValue());
				    contactInfo.setSubType(ContactBean
					    .getContactDataSubType());
				    contactInfo.setIvUserId(ContactBean
					    .getIvUserId());
				    if ("e".equalsIgnoreCase(ContactBean
					    .getContactDataType()))
					contactInfo.setType("e");
				    else
					contactInfo.setType("tel");

				    profiles.add(contactInfo);
				    profileBean.setContactInfo(profiles);
				}
				profileBean.setDispName(ContactBean
					.getContactDataName());
			    }
			}

		    }
		    ChatListResult result = new ChatListResult();
		    if (profileBean != null)
			result.responseCode = 100;
		    else
			result.responseCode = -10005;
		    engine.sendNotificationToUi(45, result);
		}
                break;
	    }
            // The request object's fileName and filePath, set by downloadImage, travel with the
            // download request.
            case 65:
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().debug(
                            "handleUIEvent() : DownloadImage Event");
                }
                if (uiRequestObject != null) {
                    uiRequestObject.requestBean = getRequestBean(eventId, uiRequestObject);
                    requestToNetwork(eventId, uiRequestObject);
                }
                break;
            // Only the built request bean travels on, in a new ServiceRequest; the caller's object
            // is read only while the request is built.
            case 76:
            case 143:
            case 144: {
                RequestBean reqbean = getRequestBean(eventId, uiRequestObject);
                ServiceRequest sreqObj = new ServiceRequest();
                sreqObj.requestBean = reqbean;
                requestToNetwork(eventId, sreqObj);
                break;
            }
            // The reset request is built here, since getRequestBean has no case for 79. The new
            // password comes from the bean, and login and user ids come from the configuration
            // fields.
            case 79:
                // reset password
                if (uiRequestObject != null) {
                    UserBean userBean = (UserBean) uiRequestObject.bean;
                    ResetPasswordReqBean resetReq = new ResetPasswordReqBean();
                    resetReq.setupRequest(79);
                    resetReq.setUser_secure_key(engine.getConfigurationReader().getUserSecureKey());
                    resetReq.setLogin_id(engine.getConfigurationReader().loginId);
                    resetReq.setIv_user_id(engine.getConfigurationReader().ivUserId);
                    resetReq.setPwd(userBean.getPwd());
                    uiRequestObject.requestBean = resetReq;
                    requestToNetwork(eventId, uiRequestObject);
                }
                break;
            // Sends the pending stored profile for the login id through the update path;
            // getRequestBean builds it as an update set up as 8.
            case 80: {
                // send the stored profile of the logged in user
                UserBean storedBean = (UserBean) engine.getProfileUtil()
                        .getPendingMyProfile2(engine.getConfigurationReader().getLoginId(), false);
                if (storedBean != null) {
                    if (uiRequestObject == null) {
                        uiRequestObject = new ServiceRequest();
                    }
                    uiRequestObject.bean = storedBean;
                    uiRequestObject.requestBean = getRequestBean(eventId, uiRequestObject);
                    requestToNetwork(eventId, uiRequestObject);
                }
                break;
            }
            // Forwarded unchanged; callback 103 reads the contact's ProfileBean from the server
            // result.
            case 103:
                requestToNetwork(eventId, uiRequestObject);
                break;
            // Order matters: the configuration values must be written as an unsynced row before
            // sendUserProfileInfo looks for one.
            case 119:
                storePreSignUpProfile();
                sendUserProfileInfo();
                break;
            // The picture is cleared first so that a lookup with no data value doesn't keep the
            // previous number's picture. In that case id 0 and an empty name are stored. The UI is
            // told 100 in every case.
            case 123: {
                // dialed number details
                long ivUserId = 0;
                String name = "";
                dialedNumberDetails.setProfilePicLocal("");
                if (uiRequestObject != null
                        && !TextUtils.isEmpty(uiRequestObject.dataValue)) {
                    ProfileUtil profileUtils = engine.getProfileUtil();
                    ivUserId = profileUtils.getUserIdByDataValue(uiRequestObject.dataValue);
                    String[] nameAndPic = profileUtils
                            .getNameAndPicByNumber(uiRequestObject.dataValue);
                    name = nameAndPic[0];
                    dialedNumberDetails.setProfilePicLocal(nameAndPic[1]);
                }
                dialedNumberDetails.setMobileIvUserId(ivUserId);
                dialedNumberDetails.setMobileDisplayName(name);
                dialedNumberDetails.setMobileDisplayNameFromIvId("");

                ChatListResult result = new ChatListResult();
                result.responseCode = 100;
                engine.sendNotificationToUi(123, result);

                break;
            }
            // Refreshes the analytics configuration.
            case 142:
                com.welravo.instavoice.analytics.AnalyticsManager.getInstance().getConfig().refresh();
                break;
            default:
                break;
        }
	return false;
    }

    /**
     * Copies fields from the stored profile into the request bean only where the request is empty
     * or zero. The parameter named cachedProfile is the database copy passed in, not the field. An
     * empty request email takes the stored email only if it is valid, and becomes "" otherwise.
     */
    private void mergeMissingFields(UserBean cachedProfile, BaseBean baseBean) {

	UserBean userBean = (UserBean) baseBean;

	if (TextUtils.isEmpty(userBean.getCity())) {
	    userBean.setCity(cachedProfile.getCity());
	}

	if (TextUtils.isEmpty(userBean.getEmail())) {

	    if (Common.isValidEmail(cachedProfile.getEmail()))
		userBean.setEmail(cachedProfile.getEmail());
	    else
		userBean.setEmail("");
	}

	if (TextUtils.isEmpty(userBean.getPwd())) {
	    userBean.setPwd(cachedProfile.getPwd());
	}

	if (TextUtils.isEmpty(userBean.getCountry_code())) {
	    userBean.setCountry_code(cachedProfile.getCountry_code());
	}

	if (TextUtils.isEmpty(userBean.getCountry_name())) {
	    userBean.setCountry_name(cachedProfile.getCountry_name());
	}

	if (userBean.getDate_of_birth() == 0L) {
	    userBean.setDate_of_birth(cachedProfile.getDate_of_birth());
	}

	if (TextUtils.isEmpty(userBean.getScreen_name())) {
	    userBean.setScreen_name(cachedProfile.getScreen_name());
	}

	if (userBean.getStateID() == 0) {
	    userBean.setStateID(cachedProfile.getStateID());
	}

	if (TextUtils.isEmpty(userBean.getGender())) {
	    userBean.setGender(cachedProfile.getGender());
	}

	if (TextUtils.isEmpty(userBean.getCropFileLocalPath())) {
	    userBean.setCropFileLocalPath(cachedProfile.getCropFileLocalPath());
	}

	if (TextUtils.isEmpty(userBean.getFileLocalPath())) {
	    userBean.setFileLocalPath(cachedProfile.getFileLocalPath());
	}

	if (TextUtils.isEmpty(userBean.getFileName())) {
	    userBean.setFileName(cachedProfile.getFileName());
	}

	if (TextUtils.isEmpty(userBean.getFilePath())) {
	    userBean.setFilePath(cachedProfile.getFilePath());
	}

	if (TextUtils.isEmpty(userBean.getFileLocalPath())) {
	    userBean.setFileLocalPath(cachedProfile.getFileLocalPath());
	}

	if (TextUtils.isEmpty(userBean.getStreet_address())) {
	    userBean.setStreet_address(cachedProfile.getStreet_address());
	}

	if (TextUtils.isEmpty(userBean.getZip_code())) {
	    userBean.setZip_code(cachedProfile.getZip_code());
	}

	if (TextUtils.isEmpty(userBean.getVoicemail())) {
	    userBean.setVoicemail(cachedProfile.getVoicemail());
	}

	if (TextUtils.isEmpty(userBean.getPrimary_contact())) {
	    userBean.setPrimary_contact(cachedProfile.getPrimary_contact());
	}

	if (TextUtils.isEmpty(userBean.getPhoneNumber())) {
	    userBean.setPhoneNumber(cachedProfile.getPhoneNumber());
	}

	if (TextUtils.isEmpty(userBean.getLoginID())) {
	    userBean.setLoginID(cachedProfile.getLoginID());
	}

	if ((userBean.getUserID() == 0L)) {
	    userBean.setUserID(cachedProfile.getUserID());
	}

    }

    /**
     * Copies the bean's local image to the images directory as <loginId>.jpg in 1 KB chunks and
     * deletes the source. It then points the temp value and the bean at the destination, merges
     * the bean into the cache, and queues upload event 9. These last steps run even if the copy
     * threw, because the path comes from destFile.
     */
    public void saveProfilePic(UserBean bean) {

	File srcFile = null;
	File destFile = null;
	String destFileName = "";
	String path = null;

	Engine engine = Engine.getInstance();

	ConfigurationReader config = engine.getConfigurationReader();
	destFileName = config.getLoginId() + ".jpg";
	destFile = new File(config.getImagesDir(), destFileName);

	srcFile = new File(bean.getFileLocalPath());
	OutputStream os = null;
	try {
	    InputStream in = new FileInputStream(srcFile);
	    os = new FileOutputStream(destFile);
	    // transfer bytes from the input file to the output file
	    byte[] buffer = new byte[1024];
	    int length;
	    while ((length = in.read(buffer)) != -1) {
		os.write(buffer, 0, length);
	    }
	    in.close();
	    // save and close the target file.
	    os.flush();
	    os.close();
	    // The source is deleted only after the whole copy has been written and the output closed.
	    srcFile.delete();

	} catch (FileNotFoundException e) {
	    e.printStackTrace();

	} catch (Exception e) {
	    e.printStackTrace();
	}

	path = destFile.getAbsolutePath();
	if (path != null && bean != null) {

	    config.setTempValue(path);
	    bean.setFileLocalPath(path);
	    bean.setFileName(destFileName);
	    engine.getProfileModel().saveUserBean(bean);
	    updateProfilePic(bean);
	}
    }

    /**
     * Handles server results by event id, notifying the UI for most of them, and returns true
     * whenever it completes.
     */
    @Override
    public boolean callback(int eventId, ServerResult serverResult) {
	ChatListResult result = null;
	if (eventId < 0 || eventId > 188 || serverResult == null) {
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().error("callback() : incorret input param");
	    }
	}
	Engine engine = Engine.getInstance();
	ConfigurationReader config = engine.getConfigurationReader();

	String destFileName = "";
	switch (eventId) {
	    // On 100, the cached local path becomes images dir/<loginId>.jpg, the old crop file is
	    // deleted and the crop path cleared, and the cache is written to MyProfileTable. The
	    // drawable cache is cleared and profileTableReady set only when a row already existed. The
	    // UI gets the server's code either way.
	    case 65:
		// profile image downloaded
		result = new ChatListResult();
		if (serverResult.responseCode == 100) {
		    if (Engine.DEBUG) {
			WelravoApp.getAppCore().info(
			        "networkCallback() : DOWNLOADIMAGE is Success");
		    }

		    if (cachedProfile != null) {

			if (Engine.DEBUG) {
			    WelravoApp.getAppCore().info("File Path : ");
			}

			destFileName = config.getLoginId() + ".jpg";
			cachedProfile.setFileLocalPath(config.getImagesDir()
				+ File.separator + destFileName);
			deleteExistingFile(config.getImagesDir()
				+ File.separator + config.getLoginId()
				+ "_crop.jpg");
			cachedProfile.setCropFileLocalPath("");
			ProfileUtil profileUtils = engine.getProfileUtil();
			if (profileUtils.getMyProfileById(config.getIvUserId()) != null) {
			    if (Engine.DEBUG) {
				WelravoApp.getAppCore().debug(
				        "networkCallBack() :"
				                + "MyProfile table is not null");
			    }
			    profileUtils.updateMyProfile("MyProfileTable",
				    cachedProfile);
			    DrawableUtils.clearCache();
			    engine.profileTableReady = true;
			} else {
			    if (Engine.DEBUG)
				WelravoApp.getAppCore().debug(
				        "networkCallBack() :"
				                + "MyProfile table is  null");
			    profileUtils.insertMyProfile("MyProfileTable",
				    cachedProfile);
			}

		    }
		} else {
		    if (Engine.DEBUG) {
			WelravoApp.getAppCore().info(
			        "networkCallback() : DOWNLOADIMAGE "
			                + "is Not Success Error Code is : "
			                + serverResult.responseCode);
		    }
		}
		result.responseCode = serverResult.responseCode;
		engine.sendNotificationToUi(eventId, result);
		break;

	    // On an ok profile response, user settings come from custom_settings, or from defaults
	    // when that is empty, and are saved. Event 59 is queued if no settings object exists.
	    // Contacts and voicemail are stored, and the response then overwrites the cache, which is
	    // written to MyProfileTable.
	    case 23:
	    case 76: {
		// profile info received
		ResponseBean responseBean = serverResult.responseBean;
		result = new ChatListResult();
		if (responseBean != null &&
		        serverResult.responseCode == 100) {
		    GetProfileInfoResponse profileinfoBean =
			    (GetProfileInfoResponse) responseBean;

		    if (profileinfoBean != null && profileinfoBean.getStatus()
			    .equalsIgnoreCase("ok")) {
			if (engine.getSettingsModel().getUserSettings() != null) {
			    if (!TextUtils.isEmpty(profileinfoBean.getCustom_settings())) {
				Common.parseCustomSettings(profileinfoBean.getCustom_settings(),
				        engine.getSettingsModel().getUserSettings());
			    } else {
				engine.getSettingsModel().setDefaultUserSettings(
				        engine.getSettingsModel().getUserSettings());
			    }
			    engine.getSettingsStore().saveUserSettings(config.getIvUserId(),
			            engine.getSettingsModel().getUserSettings(), true);
			} else {
			    engine.addEngineEvent(1, 59, null);
			}
			saveUserContacts(profileinfoBean.getUser_contacts());
			config.setVoicemail(profileinfoBean.getVoicemail());
			config.setVoicemailVerified(profileinfoBean.isVoicemail_verified());
			ProfileUtil profileUtils = engine.getProfileUtil();
			// The old row is read before applyProfileResponse, so the picture and greeting
			// comparisons below use the values stored before this response.
			UserBean oldBean = (UserBean) profileUtils.getMyProfileById(
			        config.getIvUserId());
			applyProfileResponse(profileinfoBean);
			if (profileUtils.getMyProfileById(config.getIvUserId()) != null) {
			    if (Engine.DEBUG) {
				WelravoApp.getAppCore().debug(
				        "networkCallBack() :"
				                + "MyProfile table is not null");
			    }
			    profileUtils.updateMyProfile("MyProfileTable",
				    cachedProfile);
			} else {
			    if (Engine.DEBUG)
				WelravoApp.getAppCore().debug(
				        "networkCallBack() :"
				                + "MyProfile table is  null");
			    profileUtils.insertMyProfile("MyProfileTable",
				    cachedProfile);
			}
			String loginId = config.getLoginId();

			long localId = engine.getContactRepository()
			        .getContactIdByValue(loginId);

			String vsms_limits = profileinfoBean.getVsms_limits();
			if (!TextUtils.isEmpty(vsms_limits)) {
			    config.setVsmsLimits(vsms_limits);
			}

			String invite_sms_text = profileinfoBean.getInvite_sms_text();
			if (!TextUtils.isEmpty(invite_sms_text)) {
			    config.setInviteSmsText(invite_sms_text);
			}

			// An all-digit screen name, such as a bare phone number, is replaced with the display
			// name of the first profile for the login's contact id. It is sent as a new update
			// event 8.
			if (TextUtils.isDigitsOnly(profileinfoBean.getScreen_name())) {
			    ServiceRequest reObject = new ServiceRequest();
			    UserBean bean = new UserBean();
			    ArrayList<ProfileBean> profiles = engine.getProfileUtil()
				    .getProfilesByContactId(localId);

			    if (profiles != null && profiles.size() > 0) {
				bean.setScreen_name(profiles.get(0).dispName);
				reObject.bean = bean;
				engine.addEngineEvent(1, 8, reObject);
			    }
			}
			// The picture is fetched only when the URI is set, isn't the default picture and
			// differs from the stored one, or when there was no stored row.
			if (!TextUtils.isEmpty(cachedProfile.getFilePath()) &&
			        !ContactRepository
			            .isDefaultPic(cachedProfile.getFilePath())) {

			    if (oldBean == null || !cachedProfile.getFilePath().equals(oldBean.getFilePath())) {
				if (Engine.DEBUG) {
				    WelravoApp.getAppCore()
					    .info("networkCallBack() : MyProfile pic Path : " +
					            cachedProfile
						            .getFilePath());
				}
				fetchProfilePic(cachedProfile.getFilePath());
			    }
			}

			String greetingUrlWelcome = profileinfoBean
			        .getGreeting_welcome();
			String greetingUrlName = profileinfoBean.getGreeting_name();
			String currentWelcomeUrl = null;
			String currentNameUrl = null;
			if (oldBean != null) {
			    currentWelcomeUrl = oldBean
			            .getAudio_greeting_welcome();
			    currentNameUrl = oldBean
			            .getAudio_greeting_name();
			}
			// A greeting value is a JSON string with uri and media_format keys. It is downloaded
			// when it changed or when canonicalizeNumbers forces it. An empty value deletes the
			// local greeting file and its backup copy.
			if (!TextUtils.isEmpty(greetingUrlWelcome)) {
			    if (Common.canonicalizeNumbers ||
			            !greetingUrlWelcome.equals(currentWelcomeUrl)) {
				String url = SettingsStore.getJsonValue(
					"uri", greetingUrlWelcome);
				String format = SettingsStore.getJsonValue(
					"media_format", greetingUrlWelcome);
				MessageUtil.startGreetingDownload(url,
				        "welcome_audio_greetings",
					WelravoApp.getAppContext(),
				        format);
			    }
			} else {
			    String greetingWelcome = config
				    .getGreetingsDir().getAbsolutePath() +
				    File.separator +
				    "welcome_audio_greetings.iv";
			    Common.deleteFileWithPermission(greetingWelcome);
			    Common.deleteFileWithPermission(
				    FileNameUtil.toBackupName(greetingWelcome));
			}

			if (!TextUtils.isEmpty(greetingUrlName)) {
			    if (Common.canonicalizeNumbers ||
			            !greetingUrlName.equals(currentNameUrl)) {
				String url = SettingsStore.getJsonValue("uri",
				        greetingUrlName);
				String format = SettingsStore.getJsonValue(
            			        "media_format", greetingUrlName);
				MessageUtil.startGreetingDownload(url,
				        "name_audio_greetings",
					WelravoApp.getAppContext(),
				        format);
			    }
			} else {
			    String greetingName = config
				    .getGreetingsDir().getAbsolutePath() +
				    File.separator +
				    "name_audio_greetings.iv";
			    Common.deleteFileWithPermission(greetingName);
			    Common.deleteFileWithPermission(
				    FileNameUtil.toBackupName(greetingName));
			}
			// The force flag is cleared after both greetings, so a forced re-download happens only
			// once.
			Common.canonicalizeNumbers = false;
			AnalyticsEvents.sendSessionEvent(true);
		    }

		}
		result.responseCode = serverResult.responseCode;
		engine.sendNotificationToUi(eventId, result);
		break;
	    }
	    // On 100, records the server picture path for the contact's user id and raises both
	    // picture refresh flags; no UI notification is sent.
	    case 103: {
		// contact profile picture downloaded
		if (Engine.DEBUG) {
		    WelravoApp.getAppCore().info(
		            "networkCallback() :" + " DOWNLOAD_PROFILE_PIC");
		}
		if (serverResult.responseCode == 100) {

		    long currentUserId = ((ProfileBean) serverResult.baseBean).ivUserId;
		    engine.getProfileUtil().updateServerPicPath(currentUserId);
		    engine.refreshProfilePics = true;
		    engine.refreshContactPics = true;

		}

		break;
	    }

	    // On ok status, stores the password from the request that was sent. The UI is notified
	    // with the response in both cases.
	    case 79: {
		// reset password
		ResponseBean responseBean = (UpdateProfileResponse) serverResult.responseBean;

		if (responseBean != null && TextUtils.equals(
		        "ok",
		        responseBean.getStatus())) {
		    ResetPasswordReqBean reqBean =
		            (ResetPasswordReqBean) serverResult.requestBean;

		    if (Engine.DEBUG)
			WelravoApp.getAppCore().info(
			        "Profile::handleEvent():"
			                + " RESETPASSWARD status is ok.");
		    config.setPassword(reqBean.getPwd());
		} else {
		    if (Engine.DEBUG)
			WelravoApp.getAppCore().info(
			        "Profile::handleEvent(): "
			                + "RESETPASSWARD status is not ok.");
		}
		result = new ChatListResult();
		result.responseCode = serverResult.responseCode;
		result.responseBean = serverResult.responseBean;

		engine.sendNotificationToUi(eventId, result);
		break;
	    }
	    // Stores the fetched contacts on 100; the UI is notified whatever the code.
	    case 144:
		// user contacts fetched
		result = new ChatListResult();
		result.responseCode = serverResult.responseCode;
		result.responseBean = serverResult.responseBean;
		if (serverResult.responseBean != null &&
		        serverResult.responseCode == 100) {
		    FetchUserContactsResponse fetchUserContactsResponse =
			    (FetchUserContactsResponse) serverResult.responseBean;
		    saveUserContacts(fetchUserContactsResponse.userContacts);
		}
		engine.sendNotificationToUi(eventId, result);
		break;
	    // Operations d and v drop the contact from the unverified list. Operation u with
	    // set_as_primary stores any new secure key, resets the primary contact and clears the
	    // selected phone number. The returned contacts are saved afterwards in every case.
	    case 143:
		// user contacts managed
		result = new ChatListResult();
		result.responseCode = serverResult.responseCode;
		result.requestBean = serverResult.requestBean;
		result.responseBean = serverResult.responseBean;
		if (serverResult.responseBean != null &&
		        serverResult.responseCode == 100) {
		    ManageUserContactsResponse manageUserContactsResponse =
			    (ManageUserContactsResponse) serverResult.responseBean;
		    ArrayList<UserContacts> userContacts =
			    manageUserContactsResponse.user_contacts;

		    ManageUserContactsReq manageUserContactsReq =
			(ManageUserContactsReq) serverResult.requestBean;
		    if (manageUserContactsReq != null) {
			String operation = manageUserContactsReq.getOperation();
			if (operation.equals("d") || operation.equals("v"))
			    removeFromUnverified(manageUserContactsResponse.contact);
			else if (operation.equals("u") &&
			        manageUserContactsReq.isSet_as_primary()) {
			    if (manageUserContactsResponse.getUser_secure_key() != null)
				config.setUserSecureKey(
				        manageUserContactsResponse.getUser_secure_key());
			    config.resetPrimaryContact();
			    Common.clearSelectedPhoneNumber();
			}
		    }

		    saveUserContacts(userContacts);
		}

		engine.sendNotificationToUi(eventId, result);
		break;
	    // After an upload, copies images dir/<loginId>.jpg into the profile pictures directory
	    // under a new UUID name with a 16 KB buffer. It then points PIC_LOCAL_PATH of the user's
	    // ContactTable and ProfileTable rows at that name and clears the crop path in
	    // ProfileTable. These updates run even if the copy threw.
	    case 9: {
		// profile picture uploaded: keep a local copy for the contact tables
		File file = new File(engine.getConfigurationReader().getImagesDir()
		        + File.separator + config.getLoginId() + ".jpg");
		if (file.exists()) {
		    FileInputStream in = null;
		    BufferedInputStream bufferedIn = null;
		    String picFileName = "";
		    try {
			picFileName = Common.generateUuid() + ".jpg";
			String destPath = config.getProfilePicsDir() + File.separator + picFileName;
			in = new FileInputStream(file);
			bufferedIn = new BufferedInputStream(in, 16384);
			ContactRepository.saveImageToFile(bufferedIn, destPath);
		    } catch (Exception e) {
			WelravoApp.getAppCore().warn("networkCallback : error " + e);
		    } finally {
			if (in != null) {
			    try {
				in.close();
			    } catch (IOException e) {
				e.printStackTrace();
			    }
			}
			if (bufferedIn != null) {
			    try {
				bufferedIn.close();
			    } catch (IOException e) {
				e.printStackTrace();
			    }
			}
		    }
		    ContentValues contactValues = new ContentValues();
		    contactValues.put("PIC_LOCAL_PATH", picFileName);
		    ContentValues profileValues = new ContentValues();
		    profileValues.put("PIC_LOCAL_PATH", picFileName);
		    profileValues.put("CROP_PIC_LOCAL_PATH", "");
		    String[] whereArgs = { config.getIvUserIdStr() };
		    engine.getDatabaseManager().updateTable(TableType.ContactTable, contactValues,
			    "IV_USER_ID=?", whereArgs);
		    engine.getDatabaseManager().updateTable(TableType.ProfileTable, profileValues,
			    "IV_USER_ID=?", whereArgs);
		}
		break;
	    }
	    // If the sent request deleted the picture, it removes the file at the temp value and
	    // blanks the three picture columns of the user's MyProfileTable row. It then notifies the
	    // UI and, on ok status, sends the session analytics event.
	    case 8:
	    case 80: {
		// profile updated
		result = new ChatListResult();
		result.responseCode = serverResult.responseCode;
		result.responseBean = serverResult.responseBean;

		UpdateProfile updateProfile = (UpdateProfile) serverResult.requestBean;
		if (updateProfile != null && updateProfile.isDelete_pic()) {

		    File f = new File(config.getTempValue());

		    if (f.exists()) {
			f.delete();
		    }

		    ContentValues cv = new ContentValues();
		    cv.put("PROFILE_PIC_PATH", "");
		    cv.put("CROP_PROFILE_PIC_PATH", "");
		    cv.put("LOCAL_PIC_PATH", "");

		    String[] whereArgs = { config.getIvUserIdStr() };

		    engine.getDatabaseManager().updateTable(TableType.MyProfileTable,
			    cv,
			    "IV_USER_ID=?",
			    whereArgs);
		}

		engine.sendNotificationToUi(eventId, result);
		if (result.responseBean != null &&
		        result.responseBean.isStatusOkay()) {
		    AnalyticsEvents.sendSessionEvent(true);
		}
		break;
	    }
	    default:
		break;

	}
	return true;
    }

    /**
     * Builds a JSON array of only the p-type contacts, each marked verified, and stores it in the
     * configuration. The primary p contact's id, country code and its ISO are also stored. A null
     * or empty list leaves the stored array unchanged.
     */
    public void saveUserContacts(ArrayList<UserContacts> user_contacts) {
	Engine engine = Engine.getInstance();

	if (user_contacts != null && user_contacts.size() > 0) {
	    JSONArray primary_contacts_array = new JSONArray();
	    for (UserContacts userContacts : user_contacts) {
		JSONObject contact = new JSONObject();
		try {
		    contact.put("contact_id", userContacts.contact_id);
		    contact.put("is_primary",
			    userContacts.is_primary);
		    contact.put("isVerified", true);
		    contact.put("contact_type",
			    userContacts.contact_type);
		    contact.put("country_code",
			    userContacts.country_code);
		    contact.put("is_virtual",
			    userContacts.is_virtual);

		    if ("p".equals(userContacts.contact_type)) {
			primary_contacts_array.put(contact);
			if (userContacts.is_primary) {
			    ConfigurationReader config =
				    engine.getConfigurationReader();
			    config.setPrimaryContactId(userContacts.contact_id);
			    config.setPrimaryCountryCode(userContacts.country_code);
			    config.setPrimaryCountryIso(
				    engine.getCountryRepository()
				        .getIsoForCountryCode(userContacts.country_code));
			}
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	    engine.getConfigurationReader()
		    .setUserContactsJson(primary_contacts_array.toString());
	}
    }

    /**
     * Overwrites the cache from a profile response. The address JSON is split into street and zip.
     * The country name is found by matching codes case-insensitively, and an unmatched code leaves
     * the cached code and name as they were. The birth date is rebuilt from its calendar fields.
     * The crop path is cleared and the sync flag set to 1.
     */
    private void applyProfileResponse(GetProfileInfoResponse profileinfoBean) {

	if (cachedProfile == null) {
	    cachedProfile = new UserBean();
	}
	cachedProfile.setCity(profileinfoBean.getCity());
	cachedProfile.setEmail(profileinfoBean.getEmail());

	if (!TextUtils.isEmpty(profileinfoBean.getAddress())) {
	    JSONObject jsonObject = null;
	    String address = profileinfoBean.getAddress();
	    // A malformed address leaves street and zip as they were, or partly set if only street was
	    // read.
	    try {
		jsonObject = new JSONObject(address);
		cachedProfile.setStreet_address(jsonObject
		        .getString("street"));
		cachedProfile.setZip_code(jsonObject.getString("zip"));

	    } catch (Exception e) {

		if (Engine.DEBUG) {
		    WelravoApp
			    .getAppCore()
			    .debug("Splitting address to Street and Zip columns from Json Object ");
		}

	    }
	}
	if (!TextUtils.isEmpty(profileinfoBean.getCountry_code())) {
	    ArrayList<CountryBean> countries =
		    Engine.getInstance().getCountryRepository().getCountryBeans();
	    if (countries != null) {
		for (int i = 0; i < countries.size(); i++) {
		    CountryBean countryBean = countries.get(i);
		    if ((profileinfoBean.getCountry_code())
			    .equalsIgnoreCase(countryBean.getCountryCode())) {
			cachedProfile.setCountry_name(countryBean.getCountryName());
			cachedProfile
				.setCountry_code(profileinfoBean.getCountry_code());
			break;
		    }
		}
	    }
	}
	cachedProfile.setState(profileinfoBean.getState());
	cachedProfile.setStateID(profileinfoBean.getState_id());
	cachedProfile.setLoginID(profileinfoBean.getLogin_id());
	cachedProfile.setUserID(profileinfoBean.getUser_id());
	CalendarBean date_of_birth = profileinfoBean.getDate_of_birth();
	if (date_of_birth != null) {
	    HashMap<String, Object> currentDate = new HashMap<String, Object>();
	    currentDate.put("year", date_of_birth.getYear());
	    currentDate.put("month", date_of_birth.getMonth());
	    currentDate.put("dayOfMonth", date_of_birth
		    .getDayOfMonth());
	    currentDate.put("hourOfDay", date_of_birth
		    .getHourOfDay());
	    currentDate.put("minute", date_of_birth.getMinute());
	    currentDate.put("second", date_of_birth.getSecond());
	    Calendar calendar = DateTimeUtils.getCalendarFromMap(currentDate);
	    cachedProfile.setDate_of_birth(calendar.getTimeInMillis());

	}
	cachedProfile.setFilePath(profileinfoBean.getProfile_pic_uri());
	cachedProfile.setGender(profileinfoBean.getGender());
	cachedProfile.setPrimary_contact(profileinfoBean.getPrimary_contact());
	cachedProfile.setScreen_name(profileinfoBean.getScreen_name());
	cachedProfile.setCropFileLocalPath("");
	cachedProfile.setAudio_greeting_name(profileinfoBean.getGreeting_name());
	cachedProfile.setAudio_greeting_welcome(profileinfoBean.getGreeting_welcome());
	cachedProfile.setSyncFlag(1);
    }

    /**
     * Queues download event 65 for the given path, saving as <loginId>.jpg, the same name callback
     * 65 then stores as the local path.
     */
    public ChatListResult downloadImage(String filePath) {
	ChatListResult result = new ChatListResult();
	ServiceRequest request = new ServiceRequest();
	request.fileName =
		Engine.getInstance().getConfigurationReader().getLoginId() + ".jpg";
	request.filePath = filePath;
	if (Engine.DEBUG)
	    WelravoApp.getAppCore().debug("downloadImage() :filepath= " + filePath);
	result.responseCode = Engine.getInstance().addEngineEvent(1, 65, request);
	return result;
    }

    /**
     * Queues reset-password event 79, which onRequest builds; a null bean returns -10003 without
     * queueing.
     */
    public ChatListResult resetPassword(BaseBean bean) {
	ChatListResult result = new ChatListResult();
	if (bean == null) {
	    if (Engine.DEBUG) {
		WelravoApp.getAppCore().error("updateProfile() : null bean");
	    }
	    result.responseCode = -10003;
	    return result;
	}
	ServiceRequest request = new ServiceRequest();
	request.bean = bean;
	result.responseCode = Engine.getInstance().addEngineEvent(1, 79, request);
	return result;
    }

    // ---- the user's profile as the screens ask for it ----

    private String statesCountryCode = null;

    /**
     * Merges the bean into the cached profile.
     */
    public void saveUserBean(UserBean bean) {
        // Goes through the merge rules of updateCachedProfile; nothing is written to the database
        // here.
        ServiceRequest request = new ServiceRequest();
        request.bean = bean;
        updateCachedProfile(request);
    }

    public void saveBean(UserBean bean) {
        saveUserBean(bean);
    }

    /**
     * Only merges into the cache, returning 100 at once with the same bean; nothing is queued or
     * sent.
     */
    public ServerResult saveProfile(UserBean bean) {
        saveUserBean(bean);
        ChatListResult result = new ChatListResult();
        result.responseCode = 100;
        result.baseBean = bean;
        return result;
    }

    /**
     * Caches the profile and, with send set, also sends it to the server.
     */
    public ServerResult saveProfile(UserBean bean, boolean send) {
        // With send set, the bean is queued as update event 8 and stored and sent by onRequest;
        // otherwise it is only merged into the cache.
        return send ? updateProfile(bean, true) : saveProfile(bean);
    }

    /**
     * Queues event 8 with requestAfterUpdate false, so the merged profile is stored but not sent.
     */
    public void updateBean(BaseBean bean) {
        updateProfile(bean, false);
    }

    /**
     * All three getters answer from the cache when one exists; otherwise they queue event 23.
     */
    public ChatListResult getUserProfile() {
        return getProfileInfo(false);
    }

    public ChatListResult getUserProfileResult() {
        return getProfileInfo(false);
    }

    public ChatListResult getProfileResponse() {
        return getProfileInfo(false);
    }

    /**
     * Null until a profile is cached.
     */
    public String getUserName() {
        return cachedProfile != null ? cachedProfile.getScreen_name() : null;
    }

    /**
     * Falls back to the configuration's picture path when no profile is cached.
     */
    public String getPicturePath() {
        return cachedProfile != null ? cachedProfile.getFileLocalPath()
                : Engine.getInstance().getConfigurationReader().getUserPicPath();
    }

    public String getRegisteredNumber() {
        return Engine.getInstance().getConfigurationReader().getLoginId();
    }

    /**
     * The contact profile the open screen shows.
     */
    public void setCurrentProfile(ProfileBean profile) {
        // The current contact profile is held by the VoIP manager, not by this model.
        Engine.getInstance().getVoipManager().setProfileBean(profile);
    }

    public ProfileBean getCurrentProfile() {
        return Engine.getInstance().getVoipManager().getProfileBean();
    }

    /**
     * Looks the contact's profile up (event 120).
     */
    public ContactsResult fetchProfile(String contactId) {
        return Engine.getInstance().getVoipManager().requestProfileByContactId(contactId);
    }

    public ChatListResult fetchStates(String countryCode) {
        // Remembers the country code in statesCountryCode so getStatesResult can ask for the same
        // list again; before the first call it holds null.
        statesCountryCode = countryCode;
        return Engine.getInstance().getStateList(countryCode);
    }

    /**
     * The states of the country last asked for.
     */
    public ChatListResult getStatesResult() {
        return Engine.getInstance().getStateList(statesCountryCode);
    }
}
