/*
 * Presents a ReachMe outgoing-calls screen with a continue button and an underlined link to
 * calling rates. initData builds the whole screen, so setupViews and refreshScreen have nothing to
 * do. Continue moves on to personalisation as a fresh task; the link opens the rates screen on top
 * of this one.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;

public class ReachMeOutCalls extends BaseActivity {


    private AppCompatButton contButton;
    private AppCompatTextView ratesView;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Content is set here rather than in setupViews, and the views below are looked up right
        // after it, so this call must stay first.
        setContentView(R.layout.reachme_out_calls);
        ratesView = findViewById(R.id.view_calling_rates);
        contButton = findViewById(R.id.cont);

        // The link text is wrapped by Common.underlineText into a spannable before being shown.
        SpannableString ss = Common.underlineText(getString(R.string.string_view_calling_rates), this);

        ratesView.setText(ss);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPersonalisation();
            }
        });

        ratesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCallRatesScreen();

            }
        });

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshScreen() {

    }

    private void openCallRatesScreen(){
        Intent intent = new Intent (this, CallRatesActivity.class);
        intent.putExtra("finish_and_close", true);
        startActivity(intent);
    }



    private void openPersonalisation() {


        Intent launchIntent = new Intent(ReachMeOutCalls.this, Personalisation.class);
        Engine.getInstance().getConfigurationReader().setLaunchState(101);
        // NEW_TASK with CLEAR_TASK removes every activity in the current task, this one included,
        // so personalisation becomes the task's root and back cannot return here.
        launchIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);

    }
}
