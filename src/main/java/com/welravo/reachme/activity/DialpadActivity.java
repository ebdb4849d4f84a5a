/*
 * Runs a dialer screen: a search box in a custom action bar, a search-results fragment, and a
 * dialpad fragment that slides in and out. The dialpadShown flag records whether the dialpad is
 * open; showDialpad and toggleDialpad change it, and the slide animations' listeners finish the
 * work when each animation ends. Text typed in the search box flows through onTextChanged and
 * onDigitsChanged into the search fragment. Placing a call goes through the static
 * placeCallWithListener. It stores the numbers in static fields and shows an advice dialog. It
 * then asks for CALL_PHONE and either hands the number to the system dialer or opens the app's
 * outgoing-call screen. The static call path reads activityContext, callNumber, targetNumber and
 * fromNumber, so a call must first pass through placeCallWithListener or onCreate to set them.
 */
package com.welravo.reachme.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import dialer.app.base.animation.util.AnimationListenerAdapter;
import app.animation.util.ViewAnimations;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.CallRatesActivity;
import com.welravo.instavoice.ContactNewActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.SelectCountryActivity;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.respbeans.FetchCallRatesRespBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.HorizontalDottedProgress;
import com.welravo.reachme.dialer.widget.DialerFabHelper;
import com.welravo.reachme.dialer.widget.DialerWidgetListener;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.voip.VoipManager;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.LogFiles;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.util.ArrayList;

/**
 * Acts as the listener for the dialpad, the dialer widget, the floating button, the search text
 * box and contact taps from the search fragment, and routes each of these to the dialpad toggles
 * or the call path below.
 */
public class DialpadActivity extends BaseActivity implements
        DialpadFragment.DialpadListener , DialerWidgetListener,
        View.OnClickListener ,TextWatcher, DialerSearchFragment.ContactClickListener {


    private static final String TAG = DialpadActivity.class.getSimpleName();


    /**
     * Set in onCreate and again by each placeCallWithListener call. openRoamingFlow and
     * showToastMessage cast it to Activity, so it must hold an Activity by the time they run.
     */
    private static Context activityContext;
   private FrameLayout fabContainer;
    private ImageButton fab;
    private FrameLayout dialtactsFrame;
    /**
     * rateTextView, rateProgress and freeCallLayout are only touched by the static
     * updateCallRates, which checks rateTextView and freeCallLayout for null first.
     */
    private static AppCompatTextView rateTextView;
    private static HorizontalDottedProgress rateProgress;
    private static  LinearLayout freeCallLayout;

    /**
     * If it is showing, it is dismissed before either call route (system dialer or outgoing-call
     * screen) starts.
     */
    private static BottomSheetDialog bottomSheetDialog;
    private boolean searchFocused = false;
    private String smartDialDigits;
    /**
     * Set by onDialRequested. The hide animation listener reads it once the slide-out ends, resets
     * it and finishes the activity, so the finish waits for the animation.
     */
    private boolean finishAfterHide = false;
    /**
     * The number handed to the system dialer or to the outgoing-call screen; placeCallWithListener
     * picks it from the contact or from the tapped number.
     */
    private static String callNumber;
    /**
     * The number with any "+" removed. showToastMessage uses it for the profile lookup, and
     * startOutgoingCall uses it to reject numbers containing "+", "#" or "*".
     */
    private static String targetNumber;
    /**
     * Holds the configured country code, not a phone number; it is passed through to the
     * outgoing-call screen.
     */
    private static String fromNumber;
    private static Dialog nativeDialDialog;

    private DialerFabHelper fabHelper;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private LinearLayout searchBoxExpanded;
    /**
     * testService fills both flags from the configured country code, and they decide which screen
     * it opens.
     */
    private boolean countryNeedsSelection = false;
    private boolean countryHasRates = false;

    /**
     * Whether or not the dialpad is showing.
     */
    private boolean dialpadShown;

    /**
     * Fragment to show when there is search input by the user.
     */
    DialerSearchFragment searchFragment;

    /**
     * Fragment containing the dialpad that slides into view
     */
    DialpadFragment dialpadFragment;

    private ActionBar actionBar;

    /**
     * Dismissed and reset to null by openDeactivationFlow, so a second call to that method does
     * nothing.
     */
    static ProgressDialog progressDialog;

    private EditText searchEditText;

    /**
     * Attached to slideInAnimation in openHelpChat. When the dialpad finishes sliding in, this
     * switches to the smart-dial UI through openHowToDeactivate.
     */
    AnimationListenerAdapter showAnimationListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            openHowToDeactivate();
        }
    };

    /**
     * Attached to slideOutAnimation. When the slide-out ends, it hides the dialpad fragment and
     * frame and brings back the button; it also finishes the activity if onDialRequested asked for
     * that.
     */
    AnimationListenerAdapter hideAnimationListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            openCallRates();
            if (finishAfterHide) {
                finishAfterHide = false;
                finish();
            }
        }
    };

    /**
     * Builds the custom action-bar search box and wires its three controls. It relies on onCreate
     * having called setSupportActionBar first, so that getSupportActionBar returns the toolbar
     * rather than null.
     */
    private void openAboutApp() {

        actionBar = getSupportActionBar();
         ViewGroup actionBarCustom = (ViewGroup) this.getLayoutInflater().inflate(R.layout.dialer_toolbar, null);
        // Show a custom action bar with a custom layout.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(actionBarCustom);
        actionBar.setDisplayShowCustomEnabled(true);
        // Kept in fields because updateSearchBar and showDialpad later show the box, focus it and
        // clear its text.
        searchBoxExpanded = actionBar.getCustomView().findViewById(R.id.search_box_expanded);
        searchEditText = searchBoxExpanded.findViewById(R.id.search_view);
        ImageButton inviteFrndIconActionBar = searchBoxExpanded.findViewById(R.id.search_icon);
      AppCompatImageButton contactIcon = searchBoxExpanded.findViewById(R.id.contacts_link);
        // Looks up the same search_view id inside the same parent as searchEditText, so every
        // keystroke there reaches onTextChanged and then the search fragment.
        EditText srchEditTextActionBar = searchBoxExpanded.findViewById(R.id.search_view);
srchEditTextActionBar.addTextChangedListener(this);
        contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.hideKeyboard(DialpadActivity.this);
                Intent intent = new Intent(DialpadActivity.this, ContactNewActivity.class);
                startActivity(intent);

            }
        });
        // Gaining focus collapses an open dialpad, clearing its digits, and turns the left icon
        // into a back arrow. Losing focus restores the search icon and flag.
        srchEditTextActionBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "srchEditTextActionBar.setOnFocusChangeListener : " + hasFocus);
                if (hasFocus) {
                    if (dialpadShown) {
                        toggleDialpad(true, true);
                    }
                    inviteFrndIconActionBar.setImageResource(R.drawable.back);
                    searchFocused = true;
                } else {

                    inviteFrndIconActionBar.setImageResource(R.drawable.search);
                    searchFocused = false;
                }
            }
        });
        // The left icon has two roles. While the search box is focused it works as back: it hides
        // the keyboard and reopens the dialpad. Otherwise it enters search mode through
        // inviteFriends.
        inviteFrndIconActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (searchFocused) {
                    inviteFrndIconActionBar.setImageResource(R.drawable.search);
                    searchFocused = false;
                    Common.hideKeyboard(DialpadActivity.this);

                    showDialpad(true);

                } else {
                    inviteFrndIconActionBar.setImageResource(R.drawable.back);
                    searchFocused = true;
                    inviteFriends();
                }


            }
        });
    }

    /**
     * Adds the search fragment to the container under the tag "search". It only receives queries
     * through onDigitsChanged while it is visible.
     */
    private void openActivationFlow() {
        searchFragment = new DialerSearchFragment();
        // Add the fragment and then commit the transaction.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.dialtacts_container, searchFragment, "search");
        transaction.commit();

    }

    /**
     * Finishes hiding the dialpad. It hides the fragment if it is still visible, scales the button
     * back in and slides the frame out. The hide listener calls it after the animation, and
     * toggleDialpad calls it directly when no animation is wanted.
     */
    private void openCallRates() {
        if (dialpadFragment != null && !dialpadFragment.isHidden()) {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(dialpadFragment);
            transaction.commit();
        }
        // fabHelper is only created on Lollipop and later (see onCreate), so every scale call is
        // guarded by the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            fabHelper.scaleIn(0);
        dialtactsFrame.setVisibility(View.GONE);
        dialtactsFrame.setAnimation(slideOutAnimation);
        dialtactsFrame.startLayoutAnimation();

    }
    /**
     * Safe to call when no progress dialog exists; the field is nulled so the dialog is not
     * dismissed twice.
     */
    private static void openDeactivationFlow() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Loads both slide animations and attaches their listeners. onCreate calls this before
     * setupEngine and any toggle, because those read slideInAnimation and slideOutAnimation.
     */
    private void openHelpChat() {
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_out_bottom);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            slideInAnimation.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            slideOutAnimation.setInterpolator(ViewAnimations.ACCELERATE_INTERPOLATOR);
        slideInAnimation.setAnimationListener(showAnimationListener);
        slideOutAnimation.setAnimationListener(hideAnimationListener);
    }

    /**
     * closeDrawer as written returns false, so this goes on to showSmartDialUi using the stored
     * smartDialDigits without animation.
     */
    private void openHowToDeactivate() {
        if (!closeDrawer()) {
            showSmartDialUi(true, smartDialDigits, false);
        }

    }

    /**
     * Only acts while the dialpad is open: it collapses the dialpad, clearing its input, and then
     * shows the search bar with whatever digits the fragment reports.
     */
    private void inviteFriends() {
        if (dialpadShown) {
            toggleDialpad(true, true);
            updateSearchBar(true, dialpadFragment != null ? dialpadFragment.getDialedDigits() : "");
        }

    }




    /**
     * 3 × 60 × 60 × 1000 = 10,800,000, which is three hours if read as milliseconds; the value is
     * passed to AppConfig unchanged.
     */
    private static void rateUs() {
        AppConfig.setCallLimit(3 * 60 * 60 * 1000);
        if (Engine.loggingEnabled)
            Log.d(TAG, "setCallLimitForFreeCall setCallLimit : " + (3 * 60 * 60 * 1000));
    }

    /**
     * Chooses the next screen from two country flags. If the country does not need selection, or
     * it has rates, CallRatesActivity opens; only a country that needs selection and has no rates
     * opens SelectCountryActivity. Request code 100 ties the result to onActivityResult.
     */
    private void testService() {
        String cCode = Engine.getInstance().getConfigurationReader().getCountryCode();
        countryNeedsSelection = Common.isObdEnabled(cCode);
        countryHasRates = Common.hasRmOutCallFlag(cCode);
        Intent intent;
        if (!countryNeedsSelection || countryHasRates) {
            intent = new Intent(this, CallRatesActivity.class);
        } else {
            intent = new Intent(this, SelectCountryActivity.class);
        }
        intent.putExtra("from", "selection");
        intent.putExtra("finish_and_close", true);
        startActivityForResult(intent, 100);


    }

    /**
     * Wraps a bare number in a new ProfileBean with no contact info, so placeCallWithListener
     * takes its dataNumber branch. It relies on activityContext already holding an Activity.
     */
    static void openRoamingFlow(String number) {
        ProfileBean contact = new ProfileBean();
        contact.dataNumber = number;
        // The normalized form replaces the raw number assigned just above, and the display number
        // copies it.
        contact.dataNumber = Common.normalizePhoneNumber(activityContext, number, number);
        contact.displayFormattedNumber = contact.dataNumber;

        placeCall(contact, number, (Activity) activityContext);
    }

    /**
     * Despite its name, this shows no toast. It dismisses any progress dialog and then tries to
     * call targetNumber, which an earlier placeCallWithListener must have set. The first profile
     * with a contact-info entry whose contactId matches targetNumber ignoring case is called
     * through placeCall; otherwise the bare number is called.
     */
    public static void showToastMessage(String s) {
        Log.e(TAG, "updateEnquireIvUser ----------------- : " + s);
        openDeactivationFlow();

        // Profiles are searched by name using the number string as the query.
        ArrayList<ProfileBean> profileBeans = ProfileUtil.getInstance().searchProfilesByName(targetNumber);

        for (int i = 0; i < profileBeans.size(); i++) {
            if (Engine.loggingEnabled)
                Log.d(TAG, "updateEnquireIvUser  : " + (profileBeans.get(i)).contactId + "   ");
        }

        if (profileBeans.size() >= 1) {
            // Each profile with contact info is checked in turn until one of its entries matches
            for (ProfileBean profileBean : profileBeans) {

                if (profileBean.getContactInfo() != null) {

                    ProfileContactInfo reachMeUserInfo = null;
                    for (ProfileContactInfo reachMeUser : profileBean.getContactInfo()) {

                        if (reachMeUser.contactId.equalsIgnoreCase(targetNumber)) {
                            reachMeUserInfo = reachMeUser;
                            break;
                        }
                    }

                    if (reachMeUserInfo != null) {
                        placeCall(profileBean, targetNumber, (Activity) activityContext);
                        return;
                    }
                }
            }
            // No profile had a matching entry, so the number itself is called, once
            openRoamingFlow(targetNumber);
        } else {
            openRoamingFlow(targetNumber);
        }

    }


    /**
     * Replays the slide-in animation on the dialpad's view, but only while the fragment reports
     * itself expanded; dialpadFragment must already exist.
     */
    public void connectToMqtt() {
        if (dialpadFragment.isExpanded()) {
            dialpadFragment.getView().startAnimation(slideInAnimation);

        }
    }

    /**
     * Digits are forwarded only while the search fragment exists and is visible; otherwise the
     * change is dropped.
     */
    @Override
    public void onDigitsChanged(String smartDialDigits) {
        if (searchFragment != null && searchFragment.isVisible()) {
            searchFragment.search(smartDialDigits);
        }
    }

    /**
     * Closing the dialpad leads into testService, which opens the rates or country-selection
     * screen.
     */
    @Override
    public void onDialpadClosed() {

        testService();
    }

    /**
     * Only request 100 with RESULT_OK is handled. A null result intent is ignored silently, while
     * an empty country code or a missing dialpad fragment produces the "unable to get country"
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String country_code = data.getStringExtra("COUNTRY_CODE");
                if (!TextUtils.isEmpty(country_code) && dialpadFragment != null) {
                    dialpadFragment.setCountry(country_code);
                } else {
                    Toast.makeText(DialpadActivity.this, R.string.unable_to_get_country, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {


            super.onBackPressed();


    }


    public boolean closeDrawer() {
        return false;
    }

    /**
     * Only the floating action button is handled: it opens the dialpad when it is hidden. Clicks
     * on other views return without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floating_action_button:

                if (!dialpadShown) {
                    showDialpad(true);
                }
                break;

            default:
                return;
        }

    }

    /**
     * The order of calls matters. The animations come first (openHelpChat), then the views, the
     * action bar, the search fragment and the dialpad. updateSearchBar runs last so that it sees
     * dialpadShown as setupEngine left it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored statically so that the static call helpers have an Activity to work with even
        // before any placeCall.
        activityContext = this;
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height_large);
        setContentView(R.layout.dialtacts_activity);

        getWindow().setBackgroundDrawable(null);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        openHelpChat();
        dialtactsFrame = findViewById(R.id.dialtacts_frame);
        fabContainer = findViewById(R.id.floating_action_button_container);
        fab = findViewById(R.id.floating_action_button);
        fab.setOnClickListener(this);

        // fabHelper exists only on Lollipop and later; on older versions it stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fabHelper = new DialerFabHelper(DialpadActivity.this, fabContainer, fab);
        }

        openAboutApp();
        openActivationFlow();

        setupEngine(savedInstanceState);

        // After a fresh start dialpadShown is true, so this only shows the bar. After a restore,
        // setupEngine skips its work and dialpadShown stays false, so the search box takes focus
        // and the keyboard opens.
        updateSearchBar(true, "");
        if (Engine.loggingEnabled)
            Log.d(TAG, "-------------------------------" + Engine.getInstance().getConfigurationReader().getUserId() + "  " + Engine.getInstance().getConfigurationReader().getCountryCode() + "     " + Engine.getInstance().getConfigurationReader().getPhoneNumber() + "     " + Engine.getInstance().getConfigurationReader().getCountryIsd());


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called for every edit in the action-bar search box, so each keystroke triggers a search.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onDigitsChanged(s.toString());
    }

    /**
     * Sets finishAfterHide before collapsing with animation, so the activity finishes only after
     * the slide-out completes.
     */
    @Override
    public void onDialRequested(String requested) {
        finishAfterHide = true;
        toggleDialpad(true, true);
    }

    /**
     * Runs only on a fresh create; after a restore, dialpadFragment is not rebuilt here. Each
     * optional intent extra is copied only when present. For example, if EXTRA_ENABLE_STAR is
     * absent, the fragment receives no such key and falls back to its own default. REGION_CODE is
     * always put, even when it is null.
     */
    private void setupEngine(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            dialpadFragment = new DialpadFragment();

            Bundle extras = new Bundle();
            extras.putString("REGION_CODE", getIntent().getStringExtra("EXTRA_REGION_CODE"));
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_FORMAT_AS_YOU_TYPE")) {
                extras.putBoolean("EXTRA_FORMAT_AS_YOU_TYPE", getIntent().getExtras().getBoolean("EXTRA_FORMAT_AS_YOU_TYPE", true));
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_ENABLE_STAR")) {
                extras.putBoolean("EXTRA_ENABLE_STAR", getIntent().getExtras().getBoolean("EXTRA_ENABLE_STAR", true));
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_ENABLE_POUND")) {
                extras.putBoolean("EXTRA_ENABLE_POUND", getIntent().getExtras().getBoolean("EXTRA_ENABLE_POUND", true));
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_ENABLE_PLUS")) {
                extras.putBoolean("EXTRA_ENABLE_PLUS", getIntent().getExtras().getBoolean("EXTRA_ENABLE_PLUS", true));
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("EXTRA_CURSOR_VISIBLE")) {
                extras.putBoolean("EXTRA_CURSOR_VISIBLE", getIntent().getExtras().getBoolean("EXTRA_CURSOR_VISIBLE", false));
            }
            dialpadFragment.setArguments(extras);

            // Added without a tag, whereas showDialpad adds a new fragment under the tag
            // "dialpad".
            transaction.add(R.id.dialtacts_frame, dialpadFragment);
            transaction.commit();
            dialpadShown = true;

            dialtactsFrame.setVisibility(View.VISIBLE);
            dialtactsFrame.setAnimation(slideInAnimation);
            dialtactsFrame.startLayoutAnimation();

            // The button is hidden because the dialpad starts out open.
            fabContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses and clears the dialpad before placing the call to the tapped contact;
     * onContactSelected does the same.
     */
    @Override
    public void onContactClicked(ProfileBean cnt, String tapped) {
        toggleDialpad(true, true);
        placeCall(cnt, tapped, DialpadActivity.this);
    }

    @Override
    public void onContactSelected(ProfileBean cnt, String tapped) {
        toggleDialpad(true, true);
        placeCall(cnt, tapped, DialpadActivity.this);
    }

    /**
     * Hands callNumber to the system dialer with ACTION_CALL. This needs CALL_PHONE, which is why
     * it is only reached from onPermissionGranted. NEW_TASK is added because the context passed in
     * is used to start the intent directly.
     */
    private static void makeCallFromDialer(final Context activity) {

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }

        Intent callIntent = new Intent();
        callIntent.setAction(Intent.ACTION_CALL);
        if (Engine.loggingEnabled)
            Log.d(TAG, "makeCallFromDialer : " + callNumber);
        if (!callNumber.contains("+")) {
            callNumber = "" + callNumber;
        }
        if (Engine.loggingEnabled)
            Log.d(TAG, "makeCallFromDialer : " + callNumber);
        // Uri.encode escapes characters such as "+" and "#", so they survive inside the tel: URI.
        callIntent.setData(Uri.parse("tel:" + Uri.encode(callNumber)));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(callIntent);
    }

    /**
     * Returns early once the fragment manager is destroyed; that check exists only on API 17 and
     * later. Otherwise it scales the button out and sets either a fade-in or no transition on a
     * new transaction.
     */
    private void showSmartDialUi(boolean smartDialSupported, String digits, boolean animate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getFragmentManager().isDestroyed()) {
            return;
        }

        if (Engine.loggingEnabled)
            Log.d(TAG, "Entering search UI - smart dial " + smartDialSupported);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            fabHelper.scaleOut();
        if (animate) {
            transaction.setCustomAnimations(android.R.animator.fade_in, 0);
        } else {
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Input is cleared even when the dialpad is already hidden, because the clear happens before
     * the dialpadShown check. With animation, the hide listener finishes the work when the
     * slide-out ends; without it, openCallRates runs at once.
     */
    public void toggleDialpad(boolean withAnimation, boolean clear) {
        if (dialpadFragment == null || dialpadFragment.getView() == null) return;

        if (clear) {
            dialpadFragment.clearInput();
        }

        if (!dialpadShown) {
            return;
        }

        dialpadShown = false;
        dialpadFragment.setExpanded(withAnimation);

        if (withAnimation) {
            dialpadFragment.getView().startAnimation(slideOutAnimation);
        } else {
            openCallRates();
        }
    }

    /**
     * Requests the given permissions under request id 10000. Both the rationale case and the
     * denial case relaunch the request at once; a grant decides between the app's call screen and
     * the system dialer.
     */
    private static void requestCallPermission(final int ui_flag, final long sel_id, final String callNumber, final String fromNumber, final String s, final Activity activity, String... callPermission) {
        RuntimePermissionHandler.requestPermissions(10000, activity, new RuntimePermissionHandler.PermissionResultListener() {


            @Override
            public void handleRationale(RuntimePermissionHandler.RationaleHandler rationale, Activity activity, int requestId, String[] permissions) {
                rationale.launchPermissionRequest(activity, requestId, permissions);

                if (Engine.loggingEnabled)
                    Log.d(TAG, "onRationale()");
                LogFiles.ignoreMessage(TAG + "onRationale()");
            }

            @Override
            public void onPermissionGranted(int requestId, String[] permissions) {
                if (Engine.loggingEnabled)
                    Log.d(TAG, "onAllowed()");
                LogFiles.ignoreMessage(TAG + "onAllowed()");
                // Matches the call type against the two call options that go through the app
                int callOption = -1;
                int hashCode = s.hashCode();
                if (hashCode != 102657) {
                    if (hashCode == 109294 && s.equals("")) {
                        callOption = 0;
                    }
                } else if (s.equals("")) {
                    callOption = 1;
                }
                // Option 0 first sets the call limit and then starts the outgoing call. Option 1
                // starts it directly. Any other value, including the unmatched -1, hands the
                // number to the system dialer and returns.
                if (callOption == 0) {
                    rateUs();
                } else if (callOption != 1) {
                    makeCallFromDialer(activity);
                    return;
                }

                // ui_flag 0 maps to isOuterCallPlace false and any other value maps to true;
                // showNativeDialAdvice passes 0.
                if (ui_flag == 0) {
                    startOutgoingCall(callNumber, fromNumber, s, activity, false, sel_id);
                } else {
                    startOutgoingCall(callNumber, fromNumber, s, activity, true, sel_id);
                }

            }

            @Override
            public void handleDenied(RuntimePermissionHandler.RationaleHandler rationale, Activity activity, int requestId, String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON deniedReason) {

                rationale.launchPermissionRequest(activity, requestId, permissions);

                if (Engine.loggingEnabled)
                    Log.d(TAG, "onDenied()");


            }

            // Shows the app's permission dialog for the returned permissions, with a dismiss
            // listener that does nothing.
            @Override
            public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                if (Engine.loggingEnabled)
                    Log.d(TAG, "");
                LogFiles.ignoreMessage(TAG + "");
                Common.showPermissionDialog("", permissions, activity, false, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

            }
        }, callPermission);
    }

    /**
     * Validates the static targetNumber, not the callNumber parameter. For example, "4155550100"
     * passes, while "*123#" is rejected with the "check number" toast. A valid number opens
     * OutgoingCallActivity only when the device is online; otherwise the network error dialog
     * appears.
     */
    private static void startOutgoingCall(String callNumber, String fromNumber, String callType, Context cntx, boolean isOuterCallPlace, long selId) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }

        if (!targetNumber.contains("+") && !targetNumber.contains("#") && !targetNumber.contains("*")) {

            if (Engine.loggingEnabled)
                Log.d(TAG, "String formatted, String fromNumber, String callType : " + callNumber + "   " + fromNumber + "   " + callType);
            Intent intent = new Intent(cntx, OutgoingCallActivity.class);
            intent.putExtra("EXTRA_RESULT_FORMATTED", callNumber);
            intent.putExtra("EXTRA_RESULT_FROM_NUMBER", fromNumber);
            intent.putExtra("EXTRA_RESULT_CALL_TYPE", callType);
            intent.putExtra("", selId);
            intent.putExtra("", isOuterCallPlace);

            if (Common.isDeviceOnline(WelravoApp.getAppContext()))
                cntx.startActivity(intent);
            else {
                showNetworkErrorDialog(cntx);
            }
        } else {
            Toast.makeText(WelravoApp.getAppContext(), WelravoApp.getAppContext().getString(R.string.plz_chck_numbr_bfr_dial), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing while actionBar is null. When asked to show the bar, it focuses the search box,
     * fills it with query, moves the cursor to the end and opens the keyboard, but only while the
     * dialpad is hidden. Otherwise the button's visibility mirrors the dialpad: hidden when the
     * dialpad is open, shown when it is closed.
     */
    private void updateSearchBar(final boolean addActionBar, final String query) {
        if (actionBar != null) {
            if (addActionBar) {
                actionBar.show();
                searchBoxExpanded.setVisibility(View.VISIBLE);
                if (!dialpadShown) {
                    searchEditText.requestFocus();

                    searchEditText.setText(query);
                    searchEditText.setSelection(searchEditText.getText().length());
                    Common.showKeyboard(this, searchEditText);
                    fab.setVisibility(View.VISIBLE);
                }
            } else if (dialpadShown) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Does nothing if the dialpad is already open. Otherwise it adds a new fragment under the tag
     * "dialpad" or shows the existing one, marks it expanded before committing, and slides the
     * frame in. Without animation the slide-in listener is not relied on, so the smart-dial UI is
     * entered directly.
     */
    private void showDialpad(boolean withAnimation) {
        if (dialpadShown) {
            return;
        }
        dialpadShown = true;
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        if (dialpadFragment == null) {
            dialpadFragment = new DialpadFragment();
            transaction.add(R.id.dialtacts_frame, dialpadFragment, "dialpad");
        } else {
            transaction.show(dialpadFragment);
        }

        dialtactsFrame.setVisibility(View.VISIBLE);
        dialtactsFrame.setAnimation(slideInAnimation);
        dialtactsFrame.startLayoutAnimation();

        dialpadFragment.setExpanded(withAnimation);

        transaction.commit();
        if (withAnimation) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                fabHelper.scaleOut();
        } else {
            fabHelper.setVisible(false);
            openHowToDeactivate();

        }
        // dialpadShown was set to true at the top of this method, so the search text is cleared
        // and unfocused whenever the view exists.
        if (searchEditText != null && !!dialpadShown) {
            searchEditText.clearFocus();

            searchEditText.setText("");

        }
    }


    /**
     * The plain entry point: it passes isNumberEdited as false and no error listener, so failures
     * only show toasts.
     */
    public static void placeCall(ProfileBean contactDetail, String phNumber, Activity caller) {
        placeCallWithListener(contactDetail, phNumber, caller, false, null);
    }

    /**
     * msg.obj must be a FetchCallRatesRespBean or null. Debits are shown divided by 100.0; for
     * example, 150 becomes "$ 1.5/min". A missing debit policy clears the text. The free-call
     * badge is only shown, never hidden, when the destination is virtual.
     */
    public static void updateCallRates(Message msg) {

        FetchCallRatesRespBean callRateResp = (FetchCallRatesRespBean) msg.obj;
        if (rateTextView != null) {
            rateProgress.clearAnimation();
            rateProgress.setVisibility(View.GONE);
            rateTextView.setVisibility(View.VISIBLE);
            if (callRateResp != null && callRateResp.getDebit_policy() != null) {
                rateTextView.setText("$ " + callRateResp.getDebit_policy().getDebits() / 100.0 + "/min");
            } else {
                rateTextView.setText("");
            }
        }

        if (freeCallLayout != null && callRateResp != null && callRateResp.getDebit_policy() != null)
            if (callRateResp.getDebit_policy().isIs_to_number_virtual()) {
                String appPackageName = WelravoApp.getAppContext().getResources().getString(R.string.free_call);

                freeCallLayout.findViewById(R.id.app).setVisibility(View.VISIBLE);
                freeCallLayout.findViewById(R.id.free_call).setVisibility(View.VISIBLE);

                AppCompatImageView image = freeCallLayout.findViewById(R.id.app);
                image.setImageResource(R.drawable.ic_freecall);

                AppCompatTextView text = freeCallLayout.findViewById(R.id.free_call);
                text.setText(appPackageName);
            }

    }


    /**
     * The checks run in order: offline, then an active VoIP call, then an empty number, then an
     * unavailable VoIP core. Each failure shows a toast and stops the call. For the first two, a
     * non-null listener also gets the message. A missing core is reported only when a listener is
     * given. An empty number gets only a toast.
     */
    public static void placeCallWithListener(ProfileBean contactDetail, String phNumber, Activity caller, boolean isNumberEdited, CallErrorListener errorListener) {
        activityContext = caller;
        fromNumber = Engine.getInstance().getConfigurationReader().getCountryCode();
        if (!Common.isDeviceOnline(WelravoApp.getAppContext())) {
            Toast.makeText(WelravoApp.getAppContext(), R.string.call_check_network_msg, Toast.LENGTH_SHORT).show();
            if (errorListener != null)
                errorListener.onError(caller.getString(R.string.string_network_error));
        } else if (VoipService.callActive) {
            Toast.makeText(WelravoApp.getAppContext(), R.string.call_running, Toast.LENGTH_SHORT).show();
            if (errorListener != null)
                errorListener.onError(caller.getString(R.string.call_running));
        } else if (!TextUtils.isEmpty(phNumber)) {
            if (VoipManager.getCoreIfAvailable() != null) {

                // Without contact info, callNumber comes from dataNumber, falling back to
                // displayFormattedNumber. If dataNumber is empty, targetNumber becomes the E.164
                // form of callNumber with "+" stripped; for example, "+14155550100" becomes
                // "14155550100".
                if (contactDetail.contactInfo == null) {
                    if (!TextUtils.isEmpty(contactDetail.dataNumber)) {
                        callNumber = contactDetail.dataNumber;
                    } else if (!TextUtils.isEmpty(contactDetail.displayFormattedNumber)) {
                        callNumber = contactDetail.displayFormattedNumber;

                    }
                    targetNumber = contactDetail.dataNumber;
                    if (TextUtils.isEmpty(targetNumber)) {
                        targetNumber = Common.formatE164(caller, callNumber);
                        targetNumber = targetNumber.replace("+", "");
                    }
                    String contact_id = String.valueOf(contactDetail.contactId);
                } else {
                    // With contact info, the tapped number is used instead. It is put into
                    // international form for callNumber where possible, and "+" is stripped for
                    // targetNumber.
                    targetNumber = phNumber;
                    callNumber = Common.getInternationalFormatNumberIfPossible(caller, targetNumber, targetNumber, true);

                    targetNumber = targetNumber.replace("+", "");
                    String contact_id = String.valueOf(contactDetail.contactId);
                }

                // The call continues only after the user confirms in this dialog; a cancel ends
                // the flow here.
                showNativeDialAdvice(caller);
            } else {
                if (errorListener != null) {
                    Toast.makeText(WelravoApp.getAppContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    errorListener.onError(caller.getString(R.string.something_went_wrong));
                }
            }

        } else {
            Toast.makeText(WelravoApp.getAppContext(), R.string.unable_to_call, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Above Lollipop MR1 the builder uses the app's dialog style; otherwise it uses the default.
     * The OK button only dismisses the dialog.
     */
    private static void showNetworkErrorDialog(final Context context) {
        AlertDialog.Builder builder;
        final String message = context.getString(R.string.call_check_network_msg);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Kept in a static field so that both button handlers can dismiss the dialog they belong to.
     * "Continue" goes on to the CALL_PHONE request with call type "dialer", UI flag 0 and
     * selection id 0; "Cancel" only closes the dialog.
     */
    private static void showNativeDialAdvice(final Activity activity) {


        String cancel = WelravoApp.getAppContext().getString(R.string.native_dial_cancel);
        String ok = WelravoApp.getAppContext().getString(R.string.native_dial_continue);
        String message = WelravoApp.getAppContext().getString(R.string.native_dial_advice);

        nativeDialDialog = ReachMeCommonUtils.showInfoDialog(activity, message, cancel, ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeDialDialog != null) {
                    nativeDialDialog.dismiss();
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (nativeDialDialog != null) {
                    nativeDialDialog.dismiss();
                }
                requestCallPermission(0, 0, callNumber, fromNumber, "dialer", activity, android.Manifest.permission.CALL_PHONE);
            }
        }, true);
        nativeDialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        nativeDialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });


    }

    /**
     * The BaseActivity setup hooks are left empty here; all setup happens in onCreate.
     */
    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected void setupViews(Bundle bundle) {
    }

    @Override
    protected void refreshScreen() {
    }

    /**
     * Receives a localized message when placeCallWithListener stops: device offline, a call
     * already running, or the VoIP core unavailable.
     */
    public interface CallErrorListener {
        void onError(String msg);
    }
}
