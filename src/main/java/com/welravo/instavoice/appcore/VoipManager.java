/*
 * Builds the profile used for a conversation call, wraps server requests, and maps call-status
 * strings onto message rows. loadProfileFromCursor fills the stored ProfileBean in three stages:
 * it reads the given cursor, falls back to the current chat's profile when that yields nothing,
 * and then checks the numbers against the device contacts provider. setProfileBean and
 * getProfileBean share the same field, so the latest loader run or setter call wins. The two
 * static helpers need no instance state: one fills ContentValues for a message update, and the
 * other builds a FetchMsg from the stored settings.
 */
package com.welravo.instavoice.appcore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.logging.FileLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.reqbean.FetchMsg;
import com.welravo.instavoice.utility.Common;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the profile and group chosen for a call, plus the conversation last read by the profile
 * fallback; the shared logging tag comes from the modelName inherited from BaseModel.
 */
public class VoipManager extends BaseModel {

    /**
     * Holds whatever loadProfileFromCursor or setProfileBean stored last; it can be null when
     * neither the cursor nor the current conversation gave usable data.
     */
    private ProfileBean profileBeanForConversationCall;

    /**
     * Only loadProfileFromCursor writes this, and only when the cursor path produced no profile.
     */
    private ConversationBean currentConversation = null;

    String fbFriendSelection = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"" ;

    private boolean fetchInProgress = false;


    /**
     * The cursor is closed here in every path, so callers must not reuse it. Column indexes are
     * looked up once before the row loop, and the two name lookups whose results are not kept have
     * no effect on the result.
     */
    void loadProfileFromCursor(Cursor result) {
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug("fillProfileContactById() : Inside : ");
        ProfileBean displayProfileBean = null;
        // Set of FORMATTED_NUMBER values already turned into contact infos; a row repeating a
        // number is skipped, so each number appears at most once in the list.
        HashSet<String> dups = new HashSet<String>();
        if (null != result && result.getCount() > 0) {

            if (Engine.DEBUG)
                WelravoApp.getAppCore().debug("fillProfileContactById() : count > 0 ");


            try {
                int colNum = result.getColumnIndex("CONTACT_DATA_TYPE");
                int colVal = result.getColumnIndex("CONTACT_DATA_VALUE");
                int colSubType = result.getColumnIndex("CONTACT_DATASUBTYPE");
                int colId = result.getColumnIndex("CONTACT_ID");
                int colIvUserId = result.getColumnIndex("IV_USER_ID");
                int colIsIV = result.getColumnIndex("IS_IV");
                int colType = result.getColumnIndex("CONTACT_TYPE");
                int colDispName = result.getColumnIndex("DISPLAY_NAME");
                result.getColumnIndex("LOCAL_NAME");
                result.getColumnIndex("REMOTE_NAME");
                int colLocalPath = result.getColumnIndex("_PIC_LOCAL_PATH");
                int colRemoePath = result.getColumnIndex("_PIC_REMOTE_PATH");
                int colRmConnected = result.getColumnIndex("RM_CONNECT");

                // The inner do-while moves through every remaining row, so this outer body runs
                // once: the bean's name, type and picture fields come from the first row only.
                while (result.moveToNext()) {
                    int contactId = result.getInt(colId);
                    displayProfileBean = new ProfileBean(contactId);
                    displayProfileBean.contactType = result.getString(colType);
                    displayProfileBean.dispName = result.getString(colDispName);
                    displayProfileBean.setPicLoaclPath(result
                            .getString(colLocalPath));
                    displayProfileBean.setPicRemotePath(result
                            .getString(colRemoePath));
                    displayProfileBean.setPicUri(result.getString(result
                            .getColumnIndex("PROFILE_PIC_CONTENT_URI")));
                    displayProfileBean
                            .setDisplayFormattedNumber(result.getString(result
                                    .getColumnIndex("FORMATTED_NUMBER")));
                    ArrayList<ProfileContactInfo> infoList = new ArrayList<>();
                    do {
                        String formattedNumbers = result.getString(result.getColumnIndex("FORMATTED_NUMBER"));
                        // Inside a do-while, continue jumps straight to the moveToNext condition,
                        // so a duplicate row is dropped without ending the loop.
                        if (dups.contains(formattedNumbers)) {
                            continue;
                        }
                        dups.add(formattedNumbers);
                        // Only the first row with IS_IV equal to 1 sets the IV id; later IV rows
                        // cannot overwrite it because the id is no longer 0.
                        if (displayProfileBean.getIvUserId() == 0
                                && result.getInt(colIsIV) == 1) {
                            displayProfileBean.setIV(1);
                            displayProfileBean.setIvUserId(result
                                    .getInt(colIvUserId));
                        }

                        String contactDataValue = result.getString(colVal);
                        // Reassigned on every kept row, so the bean ends up with the RM_CONNECT
                        // value of the last non-duplicate row.
                        displayProfileBean.enabled = (result
                                .getInt(colRmConnected) == 1);
                        ProfileContactInfo info = new ProfileContactInfo();
                        info.setContactId(Common
                                .trimOrNull(contactDataValue));
                        info.setSubType(result.getString(colSubType));
                        info.setIvUserId(result.getInt(colIvUserId));
                        info.setType(result.getString(colNum));

                        info.formattedNumber = formattedNumbers;

                        // The bean's id comes from the first row, so this flag is the same for
                        // every info: all are primary when that id is positive.
                        if (displayProfileBean.getContactId() > 0) {
                            info.primary = true;
                        }
                        infoList.add(info);
                        // The same list object is set again on each row, so the bean sees each
                        // info as soon as it is added.
                        displayProfileBean.setContactInfo(infoList);
                    } while (result.moveToNext());
                }
            } catch (Exception dbException) {
                if (Engine.DEBUG)
                    WelravoApp.getAppCore().error(
                            "fillProfileContactById() :"
                                    + "profileBeanForConversationCall:: "
                                    + displayProfileBean + " , db exception: "
                                    + dbException);
                FirebaseCrashlytics.getInstance().recordException(dbException);
                // Any read failure throws away the partly built bean, which sends control to the
                // conversation fallback below.
                displayProfileBean = null;
            } finally {
                if (null != result && !result.isClosed())
                    result.close();
            }
        }
        // Covers the case where the try block never ran because the cursor was empty, so the
        // cursor still gets closed.
        if (null != result && !result.isClosed())
            result.close();
        Cursor cursor = null;
        // This fallback reads the profile of the conversation open in ChatMessageController.
        if (displayProfileBean == null) {
            currentConversation = Engine.getInstance().getChatMessageController().getCurrentConversation();
            if (Engine.DEBUG)
                WelravoApp.getAppCore()
                        .info("fillProfileContactById() :view profile info not found in db.so try from to find from current chat profileBean");
            // Copies from the open conversation's profile; only one contact info is built here,
            // unlike the cursor path.
            displayProfileBean = new ProfileBean();
            displayProfileBean.contactId = currentConversation.profile.contactId;
            displayProfileBean.contactType = Common
                    .trimOrNull(currentConversation.profile.contactType);
            displayProfileBean.dispName = Common
                    .trimOrNull(currentConversation.profile.dispName);

            displayProfileBean
                    .setDisplayFormattedNumber(currentConversation.profile
                            .getDisplayFormattedNumber());
            displayProfileBean.dataNumber = currentConversation.profile.dataNumber;

            displayProfileBean
                    .setPicLoaclPath(currentConversation.profile.getPicLoaclPath());
            displayProfileBean
                    .setPicRemotePath(currentConversation.profile.getPicRemotePath());
            displayProfileBean
                    .setPicUri(currentConversation.profile.getPicUri());
            ArrayList<ProfileContactInfo> infoList = new ArrayList<>();
            ProfileContactInfo info = new ProfileContactInfo();
            if (!TextUtils.isEmpty(currentConversation.profile.dataNumber)) {
                info.setContactId(Common
                        .trimOrNull(currentConversation.profile.dataNumber));
                info.setFormattedNumber(currentConversation.profile
                        .getDisplayFormattedNumber());
                info.setSubType(Common
                        .trimOrNull(currentConversation.profile.contactType));
                info.setType(Common
                        .trimOrNull(currentConversation.profile.contactType));
                info.setIvUserId(currentConversation.profile.iv);
                infoList.add(info);
                displayProfileBean.setContactInfo(infoList);
            } else if (!TextUtils
                    .isEmpty(currentConversation.profile.dispName)) {

                // The display name is used as the info's contact id only when
                // Common.isMatchingPattern accepts it; otherwise the info has type and IV id but
                // no contact id.
                if (Common.isMatchingPattern(currentConversation.profile.dispName)) {
                    info.setContactId(Common
                            .trimOrNull(currentConversation.profile.dispName));
                }
                info.setSubType(Common
                        .trimOrNull(currentConversation.profile.contactType));
                info.setType(Common
                        .trimOrNull(currentConversation.profile.contactType));
                info.setIvUserId(currentConversation.profile.iv);
                infoList.add(info);
                displayProfileBean.setContactInfo(infoList);
            } else {
                if (Engine.DEBUG)
                    WelravoApp.getAppCore()
                            .info("fillProfileContactById() :currentChatProfileBean.formattedNumber is null,profileBeanForConversationCall set to null");
                // With neither a number nor a name there is nothing to call, so null is stored as
                // the profile.
                displayProfileBean = null;
            }

        }
        // mark the contact infos whose numbers exist in the device address book
        if (displayProfileBean != null
                && displayProfileBean.getContactId() <= 0) {
            try {
                List<String> compareNumbers = new ArrayList<>();
                List<String> whereArgs = new ArrayList<>();
                String countryCode = Engine.getInstance().getSettings()
                        .getCountryCode();
                // Each info's contactId is normalised before matching. With country code "91",
                // "+919876543210" loses the plus to give "919876543210", then loses the leading
                // code to give "9876543210", which is matched as LIKE "%9876543210%".
                if (null != displayProfileBean && null != displayProfileBean.contactInfo) {
                    Iterator<ProfileContactInfo> iterator = displayProfileBean.contactInfo
                            .iterator();
                    String whereAppend = "";
                    while (iterator.hasNext()) {
                        String number = iterator.next().contactId;
                        if (number.startsWith("+")) {
                            // replace removes every plus sign, not only the leading one;
                            // replaceFirst below strips the country code only once, and only when
                            // it is a prefix.
                            number = number.replace("+", "");
                        }
                        if (number.startsWith(countryCode)) {
                            number = number.replaceFirst(countryCode, "");
                        }
                        compareNumbers.add(number);
                        whereAppend += "data1 like ? or ";
                        whereArgs.add("%" + number + "%");
                    }
                    // Drops the trailing "or " from the joined terms and wraps them in brackets,
                    // so two numbers give "(data1 like ? or data1 like ? )", combined by AND with
                    // the phone/email mimetype test.
                    String where = "(mimetype='vnd.android.cursor.item/phone_v2' or mimetype='vnd.android.cursor.item/email_v2') and "
                            + (whereAppend.length() > 0
                            && whereAppend.lastIndexOf("or") > 0 ? "("
                            + whereAppend.substring(0,
                            whereAppend.lastIndexOf("or")) + ")"
                            : whereAppend);

                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info(
                                "fillProfileContactById() : where:: : " + where);

                    // Only DATA1 is requested, which holds the phone number or email for these two
                    // mimetypes.
                    String PHOTO_BITMAP_PROJECTION[] = new String[]{ContactsContract.Data.DATA1};

                    ContentResolver cr = WelravoApp.getAppContext()
                            .getContentResolver();
                    cursor = cr.query(ContactsContract.Data.CONTENT_URI, PHOTO_BITMAP_PROJECTION, where,
                            whereArgs.toArray(new String[0]), null);
                    if (null != cursor && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String colCol = ContactsContract.Data.DATA1;

                        do {

                            String existContactIds = cursor
                                    .getString(cursor
                                            .getColumnIndex(colCol));
                            // compareNumbers was filled in the same order as contactInfo, so index
                            // i names the matching info; the size check guards that pairing, and
                            // break marks at most one info per provider row.
                            for (int i = 0; i < compareNumbers.size(); i++) {
                                if (existContactIds
                                        .contains(compareNumbers.get(i))
                                        && displayProfileBean.contactInfo
                                        .size() > i) {
                                    ProfileContactInfo info = displayProfileBean.contactInfo
                                            .get(i);
                                    if (Engine.DEBUG)
                                        WelravoApp.getAppCore()
                                                .info("fillProfileContactById() : existContactIds:: : "
                                                        + existContactIds);
                                    info.primary = true;
                                    break;
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                // A failure while matching is recorded, but the bean is still stored below with
                // whatever primary flags were set before the error.
                if (Engine.DEBUG)
                    WelravoApp.getAppCore()
                            .error("fillProfileContactById():"
                                    + "profileBeanForConversationCall:: "
                                    + displayProfileBean + " Exception:: : "
                                    + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (null != cursor && !cursor.isClosed())
                    cursor.close();
            }
        }
        // Stores the result, which may be null, for getProfileBean.
        profileBeanForConversationCall = displayProfileBean;
    }

    /**
     * Sends a single contact id as a one-item list and returns right away; the returned object
     * carries only the event result from Engine.addEvent, not profile data.
     */
    public ContactsResult requestProfileByContactId(String contactId) {
        final FileLogger logger = WelravoApp.getAppCore();
        logger.setTag(modelName);
        ServiceRequest reqBean;
        ContactsResult result = new ContactsResult();
        reqBean = new ServiceRequest();
        ArrayList<String> list = new ArrayList<String>();
        list.add(contactId);
        reqBean.contactIds = list;
        if(Engine.DEBUG)
            logger.debug("addEventForProfileContactById() adding event GETPROFILEINFOBYCONTACTID");
        result.eventResult = Engine.getInstance().addEvent(
                1, 120, reqBean);
        return result;
    }

    public void setProfileBean(ProfileBean profileBean) {
        this.profileBeanForConversationCall = profileBean;
    }

    public ProfileBean getProfileBean() {
        return profileBeanForConversationCall;
    }

    private GroupInfoBean groupInfo = null;

    public void setGroupInfo(GroupInfoBean groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Fills newMsgValues for a ring-call status. "mc_ok" maps to state 0 with the success text and
     * "mc_err" maps to state 8 with the request-failed text; any other status returns without
     * touching the values.
     */
    static void updateMessageState(Long msgId, String msgStatus,
                                ContentValues newMsgValues) {
        int msgState = -1;
        String toastMsg = "";
        if ("mc_ok".equals(msgStatus)) {
            msgState = 0;
            toastMsg = WelravoApp
                    .getAppContext()
                    .getResources()
                    .getQuantityString(R.plurals.ring_call_success,
                            1, 1);
        } else if ("mc_err".equals(msgStatus)) {
            msgState = 8;
            toastMsg = WelravoApp
                    .getAppContext()
                    .getResources()
                    .getQuantityString(
                            R.plurals.ring_call_request_failed,
                            1, 1);
        }

        if (msgState == -1)
            return;
        
        // Reads the message's current status as an int pair; element 1 equal to 1 on an error
        // switches the text to the call-failed message.
        int[] idStatus = Engine.getInstance().getChatMessageController()
                .getMessageStatus(msgId);
        if (idStatus[1] == 1 && msgState == 8)
            toastMsg = WelravoApp
                    .getAppContext()
                    .getResources()
                    .getQuantityString(
                            R.plurals.ring_call_failed,
                            1, 1);

        // A current state of 1000 or more keeps that offset, so a message in state 1002 that gets
        // "mc_err" is written as 1008; a message below 1000 gets 8.
        if (idStatus[0] >= 1000) {
            newMsgValues.put("MSG_STATE", msgState + 1000);
        } else {
            newMsgValues.put("MSG_STATE", msgState);
        }
        if (!TextUtils.isEmpty(toastMsg))
            newMsgValues.put("MSG_CONTENT", toastMsg);
        
    }


    /**
     * The request time is saved before the request is built, so it marks when the request was
     * created even if sending it later fails.
     */
    public static FetchMsg createFetchMsg(ServiceRequest reqObj) {
        FetchMsg fm = new FetchMsg();
        fm.setupRequest(5);
        Engine engine = Engine.getInstance();
        // DataPullService's periodic pull counts its ten minutes from this request.
        engine.getSettings().setLastFetchMsgReqTime(System.currentTimeMillis());
        fm.setUser_secure_key(engine
                .getSettings().getUserSecureKey());
        long maxMsgId = engine
                .getSettings().getMaxMsgId();
        fm.setFetch_after_msgs_id(maxMsgId);
        // A null request means no message is skipped.
        if (reqObj != null) {
            fm.setSkip_msg_id(reqObj.skipMsgId);
        } else {
            fm.setSkip_msg_id(null);
        }
        

        // A maximum message id of 0 means nothing has been fetched yet, so activities are
        // requested from the start with a row limit. Later fetches skip activities but still pass
        // the last fetched activity id.
        if (maxMsgId == 0) {
            fm.setFetch_after_msg_activity_id(0L);
            fm.setFetch_msg_activities(true);
            fm.setFetch_max_rows(ConfigurationReader.maxFetchRows);
        } else {
            fm.setFetch_msg_activities(false);
            fm.setFetch_after_msg_activity_id(engine
                    .getSettings().getLastFetchedActivityId());
        }
        return fm;
    }
}
