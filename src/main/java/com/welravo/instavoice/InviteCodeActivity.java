/*
 * Runs a screen where the user types an invite code, checks it on the device and sends it to the
 * engine as request 169, with the reply coming back through handleEvent. When the reply says "ok"
 * and the coupon type is "P", the returned URL opens in a Custom Tab whose secondary toolbar
 * button broadcasts to InviteCodeReceiver. That receiver, and refreshScreen while
 * pendingSettingsRedirect is set, both call openSettingsMain, which reaches the activity through
 * the static instance set in setupViews. The Custom Tabs service is bound in onStart, the client
 * is stored when the listener callback hands it over, and the binding is released in onDestroy.
 */
package com.welravo.instavoice;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.ValidateCouponBean;
import com.welravo.instavoice.respbeans.ValidateCouponRespBean;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsHelper;

import java.util.Locale;

public class InviteCodeActivity extends BaseActivity implements CustomTabsConnectionListener {
    /**
     * Static, so it is shared by every instance of the screen; openCustomTab sets it after
     * launching a tab, and refreshScreen and openSettingsMain clear it.
     */
    private static boolean pendingSettingsRedirect;
    /**
     * Set in setupViews and used by the static openSettingsMain and the broadcast receiver, which have
     * no activity of their own to start from.
     */
    private static InviteCodeActivity instance;
    /**
     * The code most recently sent to the engine, kept so the reply handler can attach it to the
     * analytics events.
     */
    private String appliedCode;
    /**
     * A non-null value marks that a bind was requested; both connectCustomTabs and
     * unbindCustomTabs check it.
     */
    private androidx.browser.customtabs.CustomTabsServiceConnection customTabsConnection;
    private androidx.browser.customtabs.CustomTabsClient customTabsClient;
    private androidx.browser.customtabs.CustomTabsSession customTabsSession;
    private AppCompatButton applyButton = null;
    private AppCompatEditText inviteCodeInput = null;
    private AppCompatTextView hintView = null;
    /**
     * True only while the hint shows an error, so the text watcher clears the hint just once, on
     * the first edit after the error.
     */
    private boolean hintVisible = false;
    View.OnClickListener applyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks run in order: an empty field shows the empty message, a code such as "AB"
            // (length 2) shows the minimum-length message, and "ABC" or longer is sent.
            int pId = v.getId();
            if (pId == R.id.apply_code_btn) {
                String enteredCode = inviteCodeInput.getText().toString();
                if (TextUtils.isEmpty(enteredCode)) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(getString(R.string.invite_code_empty_msg));
                    hintVisible = true;
                } else if (enteredCode.length() < 3) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(getString(R.string.invite_code_min_msg));
                    hintVisible = true;
                } else {
                    showToastMessage(enteredCode);
                    Common.hideKeyboard(InviteCodeActivity.this);
                }
            }
        }
    };
    private TextWatcher inviteCodeWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Any keystroke after an error hides the hint; INVISIBLE rather than GONE keeps the
            // layout from shifting.
            if (hintVisible) {
                hintVisible = false;
                hintView.setText("");
                hintView.setVisibility(View.INVISIBLE);
            }
        }
    };

    private static void openSettingsMain() {
        // Null either before setupViews has run or after an earlier redirect, so a repeated
        // broadcast does nothing.
        if (instance == null) {
            return;
        }
        Intent mIntent = new Intent(instance, SettingsMainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the settings screen as the root of a fresh
        // task, dropping the current back stack.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(mIntent);
        pendingSettingsRedirect = false;
        instance.finish();
        // Dropping the static reference lets the finished activity be released and turns later
        // calls into no-ops.
        instance = null;
    }

    /**
     * Called from every onStart. Binding is skipped once a bind has been made, and the client
     * arrives later through onCustomTabsConnected.
     */
    private void connectCustomTabs() {
        if (customTabsClient != null || customTabsConnection != null) {
            return;
        }
        // Passing null asks the helper to choose any installed package that supports Custom Tabs;
        // with none, nothing is bound and tabs later open without a session.
        String browserPackage = androidx.browser.customtabs.CustomTabsClient.getPackageName(this, null);
        if (browserPackage == null) {
            return;
        }
        customTabsConnection = new CustomTabsConnection(this);
        androidx.browser.customtabs.CustomTabsClient.bindCustomTabsService(this, browserPackage, customTabsConnection);
    }

    private void unbindCustomTabs() {
        if (customTabsConnection == null) {
            return;
        }
        // The client and session are cleared with the binding so openActiveBundleDetails cannot
        // hand out a session from the released service.
        unbindService(customTabsConnection);
        customTabsClient = null;
        customTabsSession = null;
    }

    private androidx.browser.customtabs.CustomTabsIntent.Builder createCustomTabsBuilder() {
        // The session may be null when no client has arrived yet; the builder then produces an
        // intent tied to no session.
        androidx.browser.customtabs.CustomTabsIntent.Builder mIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder(
                openActiveBundleDetails());
        mIntent.setToolbarColor(themePrimaryColor());
        mIntent.setShowTitle(true);
        return mIntent;
    }

    private int themePrimaryColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray arr =
                this.obtainStyledAttributes(typedValue.data,
                        new int[] { R.attr.colorPrimary });
        // Reads colorPrimary from the activity's styled attributes, falling back to 0 when the
        // attribute is unset; the array must be recycled after reading.
        int primaryColor = arr.getColor(0, 0);
        arr.recycle();
        return primaryColor;
    }

    private androidx.browser.customtabs.CustomTabsSession openActiveBundleDetails() {
        // The session is created lazily, once per client; with no client it is reset to null so a
        // session from an earlier connection is never reused.
        if (customTabsClient == null) {
            customTabsSession = null;
        } else if (customTabsSession == null) {
            customTabsSession =
                    customTabsClient.newSession(new NavigationCallback());
            ReferenceUtils.createWeakRef(customTabsSession);
        }
        return customTabsSession;
    }

    private void openCustomTab(String url) {
        // The tab is built, given its toolbar, then launched, and only after that is the redirect
        // flag raised.
        androidx.browser.customtabs.CustomTabsIntent.Builder mIntent = createCustomTabsBuilder();
        setupHeader(mIntent);
        openUrl(mIntent, url);
        pendingSettingsRedirect = true;
    }

    private void showToastMessage(String enteredInviteCode) {
        hintView.setText("");
        hintView.setVisibility(View.INVISIBLE);
        hintVisible = false;
        // When offline, a toast with the network status text appears at the top and no request is
        // sent.
        if (!Common.isDeviceOnline(getApplicationContext())) {
            showToast(Common.getNetworkStatusText(getApplicationContext()),
                    Gravity.TOP, false, 0);
            return;
        }
        ValidateCouponBean bean = new ValidateCouponBean();
        bean.setReferralCode(enteredInviteCode);
        // The default locale is sent as its string form, for example "en_US".
        bean.setLocaleStr(Locale.getDefault().toString());
        ServiceRequest payload = new ServiceRequest();
        payload.bean = bean;
        // The engine returns an id for the queued request; checkResponseWithMessage receives it
        // along with the "applying" text, and the reply comes back as message 169 in handleEvent.
        int requestId =
                Engine.getInstance().addEngineEvent(1,
                        169, payload);
        appliedCode = enteredInviteCode;
        checkResponseWithMessage(requestId,
                getString(R.string.invite_code_applying));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onboading_reachme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        unbindCustomTabs();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the home and help items fall through to the superclass handler.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_help) {
            openSupportChat();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; the guard in connectCustomTabs stops a second bind.
        connectCustomTabs();
    }

    /**
     * This is where a pending redirect made by openCustomTab is carried out.
     */
    @Override
    protected void refreshScreen() {
        if (pendingSettingsRedirect) {
            // The flag is cleared before the redirect; openSettingsMain clears it again and does
            // nothing if instance is null.
            pendingSettingsRedirect = false;
            openSettingsMain();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        uiType = 33;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitecode);
        setupToolbar(getString(R.string.apply_invite_code_title));
        inviteCodeInput = findViewById(R.id.invite_code_et);
        hintView = findViewById(R.id.hint_tv);
        applyButton = findViewById(R.id.apply_code_btn);
        // Filters apply in order: any chunk holding a space is rejected first, then the text is
        // capped at 20 characters.
        InputFilter[] filters = new InputFilter[] { new SpaceRejectingFilter(), new InputFilter.LengthFilter(20)};
        inviteCodeInput.setFilters(filters);
        // CAP_CHARACTERS only asks the keyboard for capitals; it does not uppercase pasted text.
        inviteCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        inviteCodeInput.addTextChangedListener(inviteCodeWatcher);
        inviteCodeInput.requestFocus();
        Common.showKeyboard(this, inviteCodeInput);
        applyButton.setOnClickListener(applyClickListener);
        // Set last, once every view and listener is ready.
        instance = InviteCodeActivity.this;
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        switch (msg.what) {

            case 169:
                // The reply is handled only when checkResponse accepts the request id in arg1.
                if (checkResponse(msg.arg1)) {
                    ValidateCouponRespBean mRespData = (ValidateCouponRespBean) msg.obj;


                    if (mRespData.getStatus().equalsIgnoreCase("ok")) {

                        // An "ok" reply with any other coupon type leaves the screen unchanged.
                        if ("P".equalsIgnoreCase(mRespData.getCoupon_type())){
                            String url = mRespData.getP_msg_url();
                            openCustomTab(url);

                            AnalyticsEvents.sendIdentityEvent(appliedCode);
                            AnalyticsEvents.sendResultEvent(appliedCode, true, null);
                        }
                    } else {
                        // Clearing the input first matters: the watcher fires while hintVisible is
                        // still false, so the error set below is not hidden at once.
                        inviteCodeInput.setText("");
                        hintView.setVisibility(View.VISIBLE);
                        hintView.setText(mRespData.getError_reason());
                        hintVisible = true;
                        AnalyticsEvents.sendResultEvent(appliedCode, false, mRespData.getError_reason());
                    }
                }
                break;
        }
    }

    @Override
    public void showPermissionDialog(androidx.browser.customtabs.CustomTabsClient client) {
        // Stores the client handed to this listener method; the next openActiveBundleDetails call
        // creates a session from it.
        customTabsClient = client;
    }

    @Override
    public void onCustomTabsDisconnected() {
        // With the client gone, openActiveBundleDetails also drops the session on its next call.
        customTabsClient = null;
    }

    private void setupHeader(androidx.browser.customtabs.CustomTabsIntent.Builder mIntent) {
        // Tapping continue_btn in the remote layout fires the broadcast PendingIntent, which
        // reaches InviteCodeReceiver.
        mIntent
                .setSecondaryToolbarViews(new RemoteViews(getPackageName(), R.layout.remote_rootview),
                        new int[] { R.id.continue_btn }, createReceiverPendingIntent(this));
        mIntent.setSecondaryToolbarColor(ContextCompat.getColor(this, android.R.color.transparent));
        mIntent.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        mIntent.setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right);
        if (customTabsClient != null) {
            // Warm-up is requested only while a client is connected.
            customTabsClient.warmup(0L);
        }
    }

    private void openUrl(androidx.browser.customtabs.CustomTabsIntent.Builder mIntent, String urlToOpen) {
        androidx.browser.customtabs.CustomTabsIntent customTabsIntent =
                mIntent.build();
        String packageName =
                CustomTabsHelper.getPreferredPackage(this, urlToOpen);
        try {
            // With no preferred package the intent is left unpinned and the system picks a
            // handler.
            if (packageName != null) {
                customTabsIntent.intent.setPackage(packageName);
            }
            customTabsIntent.launchUrl(this, Uri.parse(urlToOpen));
        } catch (ActivityNotFoundException ae) {
            // Fallbacks run in order: a plain ACTION_VIEW chooser, then an error toast when
            // nothing can open the URL.
            try {
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                Intent chooserIntent =
                        Intent.createChooser(intent,
                                getString(R.string.browser_choose_lable));
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException anf) {
                Toast.makeText(this, R.string.open_url_error_msg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static class NavigationCallback extends androidx.browser.customtabs.CustomTabsCallback {
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            // Navigation events are only logged; none of them changes the screen state.
            Log.w("", "onNavigationEvent: Code = " + navigationEvent);
        }
    }

    public static class InviteCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The broadcast's intent is ignored; the redirect relies on the static instance and
            // does nothing once it is null.
            openSettingsMain();
        }
    }

    public static class SpaceRejectingFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // One space anywhere rejects the whole inserted chunk, so pasting "AB CD" adds
            // nothing; isSpaceChar matches Unicode space, line and paragraph separators, not tabs.
            for (int k = start; k < end; k++) {
                if (Character.isSpaceChar(source.charAt(k))) {
                    return ""; // match space and return empty string to reject it
                }
            }
            // Returning null keeps the inserted text unchanged.
            return null;
        }
    }

    public static PendingIntent createReceiverPendingIntent(Context context) {
        Intent actionIntent = new Intent(context, InviteCodeReceiver.class);
        // Request code 0 with the same explicit intent means repeated calls yield an equal
        // PendingIntent; FLAG_IMMUTABLE is added only on API 23 and above.
        return PendingIntent.getBroadcast(context, 0, actionIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

}
