/*
 * Holds one chat message, built either from a local database row through a Cursor or from a server
 * response MsgsRes, and exposes it mostly through plain getters and setters. Both constructors
 * fill the same public fields and derive the location flags through the MessageUtil returned by
 * Engine.getPresence(). Both resolve callToNum through findContactId, which parses the contacts
 * JSON and calls findContactIdFallback when the first pass finds nothing. The cursor path also
 * parses the call header JSON of voip rows, while the server path picks the receiver from the
 * contact id list and stores sender and recipient lists as JSON strings. isLocal() and
 * getConatctIdsList() work lazily: the first may rewrite messageLocalPath, the second caches the
 * parsed contact list on its first call.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.constants.StringSets;
import com.welravo.instavoice.database.MessageColumnIndex;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.FileNameUtil;
import com.welravo.instavoice.utility.LocalizedStringCache;
import com.welravo.instavoice.utility.MessageUtil;

import java.io.File;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseBean; compareTo is overridden below to order messages by messageDate.
 */
public class MessageBean extends BaseBean {
    /**
     * Identifier of logged-in user.
     */
    public String loggedInUserId;
    
    
    /**
     * message ID in messages table
     * */
    public long messageId;

    /**
     * Timestamp of the message sent/received.
     */
    public long messageDate;
    /**
     * Optional list of date strings, read and written only through its accessor pair; neither
     * constructor fills it.
     */
    public ArrayList<String> messageDateList;

    /**
     * Refer to MsgsRes.source_app_type. Retrieved from server side.
     */
    public String sourceAppType;

    /**
     * Refer to MsgsRes.msg_flow. Retrieved from server side.
     */
    public String messageFlow;

    /**
     * Refer to MsgsRes.from_iv_user_id. Retrieved from server side.
     */
    public long fromIVId;

    /**
     * Both constructors set this to 0, so any other value comes only from setFromPhoneNum.
     */
    public float fromPhoneNum;

    /**
     * Formatted phone number of the sender.
     */
    public String fromPhoneNumberNew;
    
    /**
     * Refer to MsgsRes.msg_header. Retrieved from server side.
     */
    public String messageHeader;
    
    /**
     * JSON array of the contacts in the conversation.
     */
    public String conatcts;

    /**
     * Receiver type of the conversation: iv, tel, g (group) or notes.
     */
    public String receiverType;
    /**
     * Contact value of the chosen receiver; in the server constructor it falls back to the
     * logged-in user id when no contact entry qualifies.
     */
    public String receiverId;
    /**
     * contact_id of the receiver contact
     */
    public String receiverNumber;

    /**
     * Copied from the server only when non-empty, so it stays null otherwise.
     */
    public String friendFBUserId;

    /**
     * Refer to MsgsRes.msg_content_type. Retrieved from server side.
     */
    public String messageContentType;

    /**
     * Retrieved from server side.
     */
    public boolean messagebase64;

    /**
     * Refer to MsgsRes.msg_content. Retrieved from server side.
     */
    public String messageContent;

    /**
     * Used to store annotations. Refer to MsgsRes.annotation.
     */
    public String annotation;
    
    //Text Message for voice transcription
    public String transcription;

    /**
     * Refer to MsgsRes.media_format. Retrieved from server side.
     */
    public String mediaFormat;

    /**
     * Refer to MsgsRes.duration. Retrieved from server side.
     */
    public int duration;

    /**
     * Starts at 1, so a lone missed call counts itself; it changes only through its setter.
     */
    public int continuosMissedCallCount = 1;
    /**
     * Refer to MsgsRes.msg_read_cnt. Retrieved from server side.
     */
    public int messageReadCount;

    /**
     * Refer to MsgsRes.msg_download_cnt. Retrieved from server side.
     */
    public int messageDownloadCount;

    /**
     * Filled only from the database row; the server constructor leaves it at 0.
     */
    public int messageSizeLong;

    /**
     * Local path of the file on the device
     */
    public String messageLocalPath;

    /**
     * Latitude of the sender location. Refer to MsgsRes. Retrieved from server
     * side.
     */
    public String latitude;

    /**
     * Longitude of the sender location. Refer to MsgsRes. Retrieved from server
     * side.
     */
    public String longitude;

    /**
     * Name of the location. Refer to MsgsRes. Retrieved from server side.
     */
    public String locationName;

    /**
     * User's locale. Refer to MsgsRes. Retrieved from server side.
     */
    public String localeStr;

    /**
     * Refer to MsgsRes. Retrieved from server side.
     */
    public String messageType;

    /**
     * Refer to MsgsRes. Retrieved from server side.
     */
    public String messageSubType;

    /**
     * A unique ID of the message. Refer to MsgsRes. Retrieved from server
     * side.
     */
    public String messageGuid;

    /**
     * Invite URL. Refer to MsgsRes. Retrieved from server side.
     */
    public String messageInviteURL;

    /**
     * Refer to MsgsRes. Retrieved from server side.
     */
    public String messageSenderId;
    /**
     * list of sender user ids
     */
    public String senderIdList;
    /**
     * list of receiver user ids
     * */
    public String recipientIdList;

    /**
     * Read from the row; the server constructor sets it to 0 for a message it builds.
     */
    public int messageState;

    public int voiceReadCount;
    /**
     * Linked message type and operation are copied from the server only when non-empty;
     * linkedMsgId is always copied.
     */
    public String linkedOpr;
    public String linkedMsgType;
    public long linkedMsgId;
    public int likedStatus;
    public int listenedStatus;
    public int fbPostStatus;
    public int twPostStatus;
    public int  vbPostStatus;
    public int forwardmsgStatus; 
    public int receivedFwdMessage;
    
    /**
     * Set by the cursor constructor from the content type and local path; the isLocal() method
     * below neither reads nor writes this field and checks the file system instead.
     */
    public boolean isLocal = false;

    /**
     * Play duration of an audio message.
     */
    public int voicePlayDuration = 0;

    public int playedWidth = 0;

    /**
     * Is the message new (not read yet).
     */
    public boolean isNewMsg = false;
    public boolean firstTimeUsedInView = true;
    /**
     * Mirrors the downloadStatus column, true only when it holds 1; the server constructor always
     * sets false.
     */
    public boolean downloadStatus = false;
    
    public String actionType = "";
    
    public String conversationType;
    public int retryCount = 0;
    /**
     * Ids of consecutive missed-call messages, created by addMissedCallMsgId on its first call and
     * null before that.
     */
    private ArrayList<Long> contMsgIdForMissedCall;
    
    /**
     * keeping message type flags
     * */
    public boolean isReceivedMsg;
    /**
     * These type flags and groupMemberName and croppedTextMsg are not set by either constructor
     * and keep their defaults until callers assign them.
     */
    public boolean isAudioType;
    public boolean isVoboloMsg;
    public boolean isIVMsg;
    public boolean isMissedCall;
    public boolean isTextType;
    public boolean isImageType;
    public String groupMemberName;
    public String croppedTextMsg;
    /**
     * isLocation and isLocationMsg come from the two MessageUtil subtype checks made in each
     * constructor.
     */
    public boolean isLocation = false; 
    public boolean isLocationMsg = false;
    public String callToNum;
    public CharSequence croppedFormattedTextMsg = null;
    public CharSequence formattedTextMsg = null;
    /**
     * Contact list as sent by the server; set only by the server constructor and written back out
     * as JSON by getContactIdsJson.
     */
    public ArrayList<ContactIdList> contactIdList = null;
    public int mqttRetryCount = 0;
    /**
     * Taken from an optional cnt column when the query provides one, else left at 0.
     */
    public int conversationTileCounter = 0;
    /**
     * The server constructor copies the read count here, so it carries the same value as
     * messageReadCount for server messages.
     */
    public int messageSeen = 0;
    
    //voip
    public long call_at;
    public String quality;
    /**
     * Filled from the pn_delay key of a voip call header and readable only through getPn_delay.
     */
    private long pn_delay;
    public String status;
    public String fromPhone;
    public long sip_delay;
    
    //vobolo
    public String transState;
    public String transGuid;
    /**
     * Defaults to -1 until the row or setTransScore supplies a value.
     */
    public int transScore = -1;
    public int transRating;
    public boolean transTextShown = false;
    /**
     * voipDebit and call_id are read from the row only for voip and voip_out rows.
     */
    public boolean voipDebit = false;
    public String call_id;
    /**
     * Defaults to -1; set from the row for voip rows or from the server response.
     */
    public long debits = -1;
    
    /**
     * Cache of the contacts parsed from conatcts by getConatctIdsList; null until its first call.
     */
    public ArrayList<ContactIdList> contactIdsList = null;
    

 
    public String getSenderIdList() {
		return senderIdList;
	}

	public void setSenderIdList(String senderIdList) {
		this.senderIdList = senderIdList;
	}

	public String getRecipientIdList() {
		return recipientIdList;
	}

	public void setRecipientIdList(String recipientIdList) {
		this.recipientIdList = recipientIdList;
	}

    /**
     * Builds a message from one database row. Column positions come from MessageColumnIndex, so
     * the query must return the message columns in that fixed order; only the optional cnt column
     * is looked up by name. The cursor must already be positioned on a row.
     */
    public MessageBean(Cursor cursor) {
        super();
        
        retryCount = cursor.getInt(MessageColumnIndex.retryCount);
        mqttRetryCount = cursor.getInt(MessageColumnIndex.mqttRetryCount);
        messageSeen = cursor.getInt(MessageColumnIndex.messageSeen);
        loggedInUserId = cursor.getString(MessageColumnIndex.loggedInUserId);
        messageId = cursor.getLong(MessageColumnIndex.messageId);
        messageDate = cursor.getLong(MessageColumnIndex.messageDate);
        sourceAppType = cursor.getString(MessageColumnIndex.sourceAppType);
        messageFlow = cursor.getString(MessageColumnIndex.messageFlow);
        fromIVId = cursor.getLong(MessageColumnIndex.fromIVId);
        transcription = cursor.getString(MessageColumnIndex.transcription);
        transState = cursor.getString(MessageColumnIndex.transState);
        transGuid = cursor.getString(MessageColumnIndex.transGuid);
        transScore = cursor.getInt(MessageColumnIndex.transScore);
        transRating = cursor.getInt(MessageColumnIndex.transRating);
        try{
        		// getColumnIndex returns -1 when the query has no cnt column, so the counter then
        		// keeps its default of 0; a lookup failure is printed and also leaves it at 0.
        		int pos = cursor.getColumnIndex("cnt");
        		if (pos > 0) {
        			conversationTileCounter = cursor.getInt(pos);
        		}
        }catch(Exception e){
        	e.printStackTrace();
        }
        fromPhoneNum = 0f;
        
        // Raw from-phone value; when it is a member of StringSets.firstSet the sender id column is
        // used instead, and either value passes through the localizing setter.
        String tmp = cursor.getString(MessageColumnIndex.fromPhone);
		if(StringSets.firstSet.contains(tmp)){
			setFromPhoneNumberNew(cursor.getString(MessageColumnIndex.messageSenderId));
		}else{
			setFromPhoneNumberNew(tmp);
		}
        
        messageHeader = cursor.getString(MessageColumnIndex.messageHeader);
        conatcts = cursor.getString(MessageColumnIndex.conatcts);
        receiverId = cursor.getString(MessageColumnIndex.receiverId);
        receiverType = cursor.getString(MessageColumnIndex.receiverType);
        friendFBUserId = cursor.getString(MessageColumnIndex.friendFBUserId);
        messageContentType = cursor.getString(MessageColumnIndex.messageContentType);
        // Stored as an integer column; only 1 maps to true.
        messagebase64 = cursor.getInt(MessageColumnIndex.messagebase64) == 1 ? true : false;
        messageContent = cursor.getString(MessageColumnIndex.messageContent);
        annotation = cursor.getString(MessageColumnIndex.annotation);
        mediaFormat = cursor.getString(MessageColumnIndex.mediaFormat);
        duration = cursor.getInt(MessageColumnIndex.duration);
        messageReadCount = cursor.getInt(MessageColumnIndex.messageReadCount);
        messageDownloadCount = cursor.getInt(MessageColumnIndex.messageDownloadCount);
        messageSizeLong = cursor.getInt(MessageColumnIndex.messageSizeLong);
        messageLocalPath = cursor.getString(MessageColumnIndex.messageLocalPath);
        latitude = cursor.getString(MessageColumnIndex.latitude);
        longitude = cursor.getString(MessageColumnIndex.longitude);
        locationName = cursor.getString(MessageColumnIndex.locationName);
        localeStr = cursor.getString(MessageColumnIndex.localeStr);
        messageType = cursor.getString(MessageColumnIndex.messageType);
        messageSubType = cursor.getString(MessageColumnIndex.messageSubType);
        messageGuid = cursor.getString(MessageColumnIndex.messageGuid);
        messageInviteURL = cursor.getString(MessageColumnIndex.messageInviteURL);
        messageSenderId = cursor.getString(MessageColumnIndex.messageSenderId);
        voicePlayDuration = cursor.getInt(MessageColumnIndex.voicePlayDuration);
        messageState = cursor.getInt(MessageColumnIndex.messageState);
        voiceReadCount = cursor.getInt(MessageColumnIndex.voiceReadCount);
        linkedOpr = cursor.getString(MessageColumnIndex.linkedOpr);
        linkedMsgType = cursor.getString(MessageColumnIndex.linkedMsgType);
        linkedMsgId = cursor.getLong(MessageColumnIndex.linkedMsgId);
        likedStatus = cursor.getInt(MessageColumnIndex.likedStatus);
        listenedStatus = cursor.getInt(MessageColumnIndex.listenedStatus);
        fbPostStatus = cursor.getInt(MessageColumnIndex.fbPostStatus);
        twPostStatus = cursor.getInt(MessageColumnIndex.twPostStatus);
        vbPostStatus = cursor.getInt(MessageColumnIndex.vbPostStatus);
        forwardmsgStatus = cursor.getInt(MessageColumnIndex.forwardmsgStatus);
        conversationType = cursor.getString(MessageColumnIndex.conversationType);
        senderIdList = cursor.getString(MessageColumnIndex.senderIdList);
        recipientIdList = cursor.getString(MessageColumnIndex.recipientIdList);
        messageSeen = cursor.getInt(MessageColumnIndex.messageSeen);
        // The location flags depend only on the subtype and use the shared MessageUtil from the
        // engine.
        MessageUtil messageUtil = Engine.getInstance().getPresence();
        isLocation = messageUtil.isLocationMessageType(messageSubType);
        isLocationMsg = messageUtil.isLocationMessageTypeExt(messageSubType);
        // Only a stored 1 means downloaded; 0 or any other value gives false.
        int downloadStatusDb = cursor.getInt(MessageColumnIndex.downloadStatus);
        if(downloadStatusDb == 1) {
        	downloadStatus = true;
        }else {
        	downloadStatus = false;
        }
        // Text, audio and image rows with a read count of 0 are marked new, and audio and image
        // rows also count as local when a local path is stored. Other content types keep both
        // defaults of false.
        if("t".equalsIgnoreCase(messageContentType)) {
        	isLocal = false;
            if(messageReadCount == 0)
            	isNewMsg = true;
        }else if("a".equalsIgnoreCase(messageContentType)) {
        	isLocal = !TextUtils.isEmpty(messageLocalPath);
        	if(messageReadCount == 0)
            	isNewMsg = true;
        }else if("i".equalsIgnoreCase(messageContentType)) {
        	isLocal = !TextUtils.isEmpty(messageLocalPath);
        	if(messageReadCount == 0)
            	isNewMsg = true;
        }
		// Missed call and vsms rows keep the sender number in the form returned by
		// Common.formatE164; voip rows do the same and also read the call details.
		if ("mc".equals(messageType) || "vsms".equals(messageType)){
			fromPhone = Common.formatE164(WelravoApp.getAppContext(), cursor.getString(MessageColumnIndex.fromPhone));
		}
		else if("voip".equals(messageType) || "voip_out".equals(messageType)){
			fromPhone = Common.formatE164(WelravoApp.getAppContext(), cursor.getString(MessageColumnIndex.fromPhone));
			// For calls the message date column doubles as the call time.
			call_at = cursor.getLong(MessageColumnIndex.messageDate);
			// The header is a JSON object; a missing quality, pn_delay or sip_delay key leaves
			// that field unchanged, and malformed JSON is printed and leaves all three unchanged.
			String callHeader = cursor.getString(MessageColumnIndex.messageHeader);
			if(!TextUtils.isEmpty(callHeader)){
				try {
					JSONObject callHeaderJson = new JSONObject(callHeader);
					if(callHeaderJson.has("quality")){
						quality = callHeaderJson.getString("quality"); 
					}
					if(callHeaderJson.has("pn_delay"))
						pn_delay = callHeaderJson.getLong("pn_delay");
					if(callHeaderJson.has("sip_delay"))
						sip_delay = callHeaderJson.getLong("sip_delay");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// For call rows the subtype column holds the call status.
			status = cursor.getString(MessageColumnIndex.messageSubType);
			// Only a stored 1 counts as debited.
			if(cursor.getLong(MessageColumnIndex.voipDebit) == 1l)
				voipDebit = true;
			else
				voipDebit = false;
			
			call_id = cursor.getString(MessageColumnIndex.call_id);
			debits = cursor.getLong(MessageColumnIndex.debits);
		}
		// fromPhone is still null here unless the row is one of the call types above, in which
		// case findContactId steers away from a contact id equal to the formatted sender.
		// findContactId returns an empty string rather than null when nothing matches, so
		// callToNum is set even then.
		String phone = null;
		phone = findContactId(conatcts, messageFlow, fromPhone);
		if (phone != null) {
			callToNum = LocalizedStringCache.getLocalizedString(WelravoApp.getAppContext(), phone , phone);
		}
    
    }
    /**
     * Picks the contact id to call from the conatcts JSON array of objects with contact and
     * contact_id keys. For sent flow "s" it takes the first entry whose contact differs from the
     * logged-in user id; for any other flow it takes an entry whose contact equals that user id,
     * stopping at the first whose contact_id differs from fromPhone. Example with user 123 and
     * contacts [{contact:123, contact_id:A}, {contact:456, contact_id:B}]: flow s gives B, flow r
     * with no fromPhone gives A.
     */
    private static String findContactId(String conatcts, String messageFlow, String fromPhone) {
		String phoneToPick = "";
		// Null or empty contacts return "" at once, without trying the fallback.
		if(TextUtils.isEmpty(conatcts)){
			return "";
		}
		try {
			JSONArray contactsJson = new JSONArray(conatcts);
			int length = contactsJson.length();
			if (length > 0) {
				String phone = "";
				for (int index = 0; index < length; index++) {
					JSONObject contactsJsonObj = contactsJson.getJSONObject(index);
					if(messageFlow.equals("s")){
						if(!contactsJsonObj.getString("contact").equals(Engine.getInstance().getConfigurationReader().getUserId())){
							phone = contactsJsonObj.getString("contact_id");
							break;
						}
					}else if(contactsJsonObj.getString("contact").equals(Engine.getInstance().getConfigurationReader().getUserId())){
						phone = contactsJsonObj.getString("contact_id");
						// a contact id equal to the sender's number is skipped
						if(TextUtils.isEmpty(fromPhone) || !fromPhone.equals(phone)){
							break;
						}
					}
				}
				phoneToPick = phone;
			}
		} catch (Exception e) {
			// malformed contacts fall through to the fallback lookup
		}
		// An empty result, whether from no match, an empty contact_id or a parse failure caught
		// above, triggers the second pass.
		if(TextUtils.isEmpty(phoneToPick)){
			phoneToPick = findContactIdFallback(conatcts, messageFlow, fromPhone);
		}
		return phoneToPick;
	}
    
	/**
	 * Second pass that acts only on sent flow "s": it returns the contact_id of the first entry
	 * whose contact equals the logged-in user id, skipping ids that are the text "null" or equal
	 * to fromPhone. For every other flow it returns "". It parses the raw string again, and a
	 * JSONException is printed and gives "".
	 */
	private static String findContactIdFallback(String conatcts, String messageFlow, String fromPhone) {
		String phoneToPick = "";
		try {
			JSONArray contactsJson = new JSONArray(conatcts);
			int length = contactsJson.length();
			if (length > 0) {
				for (int index = 0; index < length; index++) {
					JSONObject contactsJsonObj = contactsJson.getJSONObject(index);
					if (messageFlow.equals("s")) {
						if (String.valueOf(contactsJsonObj.getString("contact")).equals(
								Engine.getInstance().getConfigurationReader().getUserId())) {
							String phone = contactsJsonObj.getString("contact_id");
							// org.json's getString turns a JSON null into the text "null", hence
							// the string comparison.
							if (!"null".equals(phone) && !phone.equals(fromPhone)) {
								phoneToPick = phone;
								break;
							}
						}
					} 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return phoneToPick;
	}

    public String getFromPhoneNumberNew() {
		return fromPhoneNumberNew;
	}
    
    public void setFromPhoneNum(float fromPhoneNum) {
        this.fromPhoneNum = fromPhoneNum;
    }
    
    /**
     * Ignores null, keeping the previous value; otherwise stores the localized form from
     * LocalizedStringCache, passing the number itself as the default value.
     */
    public void setFromPhoneNumberNew(String fromPhoneNumberNew) {
		if(null!=fromPhoneNumberNew){
			this.fromPhoneNumberNew = LocalizedStringCache.getLocalizedString(WelravoApp.getAppContext(), fromPhoneNumberNew, fromPhoneNumberNew);
		}
	}

    /**
     * Empty message for callers that fill fields through setters; every other field keeps its
     * declared default.
     */
    public MessageBean() {
    	retryCount = 0;
    }

    /**
     * Builds a message from a server response. Optional text fields are copied only when
     * non-empty, so they stay null otherwise. The receiver is chosen from the contact id list, the
     * type may be rewritten to notes, and the sender and recipient lists are stored as JSON
     * strings. Fields kept only in the database, such as the local path, retry counts and
     * transcription, stay at their defaults.
     */
    public MessageBean(MsgsRes msgBean) {
	super();
	messageId = msgBean.getMsg_id();
	messageDate = msgBean.getMsg_dt();
	sourceAppType = msgBean.getSource_app_type();
	messageFlow = msgBean.getMsg_flow();
		if (!TextUtils.isEmpty(msgBean.getFriend_fb_user_ids())) {
			friendFBUserId = msgBean.getFriend_fb_user_ids();
		}
		// The sender number goes through the localizing setter, while the float field is only
		// zeroed.
		if (!TextUtils.isEmpty(msgBean.getFrom_phone_num())) {
			fromPhoneNum = 0;
			setFromPhoneNumberNew(msgBean.getFrom_phone_num());
		}
	      // msg_header takes precedence over header when both are present.
	      if (!TextUtils.isEmpty(msgBean.getMsg_header())) {
	          messageHeader = msgBean.getMsg_header();
	      }
	      else if (!TextUtils.isEmpty(msgBean.getHeader())) {
	          messageHeader = msgBean.getHeader();
	      }
	      
	      contactIdList = msgBean.getContact_ids();

	      String msgType = msgBean.getType();
	      
	      // For ordinary types an entry qualifies if it is a group, a tel contact other than the
	      // user's own phone number, or an iv contact other than the user's id, and the last
	      // qualifying entry wins because the loop never breaks. For notes, fb and vb every entry
	      // overwrites the receiver, so the last one wins. Example: [iv self, tel other] picks the
	      // tel entry. A null list skips this block and leaves receiverId null.
	      if(null !=  contactIdList) {
	    	  for (final ContactIdList c : contactIdList) {
				if(!msgType.equals("notes") && 
				   !msgType.equals("fb") && 
				   !msgType.equals("vb")) {
					  String contactId = c.getContact();
					  String type = c.getType();
					  
					  // Entries with no contact value are skipped, so they never become the
					  // receiver.
					  if(TextUtils.isEmpty(contactId))
						  continue;
					  
					if ("g".equals(type)
							|| "tel".equals(type) && !contactId.equals(Engine.getInstance().getConfigurationReader().getUserPhoneNumber())
							|| "iv".equals(type) && !contactId.equals(Engine.getInstance().getConfigurationReader().getUserId())) {
						receiverId = c.getContact();
						receiverType = c.getType();
						receiverNumber = c.getContact_id();
					}
				}else {
					receiverId = c.getContact();
					receiverType = c.getType();
					receiverNumber = c.getContact_id();
				}
					
				}
	    	  
	    	  // When no entry qualified, for example a list holding only the user, the
	    	  // conversation points at the user's own id as iv; for types other than voip,
	    	  // voip_out, vsms and mc it also becomes a notes conversation, and msgType is
	    	  // rewritten before messageType is set below.
	    	  if(null == receiverId) {
	  			receiverId = Engine.getInstance().getConfigurationReader().getUserId();
	  			receiverType = "iv";
				if (!"voip".equals(msgType) && !"voip_out".equals(msgType) && !"vsms".equals(msgType)
						&& !"mc".equals(msgType)) {
					receiverType = "notes";
					msgType = "notes";
				}
	    	  }
	      }

	      // For vsms and mc the IV id comes from an iv receiver instead of from_iv_user_id, so
	      // receiverId must then hold a number, since Long.parseLong throws otherwise; with any
	      // other receiver type fromIVId stays 0. messageType takes the possibly rewritten msgType
	      // in both branches.
	      if(!("vsms".equalsIgnoreCase(msgType) || "mc".equalsIgnoreCase(msgType))) {
		  fromIVId = msgBean.getFrom_iv_user_id();
		  messageType = msgType;
	      }else {
	    	  if("iv".equalsIgnoreCase(receiverType) && null != receiverId) {
	    		  fromIVId = Long.parseLong(receiverId);
	    	  }
		  
	    	  messageType = msgType;
	      }
		  
       // A missing guid is replaced by one from Common.generateUuid.
       if(msgBean.getGuid() == null) {
    	   messageGuid = Common.generateUuid();
       }else {
    	   messageGuid = msgBean.getGuid();
       }
       messageContentType = msgBean.getMsg_content_type();
	messagebase64 = msgBean.isIs_msg_base64();
	messageContent = msgBean.getMsg_content();
	annotation = msgBean.getAnnotation();
	mediaFormat = msgBean.getMedia_format();
	duration = msgBean.getDuration();
	debits = msgBean.getDebits();
	
	// Calls arrive counted as read with a count of 1, and messageSeen copies whichever count is
	// used.
	if("voip".equals(msgBean.type) || "voip_out".equals(msgBean.type)) {
		messageReadCount = 1;
	}else {
		messageReadCount = msgBean.getMsg_read_cnt();
	}
	messageSeen = messageReadCount;
	messageDownloadCount = msgBean.getMsg_download_cnt();
    // Latitude and longitude are kept only when non-empty, while the location name and locale are
    // copied as given.
    if (msgBean.getFrom_location() != null) {
	      if (!TextUtils.isEmpty(msgBean.getFrom_location().getLatitude())) {
		  latitude = msgBean.getFrom_location().getLatitude();
	      }
	      if (!TextUtils.isEmpty(msgBean.getFrom_location().getLongitude())) {
		  longitude = msgBean.getFrom_location().getLongitude();
	      }
	      locationName = msgBean.getFrom_location().getLocation_nm();
	      localeStr = msgBean.getFrom_location().getLocale();
	}
	messageSubType = msgBean.getMsg_subtype();
	messageInviteURL = msgBean.getInvite_url();
	messageSenderId = msgBean.getSender_id();
	// A message built from the server starts as not downloaded and in state 0.
	downloadStatus = false;
	messageState = 0;
	if (!TextUtils.isEmpty(msgBean.getLinked_opr())) {
	    linkedOpr = msgBean.getLinked_opr();
	}
	if (!TextUtils.isEmpty(msgBean.getLinked_msg_type())) {
	    linkedMsgType = msgBean.getLinked_msg_type();
	}
	linkedMsgId = msgBean.getLinked_msg_id();
	//setting sender id list as json string
	if (msgBean.getSender_contact_ids()!=null && msgBean.getSender_contact_ids().size() > 0){
		
		// Jackson's ObjectMapper writes the list as a JSON string; on failure the error is logged
		// and senderIdList keeps its previous value. Null or empty lists skip this block.
		String sender_ids = null;
		ObjectMapper objMapper = new ObjectMapper();
		try {
			sender_ids = objMapper.writeValueAsString(msgBean.getSender_contact_ids());
		} catch (Exception e) {
			
			Engine.getInstance().getAppLogger().error("Message() : IOException : "+e);
		}
		if (!TextUtils.isEmpty(sender_ids)){
			senderIdList = sender_ids;
		}
	}
	//setting receiver id list as json string
	if (msgBean.getRecipient_contact_ids()!=null && msgBean.getRecipient_contact_ids().size()>0){
		
		// As with the sender list, a serialisation failure is logged and recipientIdList keeps its
		// previous value.
		String receiver_ids = null;
		ObjectMapper objMapper = new ObjectMapper();
		try {
			receiver_ids = objMapper.writeValueAsString(msgBean.getRecipient_contact_ids());
		} catch (Exception e) {
			Engine.getInstance().getAppLogger().error("Message() : Receiver ids IOException : "+e);
		}
		if (!TextUtils.isEmpty(receiver_ids)){
			recipientIdList = receiver_ids;
		}
	}
	
// The location flags read msg_subtype directly from the response object.
MessageUtil messageUtil = Engine.getInstance().getPresence();
	isLocation = messageUtil.isLocationMessageType(msgBean.msg_subtype);
	isLocationMsg = messageUtil.isLocationMessageTypeExt(msgBean.msg_subtype);
	
	
	// conatcts and fromPhone are not assigned by this constructor, so when conatcts is empty
	// findContactId returns "" and callToNum falls back to the sender's from_phone_num; with
	// neither available callToNum stays null.
	String phone = null;
	phone = findContactId(conatcts, messageFlow, fromPhone);
	if (!TextUtils.isEmpty(phone)) {
		callToNum = LocalizedStringCache.getLocalizedString(WelravoApp.getAppContext(), phone, phone);
	}else if(!TextUtils.isEmpty(msgBean.from_phone_num)){
		String tmp = msgBean.from_phone_num;
		callToNum = LocalizedStringCache.getLocalizedString(WelravoApp.getAppContext(), tmp, tmp);
	}
  }

    
    	
  public String getLoggedInUserId() {
    	return loggedInUserId;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public String getSourceAppType() {
        return sourceAppType;
    }

    public String getMessageFlow() {
        return messageFlow;
    }

    public long getFromIVId() {
        return fromIVId;
    }

    public String getMessageHeader() {
        return messageHeader;
    }

    public String getConatcts() {
        return conatcts;
    }

    /**
     * @return receiver type of the conversation: iv, tel, g (group) or notes
     */
    public String getReceiverType() {
        return receiverType;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getFriendFBUserId() {
        return friendFBUserId;
    }

    public String getMessageContentType() {
        return messageContentType;
    }

    public boolean isMessagebase64() {
        return messagebase64;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getMediaFormat() {
        return mediaFormat;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Checks whether the media file is on the device and may rewrite messageLocalPath while
     * searching. It tries the stored path, then for a .opus path the path from
     * FileNameUtil.convertOpusPath, then MessageUtil.getMediaPath for this id, flow and format,
     * which counts as local whenever it is non-null. Any exception returns false. The isLocal
     * field is neither read nor updated.
     */
    public boolean isLocal() {
        try {
            if(messageLocalPath != null) {
            	if(new File(messageLocalPath).exists()) {
                return true;
            	}else if(messageLocalPath.endsWith(".opus")) {
            	  // The converted path replaces the stored one even when that file does not exist
            	  // either.
            	  messageLocalPath = FileNameUtil.convertOpusPath(messageLocalPath);
            	  if(new File(messageLocalPath).exists()) {
                      return true;
                  }
                }
            }
            String mediaPath = MessageUtil.getMediaPath(getMessageId(), getMessageFlow(), getMediaFormat());
            if(null == mediaPath) {
            	return false;
            }else{
            	// The found media path is kept, so later getMessageLocalPath calls return it.
            	messageLocalPath = mediaPath;
            	return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public String getMessageLocalPath() {
        return messageLocalPath;
    }

    public void setMessageLocalPath(String messageLocalPath) {
        this.messageLocalPath = messageLocalPath;
    }

    public int getMessageSizeLong() {
        return messageSizeLong;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessageSubType() {
        return messageSubType;
    }

    public String getMessageGuid() {
        return messageGuid;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocaleStr() {
        return localeStr;
    }

    public String getMessageInviteURL() {
        return messageInviteURL;
    }

    public String getMessageSenderId() {
        return messageSenderId;
    }

    public int getVoicePlayDuration() {
        return voicePlayDuration;
    }

    public int getPlayedWidth() {
        return playedWidth;
    }

    public String getActionType() {
        return actionType;
    }

    public int getMessageReadCount() {
        return messageReadCount;
    }

    public int getMessageDownloadCount() {
        return messageDownloadCount;
    }

    public int getVoiceReadCount() {
        return voiceReadCount;
    }

    public String getLinkedOpr() {
        return linkedOpr;
    }

    public String getLinkedMsgType() {
        return linkedMsgType;
    }

    public long getLinkedMsgId() {
        return linkedMsgId;
    }

    public int getLikedStatus() {
        return likedStatus;
    }

    public int getListenedStatus() {
        return listenedStatus;
    }

    public int getFbPostStatus() {
        return fbPostStatus;
    }

    public int getTwPostStatus() {
        return twPostStatus;
    }
    
    public int getVbPostStatus() {
        return vbPostStatus;
    }

    public int getForwardmsgStatus() {
        return forwardmsgStatus;
    }

    public String getConversationType() {
        return conversationType;
    }
    
    public int getMessageState() {
        return messageState;
    }

    public boolean isNewMsg() {
        return isNewMsg;
    }
    
    public boolean isDownloadStatus() {
        return downloadStatus;
    }

    public String getTransGuid() {
		return transGuid;
	}

	public void setTransGuid(String transGuid) {
		this.transGuid = transGuid;
	}

	public int getTransScore() {
		return transScore;
	}

	public void setTransScore(int transScore) {
		this.transScore = transScore;
	}

	public int getTransRating() {
		return transRating;
	}

	public void setTransRating(int transRating) {
		this.transRating = transRating;
	}

	public ArrayList<Long> getContMsgIdForMissedCall() {
		return contMsgIdForMissedCall;
	}

	/**
	 * Creates the list on its first call; ids are appended in call order and duplicates are kept.
	 */
	public void addMissedCallMsgId(long msgId) {
        if(contMsgIdForMissedCall == null) {
        	contMsgIdForMissedCall = new ArrayList<Long>();
        }
        contMsgIdForMissedCall.add(msgId);
    }
    
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setConversationType(String conversationType) {
		this.conversationType = conversationType;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	
	public void setVoicePlayDuration(int voicePlayDuration) {
		this.voicePlayDuration = voicePlayDuration;
	}

	public void setPlayedWidth(int playedWidth) {
		this.playedWidth = playedWidth;
	}

	public void setMessageReadCount(int messageReadCount) {
		this.messageReadCount = messageReadCount;
	}

	public void setMessageDownloadCount(int messageDownloadCount) {
		this.messageDownloadCount = messageDownloadCount;
	}

	public void setVoiceReadCount(int voiceReadCount) {
		this.voiceReadCount = voiceReadCount;
	}

	public void setFbPostStatus(int fbPostStatus) {
		this.fbPostStatus = fbPostStatus;
	}

	public void setTwPostStatus(int twPostStatus) {
		this.twPostStatus = twPostStatus;
	}

	public void setVbPostStatus(int vbPostStatus) {
		this.vbPostStatus = vbPostStatus;
	}

	public void setForwardmsgStatus(int forwardmsgStatus) {
		this.forwardmsgStatus = forwardmsgStatus;
	}

	public void setDownloadStatus(boolean downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setLoggedInUserId(String loggedInUserId) {
		this.loggedInUserId = loggedInUserId;
	}

	public void setMessageDate(long messageDate) {
		this.messageDate = messageDate;
	}

	public void setSourceAppType(String sourceAppType) {
		this.sourceAppType = sourceAppType;
	}

	public void setMessageFlow(String messageFlow) {
		this.messageFlow = messageFlow;
	}

	public void setFromIVId(long fromIVId) {
		this.fromIVId = fromIVId;
	}

	/**
	 * Sets fromPhone, which the cursor constructor fills only for voip, voip_out, mc and vsms
	 * rows.
	 */
	public void setFrom_phone(String from_phone) {
		this.fromPhone = from_phone;
	}
	
	public String getFrom_phone() {
		return fromPhone;
	}
	
	public void setMessageHeader(String messageHeader) {
		this.messageHeader = messageHeader;
	}

	public void setConatcts(String conatcts) {
		this.conatcts = conatcts;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public void setFriendFBUserId(String friendFBUserId) {
		this.friendFBUserId = friendFBUserId;
	}

	public void setMessageContentType(String messageContentType) {
		this.messageContentType = messageContentType;
	}

	public void setMessagebase64(boolean messagebase64) {
		this.messagebase64 = messagebase64;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public void setMediaFormat(String mediaFormat) {
		this.mediaFormat = mediaFormat;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getSip_delay() {
		return sip_delay;
	}

	public void setSip_delay(long sip_delay) {
		this.sip_delay = sip_delay;
	}

	public void setMessageSizeLong(int messageSizeLong) {
		this.messageSizeLong = messageSizeLong;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setLocaleStr(String localeStr) {
		this.localeStr = localeStr;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setMessageSubType(String messageSubType) {
		this.messageSubType = messageSubType;
	}

	public void setMessageGuid(String messageGuid) {
		this.messageGuid = messageGuid;
	}

	public void setMessageInviteURL(String messageInviteURL) {
		this.messageInviteURL = messageInviteURL;
	}

	public void setMessageSenderId(String messageSenderId) {
		this.messageSenderId = messageSenderId;
	}

	public void setMessageState(int messageState) {
		this.messageState = messageState;
	}

	public void setLinkedOpr(String linkedOpr) {
		this.linkedOpr = linkedOpr;
	}

	public void setLinkedMsgType(String linkedMsgType) {
		this.linkedMsgType = linkedMsgType;
	}

	public void setLinkedMsgId(long linkedMsgId) {
		this.linkedMsgId = linkedMsgId;
	}

	public void setLikedStatus(int likedStatus) {
		this.likedStatus = likedStatus;
	}

	public void setListenedStatus(int listenedStatus) {
		this.listenedStatus = listenedStatus;
	}

	public void setNewMsg(boolean isNewMsg) {
		this.isNewMsg = isNewMsg;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setCall_at(long call_at) {
		this.call_at = call_at;
	}
	
	public void setQuality(String quality) {
		this.quality = quality;
	}
	
	public void setTransState(String transState){
		this.transState = transState;
	}
	
	public String getTransState(){
		return transState;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setDebits(long debits){
		this.debits = debits;
	}
	
	public long getDebits(){
		return debits;
	}
	
	public long getCall_at() {
		return call_at;
	}
	
	public String getQuality() {
		return quality;
	}

	public long getPn_delay() {
		return pn_delay;
	}
	
	public void setPn_delay(long pn_delay) {
		this.pn_delay = pn_delay;
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Writes contactIdList back out as a JSON array of objects with contact, type and, when
	 * non-empty, contact_id; for example one iv contact 123 without an id gives an object holding
	 * only contact and type. Returns null when the list is null or when building fails.
	 */
	public String getContactIdsJson() {
		if (null == contactIdList) {
			return null;
		}

		try{
			JSONArray contactIdsArray = new JSONArray();
			for (final ContactIdList contactId : contactIdList) {
				JSONObject contactObj = new JSONObject();
				contactObj.put("contact", contactId.contact);
				contactObj.put("type", contactId.type);
				if(!TextUtils.isEmpty(contactId.contact_id)){
					contactObj.put("contact_id", contactId.contact_id);
				}
				contactIdsArray.put(contactObj);
			}
			
			return contactIdsArray.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	
	}
	
	public ArrayList<String> getMessageDateList() {
		return messageDateList;
	}

	public void setMessageDateList(ArrayList<String> messageDateList) {
		this.messageDateList = messageDateList;
	}

	/**
	 * Orders by messageDate compared as the decimal text of the two values; bean must be a
	 * MessageBean, or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(BaseBean bean) {
		
		return (String.valueOf(messageDate).compareTo(String.valueOf(((MessageBean) bean).messageDate)));
	}

	public int getContinuosMissedCallCount() {
		return continuosMissedCallCount;
	}

	public void setContinuosMissedCallCount(int continuosMissedCallCount) {
		this.continuosMissedCallCount = continuosMissedCallCount;
	}
	/**
	 * Parses conatcts into ContactIdList objects on first use and caches the result. The cache is
	 * created before the null check, so with null conatcts the first call returns null and later
	 * calls return the empty cached list; a JSON error keeps the entries parsed before it. Later
	 * changes to conatcts are not reflected once the list is cached.
	 */
	public ArrayList<ContactIdList> getConatctIdsList() {
		if (contactIdsList == null) {
			contactIdsList = new ArrayList<ContactIdList>();
			try {
				if(conatcts == null)
					return null;
				JSONArray jsonArray = new JSONArray(conatcts);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobj = jsonArray.getJSONObject(i);
					ContactIdList tup = new ContactIdList(jobj);
					contactIdsList.add(tup);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return contactIdsList;
	}

	/**
	 * Lists every field, including message content and phone numbers, in one string.
	 */
	@Override
	public String toString() {
		return "MessageBean {" +
				"firstTimeUsedInView="+ firstTimeUsedInView +
				", loggedInUserId='" + loggedInUserId + '\'' +
				", messageId=" + messageId +
				", messageDate=" + messageDate + 
				", messageDateList=" + messageDateList +
				", sourceAppType='" + sourceAppType + '\'' +
				", messageFlow='" + messageFlow + '\'' +
				", fromIVId=" + fromIVId +
				", fromPhoneNum=" + fromPhoneNum +
				", fromPhoneNumberNew='" + fromPhoneNumberNew + '\'' +
				", messageHeader='" + messageHeader + '\'' +
				", conatcts='" + conatcts + '\'' +
				", receiverType='" + receiverType + '\'' +
				", receiverId='" + receiverId + '\'' +
				", receiverNumber='" + receiverNumber + '\'' +
				", friendFBUserId='" + friendFBUserId + '\'' +
				", messageContentType='" + messageContentType + '\'' +
				", messagebase64=" + messagebase64 +
				", messageContent='" + messageContent + '\'' +
				", annotation='" + annotation + '\'' +
				", transcription='" + transcription + '\'' +
				", mediaFormat='" + mediaFormat + '\'' +
				", duration=" + duration +
				", continuosMissedCallCount=" + continuosMissedCallCount +
				", messageReadCount=" + messageReadCount +
				", messageDownloadCount=" + messageDownloadCount +
				", messageSizeLong=" + messageSizeLong +
				", messageLocalPath='" + messageLocalPath + '\'' +
				", latitude='" + latitude + '\'' +
				", longitude='" + longitude + '\'' +
				", locationName='" + locationName + '\'' +
				", localeStr='" + localeStr + '\'' +
				", messageType='" + messageType + '\'' +
				", messageSubType='" + messageSubType + '\'' +
				", messageGuid='" + messageGuid + '\'' +
				", messageInviteURL='" + messageInviteURL + '\'' +
				", messageSenderId='" + messageSenderId + '\'' +
				", senderIdList='" + senderIdList + '\'' +
				", recipientIdList='" + recipientIdList + '\'' +
				", messageState=" + messageState +
				", voiceReadCount=" + voiceReadCount +
				", linkedOpr='" + linkedOpr + '\'' +
				", linkedMsgType='" + linkedMsgType + '\'' +
				", linkedMsgId=" + linkedMsgId +
				", likedStatus=" + likedStatus +
				", listenedStatus=" + listenedStatus +
				", fbPostStatus=" + fbPostStatus +
				", twPostStatus=" + twPostStatus +
				", vbPostStatus=" + vbPostStatus +
				", forwardmsgStatus=" + forwardmsgStatus +
				", receivedFwdMessage=" + receivedFwdMessage +
				", isLocal=" + isLocal +
				", voicePlayDuration=" + voicePlayDuration +
				", playedWidth=" + playedWidth +
				", isNewMsg=" + isNewMsg +
				", downloadStatus=" + downloadStatus +
				", actionType='" + actionType + '\'' +
				", conversationType='" + conversationType + '\'' +
				", retryCount=" + retryCount +
				", contMsgIdForMissedCall=" + contMsgIdForMissedCall +
				", isReceivedMsg=" + isReceivedMsg +
				", isAudioType=" + isAudioType +
				", isVoboloMsg=" + isVoboloMsg +
				", isIVMsg=" + isIVMsg +
				", isMissedCall=" + isMissedCall +
				", isTextType=" + isTextType +
				", isImageType=" + isImageType +
				", groupMemberName='" + groupMemberName + '\'' +
				", croppedTextMsg='" + croppedTextMsg + '\'' +
				", isLocation=" + isLocation +
				", isLocationMsg=" + isLocationMsg +
				", callToNum='" + callToNum + '\'' +
				", croppedFormattedTextMsg=" + croppedFormattedTextMsg +
				", formattedTextMsg=" + formattedTextMsg +
				", contactIdList=" + contactIdList +
				", mqttRetryCount=" + mqttRetryCount +
				", conversationTileCounter=" + conversationTileCounter +
				", messageSeen=" + messageSeen +
				", call_at=" + call_at +
				", quality='" + quality + '\'' +
				", pn_delay=" + pn_delay +
				", status='" + status + '\'' +
				", from_phone='" + fromPhone + '\'' +
				", sip_delay=" + sip_delay +
				", transState='" + transState + '\'' +
				", transGuid='" + transGuid + '\'' +
				", transScore=" + transScore +
				", transRating=" + transRating +
				", transTextShown=" + transTextShown +
				", voip_debit=" + voipDebit +
				", call_id='" + call_id + '\'' +
				", debits=" + debits +
				", contactIdsList=" + contactIdsList +
				'}';
	}

	/**
	 * Number to call for this conversation, as resolved and localized by a constructor or set
	 * through the setter.
	 */
	public String getCallToNum() {
		return callToNum;
	}
	public void setCallToNum(String callToNum) {
		this.callToNum = callToNum;
	}
}
