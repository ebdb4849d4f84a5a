/*
 * Onboarding screen that records onboarding state 113, shows an HTML-formatted info text and
 * offers two buttons. The buy button opens the plans screen with the onboarding flag and keeps
 * this screen on the back stack. The later button opens Personalisation with the same flag and
 * finishes this screen.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.welravo.instavoice.appcore.Engine;

public class BuyReachMeNumberFlow extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state is saved before the layout is shown, so it is set even if the user leaves
        // without pressing either button.
        Engine.getInstance().getConfigurationReader().setOnboardingState(113);
        setContentView(R.layout.activity_buy_reach_me_number_flow);
        AppCompatTextView textView = findViewById(R.id.feature_flow_desc_tv);
        textView.setText(Html.fromHtml(getString(R.string.info_reachme_number_somalia)));
        findViewById(R.id.buy_rm_flow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuyReachMeNumberFlow.this, VirtualNumMultiPlansActivity.class);
                intent.putExtra("key_onboarding_flow", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.buy_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuyReachMeNumberFlow.this, Personalisation.class);
                intent.putExtra("key_onboarding_flow", true);
                startActivity(intent);
                finish();
            }
        });
    }
}
