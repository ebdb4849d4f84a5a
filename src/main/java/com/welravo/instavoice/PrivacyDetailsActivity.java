/*
 * Shows the privacy details and reports whether the user accepted them. Next stores acceptance as
 * true; back stores it as false. Both paths return result code 1 with an "ACCEPTED" extra, so the
 * caller must read the extra rather than the code.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.utility.Common;

public class PrivacyDetailsActivity extends AppCompatActivity {


    private View.OnClickListener onNextClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent in = new Intent();
            in.putExtra("ACCEPTED", true);
            // Acceptance is saved in ConfigurationReader as well as returned in the result intent.
            ConfigurationReader.getInstance().setPrivacyAccepted(true);
            setResult(1, in);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        Intent in = new Intent();
        in.putExtra("ACCEPTED", false);
        ConfigurationReader.getInstance().setPrivacyAccepted(false);
        // The result must be set before super.onBackPressed, which finishes the activity.
        setResult(1, in);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The carrier theme is applied before super.onCreate so that it is in effect when views
        // are inflated.
        Common.applyThemeByColor(this, CarrierPrefs.getCarrierThemeColor(this));
        super.onCreate(savedInstanceState);
        // Must come before setContentView; window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_details);
        
        findViewById(R.id.next_btn).setOnClickListener(onNextClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
