/*
 * Keeps the in-memory state of one open conversation and builds it from local MessageTable queries
 * run through the engine's presence layer. loadConversation and loadOlderMessages fill the shared
 * messages list, grouping missed calls and setting group sender names. loadNewerMessages and
 * loadLatestMessages fill the separate items list with the user's notes to self. Both lists get
 * date separator rows inserted before they are stored. The conversation bean's receiverChangeTime
 * serves as the paging cursor: each load sets it to the smallest message id it fetched, and the
 * next older page asks for ids below it. Readers get copies taken under each list's lock with code
 * 100, -10005 when empty, or 101 while a load runs, and read and seen receipts collected from
 * messages are queued to the engine as events.
 */
package com.welravo.instavoice.appcore;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.GroupEventTextFormatter;
import com.welravo.instavoice.utility.MessageUtil;
import app.logging.FileLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ConversationDataManager {
    /**
     * Matches rows for the logged-in user and receiver that already carry a MESSAGE_ID, limited to
     * the listed types and without the listed call subtypes; the explicit null test keeps rows
     * with no subtype, which NOT IN alone would drop.
     */
    private static String incomingWhere = "LOGGEDIN_USER_ID =? AND MESSAGE_ID !=0 AND RECEIVER_ID=? AND MSG_TYPE IN "
            + "(\"iv\",\"vsms\",\"mc\",\"voip\",\"voip_out\") "
            + " and (MSG_SUBTYPE is null or MSG_SUBTYPE not in ('sip_error','missed','rejected','abort')) ";
    /**
     * Same filter as incomingWhere but for rows whose MESSAGE_ID is still 0, so the two filters
     * split a conversation by whether an id has been assigned.
     */
    private static String outgoingWhere = "LOGGEDIN_USER_ID =? AND MESSAGE_ID = 0 AND RECEIVER_ID=? AND MSG_TYPE IN "
            + "(\"iv\",\"vsms\",\"voip\",\"voip_out\",\"mc\") "
            + " and (MSG_SUBTYPE is null or MSG_SUBTYPE not in ('sip_error','missed','rejected','abort')) ";
    /**
     * Eagerly created shared instance; the constructor is still public, so separate instances with
     * their own lists can exist.
     */
    private static ConversationDataManager instance = new ConversationDataManager();

    /**
     * True only while loadConversation runs; getActiveChatMessages answers 101 instead of a
     * partial list during that time.
     */
    private boolean loading;
    private FileLogger log = new FileLogger("ConversationTileDataMgr");
    /**
     * Bind arguments for the notes queries, refilled right before each use; like argsPair,
     * argsLatest and argsCursor it is shared by all calls, not created per call.
     */
    String[] selectArgs = new String[2];
    private String orderByAsc = " order by MESSAGE_DT ASC ";
    /**
     * Callers bind the local user id to both FROM_IV_ID and RECEIVER_ID, so this selects notes the
     * user addressed to themselves.
     */
    private String notesWhere = "FROM_IV_ID =? AND RECEIVER_ID =? AND MESSAGE_ID !=0 AND "
            + " MSG_TYPE IN (\"notes\")";
    private String notesSelectAll = "Select * from MessageTable WHERE " + notesWhere + orderByAsc;
    private String notesSelectAfter = " select * from MessageTable WHERE " + notesWhere
            + " AND MESSAGE_ID >= ? " + orderByAsc;
    /**
     * Notes still waiting for a MESSAGE_ID, i.e. not yet sent.
     */
    private String unsentNotesWhere = "FROM_IV_ID =? AND RECEIVER_ID =? AND MESSAGE_ID =0 "
            + " AND MSG_TYPE IN (\"notes\")";
    private String unsentNotesSelect = "select * from MessageTable WHERE "
            + unsentNotesWhere + orderByAsc;
    /**
     * Rows with equal MESSAGE_DT are ordered by MESSAGE_ID so they keep a stable order between
     * loads.
     */
    private String orderByIdAsc = " order by MESSAGE_DT ASC,  MESSAGE_ID ASC ";

    private String[] argsPair = new String[2];
    /**
     * Holds user id, receiver id and row limit for incomingLatestQuery.
     */
    private String[] argsLatest = new String[3];
    /**
     * Holds user id, receiver id and cursor message id for the paging queries.
     */
    private String[] argsCursor = new String[3];
    private String orderDescLimit25 = " ORDER BY MESSAGE_DT DESC limit 25 ";
    /**
     * The limit is bound as a parameter so the first page size comes from
     * ConversationActivity.messageLoadLimit.
     */
    private String orderDescLimitParam = " ORDER BY MESSAGE_DT DESC limit ? ";
    private String incomingLatestQuery;
    private String groupMembersQuery = "select MEMBER_IV_USER_ID,DISPLAY_NAME,PIC_LOCAL_PATH"
            + " from GroupMemberTable where GROUP_ID = ?";
    private String outgoingLatestQuery;
    private String incomingOlderQuery;
    private String notesOlderQuery;
    private String incomingNewerQuery;

    /**
     * Message rows of the open chat; the list object itself is the lock for every access to it.
     */
    private ArrayList<MessageBean> messages;
    /**
     * Notes rows, locked separately from messages.
     */
    private ArrayList<BaseBean> items;
    /**
     * SimpleDateFormat is not thread-safe, so isDifferentDay formats under a lock on this object;
     * day boundaries follow the default time zone.
     */
    private SimpleDateFormat dateFormat;

    public ConversationDataManager() {
        String latestQuery = " select * from MessageTable WHERE "
                + incomingWhere + "AND MESSAGE_ID >= ?  ORDER BY MESSAGE_DT";

        // The inner select picks the newest N rows by MESSAGE_DT and the outer select returns them
        // oldest first for display.
        incomingLatestQuery = "select * from MessageTable where _id in (select _id from MessageTable WHERE "
                + incomingWhere + orderDescLimitParam + ")" + orderByIdAsc;

        // Newest 25 unsent rows, oldest first; this limit is fixed, not bound.
        outgoingLatestQuery = "select * from MessageTable where _id in (select _id from MessageTable WHERE "
                + outgoingWhere + orderDescLimit25 + ")" + orderByAsc;

        // Older page: the 25 most recent rows whose MESSAGE_ID is below the cursor, returned in
        // ascending id order.
        incomingOlderQuery = "select * from MessageTable where MESSAGE_ID in (select MESSAGE_ID from "
                + "MessageTable WHERE "
                + incomingWhere + " AND MESSAGE_ID <?  ORDER BY  MESSAGE_DT"
                + " DESC limit 25) ORDER BY MESSAGE_ID asc";

        // Same paging as incomingOlderQuery, applied to notes to self.
        notesOlderQuery = "select * from MessageTable where MESSAGE_ID in (select MESSAGE_ID from "
                + "MessageTable WHERE "
                + notesWhere + " AND MESSAGE_ID <?  ORDER BY  MESSAGE_DT"
                + " DESC limit 25) ORDER BY MESSAGE_ID asc";

        // Rows with ids above the cursor, earliest 25 by date; loadOlderMessages uses it when no
        // positive cursor exists, where a cursor of 0 matches every stored id.
        incomingNewerQuery = " select * from MessageTable WHERE "
                + incomingWhere + " AND MESSAGE_ID > ?" + "ORDER BY MESSAGE_DT limit 25";

        messages = new ArrayList<>();
        items = new ArrayList<>();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    }

    public static ConversationDataManager getInstance() {
        return instance;
    }

    /**
     * Stores msg as the chat's messages: with snapNeedToAppend false it replaces the list, with
     * true it prepends an older page. Separators are inserted into msg itself, so the caller's
     * list changes too. Returns 100 when the stored list is non-empty, otherwise -10005.
     */
    public ChatListResult mergeMessages(ArrayList<MessageBean> msg, boolean snapNeedToAppend) {
        ChatListResult result = new ChatListResult();
        synchronized (messages) {
            insertDateSeparators(msg);
            if (messages == null)
                messages = new ArrayList<>();

            else if (!snapNeedToAppend)
                messages.clear();


            if (msg != null) {
                if (!snapNeedToAppend) {
                    messages.addAll(msg);
                } else {
                    // The current top row is the separator from an earlier merge; when the new
                    // page ends on that same day the heading would appear twice. Example: list
                    // starts [sep 12/03, m40] and the page ends with m39 on 12/03, so sep 12/03
                    // goes and the page's own heading covers both.
                    if (messages.size() > 0 && msg.size() > 0) {
                        long oldTopMsgdate = messages.get(0).messageDate;
                        long newBottomMsgdate = msg.get(msg.size() - 1).messageDate;
                        // first item on current list is a separator,remove it from the list
                        if (!isDifferentDay(oldTopMsgdate, newBottomMsgdate))
                            this.messages.remove(0);
                    }
                    messages.addAll(0, msg);
                }
            }

            if (messages.size() > 0)
                result.responseCode = 100;
            else
                result.responseCode = -10005;
        }
        return result;
    }

    /**
     * Rebuilds messages from scratch out of the latest incoming page plus the unsent rows. The
     * null check sits inside try, so finally still clears loading.
     */
    public void loadConversation(final ConversationBean conversationBean, Context ctx) {
        try {
            this.loading = true;
            Engine engine = Engine.getInstance();
            ArrayList<MessageBean> sorted = new ArrayList<>();
            if (conversationBean == null)
                return;
            // The incoming page size is ConversationActivity.messageLoadLimit, bound as the third
            // query argument.
            argsLatest[0] = engine.getConfigurationReader().getUserId();
            argsLatest[1] = conversationBean.getReceiverId();
            argsLatest[2] = ConversationActivity.messageLoadLimit;
            argsPair[0] = engine.getConfigurationReader().getUserId();
            argsPair[1] = conversationBean.getReceiverId();
            String receiverType = conversationBean.getReceiverType();
            ArrayList<MessageBean> incomingMsgList = engine.getPresence().getMessagesByQuery(
                    incomingLatestQuery, argsLatest);
            if (incomingMsgList != null && incomingMsgList.size() > 0) {
                // The next older page starts below the smallest id on this page.
                conversationBean.receiverChangeTime = minMessageId(incomingMsgList);
                fillSenderNames(conversationBean, incomingMsgList, engine);
            }

            ArrayList<MessageBean> outgoingMsgList = engine.getPresence().getMessagesByQuery(
                    outgoingLatestQuery, argsPair);
            // Grouping runs over incoming rows only; unsent rows are appended after them, so
            // sorted holds grouped incoming rows followed by outgoing ones.
            groupMissedCalls(incomingMsgList, sorted, ctx);
            if (outgoingMsgList != null && outgoingMsgList.size() > 0) {
                GroupEventTextFormatter groupEventTextFormatter = null;
                // In group chats, group event rows get their content rewritten into display text
                // for the current user; other chats keep raw content.
                if ("g".equals(receiverType))
                    groupEventTextFormatter = new GroupEventTextFormatter();

                for (MessageBean outgoning : outgoingMsgList) {
                    if (groupEventTextFormatter != null &&
                            "group_event".equals(outgoning.messageSubType))
                        outgoning.messageContent =
                                groupEventTextFormatter.getMessageText(outgoning.messageContent, ctx,
                                        Engine.getInstance().getConfigurationReader().getUserId());
                    sorted.add(outgoning);
                }
            }
            mergeMessages(sorted, false);
        } finally {
            this.loading = false;
        }
    }

    /**
     * Replaces items with the user's notes to self: sent notes from the cursor upward, then unsent
     * notes. Both bind arguments are the local user id, so the conversation bean only supplies and
     * receives the cursor.
     */
    public void loadNewerMessages(ConversationBean conversationBean, Context ctx) {

        Engine engine = Engine.getInstance();
        ArrayList<MessageBean> items = new ArrayList<>();
        selectArgs[0] = engine.getConfigurationReader().getUserId();
        selectArgs[1] = engine.getConfigurationReader().getUserId();
        ArrayList<MessageBean> sent = null;
        // A negative cursor loads every sent note; otherwise MESSAGE_ID >= cursor includes the
        // cursor row itself, so a reload starts at the oldest note already shown.
        if (conversationBean.receiverChangeTime < 0)
            sent = engine.getPresence().getMessagesByQuery(notesSelectAll, selectArgs);
        else {
            argsCursor[0] = engine.getConfigurationReader().getUserId();
            argsCursor[1] = engine.getConfigurationReader().getUserId();
            argsCursor[2] = conversationBean.receiverChangeTime + "";
            sent = engine.getPresence().getMessagesByQuery(notesSelectAfter, argsCursor);
        }
        if (sent != null && sent.size() > 0) {
            for (MessageBean msgB : sent)
                items.add(msgB);
            // Moves the cursor to the smallest id loaded, for later paging through
            // loadLatestMessages.
            conversationBean.receiverChangeTime = minMessageId(sent);
        }
        ArrayList<MessageBean> unsent = engine.getPresence().getMessagesByQuery(unsentNotesSelect, selectArgs);
        if (unsent != null && unsent.size() > 0) {
            for (MessageBean msgB : unsent)
                items.add(msgB);
        }
        addItems(items, false);
    }

    /**
     * Returns the live list rather than a copy, unlike getActiveChatMessages; changes made through
     * it affect the stored conversation.
     */
    public ArrayList<MessageBean> getMessages() {
        synchronized (messages) {
            return messages;
        }
    }

    /**
     * Copies items under its lock; when empty, baseItems stays null and the code is -10005.
     */
    public ChatListResult getItemsResult() {
        ChatListResult result = new ChatListResult();
        ArrayList<BaseBean> msgCopy = new ArrayList<>();

        synchronized (items) {
            msgCopy.addAll(items);
            if (items.size() > 0) {
                result.responseCode = 100;
                result.baseItems = msgCopy;
            } else {
                result.responseCode = -10005;
            }
        }
        return result;
    }

    public int getItemCount() {
        synchronized (items) {
            return items.size();
        }
    }

    /**
     * Marks each row with content type other than 'a' and a zero read count as read, and each
     * unseen row as seen, then queues one engine event with both id lists and the last row as
     * req.bean. Nothing is queued when neither list gets an id.
     */
    public void markGroupRead() {
        synchronized (messages) {
            MessageBean lastMsg = null;
            ArrayList<Long> readMsgIds = new ArrayList<>();
            ArrayList<Long> lastReceivedMsgIds = new ArrayList<>();
            for (BaseBean msg : messages) {
                MessageBean messageBean = (MessageBean) msg;
                lastMsg = messageBean;
                if (!"a".equals(messageBean.messageContentType)
                        && messageBean.messageReadCount == 0) {
                    messageBean.setMessageReadCount(messageBean.getMessageReadCount() + 1);
                    readMsgIds.add(messageBean.messageId);
                }
                if (messageBean.messageSeen == 0) {
                    lastReceivedMsgIds.add(messageBean.messageId);
                    messageBean.messageSeen = 1;
                }
            }
            if (readMsgIds.size() > 0 || lastReceivedMsgIds.size() > 0) {
                ServiceRequest req = new ServiceRequest();
                req.bean = lastMsg;
                req.messageList = readMsgIds;
                // Seen ids travel as one joined string in json; read ids go as a list.
                req.json = MessageUtil.joinIds(lastReceivedMsgIds);
                // Group receipts set flag true; sendReadReceipts sets it false for other chats.
                req.flag = true;
                if (Engine.loggingEnabled)
                    log.info("markReadReceiptForGroup() : read msg " + readMsgIds);
                Engine.getInstance().addEngineEvent(1, 16, req);
            }
        }
    }

    /**
     * For group chats only, sets groupMemberName on each message: the synced contact's display
     * name first, then the group member entry for the sender id; the name stays null when neither
     * has one.
     */
    private void fillSenderNames(ConversationBean conv, ArrayList<MessageBean> list, Engine engine) {
        if ("g".equals(conv.getReceiverType())) {
            // Member map is read once per call, not once per message.
            HashMap groupMembers = getGroupMembers(conv.receiverId);
            for (MessageBean msgB : list) {
                String senderName = null;
                ProfileBean member = null;
                String userId = String.valueOf(msgB.fromIVId);
                ProfileBean contact =
                        Engine.getInstance().getContactSyncHelper().profileBeanMap.get(userId);
                if (contact != null)
                    senderName = contact.dispName;

                if (TextUtils.isEmpty(senderName)) {
                    member = (ProfileBean) groupMembers.get(userId);
                    if (member != null)
                        senderName = member.dispName;
                }

                msgB.groupMemberName = senderName;
            }
        }
    }

    /**
     * Copies messages under their lock for display: 101 with no items while loadConversation runs,
     * 100 with a copy, or -10005 when empty.
     */
    public ChatListResult getActiveChatMessages() {
        if (Engine.loggingEnabled) {
            log.debug("getActiveChatMsgList:: getActiveChatMsgList");
        }
        synchronized (messages) {
            ChatListResult result = new ChatListResult();
            ArrayList<BaseBean> msgCopy = new ArrayList<>();

            if (loading) {
                result.responseCode = 101;
                return result;
            }

            msgCopy.addAll(messages);
            if (messages.size() > 0) {
                result.responseCode = 100;
                result.baseItems = msgCopy;
            } else {
                result.responseCode = -10005;
            }
            return result;
        }
    }

    // Folds consecutive missed calls from the same caller to the same number,
    // less than two hours apart, into a single bubble.
    private void groupMissedCalls(ArrayList<MessageBean> local, ArrayList<MessageBean> groupedCalls, Context context) {
        // A null input adds nothing to groupedCalls.
        if (local == null)
            return;

        long prevCallLogTime = 0;
        String prevCallerNum = "";
        String prevCalledToNum = "";
        MessageBean grpBean = null;
        int continuosMissedCallCount = 0;
        ArrayList<String> timeList = null;
        for (MessageBean cl : local) {
            if (this.isMissedCall(cl)) {
                String calledToNum = cl.callToNum;
                String callerNum = cl.getFromPhoneNumberNew();
                if (prevCallLogTime != 0) {
                    // Measured from the run's first call, since prevCallLogTime is set only when a
                    // run starts. Example, same caller and number at 10:00, 11:30 and 13:45: 11:30
                    // gives 1 and joins, 13:45 gives 3 and starts a new bubble. Integer division
                    // truncates, so 1h59m still counts as 1.
                    int diffHour = (int) ((cl.getMessageDate() - prevCallLogTime) / (60 * 60 * 1000));
                    // Any break, by age, another caller or another called number, resets the run
                    // so this call opens a new group below.
                    if (diffHour >= 2 || (!callerNum.equals(prevCallerNum)) || (!calledToNum.equals(prevCalledToNum))) {
                        prevCalledToNum = prevCallerNum = "";
                        prevCallLogTime = 0;
                        grpBean = null;
                        continuosMissedCallCount = 0;
                        timeList = null;
                    }
                }
                continuosMissedCallCount++;
                String appendTxt = "";
                // Direction picks the time prefix: rows with flow 'r' use received_at, all others
                // send_at.
                if (cl.getMessageFlow().equals("r")) {
                    appendTxt = (context.getResources().getString(R.string.received_at));
                } else {
                    appendTxt = (context.getResources().getString(R.string.send_at));
                }

                // The first call of a run becomes the bubble and is added to the output; later
                // calls are not added, only folded into it.
                if (continuosMissedCallCount == 1) {
                    cl.addMissedCallMsgId(cl.messageId);
                    groupedCalls.add(cl);
                    timeList = new ArrayList<>();
                    timeList.add(appendTxt + (DateTimeUtils.getTimeStringWith2DaysTransition(context, Long.valueOf(cl.messageDate)).toString()));
                    prevCallLogTime = cl.messageDate;
                    prevCallerNum = callerNum;
                    prevCalledToNum = calledToNum;
                    grpBean = cl;
                } else if (grpBean != null) {
                    // The bubble takes the latest call's date and read count and gathers its id
                    // and time line, so it sorts and reads as the newest call of the run.
                    grpBean.setContinuosMissedCallCount(continuosMissedCallCount);
                    grpBean.setMessageDate(cl.getMessageDate());
                    grpBean.setMessageReadCount(cl.getMessageReadCount());
                    grpBean.addMissedCallMsgId(cl.messageId);
                    timeList.add("\n" + appendTxt + (DateTimeUtils.getTimeStringWith2DaysTransition(context, Long.valueOf(cl.messageDate)).toString()));
                    grpBean.setMessageDateList(timeList);
                }
            } else {
                // Non-missed rows pass through unchanged and end the current run.
                groupedCalls.add(cl);
                prevCalledToNum = prevCallerNum = "";
                prevCallLogTime = 0;
                grpBean = null;
                continuosMissedCallCount = 0;
            }
        }
    }

    /**
     * Smallest message id in the list, 0 for null or empty. Example: ids 510, 498, 530 give 498.
     */
    private long minMessageId(ArrayList<MessageBean> msgList) {
        if (msgList == null || msgList.size() == 0)
            return 0;
        long msgID = msgList.get(0).getMessageId();
        for (MessageBean msgB : msgList) {
            if (msgB.getMessageId() < msgID)
                msgID = msgB.getMessageId();
        }
        return msgID;
    }

    /**
     * Same replace-or-prepend logic as mergeMessages, on the notes list; a null msg returns before
     * the list is touched, so nothing is cleared.
     */
    private void addItems(ArrayList<MessageBean> msg, boolean snapNeedToAppend) {

        if (msg == null)
            return;
        synchronized (items) {
            insertDateSeparators(msg);

            if (!snapNeedToAppend)
                items.clear();

            if (msg != null) {
                if (!snapNeedToAppend) {
                    items.addAll(msg);
                } else {
                    // first item on current list is a separator, remove it from the list
                    if (items.size() > 0 && msg.size() > 0
                            && !isDifferentDay(((MessageBean) items.get(0)).messageDate, msg.get(msg.size() - 1).messageDate))
                        this.items.remove(0);
                    items.addAll(0, msg);
                }
            }
        }
    }

    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    /**
     * Loads the next older page of the open chat and prepends it to messages, returning 100 when
     * rows were found and -10005 otherwise. A chat whose receiver is the local user is paged
     * through the notes queries instead.
     */
    public int loadOlderMessages(ConversationBean conversationBean, Context ctx) {
        Engine engine = Engine.getInstance();
        this.argsCursor[0] = engine.getConfigurationReader().getUserId();
        this.argsCursor[1] = conversationBean.getReceiverId();

        // self notes, where receiver and sender are both the local user
        if (this.argsCursor[0].equals(this.argsCursor[1])) {
            return loadLatestMessages(conversationBean, ctx, engine);
        }
        this.argsCursor[2] = "" + conversationBean.receiverChangeTime;
        ArrayList<MessageBean> msgList;
        // A positive cursor pages below it; with 0 or a negative cursor, incomingNewerQuery takes
        // the first 25 rows with ids above it.
        if (conversationBean.receiverChangeTime > 0)
            msgList = engine.getPresence().getMessagesByQuery(
                    incomingOlderQuery, this.argsCursor);
        else
            msgList = engine.getPresence().getMessagesByQuery(
                    incomingNewerQuery, this.argsCursor);
        if (msgList != null && msgList.size() > 0) {
            conversationBean.receiverChangeTime = minMessageId(msgList);
            fillSenderNames(conversationBean, msgList, engine);
        }

        if (msgList != null && msgList.size() > 0) {
            conversationBean.receiverChangeTime = minMessageId(msgList);
            ArrayList<MessageBean> items = new ArrayList<>();
            // Only the new page is grouped, so a missed-call run split across two pages stays two
            // bubbles.
            groupMissedCalls(msgList, items, ctx);
            // prepend list and remove separator
            mergeMessages(items, true);
            return 100;
        }
        return -10005;
    }

    /**
     * Pages notes to self older than the cursor and prepends them to items; without a positive
     * cursor nothing is loaded and -10005 is returned.
     */
    private int loadLatestMessages(ConversationBean conversationBean, Context ctx, Engine engine) {
        argsCursor[0] = engine.getConfigurationReader().getUserId();
        argsCursor[1] = conversationBean.getReceiverId();
        argsCursor[2] = conversationBean.receiverChangeTime + "";
        if (conversationBean.receiverChangeTime > 0) {
            ArrayList<MessageBean> items = engine.getPresence().getMessagesByQuery(
                    notesOlderQuery, argsCursor);
            if (items != null && items.size() > 0) {
                conversationBean.receiverChangeTime = minMessageId(items);
                addItems(items, true);
                return 100;
            }
        }
        return -10005;
    }

    /**
     * Empties messages and queues an engine event carrying the conversation bean, both while
     * holding the messages lock.
     */
    public void setCurrentChat2(ConversationBean conversationBean) {
        if (Engine.loggingEnabled) {
            log.debug("setCurrentChat() : setCurrentChat ");
        }

        synchronized (messages) {
            messages.clear();
            ServiceRequest req = new ServiceRequest();
            req.payload = conversationBean;
            Engine.getInstance().addEngineEvent(1, 39, req);
        }
    }

    /**
     * Does nothing while the engine reports busy, and group chats go through markGroupRead.
     * Otherwise only rows with flow 'r' count: unseen rows become seen, and unread text or image
     * rows become read.
     */
    public void sendReadReceipts(ConversationBean uxc, int newMessageCount) {
        if (Engine.getInstance().busy) {
            return;
        }

        if (uxc != null && "g".equals(uxc.receiverType)) {
            markGroupRead();
            return;
        }
        synchronized (messages) {
            ServiceRequest req = new ServiceRequest();
            ArrayList<Long> readMsgIds = new ArrayList<>();
            ArrayList<Long> celebrityMsgIds = new ArrayList<>();
            ArrayList<Long> lastReceivedMsgIds = new ArrayList<>();
            MessageBean lastMsg = null;
            for (BaseBean msg : messages) {
                lastMsg = (MessageBean) msg;
                if ("r".equalsIgnoreCase(lastMsg.getMessageFlow())) {
                    if (lastMsg.messageSeen == 0) {
                        lastReceivedMsgIds.add(lastMsg.messageId);
                        lastMsg.messageSeen = 1;
                        // A grouped missed-call bubble stands for several calls, so every id
                        // folded into it is reported, not only its own.
                        if ("mc".equalsIgnoreCase(lastMsg.getMessageType()) && !"ring".equalsIgnoreCase(lastMsg.messageSubType)) {
                            lastReceivedMsgIds.addAll(lastMsg.getContMsgIdForMissedCall());
                        }
                    }
                    if (lastMsg.getMessageReadCount() == 0
                            && ("t".equalsIgnoreCase(lastMsg.getMessageContentType()) || "i".equalsIgnoreCase(lastMsg.getMessageContentType()))) {
                        if ("mc".equalsIgnoreCase(lastMsg.getMessageType()) && !"ring".equalsIgnoreCase(lastMsg.messageSubType)) {
                            readMsgIds.addAll(lastMsg.getContMsgIdForMissedCall());
                            lastMsg.setMessageReadCount(1);

                        } else {
                            // Rows of type 'celebrity' are marked read but reported in a separate
                            // event with contactType 'celebrity' instead of in readMsgIds.
                            boolean isBrowse = "celebrity".equals(lastMsg.getMessageType());
                            if (isBrowse) {
                                lastMsg.setMessageReadCount(1);
                                celebrityMsgIds.add(lastMsg.messageId);
                            } else if (lastMsg.getMessageReadCount() == 0) {
                                lastMsg.setMessageReadCount(lastMsg.getMessageReadCount() + 1);
                                readMsgIds.add(lastMsg.getMessageId());
                            }
                        }
                    }
                }
            }
            // lastMsg is the last row scanned, whether or not it was received.
            req.json = MessageUtil.joinIds(lastReceivedMsgIds);
            if (readMsgIds.size() > 0 || lastReceivedMsgIds.size() > 0) {
                req.bean = lastMsg;
                req.messageList = readMsgIds;
                req.flag = false;
                if (Engine.loggingEnabled)
                    log.info("sendReadRecietFromInsideConversation() : read msg "
                            + readMsgIds);
                Engine.getInstance().addEngineEvent(1, 16, req);
            }
            if (celebrityMsgIds.size() > 0) {
                ServiceRequest celebrityReq = new ServiceRequest();
                celebrityReq.messageList = celebrityMsgIds;
                celebrityReq.flag = false;
                celebrityReq.contactType = "celebrity";
                celebrityReq.json = MessageUtil.joinIds(lastReceivedMsgIds);

                Engine.getInstance().addEngineEvent(1, 16, celebrityReq);
            }


        }
    }

    public void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    /**
     * Type 'mc' counts as a missed call unless the subtype is 'ring'; a null subtype counts.
     */
    private boolean isMissedCall(MessageBean lastMsg) {
        return "mc".equals(lastMsg.getMessageType())
                && !"ring".equals(lastMsg.messageSubType);
    }

    /**
     * fillSenderNames reads this map's values as ProfileBean, keyed by the member user id as a
     * string.
     */
    public HashMap getGroupMembers(String vcardId) {
        return Engine.getInstance().getPresence().getProfileMapForGroup(groupMembersQuery, vcardId);
    }

    /**
     * Inserts, in place, a date row before the first message and before each message that starts a
     * new day. Inserting at i pushes the current message to i+1, and size grows so the loop
     * reaches it again; that second visit compares the message with itself and adds nothing.
     * Example: m1 and m2 on one day and m3 the next become [sep, m1, m2, sep, m3]. Null or empty
     * input is left unchanged.
     */
    public void insertDateSeparators(ArrayList<MessageBean> msg) {
        int size = (msg != null) ? msg.size() : 0;
        long lastMessageTime = -1;
        for (int i = 0; i < size; i++) {
            MessageBean base = msg.get(i);
            long msgTime = base.messageDate;
            if (lastMessageTime == -1) {
                msg.add(i, this.createDateSeparator(msgTime));
                size++;
            } else if (this.isDifferentDay(lastMessageTime, msgTime)) {
                msg.add(i, this.createDateSeparator(msgTime));
                size++;
            }
            lastMessageTime = msgTime;
        }

    }

    /**
     * Separator rows are MessageBeans with content type 'd', the formatted date as content and the
     * message time as date, so the same-day checks in the merge methods can read a separator's
     * date.
     */
    private MessageBean createDateSeparator(long msgTime) {
        MessageBean sep = new MessageBean();
        sep.setMessageContent(DateTimeUtils.getDisplayDate(msgTime));
        sep.messageContentType = "d";
        sep.messageDate = msgTime;
        return sep;
    }

    /**
     * Compares calendar days by formatting both times as dd/MM/yyyy; -1 on either side counts as
     * the same day. Example: 23:50 and 00:10 the next morning differ, while two times hours apart
     * on one date do not.
     */
    private boolean isDifferentDay(long lastMessageTime, long msgTime) {
        if (lastMessageTime == -1 || msgTime == -1)
            return false;

        Date lastMessageDate = new Date(lastMessageTime);
        Date currentMessageDate = new Date(msgTime);

        String last;
        String User_Id;
        synchronized (dateFormat) {
            last = dateFormat.format(lastMessageDate);
            User_Id = dateFormat.format(currentMessageDate);
        }

        return !last.equals(User_Id);
    }
}
