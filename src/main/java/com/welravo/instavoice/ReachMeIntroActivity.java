/*
 * Shows a ReachMe introduction with an animated image, an HTML-formatted message and one action
 * button whose text and target depend on whether voicemail is active. initData reads the voicemail
 * flag, and setupViews builds the screen from it. On large screens, setupViews also stretches the
 * image to the lower 40% of the display height. One shared listener handles both buttons, and
 * onStop records that the intro was shown.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.instavoice.utility.Common;

public class ReachMeIntroActivity extends BaseActivity {

    private ImageView gifImageView = null;

    private TextView introMessage = null;

    private AppCompatImageButton closeButton = null;

    private TextView activeMessage = null;

    private AppCompatButton actionButton = null;

    /**
     * Loaded in initData from the first voicemail support flag; setupViews reads it for the texts
     * and the listener reads it for the button target, so it must be set before setupViews runs.
     */
    private boolean voicemailActivated = false;


    @Override
    protected void initData(Bundle savedInstanceState) {

        voicemailActivated = Common.getVoicemailSupportFlags()[0];

        int[] widthAndHeight = computeGifSize();


    }


    /**
     * Returns {full display width, 40% of display height}, with the 60% part truncated toward
     * zero. For a 1920-pixel-tall display, 1920 * 0.6 = 1152, so the image height is 1920 - 1152 =
     * 768.
     */
    private int[] computeGifSize(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // remaining 40% of the screen height
        int gifImageHeight = height - (int) (height * 0.6);

        return new int[]{width, gifImageHeight};


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(gifImageView != null){
            gifImageView.clearAnimation();

        }

        // Runs on every stop, including when the app merely goes to the background, so the intro
        // counts as shown once it has been visible at all.
        Engine.getInstance().getConfigurationReader().setReachMeIntroShown(true);
    }

    @Override
    protected void refreshScreen() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reach_me_intro);

        toolbar = findViewById(R.id.toolbar);

        closeButton =  findViewById(R.id.close_btn);

        actionButton = findViewById(R.id.vm_acti_btn);


        gifImageView= findViewById(R.id.gif_mage_view);


        // The masked size must equal the large bucket exactly, so small, normal and extra-large
        // screens keep the layout's own image size.
        if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {


                int[] widthAndHeight = computeGifSize();
                // to change scale type
                gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // to change the size
                ViewGroup.LayoutParams layoutParams = gifImageView.getLayoutParams();

                // FIT_XY, set above, fills the new box without keeping the aspect ratio, so the
                // image is stretched to the full width and the computed height.
                layoutParams.width = widthAndHeight[0];

                layoutParams.height = widthAndHeight[1];

                gifImageView.setLayoutParams(layoutParams);

        }

        introMessage =  findViewById(R.id.reach_me_intro_msg);

        activeMessage = findViewById(R.id.vm_mc_active_msg_tv);

        // Html.fromHtml turns markup in the string resource into styled text.
        introMessage.setText(Html.fromHtml(getResources().getString(R.string.reach_me_into_msg)));


        closeButton.setOnClickListener(clickListener);

        actionButton.setOnClickListener(clickListener);

        if(voicemailActivated){

            activeMessage.setText(R.string.vm_activated_reach_me_call);
            actionButton.setText(getString(R.string.voicemail_continue));
        } else{

            activeMessage.setText(R.string.activate_vm_to_reach_me_call);
            actionButton.setText(getString(R.string.acti_instavoice));

        }

    }


    /**
     * Created as a field initializer, so it already exists when setupViews attaches it to both
     * buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                case R.id.vm_acti_btn:

                      // With voicemail active, the button only dismisses the intro; otherwise it
                      // opens the main settings screen and finishes this one, so back does not
                      // return here.
                      if (voicemailActivated) {

                        finish();


                    } else {

                        startActivity(new Intent(ReachMeIntroActivity.this, SettingsMainActivity.class));
                        finish();

                    }


                    break;


                case R.id.close_btn:

                        ReachMeIntroActivity.this.finish();

            }


        }


    };
}
