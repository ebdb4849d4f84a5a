/*
 * Confirms voicemail activation: setupViews inflates the layout, wires the views and stores
 * voicemail state 10 in the configuration reader, while refreshScreen fills in the display phone
 * number.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;

/**
 * Shown once voicemail is activated. OK opens VoiceMailGreetingsActivity and closes this screen.
 */
public class VoiceMailActivatedActivity extends BaseActivity {
    /**
     * Set by bindViews; refreshScreen writes into it, so it must run only after setupViews.
     */
    private TextView textView = null;

    private void bindViews() {
        Button okButton = this.findViewById(R.id.ok_button);
        this.textView = this.findViewById(R.id.phone_number_tv);

        TextView messageView = this.findViewById(R.id.iv_vm_mc_msg_tv);
        // Html.fromHtml renders the markup held in the string resource as styled text.
        messageView.setText(Html.fromHtml(this.getResources().getString(R.string.iv_voice_mail_missed_call_service_msg)));
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(VoiceMailActivatedActivity.this, VoiceMailGreetingsActivity.class);
                VoiceMailActivatedActivity.this.startActivity(intent);
                VoiceMailActivatedActivity.this.finish();
            }
        });
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_voice_mail_activated);
        this.bindViews();
        Engine.getInstance().getConfigurationReader().setVoiceMailState(10);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.uiType = '\u0017';
    }

    @Override
    protected void refreshScreen() {
        this.textView.setText(Engine.getInstance().getConfigurationReader().getDisplayPhoneNumber());
    }
}
