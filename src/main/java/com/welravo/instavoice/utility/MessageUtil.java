package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Typeface;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.welravo.instavoice.R;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BlockedChatsBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.ImageSenderBean;
import com.welravo.instavoice.beans.ImageSenderJsonBean;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ReceiverBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.service.AudioDownloadService;
import com.welravo.instavoice.service.GreetingDownloadService;
import com.welravo.instavoice.settings.carrier.LocationHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The messages of the signed-in user, kept in MessageTable: reading and writing rows, the media
 * files that belong to them (voice in the received and sent directories, images in the media,
 * storage and thumbnail directories), the image JSON of image messages, location messages, and
 * the texts of message notifications.
 *
 * Message states: 0 delivered, 1 sending, 3 failed. A withdrawn message keeps its row with the
 * subtype "withdraw".
 */
public class MessageUtil {

    private static final String TABLE = "MessageTable";
    private static final Pattern COLUMN = Pattern.compile("[A-Za-z_]+");
    private static final Pattern IDS = Pattern.compile("-?\\d+(,-?\\d+)*");

    /** MSG_TYPE, MSG_FLOW, MSG_READ_CNT of unread received voicemails. */
    public static String[] voipDebitTypes = {"vsms", "r", "0"};
    /** MSG_TYPE, MSG_SUBTYPE, MSG_FLOW, MSG_READ_CNT of unread received missed calls. */
    public static String[] mcDebitTypes = {"mc", "missed_call", "r", "0"};
    /** MSG_TYPE, MSG_FLOW, MSG_READ_CNT of unread received app messages. */
    public static String[] ivDebitTypes = {"iv", "r", "0"};

    private static final String INSERT_SQL = "INSERT INTO " + TABLE + " (LOGGEDIN_USER_ID,MESSAGE_ID,"
            + "MESSAGE_DT,SOURCE_APP_TYPE,MSG_FLOW,FROM_IV_ID,FROM_PHONE_NUM,CONTACTS,RECEIVER_TYPE,"
            + "RECEIVER_ID,FRIEND_FB_USERIDS,MSG_CONTENT_TYPE,MSG_BASE64,MSG_CONTENT,ANNOTATION,"
            + "MEDIA_FORMAT,DURATION,MSG_READ_CNT,MSG_DOWNLOAD_CNT,MSG_SIZE,MSG_LOCAL_PATH,LATITUDE,"
            + "LONGITUTE,LOCATION_NAME,LOCALE,MSG_TYPE,MSG_SUBTYPE,MSG_GUID,MSG_INVITE_URL,"
            + "MSG_SENDER_ID,MSG_PLAY_DURATION,DOWNLOAD_STAT,MSG_STATE,VOICE_READ_CNT,LINKED_OPR,"
            + "LINKED_MSG_TYPE,LINKED_MSG_ID,MSG_LIKED,MSG_LISTENED,MSG_FB_POST,MSG_TW_POST,"
            + "MSG_VB_POST,MSG_FORWARD,CONVERSATION_TYPE,SENDER_ID_LIST,RECIPIENT_ID_LIST,"
            + "FROM_PHONENUMBER_NEW,MSG_CREATION_DT,msg_header,MSG_SEEN_CNT,MSG_TRANSCRIPTION,"
            + "TRANS_CONFIDENCE_SCORE,TRANS_STATUS,VOIP_DEBIT,CALL_ID,DEBIT_INFO) VALUES ("
            + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
            + "?,?,?,?,?,?,?,?,?,?,?,?)";

    private static MessageUtil instance;

    private Location lastLocation;
    private String[] pendingShare;

    public static synchronized MessageUtil getInstance() {
        if (instance == null) {
            instance = new MessageUtil();
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    private static SQLiteDatabase db() {
        return DatabaseManager.getInstance().db;
    }

    private static String userId() {
        String id = Engine.getInstance().getConfigurationReader().getIvUserIdStr();
        return id != null ? id : "";
    }

    private static String checkColumn(String column) {
        if (column == null || !COLUMN.matcher(column).matches()) {
            throw new IllegalArgumentException("column " + column);
        }
        return column;
    }

    // ---- reading messages ----

    /**
     * Runs a full SELECT on MessageTable and returns its rows as messages; empty when nothing
     * matches or the query fails.
     */
    public ArrayList<MessageBean> getMessagesByQuery(String query, String[] args) {
        ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(query, args);
            while (cursor.moveToNext()) {
                messages.add(new MessageBean(cursor));
            }
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getMessagesByQuery() : " + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    private MessageBean first(String where, String[] args, String order) {
        ArrayList<MessageBean> list = getMessagesByQuery("SELECT * FROM " + TABLE + " WHERE " + where
                + (order != null ? " ORDER BY " + order : "") + " LIMIT 1", args);
        return list.size() > 0 ? list.get(0) : null;
    }

    public MessageBean getMessage(long msgId) {
        return first("MESSAGE_ID = ?", new String[]{String.valueOf(msgId)}, null);
    }

    public boolean hasMessage(String msgId) {
        return first("LOGGEDIN_USER_ID = ? AND MESSAGE_ID = ?", new String[]{userId(), msgId}, null) != null;
    }

    /**
     * The newest message of the receiver with this flow and conversation type, or null.
     */
    public MessageBean getLastMessageByReceiver(String receiverId, String flow, String conversationType) {
        return first("RECEIVER_ID = ? AND MSG_FLOW = ? AND CONVERSATION_TYPE = ?",
                new String[]{receiverId, flow, conversationType}, "MESSAGE_ID DESC");
    }

    /**
     * The user's messages that never reached the server, oldest first, with the call logs (stored
     * with flow 'r'). Group event notes are local and not sent.
     */
    public ArrayList<MessageBean> getAllUnsentMessages() {
        return getMessagesByQuery("SELECT * FROM " + TABLE + " WHERE LOGGEDIN_USER_ID = ? AND MESSAGE_ID = 0"
                + " AND (MSG_FLOW = 's' OR MSG_TYPE IN ('voip', 'voip_out'))"
                + " AND (MSG_SUBTYPE IS NULL OR MSG_SUBTYPE <> 'group_event')"
                + " ORDER BY _id ASC", new String[]{userId()});
    }

    /**
     * The received messages the user has not read yet, oldest first; they make up the message
     * notification.
     */
    public ArrayList<MessageBean> getPendingNotificationMessages(String loggedInUserId) {
        return getMessagesByQuery("SELECT * FROM " + TABLE + " WHERE LOGGEDIN_USER_ID = ? AND MSG_FLOW = 'r'"
                + " AND MSG_READ_CNT = 0 AND (MSG_SUBTYPE IS NULL OR MSG_SUBTYPE NOT IN ('withdraw', 'group_event'))"
                + " AND MSG_TYPE IN ('iv', 'vsms', 'mc', 'notes') ORDER BY MESSAGE_DT ASC",
                new String[]{loggedInUserId != null ? loggedInUserId : userId()});
    }

    public Long getMaxMessageId(long ivUserId) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT MAX(MESSAGE_ID) FROM " + TABLE + " WHERE LOGGEDIN_USER_ID = ?",
                    new String[]{String.valueOf(ivUserId)});
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0L;
    }

    /**
     * Ids of the user's debited calls and voice messages whose debit is not known yet.
     */
    public ArrayList<Long> getAcceptedMessageIds() {
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT MESSAGE_ID FROM " + TABLE + " WHERE LOGGEDIN_USER_ID = ?"
                    + " AND MESSAGE_ID > 0 AND VOIP_DEBIT = 1 AND DEBIT_INFO = -1", new String[]{userId()});
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * The number last called from this phone, or null.
     */
    public String getLastCalledNumber() {
        MessageBean last = first("LOGGEDIN_USER_ID = ? AND MSG_TYPE = 'voip_out'", new String[]{userId()},
                "MESSAGE_DT DESC");
        return last != null ? last.receiverId : null;
    }

    /**
     * {trans guid, trans status} of the message, or null when it has no transcription request.
     */
    public static String[] getTransGuidAndStatus(long msgId) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT TRANS_GUID, TRANS_STATUS FROM " + TABLE + " WHERE MESSAGE_ID = ?",
                    new String[]{String.valueOf(msgId)});
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return new String[]{cursor.getString(0), cursor.getString(1)};
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Group members by their IV user id, as profiles with name and picture. The query selects
     * MEMBER_IV_USER_ID, DISPLAY_NAME and PIC_LOCAL_PATH for one group id.
     */
    public HashMap<String, ProfileBean> getProfileMapForGroup(String query, String groupId) {
        HashMap<String, ProfileBean> members = new HashMap<String, ProfileBean>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(query, new String[]{groupId});
            while (cursor.moveToNext()) {
                ProfileBean member = new ProfileBean();
                member.ivUserId = cursor.getLong(0);
                member.dispName = cursor.getString(1);
                member.picLoaclPath = cursor.getString(2);
                members.put(cursor.getString(0), member);
            }
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getProfileMapForGroup() : " + e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;
    }

    /**
     * The user's voicemails, newest first.
     */
    public ArrayList<MessageBean> getVoiceMailMessages() {
        return getMessagesByQuery("SELECT * FROM " + TABLE + " WHERE LOGGEDIN_USER_ID = ? AND MSG_TYPE = 'vsms'"
                + " ORDER BY MESSAGE_DT DESC", new String[]{userId()});
    }

    /**
     * The user's missed calls and app calls, newest first.
     */
    public ArrayList<MessageBean> getMissedCallMessages() {
        return getMessagesByQuery("SELECT * FROM " + TABLE + " WHERE LOGGEDIN_USER_ID = ?"
                + " AND MSG_TYPE IN ('mc', 'voip', 'voip_out') ORDER BY MESSAGE_DT DESC", new String[]{userId()});
    }

    /**
     * The messages of the user's chats (everything but voicemails and calls), newest first.
     */
    public ArrayList<MessageBean> getConversationMessages(String loggedInUserId) {
        return getMessagesByQuery("SELECT * FROM " + TABLE + " WHERE LOGGEDIN_USER_ID = ?"
                + " AND (MSG_TYPE IS NULL OR MSG_TYPE NOT IN ('vsms', 'mc', 'voip', 'voip_out'))"
                + " ORDER BY MESSAGE_DT DESC", new String[]{loggedInUserId != null ? loggedInUserId : userId()});
    }

    /**
     * {unread voicemails, unread missed calls} of the user.
     */
    public int[] getUnreadCounts() {
        int[] counts = new int[2];
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT SUM(CASE WHEN MSG_TYPE = 'vsms' THEN 1 ELSE 0 END),"
                    + " SUM(CASE WHEN MSG_TYPE = 'mc' THEN 1 ELSE 0 END) FROM " + TABLE
                    + " WHERE LOGGEDIN_USER_ID = ? AND MSG_FLOW = 'r' AND MSG_READ_CNT = 0", new String[]{userId()});
            if (cursor.moveToFirst()) {
                counts[0] = cursor.getInt(0);
                counts[1] = cursor.getInt(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counts;
    }

    /**
     * The chats the user has blocked (the ids the block answers and the server's blocked list keep
     * in the settings), with the name, number and picture the contacts hold for each; an id that
     * is an app user's is an "iv" chat, any other a "tel" one.
     */
    public ArrayList<BlockedChatsBean> getBlockedChats(String loggedInUserId) {
        ArrayList<BlockedChatsBean> chats = new ArrayList<BlockedChatsBean>();
        for (String id : Engine.getInstance().getConfigurationReader().getBlockedUserIds()) {
            BlockedChatsBean chat = new BlockedChatsBean();
            chat.setReceiver_id(id);
            chat.setReceiver_type("tel");
            chat.setFormatted_number(id);
            Cursor cursor = db().rawQuery("SELECT p.DISPLAY_NAME, p.PIC_LOCAL_PATH, c.FORMATTED_NUMBER, c.IV_USER_ID"
                    + " FROM ContactTable c LEFT JOIN ProfileTable p ON p.CONTACT_ID = c.CONTACT_ID"
                    + " WHERE c.IV_USER_ID = ? OR c.CONTACT_DATA_VALUE = ? LIMIT 1", new String[]{id, id});
            try {
                if (cursor.moveToFirst()) {
                    if (id.equals(cursor.getString(3))) {
                        chat.setReceiver_type("iv");
                    }
                    if (cursor.getString(2) != null) {
                        chat.setFormatted_number(cursor.getString(2));
                    }
                    chat.setDisplay_name(cursor.getString(0));
                    chat.setPic_local_path(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
            if (TextUtils.isEmpty(chat.getDisplay_name())) {
                chat.setDisplay_name(chat.getFormatted_number());
            }
            chats.add(chat);
        }
        return chats;
    }

    /**
     * The audio file played last, to resume it after a seek.
     */
    public String getCurrentAudioPath() {
        return AudioPlayer.currentPath != null ? AudioPlayer.currentPath : AudioPlayer.lastPath;
    }

    // ---- writing messages ----

    /**
     * A new insert statement whose 56 parameters follow the column list of INSERT_SQL. The caller
     * binds, executes and closes it.
     */
    public SQLiteStatement getInsertStatement() {
        return db().compileStatement(INSERT_SQL);
    }

    public SQLiteStatement getInsertMsgStatement() {
        return getInsertStatement();
    }

    private static ContentValues toValues(MessageBean m) {
        ContentValues v = new ContentValues();
        v.put("LOGGEDIN_USER_ID", !TextUtils.isEmpty(m.loggedInUserId) ? m.loggedInUserId : userId());
        v.put("MESSAGE_ID", m.messageId);
        v.put("MESSAGE_DT", m.messageDate);
        v.put("SOURCE_APP_TYPE", m.sourceAppType != null ? m.sourceAppType : "ivc");
        v.put("MSG_FLOW", m.messageFlow);
        v.put("FROM_IV_ID", m.fromIVId);
        v.put("FROM_PHONE_NUM", m.fromPhoneNum);
        v.put("CONTACTS", m.conatcts);
        v.put("RECEIVER_TYPE", m.receiverType);
        v.put("RECEIVER_ID", m.receiverId);
        v.put("FRIEND_FB_USERIDS", m.friendFBUserId);
        v.put("MSG_CONTENT_TYPE", m.messageContentType);
        v.put("MSG_CONTENT", m.messageContent);
        v.put("ANNOTATION", m.annotation);
        v.put("MEDIA_FORMAT", m.mediaFormat);
        v.put("DURATION", m.duration);
        v.put("MSG_READ_CNT", m.messageReadCount);
        v.put("MSG_DOWNLOAD_CNT", m.messageDownloadCount);
        v.put("MSG_SIZE", m.messageSizeLong);
        v.put("MSG_LOCAL_PATH", m.messageLocalPath);
        v.put("LATITUDE", m.latitude);
        v.put("LONGITUTE", m.longitude);
        v.put("LOCATION_NAME", m.locationName);
        v.put("LOCALE", m.localeStr);
        v.put("MSG_TYPE", m.messageType);
        v.put("MSG_SUBTYPE", m.messageSubType);
        v.put("MSG_GUID", !TextUtils.isEmpty(m.messageGuid) ? m.messageGuid : Common.generateUuid());
        v.put("MSG_INVITE_URL", m.messageInviteURL);
        v.put("MSG_SENDER_ID", m.messageSenderId);
        v.put("DOWNLOAD_STAT", m.downloadStatus ? 1 : 0);
        v.put("MSG_STATE", m.messageState);
        v.put("LINKED_OPR", m.linkedOpr);
        v.put("LINKED_MSG_TYPE", m.linkedMsgType);
        v.put("LINKED_MSG_ID", m.linkedMsgId);
        v.put("CONVERSATION_TYPE", m.conversationType);
        v.put("SENDER_ID_LIST", m.senderIdList);
        v.put("RECIPIENT_ID_LIST", m.recipientIdList);
        v.put("FROM_PHONENUMBER_NEW", m.fromPhoneNumberNew);
        v.put("MSG_CREATION_DT", System.currentTimeMillis());
        v.put("msg_header", m.messageHeader);
        v.put("MSG_TRANSCRIPTION", m.transcription);
        return v;
    }

    /**
     * Inserts the messages in one transaction; a message whose guid is stored already replaces
     * it. Returns the number inserted.
     */
    public int insertMessages(ArrayList<MessageBean> messages) {
        if (messages == null || messages.isEmpty()) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MessageBean message : messages) {
                if (message != null && db.insert(TABLE, null, toValues(message)) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Stores the messages as the server now has them: each replaces the row with its message id,
     * or is inserted when there is none.
     */
    public void updateMessagesById(ArrayList<MessageBean> messages, Context context) {
        if (messages == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MessageBean message : messages) {
                if (message == null) {
                    continue;
                }
                ContentValues values = toValues(message);
                if (db.update(TABLE, values, "MESSAGE_ID = ?", new String[]{String.valueOf(message.messageId)}) < 1) {
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int updateMessageById(ContentValues values, long msgId) {
        return db().update(TABLE, values, "MESSAGE_ID = ?", new String[]{String.valueOf(msgId)});
    }

    public int updateActivitiesById(ContentValues values, Long msgId) {
        return updateMessageById(values, msgId);
    }

    public int updateMessageByGuid(ContentValues values, String guid) {
        return db().update(TABLE, values, "MSG_GUID = ?", new String[]{guid});
    }

    /**
     * Sets one integer column (MSG_LIKED, MSG_FORWARD, MSG_FB_POST ...) of the message.
     */
    public int updateIntColumnById(Long msgId, int value, String column) {
        ContentValues values = new ContentValues();
        values.put(checkColumn(column), value);
        return updateMessageById(values, msgId);
    }

    public int updateMessageColumn(Long msgId, int value, String column) {
        return updateIntColumnById(msgId, value, column);
    }

    public int updateMessageStatus(int state, String guid) {
        ContentValues values = new ContentValues();
        values.put("MSG_STATE", state);
        return updateMessageByGuid(values, guid);
    }

    /**
     * Sets the state of the message; countRetry also counts one more send attempt.
     */
    public int updateMessageStateToFailed2(String guid, int state, boolean countRetry) {
        if (countRetry) {
            db().execSQL("UPDATE " + TABLE + " SET RETRY_COUNT = RETRY_COUNT + 1 WHERE MSG_GUID = ?",
                    new Object[]{guid});
        }
        return updateMessageStatus(state, guid);
    }

    public void markMqttRetried(String guid) {
        db().execSQL("UPDATE " + TABLE + " SET MQTT_RETRY_COUNT = IFNULL(MQTT_RETRY_COUNT, 0) + 1"
                + " WHERE MSG_GUID = ?", new Object[]{guid});
    }

    /**
     * Every message still sending (state 1, not on the server yet) becomes failed (state 3).
     */
    public void markSendingMessagesFailed() {
        ContentValues values = new ContentValues();
        values.put("MSG_STATE", 3);
        db().update(TABLE, values, "LOGGEDIN_USER_ID = ? AND MESSAGE_ID = 0 AND MSG_STATE = 1",
                new String[]{userId()});
    }

    /**
     * Saves where a message's media is and how far its download got.
     */
    public int updateMessageLocalState(MessageBean message) {
        ContentValues values = new ContentValues();
        values.put("MSG_LOCAL_PATH", message.messageLocalPath);
        values.put("DOWNLOAD_STAT", message.downloadStatus ? 1 : 0);
        values.put("MSG_DOWNLOAD_CNT", message.messageDownloadCount);
        values.put("MSG_STATE", message.messageState);
        return updateMessageById(values, message.messageId);
    }

    private static String idList(String ids) {
        if (ids == null) {
            return null;
        }
        String list = ids.replace(" ", "");
        return IDS.matcher(list).matches() ? list : null;
    }

    /**
     * Marks the messages (ids joined by commas) as read.
     */
    public int markMessagesRead(String msgIds) {
        String ids = idList(msgIds);
        if (ids == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("MSG_READ_CNT", 1);
        return db().update(TABLE, values, "MESSAGE_ID IN (" + ids + ") AND MSG_READ_CNT = 0", null);
    }

    /**
     * Marks the messages (ids joined by commas) as seen.
     */
    public int markMessagesSeen(String msgIds) {
        String ids = idList(msgIds);
        if (ids == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("MSG_SEEN_CNT", 1);
        return db().update(TABLE, values, "MESSAGE_ID IN (" + ids + ")", null);
    }

    /**
     * Counts the user's unread received messages into the chat tiles' unread count.
     */
    public void updateTextMessageReadCount() {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE LOGGEDIN_USER_ID = ?"
                    + " AND MSG_FLOW = 'r' AND MSG_READ_CNT = 0", new String[]{userId()});
            if (cursor.moveToFirst()) {
                ChatTilesDataManager.getInstance().unreadCount = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int updateDebitInfo(long msgId, long debits) {
        ContentValues values = new ContentValues();
        values.put("DEBIT_INFO", debits);
        return updateMessageById(values, msgId);
    }

    // ---- transcriptions ----

    /**
     * Stores a transcription request's state. text, score and rating are stored only when given
     * (not null, not -1).
     */
    public int updateTranscription(long msgId, String status, String guid, String text, int score, int rating) {
        ContentValues values = new ContentValues();
        values.put("TRANS_STATUS", status);
        if (guid != null) {
            values.put("TRANS_GUID", guid);
        }
        if (text != null) {
            values.put("MSG_TRANSCRIPTION", text);
        }
        if (score != -1) {
            values.put("TRANS_CONFIDENCE_SCORE", score);
        }
        if (rating != -1) {
            values.put("TRANS_USER_RATING", rating);
        }
        return updateMessageById(values, msgId);
    }

    public int updateTranscriptionInfo(long msgId, String status, String guid, String text, int score, int rating) {
        return updateTranscription(msgId, status, guid, text, score, rating);
    }

    /**
     * Stores a transcript the user made, as a completed transcription.
     */
    public int saveTranscription(long msgId, String text) {
        ContentValues values = new ContentValues();
        values.put("MSG_TRANSCRIPTION", text);
        values.put("TRANS_STATUS", "c");
        return updateMessageById(values, msgId);
    }

    public int updateTransUserRating(long msgId, int rating) {
        ContentValues values = new ContentValues();
        values.put("TRANS_USER_RATING", rating);
        return updateMessageById(values, msgId);
    }

    public int updateTranscriptionRate(long msgId, int rating) {
        return updateTransUserRating(msgId, rating);
    }

    // ---- deleting and withdrawing ----

    public int deleteMessageByGuid(String guid) {
        return db().delete(TABLE, "MSG_GUID = ?", new String[]{guid});
    }

    public int removeByGuid(String guid) {
        return deleteMessageByGuid(guid);
    }

    public int removeMessage(String guid) {
        return deleteMessageByGuid(guid);
    }

    public int deleteMessageById(long msgId, Context context) {
        return db().delete(TABLE, "MESSAGE_ID = ?", new String[]{String.valueOf(msgId)});
    }

    /**
     * Deletes the message and the files of its voice and images; the voicemail and call tiles are
     * built again without it.
     */
    public int deleteMessageAndMediaDefault(long msgId, Context context) {
        MessageBean message = getMessage(msgId);
        if (message != null) {
            deleteMedia(message);
        }
        int deleted = deleteMessageById(msgId, context);
        ChatTilesDataManager.getInstance().refresh();
        return deleted;
    }

    private void deleteMedia(MessageBean message) {
        if (!TextUtils.isEmpty(message.messageLocalPath)) {
            new File(message.messageLocalPath).delete();
        }
        for (String flow : new String[]{"r", "s"}) {
            for (String ext : new String[]{".iv", ".wav"}) {
                new File(mediaDir(flow), message.messageId + ext).delete();
            }
        }
        if ("i".equals(message.messageContentType)) {
            for (ImageDetailBean image : parseImageJson(message.messageContent).getImageDetailBean()) {
                deleteFile(Common.getMediaDir(), image.origFile);
                deleteFile(Common.getAudioDir(), image.thumbFile);
            }
        }
    }

    private static void deleteFile(File dir, String name) {
        if (dir != null && !TextUtils.isEmpty(name)) {
            new File(dir, name).delete();
        }
    }

    /**
     * The message stays as withdrawn by its sender: its content and media are removed.
     */
    public int markMessageWithdrawn(long msgId) {
        MessageBean message = getMessage(msgId);
        if (message != null) {
            deleteMedia(message);
        }
        ContentValues values = new ContentValues();
        values.put("MSG_SUBTYPE", "withdraw");
        values.put("MSG_CONTENT", "");
        values.put("MSG_LOCAL_PATH", "");
        values.put("ANNOTATION", "");
        return updateMessageById(values, msgId);
    }

    public int revokeMessage(Long msgId) {
        return markMessageWithdrawn(msgId);
    }

    /**
     * Drops the withdrawn messages the user has already seen.
     */
    public int removeStaticWithdrawnMessages2() {
        return db().delete(TABLE, "LOGGEDIN_USER_ID = ? AND MSG_SUBTYPE = 'withdraw' AND MSG_READ_CNT > 0",
                new String[]{userId()});
    }

    /**
     * Deletes every stored message, at sign-out.
     */
    public void clear() {
        db().delete(TABLE, null, null);
        lastLocation = null;
        pendingShare = null;
    }

    /**
     * A message can be shared once it is on the server and not withdrawn.
     */
    public boolean canShare(long msgId) {
        MessageBean message = getMessage(msgId);
        return message != null && message.messageId > 0 && !"withdraw".equals(message.messageSubType);
    }

    /**
     * A contact whose number is no longer an app user: its chats move from the IV user id to the
     * number.
     */
    public int updatePresence(String contactId, long ivUserId, String number) {
        ContentValues values = new ContentValues();
        values.put("RECEIVER_TYPE", "tel");
        values.put("RECEIVER_ID", number);
        return db().update(TABLE, values, "RECEIVER_TYPE = 'iv' AND RECEIVER_ID = ?",
                new String[]{String.valueOf(ivUserId)});
    }

    /**
     * Presence changed: the chat tiles are rebuilt from the messages on next use.
     */
    public void refresh() {
        ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(true);
    }

    public void flush() {
        refresh();
    }

    /**
     * The open conversation shows the stored messages again.
     */
    public void refreshMessages() {
        Engine.getInstance().refreshMessages();
    }

    // ---- ids ----

    public static String joinIds(ArrayList<Long> ids) {
        return joinByComma(ids);
    }

    public static String joinByComma(ArrayList list) {
        StringBuilder joined = new StringBuilder();
        if (list != null) {
            for (Object item : list) {
                if (item == null) {
                    continue;
                }
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(item);
            }
        }
        return joined.toString();
    }

    // ---- receivers ----

    /**
     * The chat a received message belongs to: the last contact that is a group, someone else's
     * number or another app user. Notes and Facebook messages take their last contact.
     */
    public ReceiverBean buildReceiverBean(ArrayList<ContactIdList> contacts, String type) {
        String receiverId = null;
        String receiverType = null;
        if (contacts != null) {
            for (ContactIdList contact : contacts) {
                if (contact == null) {
                    continue;
                }
                String id = contact.contact;
                String idType = contact.type;
                if ("notes".equals(type) || "fb".equals(type)) {
                    receiverId = id;
                    receiverType = idType;
                } else if (!TextUtils.isEmpty(id) && ("g".equals(idType)
                        || ("tel".equals(idType) && !id.equals(Engine.getInstance().getConfigurationReader().getSelfPhoneNumber()))
                        || ("iv".equals(idType) && !id.equals(Engine.getInstance().getConfigurationReader().getSelfContactId())))) {
                    receiverId = id;
                    receiverType = idType;
                }
            }
        }
        return new ReceiverBean(receiverId != null ? receiverId : "", receiverType);
    }

    public ReceiverBean findReceiverBean(ArrayList<ContactIdList> contacts, String type) {
        return buildReceiverBean(contacts, type);
    }

    // ---- message kinds ----

    /**
     * "vsms" and "mc" messages are their own kind; others go by content type ("t", "a", "i").
     */
    public static String normalizeMessageType(String type, String contentType) {
        if ("vsms".equals(type) || "mc".equals(type)) {
            return type;
        }
        return contentType;
    }

    public static String getNotificationMsgType(String type, String contentType) {
        return normalizeMessageType(type, contentType);
    }

    /**
     * The location subtypes: a request, a reply with a location, a shared location.
     */
    public boolean isLocationSubtype(String subType) {
        return "loc_req".equals(subType) || "loc_res".equals(subType) || "loc_share".equals(subType);
    }

    public boolean isLocationMessage(String subType) {
        return isLocationSubtype(subType);
    }

    /**
     * True for subtypes that carry a location to show on a map.
     */
    public boolean isLocationMessageType(String subType) {
        return "loc_res".equals(subType) || "loc_share".equals(subType);
    }

    public boolean isLocationMessageTypeExt(String subType) {
        return isLocationSubtype(subType);
    }

    // ---- media files ----

    private static File mediaDir(String flow) {
        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
        return "s".equals(flow) ? config.getSentDir() : config.getReceivedDir();
    }

    private static String findMedia(long msgId, String flow, String... extensions) {
        String[] flows = "s".equals(flow) ? new String[]{"s", "r"} : new String[]{"r", "s"};
        for (String f : flows) {
            File dir = mediaDir(f);
            for (String ext : extensions) {
                File file = new File(dir, msgId + ext);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * The downloaded voice of the message, playable wav first, or null when it is not on the
     * device. The flow's directory is searched first.
     */
    public static String getMediaPath(long msgId, String flow, String mediaFormat) {
        return findMedia(msgId, flow, ".wav", FileNameUtil.getFileExtension(mediaFormat));
    }

    /**
     * The voice file of the message in the format, or null when it is not on the device.
     */
    public static String getMediaFilePath(long msgId, String flow, String mediaFormat) {
        return findMedia(msgId, flow, FileNameUtil.getFileExtension(mediaFormat));
    }

    /**
     * Where the voice of the message is stored once downloaded, whether or not it is there yet.
     */
    public static String getLocalMediaPath(long msgId, String flow, String mediaFormat) {
        return new File(mediaDir(flow), msgId + FileNameUtil.getFileExtension(mediaFormat)).getAbsolutePath();
    }

    /**
     * The playable file of a voice message: its stored path when that exists, else the
     * downloaded file; null when neither is on the device.
     */
    public String getLocalPath(MessageBean message) {
        if (!TextUtils.isEmpty(message.messageLocalPath) && new File(message.messageLocalPath).exists()) {
            return message.messageLocalPath;
        }
        return getMediaPath(message.messageId, message.messageFlow, message.mediaFormat);
    }

    public String getAudioFileName(long msgId) {
        return msgId + ".wav";
    }

    public String getAudioFilePath(String fileName) {
        return new File(mediaDir("r"), fileName).getAbsolutePath();
    }

    /**
     * Downloads a message's voice (or an image's voice annotation) in AudioDownloadService.
     */
    public static void startAudioDownload(long msgId, String url, String flow, Context context, boolean auto,
                                          String mediaFormat, boolean annotation, String msgType) {
        Intent intent = new Intent(context, AudioDownloadService.class);
        intent.putExtra("msgId", msgId);
        intent.putExtra("msgUrl", url);
        intent.putExtra("msgFlow", flow);
        intent.putExtra("auto", auto);
        intent.putExtra("mediaFormat", mediaFormat);
        intent.putExtra("annotation", annotation);
        intent.putExtra("msgType", msgType);
        context.startService(intent);
    }

    /**
     * Downloads a voicemail greeting in GreetingDownloadService.
     */
    public static void startGreetingDownload(String url, String fileName, Context context, String mediaFormat) {
        Intent intent = new Intent(context, GreetingDownloadService.class);
        intent.putExtra("uri", url);
        intent.putExtra("fileName", fileName);
        intent.putExtra("mediaFormat", mediaFormat);
        context.startService(intent);
    }

    // ---- image JSON ----

    /**
     * Reads the image JSON of an image message: {"img":[{...}, ...], "aud": ...}. Entries as the
     * app stores them for received images carry url, thumb_url, orig_file, thumb_file, url_size,
     * img_height and img_width; entries of images being sent carry orig_filepath, sent_filename,
     * thumb_filename. "aud" is the annotation's URL, or [{"audioUrl", "audioPath"}]. Text that is
     * not such JSON gives no images.
     */
    public ImageJsonBean parseImageJson(String json) {
        ImageJsonBean bean = new ImageJsonBean();
        if (TextUtils.isEmpty(json)) {
            return bean;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONArray images = root.optJSONArray("img");
            if (images != null) {
                for (int i = 0; i < images.length(); i++) {
                    JSONObject image = images.optJSONObject(i);
                    if (image != null) {
                        bean.getImageDetailBean().add(toImageDetail(image));
                    }
                }
            }
            Object aud = root.opt("aud");
            if (aud instanceof JSONArray && ((JSONArray) aud).length() > 0) {
                JSONObject audio = ((JSONArray) aud).optJSONObject(0);
                if (audio != null) {
                    bean.setAudioUrl(audio.optString("audioUrl", null));
                    bean.setAudioPath(audio.optString("audioPath", null));
                }
            } else if (aud instanceof String) {
                bean.setAudioUrl((String) aud);
            }
        } catch (JSONException e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("parseImageJson() : " + e);
            }
        }
        return bean;
    }

    private static String opt(JSONObject json, String key, String otherKey) {
        String value = json.optString(key, null);
        return value != null ? value : json.optString(otherKey, null);
    }

    private static ImageDetailBean toImageDetail(JSONObject image) {
        ImageDetailBean d = new ImageDetailBean();
        d.origUrl = image.optString("url", null);
        d.thumbUrl = image.optString("thumb_url", null);
        d.origFile = opt(image, "orig_file", "sent_filename");
        d.thumbFile = opt(image, "thumb_file", "thumb_filename");
        d.fileName = d.origFile;
        d.imageFileName = d.origFile;
        d.relativePath = d.origFile;
        d.fileSize = image.optString("url_size", null);
        d.originalSize = d.fileSize;
        d.width = image.optInt("img_width", -1);
        d.height = image.optInt("img_height", -1);
        d.filePath = image.optString("orig_filepath", null);
        d.isSent = d.filePath != null;
        d.isLocal = d.isSent && new File(d.filePath).exists();

        File thumbDir = Common.getAudioDir();
        File thumb = thumbDir != null && d.thumbFile != null ? new File(thumbDir, d.thumbFile) : null;
        d.thumbPath = thumb != null ? thumb.getAbsolutePath() : null;
        d.hasThumbnail = thumb != null && thumb.exists();
        d.thumbDownloaded = d.hasThumbnail;

        File storageDir = Common.getExternalStorageDir();
        File saved = storageDir != null && d.origFile != null ? new File(storageDir, d.origFile) : null;
        File mediaDir = Common.getMediaDir();
        File media = mediaDir != null && d.origFile != null ? new File(mediaDir, d.origFile) : null;
        d.isSaved = saved != null && saved.exists();
        boolean inMedia = media != null && media.exists();
        d.isOriginal = inMedia || d.isLocal;
        d.localFileName = inMedia ? d.origFile : null;
        if (d.isSaved) {
            d.originalPath = saved.getAbsolutePath();
        } else if (inMedia) {
            d.originalPath = media.getAbsolutePath();
        } else if (d.isLocal) {
            d.originalPath = d.filePath;
        } else {
            d.originalPath = saved != null ? saved.getAbsolutePath() : null;
        }
        return d;
    }

    public ImageJsonBean getImageJsonBean(String json) {
        return parseImageJson(json);
    }

    public ImageJsonBean getImageBean(String json) {
        return parseImageJson(json);
    }

    public ImageJsonBean parseImageInfo(String json) {
        return parseImageJson(json);
    }

    public ImageJsonBean parseImageMessage(String json) {
        return parseImageJson(json);
    }

    public ImageJsonBean parseImageContent(String json) {
        return parseImageJson(json);
    }

    /**
     * Reads the image JSON of a message being sent: the compressed files to upload (in the media
     * directory) and the voice annotation.
     */
    public ImageSenderJsonBean loadImageSenderJson(String json) {
        ImageSenderJsonBean bean = new ImageSenderJsonBean();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray images = root.optJSONArray("img");
            if (images != null) {
                for (int i = 0; i < images.length(); i++) {
                    JSONObject image = images.optJSONObject(i);
                    if (image == null) {
                        continue;
                    }
                    ImageSenderBean sender = new ImageSenderBean();
                    sender.localPath = image.optString("sent_filename", null);
                    sender.name = image.optString("thumb_filename", null);
                    sender.url = image.optString("orig_filepath", null);
                    bean.getImageSenderBean().add(sender);
                }
            }
            JSONArray aud = root.optJSONArray("aud");
            if (aud != null && aud.length() > 0 && aud.optJSONObject(0) != null) {
                bean.setAudioPath(aud.optJSONObject(0).optString("audioPath", null));
            }
        } catch (JSONException e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("loadImageSenderJson() : " + e);
            }
        }
        return bean;
    }

    /**
     * The height of an image shown at the given width, keeping its proportions; a square when
     * the size is unknown.
     */
    public int getScaledHeight(int height, int width, int shownWidth) {
        if (height <= 0 || width <= 0) {
            return shownWidth;
        }
        return (int) ((long) height * shownWidth / width);
    }

    /**
     * A message stored as JSON (an interrupted draft), or null.
     */
    public static MessageBean getMessageBeanFromJson2(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, MessageBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- locations ----

    public boolean isLocationEnabled() {
        return LocationHelper.isLocationProviderEnabled();
    }

    /**
     * The newest location fix; a share waiting for one is sent now.
     */
    public void updateLocation(Location location) {
        lastLocation = location;
        String[] share = pendingShare;
        if (share != null && location != null) {
            pendingShare = null;
            sendLocation(location, share[0], share[1], share[2], null);
        }
    }

    /**
     * The header of a request message: what is asked for, how and whether the answer may be
     * relative to the asker.
     */
    public String buildRequestHeader(String request, int type, int isRelative) {
        try {
            JSONObject header = new JSONObject();
            header.put("req", request);
            header.put("type", type);
            header.put("relative", isRelative);
            return header.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * An outgoing text message with the location; its text is the place's name or address, or
     * its coordinates. Null without a location or receiver.
     */
    public MessageBean createLocationMessage(Location location, String receiverId, String receiverType,
                                             String subType, LocationBean place) {
        if (location == null || TextUtils.isEmpty(receiverId)) {
            return null;
        }
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        String name = place != null ? (!TextUtils.isEmpty(place.getLocationStreet()) ? place.getLocationStreet() : place.getLocationName()) : null;
        MessageBean message = new MessageBean();
        message.setMessageContent(!TextUtils.isEmpty(name) ? name : latitude + "," + longitude);
        message.setMessageContentType("t");
        message.setMessageSubType(subType);
        message.setMessageType(receiverId.equals(userId()) ? "notes" : "iv");
        message.setMessageFlow("s");
        message.setMessageId(0L);
        message.setMessageDate(System.currentTimeMillis());
        message.setMessageState(1);
        message.setReceiverId(receiverId);
        message.setReceiverType(receiverType);
        message.setMediaFormat("");
        message.setMessageLocalPath("");
        message.setAnnotation("");
        message.setDownloadStatus(true);
        message.setLocal(true);
        message.latitude = latitude;
        message.longitude = longitude;
        message.locationName = name;
        message.localeStr = place != null ? place.getLocCountryCode() : null;
        message.isLocation = isLocationMessageType(subType);
        message.isLocationMsg = isLocationMessageTypeExt(subType);
        return message;
    }

    /**
     * Sends the location as a message to the receiver.
     */
    public void sendLocation(Location location, String receiverId, String receiverType, String subType,
                             LocationBean place) {
        MessageBean message = createLocationMessage(location, receiverId, receiverType, subType, place);
        if (message != null) {
            Engine.getInstance().getChatMessageController().saveNewMessage(message, null);
        }
    }

    /**
     * Sends the current location to the receiver; without a fix yet it is sent with the next one.
     */
    public void shareLocation(String receiverId, String receiverType, Context context, String subType,
                              LocationBean place) {
        if (lastLocation != null) {
            sendLocation(lastLocation, receiverId, receiverType, subType, place);
        } else {
            pendingShare = new String[]{receiverId, receiverType, subType};
            Engine.getInstance().getConfigurationReader().startUpdateForLocationShare();
        }
    }

    /**
     * Answers a location request ("loc_req" in the header, built by buildRequestHeader) that
     * another user just sent, with a "loc_res" message carrying this phone's location, when the
     * user shares the location. Read, own and other messages are left alone.
     */
    public void handleNewMessage(Context context, String content, String header, long date, int readCount,
                                 long fromIvUserId, String type, long msgId) {
        if (TextUtils.isEmpty(header) || readCount != 0 || fromIvUserId <= 0
                || String.valueOf(fromIvUserId).equals(userId())) {
            return;
        }
        try {
            if (!"loc_req".equals(new JSONObject(header).optString("req"))) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        if (Engine.getInstance().getConfigurationReader().isShareMyLocation()) {
            shareLocation(String.valueOf(fromIvUserId), "iv", context, "loc_res", null);
        }
    }

    // ---- group events ----

    /**
     * A local note in the group's chat about a group event; content is the event's JSON.
     */
    public MessageBean createGroupMessage(String content, String groupId, String groupName) {
        MessageBean message = new MessageBean();
        message.setMessageContent(content);
        message.setMessageContentType("t");
        message.setMessageType("iv");
        message.setMessageSubType("group_event");
        message.setMessageFlow("s");
        message.setMessageId(0L);
        message.setMessageDate(System.currentTimeMillis());
        message.setMessageState(0);
        message.setReceiverId(groupId);
        message.setReceiverType("g");
        message.setAnnotation(groupName);
        message.setMediaFormat("");
        message.setMessageLocalPath("");
        message.setDownloadStatus(true);
        return message;
    }

    // ---- notifications ----

    /**
     * "<sender> @ " for a group message whose sender is known, else "".
     */
    public static String getGroupNamePrefix(MessageBean message) {
        return !TextUtils.isEmpty(message.groupMemberName) ? message.groupMemberName + " @ " : "";
    }

    private static String describe(MessageBean message) {
        Context context = WelravoApp.getAppContext();
        String kind = normalizeMessageType(message.messageType, message.messageContentType);
        if ("vsms".equals(kind)) {
            return context.getString(R.string.receive_vsms);
        } else if ("mc".equals(kind)) {
            return context.getString(R.string.missed_call);
        } else if ("a".equals(kind)) {
            return context.getString(R.string.receive_audio);
        } else if ("i".equals(kind)) {
            return context.getString(R.string.receive_photo);
        } else if ("loc_res".equals(message.messageSubType)) {
            return context.getString(R.string.loc_response);
        } else if ("loc_share".equals(message.messageSubType)) {
            return context.getString(R.string.loc_shared);
        }
        return message.messageContent != null ? message.messageContent : "";
    }

    public NotificationDisplayBean getSingleMessageDisplay(MessageBean message, String displayName) {
        NotificationDisplayBean bean = new NotificationDisplayBean();
        bean.setDisplayName(displayName);
        bean.setContentText(describe(message));
        bean.setLastMessageType(normalizeMessageType(message.messageType, message.messageContentType));
        return bean;
    }

    /**
     * Several messages of one kind from one sender.
     */
    public NotificationDisplayBean getSingleUserDisplay(String messageType, String displayName, int count) {
        Context context = WelravoApp.getAppContext();
        int id;
        if ("a".equals(messageType)) {
            id = R.string.notification_single_user_single_type_audio_msg_ticker;
        } else if ("vsms".equals(messageType)) {
            id = R.string.notification_single_user_single_type_vsms_msg_ticker;
        } else if ("mc".equals(messageType)) {
            id = R.string.notification_single_user_single_type_mc_msg_ticker;
        } else if ("i".equals(messageType)) {
            id = R.string.notification_single_user_single_type_image_msg_ticker;
        } else {
            id = R.string.notification_single_user_single_type_txt_msg_ticker;
        }
        NotificationDisplayBean bean = new NotificationDisplayBean();
        bean.setDisplayName(displayName);
        bean.setContentText(context.getString(id, displayName, count));
        bean.setSummaryText(context.getResources().getQuantityString(R.plurals.new_message_count, count, count));
        bean.setLastMessageType(messageType);
        return bean;
    }

    /**
     * Messages of one kind from several senders.
     */
    public NotificationDisplayBean getMultiUserDisplay(int count, int senders, MessageBean message) {
        Context context = WelravoApp.getAppContext();
        String kind = normalizeMessageType(message.messageType, message.messageContentType);
        int id;
        if ("a".equals(kind)) {
            id = R.string.notification_multi_user_single_type_audio_msg_ticker;
        } else if ("vsms".equals(kind)) {
            id = R.string.notification_multi_user_single_type_vsms_msg_ticker;
        } else if ("mc".equals(kind)) {
            id = R.string.notification_multi_user_single_type_mc_msg_ticker;
        } else if ("i".equals(kind)) {
            id = R.string.notification_multi_user_single_type_image_msg_ticker;
        } else {
            id = R.string.notification_multi_user_single_type_txt_msg_ticker;
        }
        NotificationDisplayBean bean = new NotificationDisplayBean();
        bean.setDisplayName(context.getString(R.string.notification_multi_user_multi_type_multi_msg_display_name));
        bean.setContentText(context.getString(id, count, senders));
        bean.setSummaryText(context.getResources().getQuantityString(R.plurals.new_message_count, count, count));
        bean.setLastMessageType(kind);
        return bean;
    }

    /**
     * One line per message for an expanded notification; with several senders each line starts
     * with the sender's name in bold.
     */
    public ArrayList<SpannableString> getNotificationViewList(ArrayList<MessageBean> messages, boolean multiUser) {
        ArrayList<SpannableString> lines = new ArrayList<SpannableString>();
        if (messages == null) {
            return lines;
        }
        for (MessageBean message : messages) {
            String text = describe(message);
            String sender = multiUser ? senderName(message) : null;
            if (!TextUtils.isEmpty(sender)) {
                SpannableString line = new SpannableString(sender + "  " + text);
                line.setSpan(new StyleSpan(Typeface.BOLD), 0, sender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lines.add(line);
            } else {
                lines.add(new SpannableString(text));
            }
        }
        return lines;
    }

    private static String senderName(MessageBean message) {
        if (!TextUtils.isEmpty(message.groupMemberName)) {
            return message.groupMemberName;
        }
        return !TextUtils.isEmpty(message.fromPhoneNumberNew) ? message.fromPhoneNumberNew : message.receiverId;
    }

    /**
     * The short sound for a new message in the chat that is open.
     */
    public static void playSameUserTone() {
        try {
            Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            android.media.Ringtone ringtone = RingtoneManager.getRingtone(WelravoApp.getAppContext(), tone);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("playSameUserTone() : " + e);
            }
        }
    }
}
