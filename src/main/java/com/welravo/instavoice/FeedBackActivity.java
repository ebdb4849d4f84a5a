/*
 * Shows a feedback screen whose layout depends on the UI type the state machine reports: type 36
 * shows the outside-feedback layout and type 27 shows the in-app message option. setupViews builds
 * the click listener before bindViews attaches it, then loads the user settings. The listener
 * sends typed text as a send_email request, opens the IVFeedback support category, or moves the
 * state machine on. handleEvent refreshes the settings on event 59 and reports the send status on
 * event 62, both gated by the overridden checkResponse.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.respbeans.ResponseBean;

public class FeedBackActivity extends BaseActivity {

    private String tag = "FeedBackActivity";
    private LinearLayout leftButtonLayout = null;
    private Button sendButton = null;
    private Button cancelButton = null;
    /**
     * Stays -1 until bindViews reads the state machine's current type.
     */
    private int currentUiType = -1;
    private LinearLayout outsideLayout = null;
    private View.OnClickListener clickListener = null;
    private LinearLayout sendImageLayout =null;


    /**
     * Replaced by getUserSettings2 at the end of setupViews and again on event 59; the
     * send-message click passes whichever value is current.
     */
    private UserSettingsBean userSettings = null;
    /**
     * Only builds the listener. It must run before bindViews, which attaches it; otherwise the
     * views get a null listener.
     */
    private void buildClickListener() {

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.feedback_cancel_btn:
                    // Cancel and the back area share one transition: nextState2 with 7, true and
                    // 17.
                    case R.id.feedback_ll_left_btn:
                        Engine.getInstance().getUiStateMachine().
                                nextState2(FeedBackActivity.this, 7, true, 17);
                        break;
                    // Changes the row background, opens the IVFeedback category with the current
                    // settings, then moves the state machine to 28.
                    case R.id.feedback_ll_send_iv_msg:
                        sendImageLayout.setBackgroundResource(R.drawable.feedback_ivtext_bg);
                        BaseActivity.openSupportCategory("IVFeedback",userSettings);
                        Engine.getInstance().getUiStateMachine().
                                nextState2(FeedBackActivity.this, 28, true, 17);
                        break;
                    case R.id.feedback_send_btn:
                        // Sent as the help screen sends its e-mail; an empty text is refused.
                        EditText feedbackText = findViewById(R.id.feedback_edittext);
                        if (feedbackText.getText().toString().trim().length() == 0) {
                            showToast(getString(R.string.emptyString), Gravity.CENTER|Gravity.BOTTOM, true, 0);
                            break;
                        }
                        SendEmail sendEmail = new SendEmail();
                        sendEmail.setBody(feedbackText.getText().toString());
                        sendEmail.setCmd("send_email");
                        sendEmail.setRecipient_type("feedback");
                        // Success is judged only by responseCode 101 on the result of sendEmail.
                        // For any other code no toast is shown and the typed text is kept.
                        if (Engine.getInstance().sendEmail(sendEmail).responseCode == 101) {
                            showToast(getString(R.string.comment_sent_successfully), Gravity.CENTER|Gravity.BOTTOM, true, 0);
                            feedbackText.setText("");
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    private void bindViews() {
        currentUiType = Engine.getInstance().getUiStateMachine().getCurrentUiType();
        outsideLayout = findViewById(R.id.feedback_from_outside);
        EditText editText = findViewById(R.id.feedback_edittext);
        sendButton = findViewById(R.id.feedback_send_btn);
        cancelButton = findViewById(R.id.feedback_cancel_btn);
        sendImageLayout = findViewById(R.id.feedback_ll_send_iv_msg);
        sendImageLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        sendImageLayout.setOnClickListener(clickListener);
        MessageBean msgBean = new MessageBean();
        userSettings = new UserSettingsBean();
        Button button = findViewById(R.id.feedback_btn_instavoice_btn);
        leftButtonLayout = findViewById(R.id.feedback_ll_left_btn);
        leftButtonLayout.setOnClickListener(clickListener);
        // Types other than 36 and 27 leave both layouts as the layout file sets them.
        if (currentUiType == 36) {
            sendImageLayout.setVisibility(View.GONE);
            outsideLayout.setVisibility(View.VISIBLE);
        } else {
            if (currentUiType == 27) {
                sendImageLayout.setVisibility(View.VISIBLE);
                outsideLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.feedback);
        WelravoApp.getLogger().setTag(tag);
        buildClickListener();
        bindViews();
        if (Engine.loggingEnabled)
            WelravoApp.getLogger().debug("onCreate() : UIType= " + uiType);
        // Replaces the empty bean made in bindViews.
        userSettings = getUserSettings2();
    }

    @Override
    public void initData(Bundle b) {
        // Sets the inherited uiType to 17, the same value passed as the last argument to every
        // nextState2 call here.
        uiType = 17;
    }

    @Override
    public void handleEvent(Message msg) {

        if (Engine.loggingEnabled)
            WelravoApp.getLogger().debug("handleEvent() : EventType= " + msg.what);

        switch (msg.what) {
            case 59:
                if (checkResponse(msg.arg1)) {

                    // The settings model's result replaces userSettings only when getUserSettings2
                    // returns a non-null bean.
                    userSettings = getUserSettings2();
                    if (null != userSettings) {
                        ServerResult serverResult = Engine.getInstance().getSettingsModel().prepareSettingsResult();
                        userSettings = (UserSettingsBean) serverResult.baseBean;
                    } else {
                        if (Engine.loggingEnabled)
                            WelravoApp.getLogger().error("handleEvent() : usersetting is null");
                    }
                }
                break;
            case 62:
                if (checkResponse(msg.arg1)) {
                    ResponseBean serverResponse = (ResponseBean) msg.obj;
                    // Statuses other than ok and error show nothing.
                    if (serverResponse.getStatus().equalsIgnoreCase("ok")) {
                        showToast(getString(R.string.comment_sent_successfully), Gravity.CENTER|Gravity.BOTTOM,true,0);
                    } else if ("error".equalsIgnoreCase(serverResponse
                            .getStatus())) {
                        showToast(getString(R.string.comment_not_sent_successfully),  Gravity.CENTER|Gravity.BOTTOM,true,0);
                    }
                }
                break;
        }
    }

    @Override
    protected boolean checkResponse(int argError) {

        // Code 101 shows a progress message and returns false, so handleEvent skips any event that
        // carries 101; e.g. event 62 with arg1 101 gives no toast. Other codes follow the base
        // check.
        if (argError == 101) {
            showProgress("sending  message to Example Team....");
            return false;
        } else {
            return super.checkResponse(argError);
        }
    }

    @Override
    protected void refreshScreen() {

    }




}
