/*
 * Maps each MessageTable column name to its index in a full row, so readers can fetch a field by
 * position rather than by name. Each constant must equal the column's place in the table's
 * creation order. Only indices 1 to 60 are named here. Positions 0, 7 and 49 have no constant, so
 * the numbers skip them and must not be shifted to close the gaps. Moving, adding or removing a
 * column in the table means renumbering here too, or every later read picks up the wrong field.
 */
package com.welravo.instavoice.database;

/**
 * Positions of the MessageTable columns in a row of "SELECT * FROM MessageTable", in the order
 * DatabaseHelper creates them (an upgraded database appends the later columns in the same order).
 */
public final class MessageColumnIndex {

    /**
     * Numbering starts at 1. The column at position 0 has no constant and is never read through
     * this class.
     */
    public static final int loggedInUserId = 1;
    public static final int messageId = 2;
    public static final int messageDate = 3;
    public static final int sourceAppType = 4;
    public static final int messageFlow = 5;
    public static final int fromIVId = 6;
    /**
     * The jump from fromIVId at 6 to 8 is deliberate: position 7 is a column with no constant, so
     * conatcts keeps 8.
     */
    public static final int conatcts = 8;
    public static final int receiverType = 9;
    public static final int receiverId = 10;
    public static final int friendFBUserId = 11;
    public static final int messageContentType = 12;
    public static final int messagebase64 = 13;
    public static final int messageContent = 14;
    public static final int annotation = 15;
    public static final int mediaFormat = 16;
    public static final int duration = 17;
    public static final int messageReadCount = 18;
    public static final int messageDownloadCount = 19;
    public static final int messageSizeLong = 20;
    public static final int messageLocalPath = 21;
    public static final int latitude = 22;
    public static final int longitude = 23;
    public static final int locationName = 24;
    public static final int localeStr = 25;
    public static final int messageType = 26;
    public static final int messageSubType = 27;
    public static final int messageGuid = 28;
    public static final int messageInviteURL = 29;
    public static final int messageSenderId = 30;
    public static final int voicePlayDuration = 31;
    public static final int downloadStatus = 32;
    public static final int messageState = 33;
    public static final int voiceReadCount = 34;
    public static final int linkedOpr = 35;
    public static final int linkedMsgType = 36;
    public static final int linkedMsgId = 37;
    public static final int likedStatus = 38;
    public static final int listenedStatus = 39;
    public static final int fbPostStatus = 40;
    public static final int twPostStatus = 41;
    public static final int vbPostStatus = 42;
    public static final int forwardmsgStatus = 43;
    public static final int conversationType = 44;
    public static final int senderIdList = 45;
    public static final int recipientIdList = 46;
    /**
     * After retryCount at 47 comes fromPhone at 48. Position 49 is skipped, and messageHeader sits
     * at 50.
     */
    public static final int retryCount = 47;
    /** FROM_PHONENUMBER_NEW */
    public static final int fromPhone = 48;
    /** msg_header */
    public static final int messageHeader = 50;
    /**
     * From here to debits at 60 the indices rise by one with no gaps, matching the later columns
     * in their order.
     */
    public static final int transcription = 51;
    public static final int mqttRetryCount = 52;
    public static final int messageSeen = 53;
    public static final int transState = 54;
    public static final int transGuid = 55;
    public static final int transScore = 56;
    public static final int transRating = 57;
    public static final int voipDebit = 58;
    public static final int call_id = 59;
    /** DEBIT_INFO */
    public static final int debits = 60;

    /**
     * A private constructor, because the class only holds constants and is never instantiated.
     */
    private MessageColumnIndex() {
    }
}
