/*
 * First-run welcome screen. It shows a carrier logo when one matches, plays staggered entry
 * animations, and then reveals the terms checkbox and start button. onCreate applies the stored
 * language before super.onCreate, then calls initViews, bindListeners, updateCarrierLogo and
 * startEntryAnimations in that order, because views must be found and hidden, and the logo chosen,
 * before the animations read their visibility. Touches stay blocked until all six animateInView
 * animations finish and showContentViews runs. Start works only with the checkbox ticked: it
 * records terms accepted and welcome shown in ConfigurationReader, then opens LoginActivity in
 * NORMAL mode.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.LanguageStore;
import com.welravo.instavoice.model.UseMode;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;

import java.util.ArrayList;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private CoordinatorLayout coordinatorLayout;
    private AppCompatImageView carrierLogo;
    private AppCompatTextView titleText;
    private AppCompatTextView subtitleText;
    private AppCompatCheckBox agreeCheckBox;
    private AppCompatTextView errorText;
    private AppCompatButton startButton;
    private View voiceMailContainer;
    private View voiceMailText;
    private View missedCallContainer;
    private View missedCallText;
    private View receivedCallContainer;
    private View receivedCallText;
    private CustomTabsLauncher linkOpener;
    private Engine config;

    /**
     * Counts finished animateInView animations; showContentViews runs when it reaches 6, which
     * matches the six animateInView calls in startEntryAnimations. Changing that number of calls
     * means changing the check too.
     */
    private int animatedCount = 0;

    @Override
    public void onBackPressed() {
        // When Common.isLastActivity reports true, the screen finishes directly instead of taking
        // the default back handling.
        if(Common.isLastActivity()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does not show the error again; it reappears only on the next press of start.
        if (isChecked) {
            // Checkbox is checked, clear error
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start: {

                // Check if user has agreed to Terms & Conditions
                if (!agreeCheckBox.isChecked()) {
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }

                // Both flags are written before LoginActivity starts. This activity is not
                // finished here, so it stays in the back stack behind the login screen.
                ConfigurationReader.getInstance().setTermsAccepted(true);
                ConfigurationReader.getInstance().setWelcomeShown(true);
                Intent intent = new Intent(this, LoginActivity.class);

                intent.putExtra("MODE_OF_USE",
                        UseMode.NORMAL);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Starts the staggered entry animations of the header and guide views.
     */
    private void startEntryAnimations() {
        Common.blockTouches(coordinatorLayout, true);

        // The resource integer serves two ways: as the duration of the title and subtitle slides,
        // and as the step between guide views. For example, with a value of 300 the six guide
        // views start at 0, 300, 600, 900, 1200 and 1500 ms.
        final int staggerDelay = getResources().getInteger(R.integer.anim_duration_normal);

        // 1. Carrier logo (default duration)
        if (carrierLogo.getVisibility() == View.VISIBLE) {
            // The logo animates only if updateCarrierLogo, which runs just before this, made it
            // visible.
            animateWithDuration(carrierLogo, R.anim.fade_in, 0);
        }

        // 2. Slide in title and subtitle from sides
        animateWithDuration(titleText, R.anim.slide_in_left, staggerDelay);
        animateWithDuration(subtitleText, R.anim.slide_in_right, staggerDelay);

        // 3. Animate guide containers and labels one after another
        animateInView(voiceMailContainer, 0);
        animateInView(voiceMailText, staggerDelay * 1);

        animateInView(missedCallContainer, staggerDelay * 2);
        animateInView(missedCallText, staggerDelay * 3);

        animateInView(receivedCallContainer, staggerDelay * 4);
        animateInView(receivedCallText, staggerDelay * 5);
    }

    /**
     * Bind listeners.
     */
    private void bindListeners() {
        agreeCheckBox.setOnCheckedChangeListener(this);
        startButton.setOnClickListener(this);
    }

    /**
     * Initialize views prior to animating
     */
    private void initViews() {
        // Each of these ids must exist in activity_welcome, since the views are used below without
        // null checks.
        coordinatorLayout = findViewById(R.id.coordinator_layout_container);
        carrierLogo = findViewById(R.id.iv_carrier_logo);
        titleText = findViewById(R.id.tv_welcome_title);
        subtitleText = findViewById(R.id.tv_welcome_subtitle);
        agreeCheckBox = findViewById(R.id.ckb_agree);
        errorText = findViewById(R.id.tv_error);
        startButton = findViewById(R.id.btn_start);
        voiceMailContainer = findViewById(R.id.fl_show_voice_mail);
        missedCallContainer = findViewById(R.id.fl_show_missed_call);
        receivedCallContainer = findViewById(R.id.fl_show_received_call);
        voiceMailText = findViewById(R.id.tv_show_voice_mail);
        missedCallText = findViewById(R.id.tv_show_missed_call);
        receivedCallText = findViewById(R.id.tv_show_received_call);

        // Hide all views that will be animated in
        carrierLogo.setVisibility(View.GONE);
        missedCallContainer.setVisibility(View.GONE);
        receivedCallContainer.setVisibility(View.GONE);
        voiceMailText.setVisibility(View.GONE);
        missedCallText.setVisibility(View.GONE);
        receivedCallText.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        // The span ranges are fixed character offsets, 11 to 23 and 28 to 42, into the checkbox
        // text. If a translated text is shorter than 42 characters, setSpan throws
        // IndexOutOfBoundsException. The catch then leaves the checkbox showing its plain text.
        try {
            String text = agreeCheckBox.getText().toString();

            Spannable spannableText = new SpannableString(text);
            // Apply color, bold and click-ability to the linked regions in the text
            int mColorClickable = ContextCompat.getColor(this, R.color.clickable);
            spannableText.setSpan(new ForegroundColorSpan(mColorClickable), 11, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new StyleSpan(Typeface.BOLD), 11, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Tapping this range calls linkOpener.openUrl with the second constructor argument.
            spannableText.setSpan(new TermsLinkSpan(text, "https://app.example/terms"), 11, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableText.setSpan(new ForegroundColorSpan(mColorClickable), 28, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new StyleSpan(Typeface.BOLD), 28, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new TermsLinkSpan(text, "https://app.example/privacy"), 28, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Set spannable to the text view and make text view clickable
            agreeCheckBox.setText(spannableText);
            agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialises the Engine only on the first call and returns false when init fails. config is
     * assigned before init runs, so any later call returns true without calling init again.
     */
    private boolean ensureConfigLoaded() {
        if(config == null) {
            config = Engine.getInstance();

            long waitTime = System.currentTimeMillis();

            boolean flag = config.init();

            if(flag) {
                // A pending data clear is carried out only when no user is logged in. The flag is
                // then reset, so the clear happens once.
                if (config.getConfigurationReader().isClearDataPending() && !config.isLoggedIn()) {
                    Common.clearAppData(getApplication());
                    config.getConfigurationReader().setClearDataPending(false);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the carrier logo, if any.
     */
    private void updateCarrierLogo() {
        String carrierId = null;

        if(config == null) {
            ensureConfigLoaded();
        }

        // If config was still null, ensureConfigLoaded fills it here. Its return value is not
        // checked, so this line relies on getConfigurationReader working even after a failed init.
        final SharedPreferences _gui_prefs = config.getConfigurationReader().getPreferences();

        if (_gui_prefs != null) {
            carrierId = _gui_prefs.getString(ConfigurationReader.initialVersionKey,
                    null);

            // The stored value is kept only when it equals ConfigurationReader.appVersion. In that
            // case the fixed logo is shown and the SIM code list is never read.
            carrierId = carrierId != null
                    && ConfigurationReader.appVersion.equals(carrierId) ? carrierId
                    : null;

            if (carrierId != null) {
                if (carrierLogo != null) {
                    carrierLogo.setImageResource(R.drawable.mtn_logo_resized);
                    carrierLogo.setVisibility(View.VISIBLE);
                }
            } else {
                ArrayList<String> list = null;
                String code;

                if(config == null) {
                    ensureConfigLoaded();
                }

                list = config.getConfigurationReader().getMccMncList();

                // When the list is missing or empty, Common.updateSimOperatorList is asked to fill
                // it, and the list is then read again from the configuration reader.
                if (list == null || list.size() <= 0) {
                    Common.updateSimOperatorList(getApplicationContext());
                }

                list = config.getConfigurationReader().getMccMncList();

                if (list != null && list.size() > 0) {
                    // Checks the codes in list order: the first one that matches one of the three
                    // known values sets its logo and ends the loop. If none match, the logo stays
                    // GONE as initViews left it.
                    for (int i = 0; i < list.size(); i++) {
                        // Show the logo of the first known carrier code
                        code = list.get(i);

                        if (code.equals("62120")) {
                            if (carrierLogo != null) {
                                carrierLogo.setVisibility(View.VISIBLE);
                                carrierLogo
                                        .setImageResource(R.drawable.airtel);
                                break;
                            }
                        }

                        if (code.equals("65001")) {
                            carrierLogo.setVisibility(View.VISIBLE);
                            carrierLogo.setImageResource(R.drawable.tnmmalawi);
                            break;
                        }

                        if (code.equals("62002")) {
                            carrierLogo.setVisibility(View.VISIBLE);
                            carrierLogo.setImageResource(R.drawable.vodafone_logo);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and setContentView, so the layout is inflated after the
        // stored language has been applied.
        Common.applyLanguage(this, LanguageStore.getLanguage(this));

        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_welcome);

        Common.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));

        // linkOpener is the object every TermsLinkSpan tap uses to open its URL, so it must exist
        // before the user can tap the checkbox text.
        linkOpener = new CustomTabsLauncher(
                this,
                Common.getPrimaryColor(this)
        );

        initViews();
        bindListeners();
        updateCarrierLogo();
        startEntryAnimations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the custom tabs service binding held by linkOpener when the screen is
        // destroyed.
        if(linkOpener != null) {
            linkOpener.unbindCustomTabsService();
        }
    }

    /**
     * Shows the agree checkbox and the start button.
     */
    private void showContentViews() {
        // Unblocks touches first and then reveals the controls. Each view is null-checked because
        // the animation catch blocks can also call this.
        if (coordinatorLayout != null) {
            Common.blockTouches(coordinatorLayout, false);
        }
        if (agreeCheckBox != null) {
            agreeCheckBox.setVisibility(View.VISIBLE);
        }
        if (startButton != null) {
            startButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <p>Shows a view with an entry animation after the given delay. The view is set visible when
     * the animation starts.</p>
     *
     * <p>Each finished animation increments a counter; once six views have been animated,
     * {@link #showContentViews()} is called.</p>
     *
     * @param v view to animate
     * @param animDelay delay before the animation starts
     */
    private void animateInView(final View v, int animDelay) {
        // If loading or scheduling the animation throws, showContentViews runs at once, so the
        // screen is not left with touches blocked.
        try {
            final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.view_show_overshoot);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animatedCount++;
                    if (animatedCount == 6) {
                        showContentViews();
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Delay is in milliseconds. It is posted on the view itself, and the view becomes
            // visible only when onAnimationStart fires.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.startAnimation(fadeIn);
                }
            }, animDelay);
        } catch(Exception e) {
            showContentViews();
        }
    }

    /**
     * Animates a view with the supplied animation resource ID and custom duration.
     * 
     * @param v the view to animate
     * @param animResId the animation resource ID
     * @param durationMs the duration in milliseconds (0 for default)
     */
    private void animateWithDuration(View v, int animResId, int durationMs) {
        try {
            final Animation animation = AnimationUtils.loadAnimation(this, animResId);
            // Zero or a negative value keeps the duration from the animation resource.
            if (durationMs > 0) {
                animation.setDuration(durationMs);
            }
            v.startAnimation(animation);
        } catch(Exception e) {
            showContentViews();
        }
    }

    /**
     * A clickable range in the checkbox text that opens its stored URL through linkOpener when
     * tapped.
     */
    class TermsLinkSpan extends ClickableSpan {
        String url;

        public TermsLinkSpan(String url, String selectedUrl) {
            this.url = selectedUrl;
        }

        @Override
        public void onClick(View widget) {
            linkOpener.openUrl(url);
        }

        /**
         * The method does not call super, so only the underline setting changes. The colour and
         * bold come from the separate spans set in initViews.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Setting underline to false
            ds.setUnderlineText(false);
        }
    }

}
