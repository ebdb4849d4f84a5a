package com.welravo.instavoice.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.LoginActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.databinding.ActivateDialogBinding;

/**
 * Explains linking another number to the account before the user starts it. "Link now" opens the
 * number entry of LoginActivity in its link mode (FROMSETTINGS), whose result goes straight back
 * to this screen's caller; "Later" closes it with RESULT_CANCELED.
 */
public class LinkNumberMessage extends BaseActivity {

    private boolean fromSettings = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        fromSettings = getIntent().getBooleanExtra("FROMSETTINGS", false);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        ActivateDialogBinding binding = DataBindingUtil.setContentView(this, R.layout.link_number_message);
        binding.title.setText(R.string.link_number_title);
        binding.msgFirst.setText(R.string.link_number_msg);
        binding.noteTxt.setText(R.string.link_number_note);
        binding.activateNowButton.setText(R.string.link_number_now);
        binding.activateLaterButton.setText(R.string.link_number_later);

        binding.activateLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        binding.activateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkNumberMessage.this, LoginActivity.class);
                intent.putExtra("FROMSETTINGS", fromSettings);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void refreshScreen() {

    }
}
