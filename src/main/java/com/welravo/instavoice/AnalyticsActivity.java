/*
 * Shows the analytics settings screen, with a back button that closes it and a switch for
 * analytics location. Flipping the switch stores the flag in the configuration reader and passes
 * the same flag to the app's tracker for advertising ID collection. The view and reader fields
 * stay null until refreshScreen runs bindViews, which builds the listeners after it.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.analytics.Tracker;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;

/**
 * AnalyticsActivity class provide user interface of analytics module
 */
public class AnalyticsActivity extends BaseActivity {
    /**
     * Handles only the back button's id; a click from any other view does nothing.
     */
    private View.OnClickListener backClickListener = null;
    TextView titleView;
    LinearLayout backButton;
    /**
     * Filled from the Engine singleton in bindViews; the switch listener and refreshScreen read
     * it, so both depend on bindViews having run first.
     */
    ConfigurationReader configReader = null;
    SwitchCompat locationSwitch;

    private void buildBackClickListener() {

        backClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.setting_ll_left_btn:
                        finish();
                        break;

                }
            }
        };


        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                switch (compoundButton.getId()) {

                    case R.id.setting_ll_analytics_loc_on_off:
                        // Stores the new flag before changing the tracker, so the saved setting
                        // and advertising ID collection get the same value.
                        Tracker mTracker = ((WelravoApp) getApplication()).getTracker();
                        configReader.setAnalyticsLocationEnabled(b);
                        mTracker.enableAdvertisingIdCollection(b);
                        // Re-reads the stored value rather than trusting b, so the switch shows
                        // what the reader kept; setChecked calls this listener again only if that
                        // value differs from the switch's current state.
                        locationSwitch.setChecked(configReader.isAnalyticsLocationEnabled());
                }
            }
        });


        backButton.setOnClickListener(backClickListener);
    }

    private void bindViews() {
        titleView = findViewById(R.id.setting_tv_settings_title);
        titleView.setText(getResources().getString(R.string.settings_analytics));
        backButton = findViewById(R.id.setting_ll_left_btn);

        TextView analyticsHeader = findViewById(R.id.setting_tv_analytics_loc_settings);
        LinearLayout demoGraph = findViewById(R.id.setting_ll_analytics_demograph);
        locationSwitch = findViewById(R.id.setting_ll_analytics_loc_on_off);
        configReader = Engine.getInstance().getConfigurationReader();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.analytics_settings);

    }

    /**
     * Order matters: bindViews looks up the views and configReader, and buildBackClickListener uses
     * locationSwitch and backButton, so it must run second. The stored setting is applied last.
     */
    @Override
    protected void refreshScreen() {
        bindViews();
        buildBackClickListener();
        locationSwitch.setChecked(configReader.isAnalyticsLocationEnabled());
    }


}
