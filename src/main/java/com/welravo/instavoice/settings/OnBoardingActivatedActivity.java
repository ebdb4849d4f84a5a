package com.welravo.instavoice.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.Personalisation;
import com.welravo.instavoice.R;

/**
 * Result of an activation made during onboarding. "from" names what was activated, "status"
 * (sent as "staus" by the home activation screens) tells whether it worked, and an optional
 * "url" points to the carrier's help page. Continue goes on to Personalisation as a fresh task.
 */
public class OnBoardingActivatedActivity extends BaseActivity {

    private String from;
    private boolean activated;
    private String url;

    @Override
    protected void initData(Bundle savedInstanceState) {
        from = getIntent().getStringExtra("from");
        activated = getIntent().getBooleanExtra("status", getIntent().getBooleanExtra("staus", false));
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.onboarding_activated);
        setupToolbar(from != null ? from : getString(R.string.activate_reachme), false);
        TextView messageText = findViewById(R.id.onboarding_activated_msg_tv);
        TextView helpText = findViewById(R.id.onboarding_activated_help_tv);
        AppCompatButton continueButton = findViewById(R.id.onboarding_activated_continue_btn);

        messageText.setText(getString(activated ? R.string.onboarding_activated_msg
                : R.string.onboarding_not_activated_msg, from != null ? from : ""));
        if (!TextUtils.isEmpty(url)) {
            helpText.setVisibility(View.VISIBLE);
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            helpText.setVisibility(View.GONE);
        }
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnBoardingActivatedActivity.this, Personalisation.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Onboarding has moved on; back does not return to the activation screen.
     */
    @Override
    public void onBackPressed() {
    }
}
