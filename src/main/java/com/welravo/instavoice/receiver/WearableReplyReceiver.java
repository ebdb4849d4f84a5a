/*
 * Turns a remote-input reply from a wearable notification into an outgoing message. For the
 * WEARABLE.ACTION_DEMAND action it reads the RECEIVER_ID and RECEIVER_TYPE extras and the reply
 * text, and logs them when logging is enabled. It then builds a MessageBean and passes it to
 * Engine.sendMessage. Other actions are ignored.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;

import java.util.Date;

import app.logging.FileLogger;

public class WearableReplyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        String receiverId = "";
        String receiverType = "";
        if (intentAction.equals("WEARABLE.ACTION_DEMAND")) {
            intent.getStringExtra("WEARABLE.EXTRA_MESSAGE");
            receiverId = intent.getStringExtra("RECEIVER_ID");
            receiverType = intent.getStringExtra("RECEIVER_TYPE");
            // Remote-input results arrive as a Bundle keyed by result key; the reply is read under
            // WEARABLE.EXTRA_VOICE_REPLY.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            CharSequence msg = remoteInput.getCharSequence("WEARABLE.EXTRA_VOICE_REPLY");
            final FileLogger fileLogger = Engine.getInstance().getAppLogger();
            if (Engine.loggingEnabled ) {
                fileLogger.debug("Wearable reply id " + receiverId);
                fileLogger.debug("Wearable reply type " + receiverType);
                fileLogger.debug("Wearable reply msg " + msg);
            }

            // The reply is converted with toString(), so the bean carries plain text rather than
            // the original CharSequence.
            MessageBean messageBean = buildMessageBean(receiverId, receiverType,msg.toString());
            if (Engine.getInstance() != null) {
                Engine.getInstance().sendMessage(messageBean);
            }
        }
    }

    /**
     * Builds a sent-message bean with fixed values: flow "s", content type "t", message type "iv"
     * and state 1. The date is the current time in epoch milliseconds, and receiver id and type
     * are copied from the caller.
     */
    private MessageBean buildMessageBean(final String receiverId, final String receiverType, final  String messageContent) {

        Date date = new Date();
        MessageBean messageBean = new MessageBean();
        messageBean.setMessageFlow("s");
        messageBean.setMessageContentType("t");
        messageBean.setMessageType("iv");
        messageBean.setMessageContent(messageContent);
        messageBean.setMessageState(1);
        messageBean.setMessageDate(date.getTime());
        messageBean.setReceiverId(receiverId);
        messageBean.setReceiverType(receiverType);
        return messageBean;
    }
}
