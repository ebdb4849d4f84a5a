package com.welravo.instavoice.conversation;

import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;

import java.util.ArrayList;

/**
 * What the screens have selected and hand on to the next screen: the conversation to open and how
 * (type, mode, UI event), the contact and tab picked in the contact list, the invite type, a
 * pending action and the number typed on the sign-in screen. The selected conversation is also
 * made the chat controller's current one, and the way it is opened (1 chat, 3 own notes …) is the
 * chat controller's UI event type, which decides how its messages are loaded.
 */
public class ConversationUiHelper {

    private static ConversationUiHelper instance = null;

    private ConversationBean selectedConversation = null;
    private ProfileBean selectedContact = null;
    private int conversationType = 0;
    private int conversationMode = 0;
    private int uiEventType = 0;
    private int selectedTab = -1;
    private int pendingAction = -1;
    private String inviteType = null;
    private String selectedKey = null;
    private int selectedKeyType = -1;

    public static synchronized ConversationUiHelper getInstance() {
        if (instance == null) {
            instance = new ConversationUiHelper();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public ConversationBean getSelectedConversation() {
        return selectedConversation;
    }

    /**
     * The message to share: the last message of the selected conversation, or null.
     */
    public MessageBean getSelectedMessage() {
        return selectedConversation != null ? selectedConversation.getLastMsgBean() : null;
    }

    public void setSelectedConversation(ConversationBean conversation) {
        selectedConversation = conversation;
        if (conversation != null) {
            Engine.getInstance().getChatMessageController().setConversation(conversation);
        }
    }

    public void setCurrentConversation(ConversationBean conversation) {
        setSelectedConversation(conversation);
    }

    /**
     * The user's own conversation (notes to self) is selected like any other.
     */
    public void setOwnConversation(ConversationBean conversation) {
        setSelectedConversation(conversation);
    }

    public void setConversationType(int type) {
        conversationType = type;
        Engine.getInstance().setUiEvent(type);
    }

    public void setConversationMode(int mode) {
        conversationMode = mode;
        Engine.getInstance().setUiEvent(mode);
    }

    public void setUiEventType(int eventType) {
        uiEventType = eventType;
        Engine.getInstance().setUiEvent(eventType);
    }

    public void setSelectedContact(ProfileBean contact) {
        selectedContact = contact;
    }

    public void setSelectedTab(int tab) {
        selectedTab = tab;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setInviteType(String type) {
        inviteType = type;
    }

    /**
     * "tel" or "e": how the invite screen invites, as the screen that opened it set it.
     */
    public String getInviteType() {
        return inviteType;
    }

    public int getPendingAction() {
        return pendingAction;
    }

    /**
     * Keeps the number the user entered and the request it is for; an empty number clears it.
     */
    public void updateNumberRequest(String number, int requestType) {
        selectedKey = number;
        selectedKeyType = requestType;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    /**
     * The conversation tile whose receiver id is the given one, or null.
     */
    public ConversationBean findConversationByReceiver(String receiverId) {
        if (receiverId == null) {
            return null;
        }
        ArrayList<BaseBean> tiles = ChatTilesDataManager.getInstance().getAllTiles(false);
        // A chat opened from a notification can be a new process's first screen: no tiles loaded yet.
        if (tiles == null || tiles.isEmpty()) {
            ChatTilesDataManager.getInstance().reloadAllTiles();
            tiles = ChatTilesDataManager.getInstance().getAllTiles(false);
        }
        if (tiles != null) {
            for (BaseBean bean : tiles) {
                if (bean instanceof ConversationBean && receiverId.equals(((ConversationBean) bean).getReceiverId())) {
                    return (ConversationBean) bean;
                }
            }
        }
        return null;
    }

    public ConversationBean findConversation(String receiverId) {
        return findConversationByReceiver(receiverId);
    }
}
