package com.welravo.instavoice.constants;

/**
 * Usage counted during one app session for the analytics events: what was sent, received and
 * played, the screens visited in order, and when the session started. reset() starts a new
 * session after the counts have been reported.
 */
public class SessionStats {

    public long sessionStartTime = System.currentTimeMillis();
    public String screenVisitedSequence = "";

    public boolean handsFreeMode = false;
    public int voiceMailListened = 0;
    public int voiceMailReceivedCount = 0;
    public int missedCallsReceivedCount = 0;
    public int voiceMessageSentCount = 0;
    public int textMessageSentCount = 0;
    public int imageMessageSentCount = 0;
    public int notesSentCount = 0;
    public int voboloSentCount = 0;
    public int speakerToggleCount = 0;
    public int searchCount = 0;
    public int userProfileClickCount = 0;
    public int transcriptionRequestedCount = 0;
    public int transcriptionReceivedCount = 0;
    public int transcriptionCount = 0;
    public int voiceToTextCount = 0;
    public int vsmsReadCount = 0;
    public int readPlayCount = 0;
    public int recordCount = 0;
    public int requestCount = 0;
    public int pendingCount = 0;
    public int callDialogCount = 0;
    public int searchClicks = 0;
    public int speakerClicks = 0;

    // Totals and last dates kept for the user profile properties.
    public int vsmsCount = 0;
    public int mcCount = 0;
    public int notesCount = 0;
    public int vbCount = 0;
    public int textCount = 0;
    public int audioCount = 0;
    public int imageCount = 0;
    public String lastVsmsDate = null;
    public String lastMcDate = null;
    public String lastSentDate = null;
    public String lastNotesDate = null;
    public String lastVbDate = null;
    public String lastMessageDate = null;
    public String lastMessageSentOn = null;
    public String lastNotesSentOn = null;
    public String lastVoboloSentOn = null;
    public String lastVoiceMailReceivedOn = null;
    public String lastMissedCallReceivedOn = null;

    /**
     * Adds a screen to the visited sequence and makes it the current one.
     */
    public void trackScreen(String screen) {
        screenVisitedSequence = screenVisitedSequence.length() == 0 ? screen : screenVisitedSequence + " > " + screen;
    }

    public void logScreen(String screen) {
        trackScreen(screen);
    }

    public void setScreenName(String screen) {
        trackScreen(screen);
    }

    public void setTitle(String screen) {
        trackScreen(screen);
    }

    /**
     * Clears the session counts and starts a new session; the totals and last dates stay.
     */
    public void reset() {
        sessionStartTime = System.currentTimeMillis();
        screenVisitedSequence = "";
        handsFreeMode = false;
        voiceMailListened = 0;
        voiceMailReceivedCount = 0;
        missedCallsReceivedCount = 0;
        voiceMessageSentCount = 0;
        textMessageSentCount = 0;
        imageMessageSentCount = 0;
        notesSentCount = 0;
        voboloSentCount = 0;
        speakerToggleCount = 0;
        searchCount = 0;
        userProfileClickCount = 0;
        transcriptionRequestedCount = 0;
        transcriptionReceivedCount = 0;
        transcriptionCount = 0;
        voiceToTextCount = 0;
        vsmsReadCount = 0;
        readPlayCount = 0;
        recordCount = 0;
        requestCount = 0;
        pendingCount = 0;
        callDialogCount = 0;
        searchClicks = 0;
        speakerClicks = 0;
    }
}
