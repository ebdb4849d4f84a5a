package com.welravo.instavoice.appcore;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.database.AppDatabase;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.respbeans.FromLocationResp;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.GroupEventMessage;
import java.util.ArrayList;
import java.util.Iterator;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Saves server messages into the local message table in chunks. msgListIndex and msgListCount
 * persist between calls, so a batch is written across several calls.
 */
public class ChatMessageController extends BaseModel {

    private ArrayList<BaseBean> beans = null;

    private ArrayList<MsgsRes> messagesToSave = null;

    private int msgListCount = 0;
    private int msgListIndex = 0;

    private int chunkSize = 500;


    String fbFriendSelection = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";

    /**
     * Binds each message to the shared insert statement by parameter position, so the column order
     * here must match the statement from getMessageDbHelper(). Always returns true; progress is
     * tracked by msgListIndex.
     */
    private boolean saveMessageLocally2(boolean refreshList, boolean groupFlag, boolean isFirstTime) {

        if (Engine.DEBUG)
            WelravoApp.getLogger().debug("saveMessageLocally() : ENTER  refreshList : " +
                    refreshList+ " msgListCount : " + msgListCount+" isFirstTime : "+isFirstTime+"  chunk size : "+chunkSize);

        ArrayList<String> imageUriList = new ArrayList<String>();

        Engine engine = Engine.getInstance();

        AppDatabase db = engine.getDatabase();
        if (Engine.DEBUG)
            WelravoApp.getLogger().debug("saveMessageLocally() database to save msg : " + db);

        try {
            db.db.beginTransaction();
            String senderJsonStr = null;
            String recipientJsonStr = null;
            ObjectMapper mapper = new ObjectMapper();

            GroupEventMessage groupEventMessage = new GroupEventMessage();

            SQLiteStatement insertMsgStatement = engine.getMessageDbHelper().getInsertMsgStatement();
            String self_user_id = engine.getAccountInfo().getSelfContactId();
            // Each call inserts at most chunkSize rows, resuming at msgListIndex; with 1200 queued
            // messages, three calls save 500, 500 and 200.
            for ( int i = 0; i < chunkSize; i++ ) {
                if (Engine.DEBUG)
                    WelravoApp.getLogger().debug("saveMessageLocally() save msg loop index : " + i + " msgListIndex : " + msgListIndex);
                try {
                    if (msgListIndex < msgListCount) {
                        MsgsRes msg = messagesToSave.get(msgListIndex);
                        // a null entry is skipped without advancing msgListIndex
                        if (msg == null) {
                            continue;
                        }
                        String type = msg.getType();
                        String msg_flow = msg.getMsg_flow();
                        insertMsgStatement.bindString(1, self_user_id);
                        insertMsgStatement.bindLong(2, msg.msg_id);
                        insertMsgStatement.bindLong(3, msg.msg_dt);
                        insertMsgStatement.bindString(4, "ivc");
                        insertMsgStatement.bindString(5, msg_flow);
                        insertMsgStatement.bindLong(6, msg.from_iv_user_id);
                        // Column 7 is null without a phone number and 0.0 with one; the number
                        // itself goes to column 47.
                        if (TextUtils.isEmpty(msg.from_phone_num)) {
                            insertMsgStatement.bindNull(7);
                        } else {
                            insertMsgStatement.bindDouble(7, 0.0);
                        }

                        String contactIdType = null;
                        String contactId = null;
                        ArrayList<ContactIdList> contData = msg.getContact_ids();
                        if(contData != null) {
                            // For "notes" and "fb" the last entry always wins. For other types the
                            // last entry that is a group, a "tel" other than the own number, or an
                            // "iv" other than the own contact id wins. For example, an "iv" entry
                            // for self followed by a "tel" entry for someone else yields that
                            // "tel" entry.
                            for (Iterator iterator = contData.iterator(); iterator.hasNext(); ) {
                                ContactIdList contactIdList = (ContactIdList) iterator.next();
                                if (type.equals("notes") || type.equals("fb")) {
                                    contactId = contactIdList.contact;
                                    contactIdType = contactIdList.type;
                                } else {
                                    String id = contactIdList.contact;
                                    String idType = contactIdList.type;
                                    if (!TextUtils.isEmpty(id) &&
                                            (("g".equals(idType)) ||
                                                    ("tel".equals(idType) && !id.equals(Engine.getInstance().getAccountInfo().getSelfPhoneNumber())) || ("iv".equals(idType) && !id.equals(Engine.getInstance().getAccountInfo().getSelfContactId())))) {
                                        contactId = id;
                                        contactIdType = idType;
                                    }
                                }
                            }
                            // Called whenever contact ids are present, even if no entry qualified
                            // and contactId is still null.
                            ChatTilesDataManager.getInstance().updateContactTile(contactId);
                        }
                        if (msg.getContact_ids() == null) {
                            insertMsgStatement.bindNull(8);
                        } else {
                            try {
                                senderJsonStr = mapper.writeValueAsString(msg.getContact_ids());
                                insertMsgStatement.bindString(8, senderJsonStr);
                            } catch (Exception e) {
                                insertMsgStatement.bindNull(8);
                            }
                        }
                        // A "vsms" message with no qualifying contact falls back to type "tel" and
                        // the sender's phone number.
                        if (!TextUtils.isEmpty(contactIdType)) {
                            insertMsgStatement.bindString(9, contactIdType);
                        } else if (msg.getType().equalsIgnoreCase("vsms")) {
                            insertMsgStatement.bindString(9, "tel");
                        } else {
                            insertMsgStatement.bindNull(9);
                        }
                        if (!TextUtils.isEmpty(contactId)) {
                            insertMsgStatement.bindString(10, contactId);
                        } else if (msg.getType().equalsIgnoreCase("vsms")) {
                            insertMsgStatement.bindString(10, msg.getFrom_phone_num());
                        } else {
                            insertMsgStatement.bindNull(10);
                        }
                        if (TextUtils.isEmpty(msg.getFriend_fb_user_ids())) {
                            insertMsgStatement.bindNull(11);
                        } else {
                            insertMsgStatement.bindString(11, msg.getFriend_fb_user_ids());
                        }
                        insertMsgStatement.bindString(12, msg.getMsg_content_type());

                        // Content type "t" stores 0 in column 13 and an empty media format; any
                        // other type stores 1 and the media format, or an empty string.
                        if("t".equalsIgnoreCase(msg.getMsg_content_type())) {
                            insertMsgStatement.bindLong(13, 0);
                            insertMsgStatement.bindString(16, "");
                        }else{
                            if(msg.media_format!=null) {
                                insertMsgStatement.bindString(16, msg.media_format);
                            }else{
                                insertMsgStatement.bindString(16, "");
                            }
                            insertMsgStatement.bindLong(13, 1);
                        }

                        if (!TextUtils.isEmpty(msg.getMsg_content())) {

                            if (Engine.DEBUG) {
                                WelravoApp.getLogger().debug("Image details in Conversation reached before checking msg type");
                            }

                            String content;
                            // Image messages store the text from getImageDetails and queue it for
                            // download after the commit. Group events store text built by
                            // groupEventMessage, and a "ring" message with flow "s" is replaced by
                            // a localized single-count string.
                            if(msg.getMsg_content_type().equals("i")) {
                                content = Common.getImageDetails(msg.getLinked_msg_id(),
                                        msg.getMsg_id(),
                                        msg.getMsg_content(),
                                        true, WelravoApp.getAppContext()).text;
                                if(content!=null) {
                                    imageUriList.add(content);
                                }
                            }else if("group_event".equals(msg.getMsg_subtype())){
                                content = groupEventMessage.getMessageText(msg.getMsg_content(), WelravoApp.getAppContext(),
                                        Engine.getInstance().getAccountInfo().getSelfContactId());
                            } else {
                                if (Engine.DEBUG) {
                                    WelravoApp.getLogger().debug("Image details in Conversation - not image");
                                }
                                content = msg.getMsg_content();

                                if ("ring".equals(msg.msg_subtype) && "s".equals(msg_flow) ) {
                                    content = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.ring_call_placed,1,1);
                                }
                            }

                            // Column 14 is never null; missing or unresolved content is stored as
                            // an empty string.
                            if(content!=null){
                                insertMsgStatement.bindString(14, content);
                            }else{
                                insertMsgStatement.bindString(14, "");
                            }
                        } else {
                            insertMsgStatement.bindString(14, "");
                        }

                        if (TextUtils.isEmpty(msg.getAnnotation())) {
                            insertMsgStatement.bindNull(15);
                        } else {
                            insertMsgStatement.bindString(15, msg.getAnnotation());
                        }


                        insertMsgStatement.bindLong(17, msg.getDuration());
                        // Columns 18 and 50 always hold the same value. It is forced to 1 for
                        // group messages when groupFlag is set and for "voip" and "voip_out";
                        // otherwise it is the server read count.
                        if (groupFlag && (contactIdType != null && contactIdType.equals("g"))) {
                            insertMsgStatement.bindLong(18, 1);
                            insertMsgStatement.bindLong(50, 1);
                        } else {
                            if( "voip".equals(msg.type) ||  "voip_out".equals(msg.type)){
                                insertMsgStatement.bindLong(18, 1);
                                insertMsgStatement.bindLong(50, 1);
                            }else{
                                insertMsgStatement.bindLong(18, msg.getMsg_read_cnt());
                                insertMsgStatement.bindLong(50, msg.getMsg_read_cnt());
                            }
                        }
                        insertMsgStatement.bindLong(19, msg.getMsg_download_cnt());
                        insertMsgStatement.bindLong(20, 0);
                        insertMsgStatement.bindNull(21);

                        FromLocationResp from_location = msg.getFrom_location();
                        if(from_location == null) {
                            insertMsgStatement.bindNull(22);  //lat
                            insertMsgStatement.bindNull(23);    //longitude
                            insertMsgStatement.bindNull(24);    //loc_nm
                            insertMsgStatement.bindNull(25);  //locale
                        }else {
                            if(!TextUtils.isEmpty(from_location.getLatitude())) {
                                insertMsgStatement.bindString(22, from_location.getLatitude());
                            }else{
                                insertMsgStatement.bindNull(22);
                            }
                            if(!TextUtils.isEmpty(from_location.getLongitude())) {
                                insertMsgStatement.bindString(23, from_location.getLongitude());
                            }else{
                                insertMsgStatement.bindNull(23);
                            }
                            if(!TextUtils.isEmpty(from_location.getLocation_nm())) {
                                insertMsgStatement.bindString(24, from_location.getLocation_nm());
                            }else{
                                insertMsgStatement.bindNull(24);
                            }
                            if(!TextUtils.isEmpty(from_location.getLocale())) {
                                insertMsgStatement.bindString(25, from_location.getLocale());
                            }else{
                                insertMsgStatement.bindNull(25);
                            }
                        }
                        if(TextUtils.isEmpty(msg.getType())){
                            insertMsgStatement.bindNull(26);
                        }else{
                            insertMsgStatement.bindString(26, msg.getType());
                        }

                        if(TextUtils.isEmpty(msg.getMsg_subtype())){
                            insertMsgStatement.bindNull(27);
                        }else{
                            insertMsgStatement.bindString(27, msg.getMsg_subtype());
                        }
                        // A missing guid is replaced by a generated one, so column 28 is never
                        // null.
                        if(TextUtils.isEmpty(msg.getGuid())){
                            insertMsgStatement.bindString(28, Common.generateGuid());
                        }else {
                            insertMsgStatement.bindString(28, msg.getGuid());
                        }
                        if(TextUtils.isEmpty(msg.getInvite_url())){
                            insertMsgStatement.bindNull(29);
                        }else{
                            insertMsgStatement.bindString(29, msg.getInvite_url());
                        }
                        // The sender column prefers the sender id, then the phone number, else
                        // null.
                        if(!TextUtils.isEmpty(msg.getSender_id())){
                            insertMsgStatement.bindString(30, msg.getSender_id());
                        }else if(!TextUtils.isEmpty(msg.getFrom_phone_num())){
                            insertMsgStatement.bindString(30, msg.getFrom_phone_num());
                        }else{
                            insertMsgStatement.bindNull(30);
                        }
                        insertMsgStatement.bindLong(31, 0);
                        insertMsgStatement.bindLong(32, 0);
                        // The same "ring" with flow "s" case that replaced the content above also
                        // sets column 33 to 7.
                        if("ring".equals(msg.msg_subtype) && "s".equals(msg_flow) ){
                            insertMsgStatement.bindLong(33, 7);
                        }else{
                            insertMsgStatement.bindLong(33, 0);
                        }
                        insertMsgStatement.bindLong(34, 0);
                        insertMsgStatement.bindLong(43, 0);
                        if(TextUtils.isEmpty(msg.getLinked_opr())){
                            insertMsgStatement.bindNull(35);
                        }else{
                            insertMsgStatement.bindString(35, msg.getLinked_opr());
                        }
                        if(TextUtils.isEmpty(msg.getLinked_msg_type())){
                            insertMsgStatement.bindNull(36);
                        }else{
                            insertMsgStatement.bindString(36, msg.getLinked_msg_type());
                        }
                        // Zero means no linked message and is stored as 0 without conversion.
                        long linkedMsgId = msg.getLinked_msg_id();
                        if(linkedMsgId != 0){
                            linkedMsgId = Common.convertLinkedMsgId(linkedMsgId);
                        }
                        insertMsgStatement.bindLong(37, linkedMsgId);
                        insertMsgStatement.bindLong(38, 0);
                        insertMsgStatement.bindLong(39, 0);
                        insertMsgStatement.bindLong(40, 0);
                        insertMsgStatement.bindLong(41, 0);
                        insertMsgStatement.bindLong(42, 0);
                        insertMsgStatement.bindNull(44);

                        // senderJsonStr is reused here after column 8; an empty list or a
                        // serialization failure leaves column 45 null.
                        if(msg.getSender_contact_ids()!=null && msg.getSender_contact_ids().size()>0){

                            try {
                                senderJsonStr = mapper.writeValueAsString(msg.getSender_contact_ids());
                            }catch (Exception e) {
                                e.printStackTrace();
                                if (Engine.DEBUG)
                                    WelravoApp.getLogger().warn("Message() : sendorJsonStr IOException : "+e);
                                insertMsgStatement.bindNull(45);
                                senderJsonStr = null;
                            }
                            if(!TextUtils.isEmpty(senderJsonStr)) {
                                insertMsgStatement.bindString(45, senderJsonStr);
                            }else{
                                insertMsgStatement.bindNull(45);
                            }
                        }else{
                            insertMsgStatement.bindNull(45);
                        }
                        if(msg.getRecipient_contact_ids()!=null && msg.getRecipient_contact_ids().size()>0){
                            try {
                                recipientJsonStr = mapper.writeValueAsString(msg.getRecipient_contact_ids());
                            }catch (Exception e) {
                                WelravoApp.getLogger().warn("Message() : recipientJsonStr IOException : "+e);
                                insertMsgStatement.bindNull(46);
                                recipientJsonStr = null;
                            }
                            if(!TextUtils.isEmpty(recipientJsonStr)) {
                                insertMsgStatement.bindString(46, recipientJsonStr);
                            }else{
                                insertMsgStatement.bindNull(46);
                            }
                        }else{
                            insertMsgStatement.bindNull(46);
                        }
                        if(TextUtils.isEmpty(msg.from_phone_num)){
                            insertMsgStatement.bindNull(47);
                        }else {
                            insertMsgStatement.bindString(47, msg.from_phone_num);
                        }
                        // Column 48 holds the local insert time, not the message time stored in
                        // column 3.
                        insertMsgStatement.bindLong(48,System.currentTimeMillis());
                        if(TextUtils.isEmpty(msg.header)) {
                            insertMsgStatement.bindNull(49);
                        }else {
                            insertMsgStatement.bindString(49, msg.header);
                        }
                        // Only a "vsms" message with a transcript stores the text, its score and
                        // "c"; every other message stores "n" with a null score.
                        if("vsms".equals(msg.getType()) && !TextUtils.isEmpty(msg.trans_text)){
                            insertMsgStatement.bindString(51, msg.trans_text);
                            insertMsgStatement.bindLong(52, msg.score);
                            insertMsgStatement.bindString(53, "c");
                        }else{
                            insertMsgStatement.bindNull(52);
                            insertMsgStatement.bindString(53, "n");
                        }
                        if(!TextUtils.isEmpty(msg.call_id)){
                            insertMsgStatement.bindString(55, msg.call_id);
                        }else{
                            insertMsgStatement.bindNull(55);
                        }
                        insertMsgStatement.bindLong(56, msg.debits);

                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("saveMessageLocally() before : insertMsgStatement.executeInsert()");

                        insertMsgStatement.executeInsert();

                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("saveMessageLocally() After : insertMsgStatement.executeInsert()");

                        // Clearing resets every parameter to null, so columns this loop never
                        // binds (21, 44, 54) or binds only on some branches (51) cannot carry a
                        // value over from the previous row.
                        insertMsgStatement.clearBindings();
                        msgListIndex++;

                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("saveMessageLocally() After : insertMsgStatement.clearBindings() msgListIndex : " + msgListIndex);

                        // On the first sync, per-message last-time saving and dirty flags are
                        // skipped; both dirty flags are set once after the commit instead.
                        if (!isFirstTime) {
                            Common.saveLastMsgTime(msg.type, msg.msg_dt);

                            if ("vsms".equals(msg.type))
                                ChatTilesDataManager.getInstance().voiceMailDirty = true;
                            else if ("mc".equals(msg.type) || "voip".equals(msg.type) || "voip_out".equals(msg.type))
                                ChatTilesDataManager.getInstance().missedCallDirty = true;
                        }
                        // getMsg_header takes precedence over getHeader for the new-message
                        // handling.
                        String msg_header = null;
                        if (msg.getMsg_header() != null) {
                            msg_header = msg.getMsg_header();
                        } else if (msg.getHeader() != null) {
                            msg_header = msg.getHeader();
                        }

                        engine.getMessageDbHelper().handleNewMessage(WelravoApp.getAppContext(), msg.msg_text, msg_header,
                                msg.msg_dt, msg.msg_state, msg.from_iv_user_id, msg.type, msg.msg_id);
                    } else {
                        // The list is exhausted, so the counters and the queued list are reset. A
                        // later call with nothing queued falls straight through to this branch.
                        msgListIndex = 0;
                        msgListCount = 0;
                        if (messagesToSave != null) {
                            messagesToSave.clear();
                            messagesToSave = null;
                        }
                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("saveMessageLocally() save msg loop index : " + i + " break ");
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msgListIndex++;
                    FirebaseCrashlytics.getInstance().recordException(e);
                    WelravoApp.getLogger().error("saveMessageLocally() : Error inserting message   :: " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);

                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            WelravoApp.getLogger().error("saveMessageLocally() : Error in outer try" + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // The transaction is always marked successful, even after an exception, so every row
            // inserted before a failure is committed rather than rolled back.
            db.db.setTransactionSuccessful();
            db.db.endTransaction();

            // Set after the commit so the tiles are rebuilt from the saved rows on the first sync.
            if (isFirstTime) {
                ChatTilesDataManager.getInstance().voiceMailDirty = true;
                ChatTilesDataManager.getInstance().missedCallDirty = true;
            }
            if (refreshList) {
                engine.addEngineEvent2(1, 38, null);
            }
            // Another engine event is queued only while messages remain past this chunk; a
            // finished list has already reset both counters to zero.
            if (msgListIndex < msgListCount){
                engine.addEngineEvent2(1, 90, null);
            }
        }

        // Image downloads start only after the transaction has ended, so the rows they refer to
        // are already committed.
        if (imageUriList.size() > 0) {
            if (Engine.DEBUG)
                WelravoApp.getLogger().debug("saveMessageLocally() calling : startImageDownload()");

            Common.startImageDownload(imageUriList, WelravoApp.getAppContext(), false);

            if (Engine.DEBUG)
                WelravoApp.getLogger().debug("saveMessageLocally() After : startImageDownload() call");
        }

        return true;
    }
}
