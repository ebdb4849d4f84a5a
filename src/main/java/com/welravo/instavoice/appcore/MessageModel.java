package com.welravo.instavoice.appcore;

/**
 * Reloads the messages of the conversations from the server.
 */
public class MessageModel {

    private static MessageModel instance = null;

    public static synchronized MessageModel getInstance() {
        if (instance == null) {
            instance = new MessageModel();
        }
        return instance;
    }

    public void reloadMessages() {
        Engine.getInstance().refreshMessages();
    }
}
