/*
 * Shows a roaming status dialog chosen by the intent's "msg_for" extra over a transparent window,
 * and sends the user on from it. setupViews() reads the extra and runActionForMode() picks the
 * texts. showStatusDialog() builds the dialog, whose positive button opens the roaming flow with
 * "d" when no negative text was given and "a" otherwise. The negative button turns roaming
 * settings off for phoneNumber. Cancelling the dialog finishes the activity.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.utils.ReachMeCommonUtils;

public class TestServiceMessageActivity extends OttRoamigBaseActivationActivity {
    private static final String TAG = TestServiceMessageActivity.class.getSimpleName();
    private String messageType;


    private void runActionForMode(String actionType) {
        // Only these two values show a dialog; for any other value nothing is shown.
        switch (actionType) {
            case "msg_for_error":
                // The error mode passes a null negative text, so its dialog has one button, and
                // that button opens help chat.
                showStatusDialog(getString(R.string.reachme_roaming_status_error),
                        getString(R.string.reachme_roaming_status_error_light),
                        getString(R.string.reachme_roaming_status_error_dark),
                        getString(R.string.deactivate), null);

                break;
            case "msg_for_gsm":
                // The GSM mode has both buttons, so its positive button opens the roaming flow
                // with "a".
                showStatusDialog(getString(R.string.reachme_roaming_status_unknown_gsm),
                        getString(R.string.reachme_roaming_status_unknown_gsm_desc_light),
                        getString(R.string.reachme_roaming_status_unknown_gsm_desc_dark),
                        getString(R.string.reachme_roaming_status_unknown_gsm_try),
                        getString(R.string.close));
                break;
        }
    }


    private void openHelpChat() {
        openRoamingFlow("d");
    }


    @Override
    protected void setupViews(Bundle savedInstanceState) {
        super.setupViews(savedInstanceState);
        // A transparent window background lets only the dialog appear over the previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        messageType = getIntent().getStringExtra("msg_for");
        if (Engine.DEBUG)
            Log.e(TAG, "msg-------------------" + messageType);
        // Must follow super.setupViews(), which sets up the base activity's state, such as the
        // phoneNumber used by the negative button.
        runActionForMode(messageType);


    }


    private void showStatusDialog(String title, String desc, String descSecond, final String positiveText, final String negativeText) {
        AlertDialog.Builder builder;
        // The custom dialog style is used only above API 22; older versions get the default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(TestServiceMessageActivity.this, R.style.MyDialogStyle);
        } else {
            builder = new AlertDialog.Builder(TestServiceMessageActivity.this);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View connectView = inflater.inflate(R.layout.test_service_message_pop_up_layout, null);
        AppCompatTextView targetTitle = connectView.findViewById(R.id.exp_miss_title);
        targetTitle.setText(title);
        AppCompatTextView targetDesc = connectView.findViewById(R.id.exp_miss_desc);
        targetDesc.setText(desc);
        AppCompatTextView targetDescSecond = connectView.findViewById(R.id.exp_miss_desc_second);
        targetDescSecond.setText(descSecond);
        builder.setView(connectView);
        // A cancel by the back key goes to the cancel listener below, which finishes the activity.
        builder.setCancelable(true);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() also runs the cancel listener, so the activity finishes after
                        // the flow is opened.
                        dialog.cancel();
                        // This is the same empty-text test that decides below whether a negative
                        // button exists, so a one-button dialog always leads to help chat.
                        if (TextUtils.isEmpty(negativeText)) {
                            openHelpChat();
                        } else {
                            openRoamingFlow("a");
                        }

                    }
                });
        // With no negative text, the dialog has only the positive button.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Only this button switches the number's roaming settings off.
                            ReachMeCommonUtils.setRoamingSettings(phoneNumber, false, false, false);
                            dialog.cancel();
                            finish();

                        }
                    });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();

            }
        });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
