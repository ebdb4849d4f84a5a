/*
 * Shows a non-cancelable rating dialog for a finished call whose VoipCallLog arrives in the
 * launching intent, and reports the result when the dialog goes away. Moving the star bar enables
 * submit, labels the rating and records it on the log. For ratings under four it also reveals
 * reason checkboxes and a comment box. Every route out (Not now, Submit, or the activity pausing)
 * ends in a dismissal. The dismiss listener folds the rating, ticked reasons and comment into the
 * log's quality text and hands the log to sendDataToServer2, which cleans it, forwards it and
 * starts a background insert that also carries the call statistics held in VoipService's static
 * fields.
 */
package com.welravo.reachme.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.instavoice.reachme.VoipCallLogMgr;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.service.CallLogInsertTask;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.utils.LogFiles;

import org.json.JSONObject;

public class RateDialogActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = RateDialogActivity.class.getSimpleName();
    private Dialog dialog;
    private RatingBar ratingBar;
    private TextView ratingText;
    private TextView descriptionText;
    private TextView notNowButton;
    private TextView submitButton;
    /**
     * Deserialized from the "log" intent extra in onCreate; the rating and dismiss listeners use
     * it without a null check.
     */
    private VoipCallLog callLog;
    /**
     * Holds the label displayed for the current rating, with the four-star label replaced by
     * "Very_Good".
     */
    private String quality;
    private ScrollView feedbackLayout;
    private AppCompatCheckBox reasonBox1;
    private AppCompatCheckBox reasonBox2;
    private AppCompatCheckBox reasonBox3;
    private AppCompatCheckBox reasonBox4;
    private AppCompatCheckBox reasonBox5;
    private AppCompatEditText feedbackEditText;
    private AppCompatTextView tellUsText;
    /**
     * Comma-terminated list of ticked reason numbers, for example "1,3,".
     */
    private static String selectedOptions = new String();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is static and outlives an instance, so it is emptied here; otherwise ticks
        // from an earlier rating would carry into this one.
        selectedOptions = new String();
        callLog = (VoipCallLog) getIntent().getSerializableExtra("log");
        showRatingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here fires the dismiss listener, so the rating collected so far is still
        // sent. finish ends the activity, since onCreate is the only place the dialog is built.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box adds its digit plus a comma when ticked and removes that pair when cleared.
        // Example: tick 1, tick 3, untick 1 gives "1,", then "1,3,", then "3,". The contains check
        // keeps a repeated tick from adding the digit twice.
        switch(buttonView.getId()) {
            case R.id.chk1:
                if (isChecked && !selectedOptions.contains("1"))
                    selectedOptions = selectedOptions + "1,";
                else {
                    if (!TextUtils.isEmpty(selectedOptions) && selectedOptions.contains("1")) {
                        selectedOptions = selectedOptions.replace("1,", "");
                    }
                }
                break;
            case R.id.chk2:
                if (isChecked && !selectedOptions.contains("2"))
                    selectedOptions = selectedOptions + "2,";
                else {
                    if (!TextUtils.isEmpty(selectedOptions) && selectedOptions.contains("2")) {
                        selectedOptions = selectedOptions.replace("2,", "");
                    }
                }
                break;
            case R.id.chk3:
                if (isChecked && !selectedOptions.contains("3"))
                    selectedOptions = selectedOptions + "3,";
                else{
                    if (!TextUtils.isEmpty(selectedOptions) && selectedOptions.contains("3")) {
                        selectedOptions = selectedOptions.replace("3,", "");
                    }
                }
                break;
            case R.id.chk4:
                if (isChecked && !selectedOptions.contains("4"))
                    selectedOptions = selectedOptions + "4,";
                else{
                    if (!TextUtils.isEmpty(selectedOptions) && selectedOptions.contains("4")) {
                        selectedOptions = selectedOptions.replace("4,", "");
                    }
                }
                break;
            case R.id.chk5:
                if (isChecked && !selectedOptions.contains("5"))
                    selectedOptions = selectedOptions + "5,";
                else{
                    if (!TextUtils.isEmpty(selectedOptions) && selectedOptions.contains("5")) {
                        selectedOptions = selectedOptions.replace("5,", "");
                    }
                }
                break;
        }

        Log.d(TAG, " feedBackOptions : "+ selectedOptions);
    }

    private void setupRatingListener() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated, so 3.5 counts as 3. A value of 0 disables submit
                // and yields an empty label.
                int ratingValue = (int)rating;

                if(ratingValue > 0) {
                    if ( Engine.loggingEnabled )
                        Log.d(TAG, "Inside");
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(ContextCompat.getColor(RateDialogActivity.this,R.color.PrimaryColor));
                }
                else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(ContextCompat.getColor(RateDialogActivity.this,R.color.setting_second_row));
                }

                quality = qualityLabel(ratingValue);
                if ( Engine.loggingEnabled )
                    Log.d(TAG, "rating : " + rating + "   fromUser : " + fromUser + "   qa: " + quality);
                ratingText.setText(quality);
                if(quality.equalsIgnoreCase(getString(R.string.very_good_quality)))
                    quality = "Very_Good";

                // Quality keeps the raw float as text, for example "4.0", while the truncated
                // value becomes the user rating. saveFeedback later builds on this text.
                callLog.setQuality("" + rating);
                callLog.setUserRating(ratingValue);

               // Any value below 4, including 0, opens the reason checkboxes and comment box and
               // raises the keyboard. Ratings of 4 and 5 hide them and drop the keyboard.
               if(ratingValue < 4){
                   feedbackLayout.setVisibility(View.VISIBLE);
                   feedbackEditText.setVisibility(View.VISIBLE);
                   tellUsText.setVisibility(View.VISIBLE);
                   descriptionText.setText(getResources().getString(R.string.rating_top_bar_exp));
                   Common.showKeyboard(RateDialogActivity.this,feedbackEditText);
               }else {
                   descriptionText.setText(getResources().getString(R.string.rating_top_bar));
                   feedbackLayout.setVisibility(View.GONE);
                   feedbackEditText.setVisibility(View.GONE);
                   tellUsText.setVisibility(View.GONE);
                   InputMethodManager imm = (InputMethodManager) RateDialogActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(tellUsText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
               }
            }
        });
    }

    private void showRatingDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside touch cannot close the dialog; only the two
        // buttons or onPause do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.voip_rate_layout);

        descriptionText = dialog.findViewById(R.id.desc_txt);
        descriptionText.setText(getResources().getString(R.string.rating_top_bar));
        ratingBar = dialog.findViewById(R.id.rate_bar);
        ratingText = dialog.findViewById(R.id.rating_txt);
        notNowButton = dialog.findViewById(R.id.ntnw_btn);
        submitButton = dialog.findViewById(R.id.submit_btn);

        // Both buttons only dismiss and finish. The upload happens in the dismiss listener, so Not
        // now still sends the log with whatever rating was set.
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                RateDialogActivity.this.finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                RateDialogActivity.this.finish();
            }
        });

        // Submit starts disabled and greyed until the rating listener sees a value above zero.
        submitButton.setEnabled(false);
        submitButton.setTextColor(ContextCompat.getColor(this,R.color.setting_second_row));

        setupRatingListener();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if ( Engine.loggingEnabled )
                    Log.d(TAG, "Inside OnDismissListener");
                String qualityRating = saveFeedback();
                callLog.setQuality(qualityRating);
                // The activity's dialog is passed in, but it is already dismissed at this point,
                // so the isShowing check in sendDataToServer2 skips a second dismiss.
                sendDataToServer2(callLog, RateDialogActivity.this.dialog, "true");
            }
        });
        // Bound in the same UI-thread pass as show, so these views exist before any rating
        // callback can run.
        bindFeedbackViews(dialog);
    }


    /**
     * Returns an empty quality unchanged. Otherwise the reasons and the comment are appended only
     * when the comment box has text. Example: quality "2.0", boxes 1 and 3 ticked, comment "echo"
     * gives "2.0_reason : 1,3,_Cmnt : echo"; with no comment it gives "2.0 ".
     */
    private String saveFeedback() {
        String userFeedback;
        userFeedback = TextUtils.isEmpty(callLog.getQuality()) ? callLog.getQuality() : callLog.getQuality() +
                (TextUtils.isEmpty(feedbackEditText.getText()) ? " " : "_reason : "+ selectedOptions.trim()) +
                (TextUtils.isEmpty(feedbackEditText.getText()) ? "" : "_Cmnt : " + feedbackEditText.getText());
        if ( Engine.loggingEnabled )
            Log.d(TAG, " setQuality() : "+selectedOptions+ "   " + userFeedback);
        // The separate rated, comment and reason fields are set on the log regardless of what the
        // combined text holds.
        callLog.setUserRated(callLog.getQuality());
        callLog.setUserComment(feedbackEditText.getText().toString());
        callLog.setUserReason(selectedOptions.trim());
        return userFeedback;
    }

    private void bindFeedbackViews(Dialog dialog) {
        feedbackLayout = dialog.findViewById(R.id.fb_layout);
        reasonBox1 = dialog.findViewById(R.id.chk1);
        reasonBox1.setOnCheckedChangeListener(this);
        reasonBox2 = dialog.findViewById(R.id.chk2);
        reasonBox2.setOnCheckedChangeListener(this);
        reasonBox3 = dialog.findViewById(R.id.chk3);
        reasonBox3.setOnCheckedChangeListener(this);
        reasonBox4 = dialog.findViewById(R.id.chk4);
        reasonBox4.setOnCheckedChangeListener(this);
        reasonBox5 = dialog.findViewById(R.id.chk5);
        reasonBox5.setOnCheckedChangeListener(this);
        feedbackEditText = dialog.findViewById(R.id.fb_et);
        tellUsText =  dialog.findViewById(R.id.tellus);
        feedbackLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }



    /**
     * Maps ratings 1 to 5 to their label strings; any other value, including 0, gives an empty
     * string.
     */
    private String qualityLabel(int ratingValue) {
        String r="";

        switch(ratingValue) {
            case 1:
                r = getString(R.string.poor_quality);
                break;
            case 2:
                r = getString(R.string.fair_quality);
                break;
            case 3:
                r = getString(R.string.good_quality);
                break;
            case 4:
                r = getString(R.string.very_good_quality);
                break;
            case 5:
                r = getString(R.string.excellent_quality);
                break;

        }
        return r;
    }

    private static void uploadCallLog(VoipCallLog cLog) {

        // Reads the per-call statistics from VoipService's static fields at this moment and runs
        // the insert task with the log's JSON.
        AsyncTask<String, Void, Void> insertCallLogsTask = new CallLogInsertTask(cLog,
                VoipService.downloadBandwidths, VoipService.uploadBandwidths, VoipService.currentQualities, VoipService.averageQualities,
                VoipService.voipCallId, VoipService.codecMimeType, VoipService.jitterBufferSizes,
                VoipService.packetsSent, VoipService.receiverLossRates, VoipService.packetsLost,
                VoipService.receiverJitters, VoipService.senderJitters, VoipService.senderLossRates, VoipService.roundTripDelays,
                VoipService.latePacketCounts).execute(
                RateDialogActivity.buildCallLogJson(cLog), "true");

    }


    /**
     * Called from the dialog's dismiss listener. Order matters: the plus sign is stripped and a
     * missing quality becomes "not_set" before the log is forwarded, so VoipCallLogMgr and the
     * JSON built for the upload both see the cleaned values. Example: fromPhone "+123" becomes
     * "123".
     */
    public static void sendDataToServer2(VoipCallLog cLog, Dialog ratingDialog, String isIncoming) {
        /**
         * To send events to app analytics.
         */
        AnalyticsEvents.sendCallLogEvent(cLog);

        if(!TextUtils.isEmpty(cLog.getFromPhone()) && cLog.getFromPhone().contains("+")){
            cLog.setFromPhone(cLog.getFromPhone().replace("+", ""));
            if ( Engine.loggingEnabled )
                Log.d(TAG,"From Phone In Rating "+cLog.getFromPhone());
        }

        if(TextUtils.isEmpty(cLog.getQuality())){
            cLog.setQuality("not_set");
        }

        if ( Engine.loggingEnabled )
            Log.d(TAG, " sendDataToServer : "+cLog.getQuality());

        buildCallLogJson(cLog);

        if ( Engine.loggingEnabled )
            Log.d(TAG, "Data to server : "+cLog +"  " + cLog.getToPhone());


        LogFiles.ignoreMessage(TAG + "sendDataToServer(), starting InsertCallLogs execute to upload logs");

        // The log goes to VoipCallLogMgr only when it has a called number; the background upload
        // below runs either way.
        if(!TextUtils.isEmpty(cLog.getToPhone())){
            VoipCallLogMgr.sendLog(cLog);
        }

        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
        }
        uploadCallLog(cLog);

    }

    /**
     * Serialises four log fields. If a put throws, the catch leaves the keys added so far, and
     * that partial JSON is returned.
     */
    public static String buildCallLogJson(VoipCallLog cLog){

        JSONObject obj = new JSONObject();

        try {

            obj.put("caller_mobile_no", cLog.getFromPhone());
            obj.put("called_mobile_no", cLog.getToPhone());
            obj.put("call_id", cLog.getVoipCallId());
            obj.put("call_quality", cLog.getQuality());

            if ( Engine.loggingEnabled )
                Log.d(TAG, "Obj -----------> "+obj);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

}
