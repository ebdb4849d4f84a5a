package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;

/**
 * The last onboarding step (state 101). Every onboarding path that is done or skipped ends here;
 * continuing marks onboarding finished (state 102) and opens Home on its first tab as a fresh
 * task, so back does not return to onboarding.
 */
public class Personalisation extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Records onboarding state 101 on entering this screen, so a restart comes back here.
        Engine.getInstance().getConfigurationReader().setOnboardingState(101);
        setContentView(R.layout.activity_personalisation);
        setupToolbar(getString(R.string.personalisation_title), false);
        AppCompatButton doneButton = findViewById(R.id.personalisation_done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeOnboarding();
            }
        });
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Marks onboarding state 102 and opens Home on tab 0 as a new task.
     */
    private void completeOnboarding() {
        Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        PhoneSettingsCache.getInstance().getSettings(
                Engine.getInstance().getConfigurationReader().getLoginId());
        Intent intent = new Intent(Personalisation.this, HomeActivity.class);
        intent.putExtra("selectedTab", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
