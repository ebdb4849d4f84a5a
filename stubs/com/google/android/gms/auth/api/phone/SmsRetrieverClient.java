// Stand-in for play-services-auth-api-phone (com.google.android.gms.auth.api.phone), which no
// registry here serves: the SMS Retriever, done with Android's own SMS broadcast (the app needs
// android.permission.RECEIVE_SMS for it, which the real service does not).
package com.google.android.gms.auth.api.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    /** The retriever listens this long for one message, then reports TIMEOUT. */
    private static final long TIMEOUT_MS = 5 * 60 * 1000L;

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context;
    }

    /**
     * Listens for the next incoming SMS for five minutes and hands its text to the app as an
     * SMS_RETRIEVED_ACTION broadcast with status SUCCESS, or sends that broadcast with TIMEOUT.
     */
    public Task<Void> startSmsRetriever() {
        final Retriever retriever = new Retriever();
        context.registerReceiver(retriever, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED);
        retriever.handler.postDelayed(retriever.timeout, TIMEOUT_MS);
        return Tasks.forResult(null);
    }

    private final class Retriever extends BroadcastReceiver {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable timeout = () -> finish(CommonStatusCodes.TIMEOUT, null);
        private boolean done;

        @Override
        public void onReceive(Context c, Intent intent) {
            StringBuilder text = new StringBuilder();
            for (SmsMessage m : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                if (m != null && m.getMessageBody() != null) text.append(m.getMessageBody());
            }
            finish(CommonStatusCodes.SUCCESS, text.toString());
        }

        private void finish(int statusCode, String message) {
            if (done) return;
            done = true;
            handler.removeCallbacks(timeout);
            context.unregisterReceiver(this);
            Intent result = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(context.getPackageName());
            result.putExtra(SmsRetriever.EXTRA_STATUS, new Status(statusCode));
            if (message != null) result.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
            context.sendBroadcast(result);
        }
    }
}
