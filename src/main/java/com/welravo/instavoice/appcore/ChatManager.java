package com.welravo.instavoice.appcore;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;

import java.util.ArrayList;

/**
 * The open chat: which conversation it is and how it was opened, over ChatMessageController.
 */
public class ChatManager {

    private static ChatManager instance = null;
    public ConversationBean currentChat = null;
    public int chatMode = 0;

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    private ChatMessageController controller() {
        return Engine.getInstance().getChatMessageController();
    }

    public void setChatMode(int mode) {
        chatMode = mode;
        controller().setUiEventType(mode);
    }

    /**
     * Makes the conversation the current one without starting it.
     */
    public void saveConversation(ConversationBean conversation) {
        currentChat = conversation;
        controller().setConversation(conversation);
    }

    /**
     * Starts a new conversation and makes it the current one.
     */
    public void addConversation(ConversationBean conversation) {
        currentChat = conversation;
        controller().startConversation(conversation);
    }

    public void addConversations(ArrayList<ConversationBean> conversations) {
        if (conversations == null) {
            return;
        }
        for (ConversationBean c : conversations) {
            controller().persistConversation(c);
        }
    }

    public MessageBean addMessage(MessageBean message, ConversationBean conversation) {
        return controller().saveNewMessage(message, conversation);
    }

    /**
     * Reloads the messages of the given chat when it is open.
     */
    public void notifyUpdate(ConversationBean conversation) {
        if (conversation != null && conversation.equals(currentChat)) {
            ConversationDataManager.getInstance().loadConversation(conversation, WelravoApp.getAppContext());
        }
    }
}
