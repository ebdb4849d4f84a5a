package com.welravo.instavoice.sync;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;

/**
 * Sends the messages still waiting in a conversation: makes the conversation the current one and
 * asks the engine to send all pending messages (event 64).
 */
public class MessageSyncAgent {

    public void setConversation(ConversationBean conversation) {
        Engine.getInstance().getChatMessageController().setConversation(conversation);
    }

    /**
     * @param mode engine event mode, 1 for a UI request
     */
    public void sendPendingMessages(int mode) {
        Engine.getInstance().addEngineEvent(mode, 64, null);
    }
}
