package com.welravo.instavoice.async;

import android.database.Cursor;

import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.reqbean.RequestBean;

import java.util.ArrayList;

/**
 * <p>
 * One request of the UI or of a service to the engine: it travels as the object of an engine event to the model
 * that owns the event, which fills in {@link #requestBean} (the JSON command sent to the server) and hands it to
 * the network queue. The network controller posts the bean and copies the bean and the caller's data back into the
 * ServerResult given to the model.
 * </p>
 * Every field is optional; a model reads only the ones its event needs.
 */
public class ServiceRequest {

    // ---- network ----
    /** The command sent to the server; built by the model before the request is queued. */
    public RequestBean requestBean;
    /** 1 short JSON request, 2 voice upload, 3 image upload; -1 while not chosen. */
    public int requestType = -1;
    /** 0 lets an MQTT-capable event go over the broker. */
    public int transportType;
    /** The local file uploaded with the request (voice message, profile or group picture). */
    public String filePath;
    public int retryCount;
    public String requestTag;
    // caller data handed back unchanged with the result
    public Object contextData;
    public Object targetData;
    public Object extraData;
    public Object auxData;
    public Object callerData;
    public Object optionData;

    // ---- data carried to the model ----
    public BaseBean payload;
    public Object requestObject;
    public BaseBean bean;
    public BaseBean baseBean;
    public ConversationBean conversation;
    public ProfileBean profile;
    public ArrayList profiles;
    public ArrayList contacts;
    public ArrayList messageList;
    public ArrayList<BaseBean> inviteList;
    public ArrayList<ContactInfoBean> contactInfoList;
    public ArrayList<ContactInfoBean> contactIdsV3;
    public ArrayList<String> contactIds;
    public ArrayList<String> countryList;
    public ArrayList memberContacts;
    public ArrayList ids;
    public ArrayList<Long> msgIds;
    public Cursor cursor;
    public Cursor dataCursor;
    public String json;
    public String devContactIds;
    public String deviceContactIds;

    // ---- values ----
    public String action = "";
    public String type;
    public String subType;
    public String mode;
    public String reqMode;
    public String source;
    public String operation;
    public String detail;
    public String extra;
    public String value;
    public String app;
    public String contactType;
    public String mediaFormat;
    public String captchaToken;
    public String validationCode;
    public String phoneNum;
    public String phone;
    public String msisdn;
    public String dataValue;
    public String contact;
    public String contactId;
    public String countryCode;
    public String simCountryIso;
    public String mccmnc;
    public String groupId;
    public String memberGroupId;
    public String groupDesc;
    public String fileName;
    public String userId;
    public String accountId;
    public String loginType;
    public String timeRequested;
    public int bundleId;
    public int purchaseId;
    public long scheduleTime;
    public Long skipMsgId;
    public Long skipActivityId;

    // ---- flags ----
    public Boolean async;
    public Boolean isRevoke;
    /** The greetings a set_greetings request deletes: the welcome greeting, the name greeting. */
    public Boolean deleteGroup;
    public Boolean deleteName;
    public boolean autoCheck;
    public boolean background;
    public boolean backgroundRequest;
    public boolean silent;
    public boolean notify;
    public boolean notifyUi;
    public boolean flag;
    public boolean setAsPrimary;
    public boolean sendPinByObd;
    public boolean ott;
    public boolean vnHistory;
    public boolean bundleMigration;
    public boolean inAppCall;
    public boolean fromPushNotification;
    public boolean fromGlobalEvent;
    public boolean isDeviceSync;
    public boolean isFlagged;
    public boolean isSynced;
    public boolean clearAddressBook;
    public boolean newContact;
    public boolean updateGroupDesc;
    public boolean requestAfterUpdate;
    public boolean refreshProfile;
    public boolean refreshRequired;
    public boolean forceRefresh;
    public boolean forceRebuild;
    public boolean forceSync;
    public boolean fetchMessages;
    public boolean fetchPurchaseHistory;
    public boolean fetchSchedule;
}
