/*
 * Runs a dial pad where the user picks a country, types a local number and then either starts a
 * chat with that number or sends it an SMS invite. setupViews inflates the layout, binds the views
 * and attaches one shared click listener. refreshScreen loads the country list and attaches a
 * CountryCodeWatcher to the number field. A start-chat tap validates the number and posts lookup
 * event 123 to Engine; handleEvent receives the reply and hands a built ConversationBean to the UI
 * state machine. An invite tap fills inviteList and shows a dialog that needs phone permission
 * (request code 1) and SMS permission (request code 2) before sending. Fields such as
 * countryIsdCode, dialedNumber, contactName, inviteList and pendingSmsNumber carry this state
 * between clicks, dialogs, permission callbacks and the asynchronous reply.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.adapter.FriendsListAdapter2;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.DialedNumberDetailsBean;
import com.welravo.instavoice.beans.InviteFriendBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.PhoneNumberFormattingWatcher;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

/**
 * Keeps the selected country, the last dialed number and the invite state in fields, because
 * dialog buttons, permission results and the Engine reply all run after the click that started
 * them has returned.
 */
public class Chatwithmobilenumber extends BaseActivity {

    /**
     * The drawer entry this screen belongs to; set by initData.
     */
    private int drawerSelection = 0;

    private ImageButton startChatButton = null;
    private ImageView backButton = null;
    private View.OnClickListener clickListener = null;
    private ImageView leftArrowView = null;
    /**
     * Holds only the local part of the number; the ISD code is shown separately in countryCodeView
     * and is joined to the digits in dialTypedNumber.
     */
    private EditText dialerEditText = null;

    /**
     * Filled by loadCountries; the country item listener indexes it directly by list position, so
     * its order must match the order given to countryListAdapter.
     */
    private ArrayList<BaseBean> countryList = null;
    /**
     * Stays empty until loadCountries or a country pick finds an ISD code; dialTypedNumber does
     * nothing while it is empty.
     */
    private String countryIsdCode = "";
    private String countryName = "";
    /**
     * Compared case-insensitively against CountryBean.getCountryCode in loadCountries, and passed
     * to Common.setIconByName to choose the flag.
     */
    private String countryCode = null;

    private Button buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero;
    private ImageButton clearButton;

    private CountryListAdapter countryListAdapter = null;

    private IndexableListView countryListView = null;
    /**
     * Dialog for the country list and the invite list.
     */
    private Dialog countryDialog = null;

    private ImageView flagView = null;

    private TextView countryNameView = null;

    private TextView countryCodeView = null;

    private AdapterView.OnItemClickListener countryItemClickListener = null;

    private LinearLayout countryDropLayout = null;

    private int maxPhoneLength;

    private int minPhoneLength;

    private LinearLayout inviteLayout = null;

    /**
     * Scratch value for appendDigit: the caret position read just before a keypad digit is
     * inserted.
     */
    private int selectionStart = 0;

    private String digitToInsert = null;

    /**
     * Built by openRoamingFlow and set back to null once it has been handed to the chat manager.
     */
    private ConversationBean conversationBean = null;
    private ProfileBean profileBean = null;

    /**
     * E.164 form produced by dialTypedNumber. handleEvent reads it when reply 123 arrives, so a
     * second dial made before that reply replaces the number the reply is applied to.
     */
    private String dialedNumber = null;

    private ImageView inviteIconView = null;

    private TextView inviteTextView = null;

    private LinearLayout backIconLayout = null;

    private FriendsListAdapter2 inviteAdapter = null;

    /**
     * Numbers chosen in the invite dialog, with the typed number first. sendInvites sends only
     * index 0 and then clears the list.
     */
    private ArrayList<String> inviteList = null;

    /**
     * Number kept aside while SMS permission is requested; onPermissionGranted sends it for code 2
     * and then nulls it.
     */
    private String pendingSmsNumber = null;

    /**
     * Kept in a field because its own button listeners call cancel and dismiss on it; they can
     * only fire after it has been created and shown.
     */
    private AlertDialog newUserDialog = null;

    /**
     * Set by dialTypedNumber from the formatted number. It appears in dialog titles and is copied
     * into the profile built by showToastMessage.
     */
    private String contactName = null;

    /**
     * The item listener detaches the current watcher before attaching a new one for the newly
     * picked ISD code.
     */
    private CountryCodeWatcher phoneTextWatcher = null;

    /**
     * Handles request code 1 (phone permissions, from the invite dialog) and code 2 (SMS
     * permissions, from sendInvites).
     */
    private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {


        @Override
        public void handleRationale(
                RuntimePermissionHandler.RationaleHandler rationale, Activity activity,
                int request_code, String[] permissions) {
            // For both codes the request is launched again immediately, without showing an
            // explanation first.
            switch (request_code) {
                case 1:
                    rationale.launchPermissionRequest(activity, request_code,
                            permissions);
                    break;
                case 2:
                    rationale.launchPermissionRequest(activity, request_code,
                            permissions);
            }

        }

        @Override
        public void handleDenied(
                RuntimePermissionHandler.RationaleHandler rationale, Activity activity,
                int request_code, String[] permissions, int[] grantResults,
                RuntimePermissionHandler.DENIED_REASON reason) {
        }

        @Override
        public void onPermissionResult(int request_code, String[] permissions,
                                       int[] grantResults) {
            // Both codes show the same permission dialog through Common.showPermissionDialog, with
            // an empty title.
            switch (request_code) {
                case 1:
                    Log.d("Tag", "calling from chat withmobile--");
                    Common.showPermissionDialog("", permissions, Chatwithmobilenumber.this, true, null);
                    Log.d("Tag", "calling from chat withmobile--");
                    break;
                case 2:
                    Log.d("Tag", "calling from chat withmobile1--");
                    Common.showPermissionDialog("", permissions, Chatwithmobilenumber.this, true, null);
                    Log.d("Tag", "calling from chat withmobile1--");
                    break;
            }
        }

        @Override
        public void onPermissionGranted(int request_code, String[] permissions) {

            // Code 1 resumes the invite that was waiting for phone permission, using inviteList as
            // the invite dialog left it.
            switch (request_code) {
                case 1:
                    sendInvites();
                    break;
                case 2:
                    // Sends the number saved when the permission was requested, if any.
                    if (pendingSmsNumber != null) {
                        Engine.getInstance().getTelephony().sendSms(pendingSmsNumber);
                        // Nulling the field stops a later grant from sending the same number a
                        // second time.
                        pendingSmsNumber = null;
                    }
                    break;
            }

        }

    };

    @Override
    public void initData(Bundle savedInstanceState) {
        drawerSelection = 4;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

        // The layout must be inflated before bindViews looks up the views.
        setContentView(R.layout.dialerscreen);

        toolbar = findViewById(R.id.toolbar);
        setupToolbar(getString(R.string.chat_with_mobile), false);

        // Records that this screen was shown, under the literal name passed here.
        WelravoApp.getLogger().logScreen("Chatwithmobilenumber");

        // Must run before setupClickListener, which attaches listeners to the views found here. Swapping
        // the two calls would throw a NullPointerException.
        bindViews();

        setupClickListener();

        setupToolbar(getResources().getString(R.string.chat_with_mobile));
    }

    /**
     * One listener serves every clickable view and chooses the action by view id. The views must
     * already be bound, because each setOnClickListener call below dereferences a field filled by
     * bindViews.
     */
    private void setupClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Each of the three back targets goes through onBackPressed, which opens
                    // HomeActivity instead of popping the back stack.
                    case R.id.dialerscreen_iv_leftarrow:
                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("onClick() :Header back button clicked");
                        onBackPressed();
                        break;

                    case R.id.dialerscreen_btn_instavoice_btn:
                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("onClick() :Header back button clicked");
                        onBackPressed();
                        break;

                    // Keypad digits are inserted at the caret, not appended at the end, so a digit
                    // can be placed in the middle of the number. The attached watcher sees each
                    // insertion.
                    case R.id.dialerscreen_one:
                        appendDigit("1");

                        break;

                    case R.id.dialerscreen_two:
                        appendDigit("2");
                        break;

                    case R.id.dialerscreen_three:
                        appendDigit("3");
                        break;

                    case R.id.dialerscreen_four:
                        appendDigit("4");
                        break;

                    case R.id.dialerscreen_five:
                        appendDigit("5");
                        break;

                    case R.id.dialerscreen_six:
                        appendDigit("6");
                        break;

                    case R.id.dialerscreen_seven:
                        appendDigit("7");
                        break;

                    case R.id.dialerscreen_eight:
                        appendDigit("8");
                        break;

                    case R.id.dialerscreen_nine:
                        appendDigit("9");
                        break;

                    case R.id.dialerscreen_zero:
                        appendDigit("0");
                        break;

                    // A tap on the field hides the soft keyboard, leaving the on-screen keypad as
                    // the only way to type.
                    case R.id.dialerscreen_dialer_et:
                        hideSoftKeyboard();
                        break;

                    case R.id.dialerscreen_clearnum:
                        // Sends a DEL key-down event, so the field removes the character before
                        // the caret exactly as a keyboard backspace would, and its text watchers
                        // run.
                        dialerEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        break;

                    // A new picker dialog is built on every tap. The Dialog created first is
                    // replaced by builder.create, and countryDialog ends up pointing at the shown
                    // AlertDialog.
                    case R.id.dialerscreen_et_country_name:
                    case R.id.dialerscreen_ll_phone_number_drop:

                        if (Engine.DEBUG) {
                            WelravoApp.getLogger().debug("onClick() :country clicked");
                        }
                        countryDialog = new Dialog(Chatwithmobilenumber.this);
                        AlertDialog.Builder builder = createAlertBuilder();
                        countryListView = new IndexableListView(Chatwithmobilenumber.this);
                        builder.setTitle(getResources().getString(R.string.login_select_country_tv));
                        countryListView.setFastScrollEnabled(true);
                        // countryListAdapter is set only when loadCountries received at least one
                        // country.
                        countryListView.setAdapter(countryListAdapter);
                        builder.setView(countryListView);
                        countryDialog = builder.create();
                        if (countryDialog != null) {
                            countryDialog.show();
                        }
                        // Attaches the item listener now, because countryListView was null until
                        // it was created above. The earlier call from loadCountries could not
                        // attach it.
                        buildCountryClickListener();

                        break;

                    // Start chat passes functionality 1 and invite passes 2. Both go through the
                    // same number validation in dialTypedNumber before they split.
                    case R.id.dialerscreen_startchat:
                        dialTypedNumber(1);
                        break;

                    case R.id.dialerscreen_inviteicon:
                    case R.id.dialerscreen_invitetext:
                        dialTypedNumber(2);
                        break;
                    case R.id.dialerscreen_ll_back_icon:
                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("onClick() :Header back button clicked");
                        onBackPressed();
                        break;

                }

            }
        };
        /*
         * Assign onClick Listener to each button
         */
        startChatButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        leftArrowView.setOnClickListener(clickListener);
        buttonOne.setOnClickListener(clickListener);
        buttonTwo.setOnClickListener(clickListener);
        buttonThree.setOnClickListener(clickListener);
        buttonFour.setOnClickListener(clickListener);
        buttonFive.setOnClickListener(clickListener);
        buttonSix.setOnClickListener(clickListener);
        buttonSeven.setOnClickListener(clickListener);
        buttonEight.setOnClickListener(clickListener);
        buttonNine.setOnClickListener(clickListener);
        buttonZero.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        dialerEditText.setOnClickListener(clickListener);
        countryDropLayout.setOnClickListener(clickListener);
        inviteLayout.setOnClickListener(clickListener);
        inviteIconView.setOnClickListener(clickListener);
        inviteTextView.setOnClickListener(clickListener);
        backIconLayout.setOnClickListener(clickListener);
        countryNameView.setOnClickListener(clickListener);
    }

    /**
     * Creates the country item listener each time it is called, but attaches it only when a picker
     * list view exists.
     */
    private void buildCountryClickListener() {

        countryItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (Engine.DEBUG)
                    WelravoApp.getLogger().info("onPurchaseButtonClick() : Inside ");

                // Assumes the adapter shows countryList in the same order, so the tapped position
                // maps straight to its bean.
                CountryBean countryBean = (CountryBean) countryList.get(position);
                // The picker closes before the bean is checked, so it also closes when the entry
                // at that position is null.
                countryDialog.dismiss();
                if (countryBean != null) {

							/*
                             * After selecting a different country from list to editText, clearing the editText if it has previous
							 * country iso code.
							 */
                    if (phoneTextWatcher != null) {
                        dialerEditText
                                .removeTextChangedListener(phoneTextWatcher);
                        phoneTextWatcher = null;
                    }
                    countryCode = countryBean.getCountryCode();
                    // Digits are kept when the new country has the same ISD code; for example,
                    // switching between two entries that both use code 1 leaves the typed number
                    // in place.
                    if (!TextUtils.equals(countryIsdCode, countryBean.getCountryISDCode())) {
                        dialerEditText.setText("");
                    }

                    countryIsdCode = countryBean.getCountryISDCode();
                    maxPhoneLength = countryBean.getCountryMaxPhoneNumLength();
                    minPhoneLength = countryBean.getCountryMinPhoneNumLength();

                    countryName = countryBean.getCountryName();

                    if (!TextUtils.isEmpty(countryIsdCode)) {
                        try {
                            Common.setIconByName(countryCode, flagView);
                            countryNameView.setText(countryName);
                            countryCodeView.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
                            // The new watcher is bound to the newly selected ISD code and is then
                            // the only one this listener keeps a reference to.
                            phoneTextWatcher = new CountryCodeWatcher(
                                    countryIsdCode, countryIsdCode);
                            dialerEditText.addTextChangedListener(phoneTextWatcher);

                        } catch (NumberFormatException e) {
                            if (Engine.DEBUG)
                                WelravoApp.getLogger().error("onPurchaseButtonClick() : caught NumberFormatException");
                            e.printStackTrace();
                        }

                    }
                }
            }
        };
        if (countryListView != null) {
            countryListView.setOnItemClickListener(countryItemClickListener);
        }
    }

    /**
     * Hides the keyboard using the dialer field's window token, with no flags.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dialerEditText.getWindowToken(), 0);
    }

    /**
     * Loads countries synchronously from Engine.getCountries(0). It then picks the default country
     * from the configuration reader, fills the name, ISD code and flag views, and builds the
     * adapter the picker dialog uses.
     */
    private void loadCountries() {

        ChatListResult engineResponse = Engine.getInstance().getCountries(0);
        if (engineResponse != null) {

            if (Engine.DEBUG)
                WelravoApp.getLogger().debug("initializeCountries() : ");

            if (engineResponse.baseItems != null && engineResponse.baseItems.size() > 0) {
                countryList = engineResponse.baseItems;

                // The configured country code replaces any code held before, including one picked
                // earlier in the session.
                if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getCountryCode())) {
                    countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
                }

                if (!TextUtils.isEmpty(countryCode)) {
                    int countrycount = countryList.size();
                    CountryBean countryTmp;
                    countryTmp = null;
                    // Linear scan where the first match wins. For example, a configured "in"
                    // matches a bean coded "IN". If nothing matches, countryName and
                    // countryIsdCode keep their previous values.
                    for (int iter = 0; iter < countrycount; iter++) {
                        countryTmp = (CountryBean) countryList.get(iter);
                        if (countryTmp != null && countryCode.equalsIgnoreCase(countryTmp.getCountryCode())) {
                            countryName = countryTmp.getCountryName();
                            countryIsdCode = countryTmp.getCountryISDCode();
                            countryTmp.getCountryMaxPhoneNumLength();
                            countryTmp.getCountryMinPhoneNumLength();

                            break;
                        }
                    }
                }

                // The header views change only when an ISD code is known; otherwise they keep
                // whatever the layout shows.
                if (!TextUtils.isEmpty(countryIsdCode)) {
                    countryNameView.setText(countryName);
                    countryCodeView.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
                    Common.setIconByName(Engine.getInstance().getConfigurationReader().getCountryCode(), flagView);
                }
                countryListAdapter = new CountryListAdapter(this, countryList, 0);
            }
            String[] items = new String[]{"Email", "Mobile"};
            // At this point countryListView is usually still null, so the call only prepares the
            // listener. The picker attaches it when it opens.
            buildCountryClickListener();
        } else {
            if (Engine.DEBUG)
                WelravoApp.getLogger().error("onCreate() : engineResponse is null.");
        }
    }

    /**
     * Looks up every view in the dialerscreen layout, so it must run after setContentView. It also
     * installs the touch handler that positions the caret in the number field.
     */
    private void bindViews() {
        startChatButton = findViewById(R.id.dialerscreen_startchat);
        backButton = findViewById(R.id.dialerscreen_btn_instavoice_btn);
        leftArrowView = findViewById(R.id.dialerscreen_iv_leftarrow);
        buttonOne = findViewById(R.id.dialerscreen_one);
        buttonTwo = findViewById(R.id.dialerscreen_two);
        buttonThree = findViewById(R.id.dialerscreen_three);
        buttonFour = findViewById(R.id.dialerscreen_four);
        buttonFive = findViewById(R.id.dialerscreen_five);
        buttonSix = findViewById(R.id.dialerscreen_six);
        buttonSeven = findViewById(R.id.dialerscreen_seven);
        buttonEight = findViewById(R.id.dialerscreen_eight);
        buttonNine = findViewById(R.id.dialerscreen_nine);
        buttonZero = findViewById(R.id.dialerscreen_zero);
        clearButton = findViewById(R.id.dialerscreen_clearnum);
        dialerEditText = findViewById(R.id.dialerscreen_dialer_et);
        flagView = findViewById(R.id.dialerscreen_iv_flag);
        countryNameView = findViewById(R.id.dialerscreen_et_country_name);
        countryCodeView = findViewById(R.id.dialerscreen_tv_diler_countrycode);
        countryDropLayout = findViewById(R.id.dialerscreen_ll_phone_number_drop);
        inviteLayout = findViewById(R.id.dialerscreen_invitetoiv);
        inviteIconView = findViewById(R.id.dialerscreen_inviteicon);
        inviteTextView = findViewById(R.id.dialerscreen_invitetext);
        backIconLayout = findViewById(R.id.dialerscreen_ll_back_icon);

        // Moves the caret to the touched character and returns true, which consumes the event so
        // the field's default touch handling, including raising the keyboard, does not run.
        View.OnTouchListener intListner = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EditText edit = (EditText) view;
                    Layout layout = edit.getLayout();
                    float x = event.getX();
                    x += dialerEditText.getScrollX();
                    int offset = layout.getOffsetForHorizontal(0, x);
                    // A touch that maps to offset 0 leaves the current selection unchanged.
                    if (offset > 0)

                    {
                        // you want to make sure cursor
                        // doesn't go beyond what you
                        // type in
                        if (x > layout.getLineMax(0))
                            dialerEditText.setSelection(offset);// touch was at end
                        // of
                        // text
                        else
                            dialerEditText.setSelection(offset - 1);
                    }
                }
                return true;
            }
        };
        dialerEditText.setOnTouchListener(intListner);
    }

    /**
     * Builds a one-row invite dialog for the typed number. Its positive button sends the invite
     * when phone permissions are held and otherwise requests them with code 1. If the number is
     * empty once the country code is removed, no dialog is shown.
     */
    private void showInviteDialog() {
        inviteList = new ArrayList<>();

        AlertDialog.Builder builder = createAlertBuilder();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_new, null);
        String typedNumber = Common.removeCountryCode(dialerEditText.getText().toString(), countryIsdCode);
        if (!TextUtils.isEmpty(typedNumber)) {
            // Stored as "+" plus ISD plus digits; for example, ISD "44" and typed "7700" give
            // "+447700".
            inviteList.add("+" + countryIsdCode + typedNumber);
            View view = inflater.inflate(R.layout.alert_tittle, null);
            TextView tittle = view.findViewById(R.id.custom_alert_tittle_main);
            TextView middleTittle = view.findViewById(R.id.custom_alert_tittle_sub);
            middleTittle.setText(R.string.charges_apply);
            ListView inviteListView = dialogView.findViewById(R.id.lv_invitefrnd);
            tittle.setText(getResources().getString(R.string.invite_heading_sms, contactName));
            middleTittle.setText(getResources().getString(R.string.charges_apply_sms));
            InviteFriendBean inviteFriendBean = new InviteFriendBean();
            inviteFriendBean.name = "+" + countryIsdCode + typedNumber;
            inviteFriendBean.phoneNumber = "tel";
            inviteFriendBean.inviteType = contactName;
            ArrayList<InviteFriendBean> invitationsList = new ArrayList<>();
            invitationsList.add(inviteFriendBean);
            // Single-row list built from the one bean prepared just above; row taps below add
            // numbers to or remove them from inviteList.
            inviteAdapter = new FriendsListAdapter2(getApplicationContext(), invitationsList);
            inviteListView.setAdapter(inviteAdapter);
            builder.setView(dialogView);
            builder.setCustomTitle(view);
            builder.setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.send_and_continue), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (PermissionUtil.hasPermissions(Chatwithmobilenumber.this, PermissionUtil.phonePermissions)) {
                                sendInvites();
                            } else {
                                requestPermissions(1, PermissionUtil.phonePermissions);
                            }
                            // The dialog closes on both paths, while inviteList is kept so that a
                            // permission grant for code 1 can still send it.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel_cross), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            if (inviteAdapter != null)
                                inviteAdapter = null;
                            dialog.dismiss();
                            if (inviteList != null)
                                inviteList.clear();
                        }
                    });

            // Stored in countryDialog so that onPause dismisses this dialog as well.
            countryDialog = builder.create();
            countryDialog.show();
            // Each row tap flips the tick image using the "grey" and "green" tags. Going from grey
            // to green adds the row's text to inviteList; going from green to grey removes its
            // first equal entry.
            inviteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
                    ImageView imageView = v.findViewById(R.id.dialog_imageview);
                    TextView text = v.findViewById(R.id.tv_contact_details);
                    String header = (String) imageView.getTag();
                    if (header.equalsIgnoreCase("grey")) {
                        imageView.setTag("green");
                        imageView.setBackgroundResource(R.drawable.tick_green_invite);
                        inviteList.add(text.getText().toString());
                    } else {
                        imageView.setTag("grey");
                        imageView.setBackgroundResource(R.drawable.tick_grey_invite);
                        inviteList.remove(text.getText().toString());
                    }
                }
            });
        }

    }

    /**
     * Sends only the first queued number, after checking that the SIM is ready and that SMS
     * permission is held. The success toast is shown before the send is attempted.
     */
    private void sendInvites() {
        if (inviteList != null && inviteList.size() > 0) {
            if (Common.isSimReady(Chatwithmobilenumber.this)) {
                showToast(getString(R.string.invitation_sent), 0x51, false, 0);
                if (PermissionUtil.hasPermissions(Chatwithmobilenumber.this, PermissionUtil.smsPermissions)) {
                    Engine.getInstance().getTelephony().sendSms(inviteList.get(0));
                } else {
                    // Without SMS permission, it keeps the first number aside and requests the
                    // permission with code 2. The list is still cleared just below.
                    pendingSmsNumber = inviteList.get(0);
                    requestPermissions(2, PermissionUtil.smsPermissions);
                }
            } else
                showToast(getString(R.string.sim_not_available), 0x51, false, 0);
            // The list is cleared whether the SMS went out, was deferred to a permission request,
            // or was blocked by the SIM check.
            inviteList.clear();
        }
        if (inviteAdapter != null)
            inviteAdapter = null;
    }

    /**
     * Functionality 1 asks the Engine for the dialed number's details with event 123. The reply
     * arrives in handleEvent. Any other value opens the invite dialog.
     */
    private void startChatOrInvite(int functionality) {
        if (functionality == 1) {
            ServiceRequest service = new ServiceRequest();
            service.dataValue = dialedNumber;
            // The lookup runs asynchronously; this screen takes no further step until handleEvent
            // sees what 123.
            Engine.getInstance().addEngineEvent(1, 123, service);
        } else {
            showInviteDialog();
        }
    }

    /**
     * Does nothing unless both the field and countryIsdCode are non-empty. If cleaning yields
     * 9876543210 with ISD "91", validation checks "+919876543210" and formatE164 receives
     * "919876543210". The number proceeds directly if isValidPhoneNumber2 accepts it, goes through
     * the confirmation dialog if only isValidPhoneNumber accepts it, and otherwise shows a toast.
     */
    private void dialTypedNumber(int functionality) {
        String typedText = dialerEditText.getText().toString();
        if (!TextUtils.isEmpty(typedText) && !TextUtils.isEmpty(countryIsdCode)) {
            typedText = Common.cleanPhoneNumber(typedText);
            String typedNUmberWithCountryCode = "+" + countryIsdCode + typedText;
            typedText = countryIsdCode + typedText;
            dialedNumber = Common.formatE164(getApplicationContext(), typedText);
            // The formatted number is passed both as the input and as the fallback argument.
            contactName = Common.normalizePhoneNumber(this, dialedNumber, dialedNumber);
            if (!Common.isValidPhoneNumber2(typedNUmberWithCountryCode)) {
                if (Common.isValidPhoneNumber(getApplicationContext(), typedNUmberWithCountryCode)) {
                    showNewUserDialog(dialedNumber, functionality);
                } else {
                    showToast(getResources().getString(R.string.enter_correct_number), 0x31,
                            false, 0);
                }
            } else {
                startChatOrInvite(functionality);
            }

        }

    }

    /**
     * Builds a profile for the number through showToastMessage and continues only when both a
     * contact type and a contact id for that type are non-empty. It then finishes this activity
     * and moves the UI state machine: chat mode 3 and state 3 when the profile's user id equals
     * the signed-in user's, otherwise chat mode 1 and state 5 after adding the conversation.
     */
    private void openRoamingFlow(String dialedNumber) {
        if (profileBean != null)
            profileBean = null;
        profileBean = new ProfileBean();
        if (conversationBean != null)
            conversationBean = null;
        conversationBean = new ConversationBean();
        // Replaces the empty ProfileBean created just above with the one built from the
        // dialed-number details.
        profileBean = showToastMessage(dialedNumber);
        String mdn = Common.getContactType(profileBean);
        conversationBean.profile = profileBean;
        if (!TextUtils.isEmpty(mdn)) {
            conversationBean.setReceiverType(Common.getContactType(profileBean));
            String teName = Common.getContactIdForType(profileBean, conversationBean.getReceiverType());
            if (!TextUtils.isEmpty(teName)) {
                // The activity finishes before navigation is requested, so it does not stay on the
                // back stack behind the chat screen.
                finish();
                conversationBean.setReceiverId(teName);
                // Equal ids occur when showToastMessage copied the signed-in user's id, which it
                // does for the user's own number or a contact-id number.
                if (profileBean.getIvUserId() == Engine.getInstance().getConfigurationReader().getIvUserId()) {

                    conversationBean.setReceiverId(teName);

                    Engine.getInstance().getChatManager().saveConversation(conversationBean);
                    Engine.getInstance().getChatManager().setChatMode(3);
                    Engine
                            .getInstance()
                            .getUiStateMachine()
                            .nextState2(this,
                                    3,
                                    false,
                                    21);
                } else {
                    Engine.getInstance().getChatManager().setChatMode(1);
                    Engine.getInstance().getChatManager().addConversation(conversationBean);
                    Engine.getInstance().getUiStateMachine()
                            .nextState2(this, 5,
                                    false, 21);
                }
                // Both beans are released once the chat manager holds the conversation.
                conversationBean = null;
                profileBean = null;
            }
        }

    }

    /**
     * Builds a ProfileBean for the dialed number from the profile model's dialed-number details.
     * The user id is taken from configuration for the user's own number or a contact-id number,
     * and from the details otherwise. The display name falls back to the number itself, and one
     * contact entry is typed "iv" or "tel" depending on the id found.
     */
    private ProfileBean showToastMessage(String dialedNumber) {

        if (Engine.DEBUG)
            WelravoApp.getLogger().debug("createProfileBeanForDialedNumber() : number " + dialedNumber);

        ProfileBean profileInfoBean = new ProfileBean();

        DialedNumberDetailsBean detailsBean = Engine.getInstance().getProfileModel().getDialedNumberDetails();
        long mobileIvUserId = 0;
        boolean isContactNumber = Common.isContactIdPresent(dialedNumber);

        // Exact string comparison, so the stored mobile number and dialedNumber must be in the
        // same format to match.
        if (Engine.getInstance().getConfigurationReader().getMobileNumber().equals(dialedNumber) || isContactNumber) {
            mobileIvUserId = Engine.getInstance().getConfigurationReader().getIvUserId();

            if (mobileIvUserId > 0) {
                profileInfoBean.setIvUserId(mobileIvUserId);
            }
            if (isContactNumber) {
                // A contact-id number also triggers a refresh of the chat tiles data.
                ChatTilesDataManager.getInstance().refresh();
            }
        } else {
            mobileIvUserId = detailsBean.getMobileIvUserId();
            if (mobileIvUserId > 0) {
                profileInfoBean.setIvUserId(mobileIvUserId);
            } else {
                // Any id of zero or below is stored as 0.
                profileInfoBean.setIvUserId(0);
            }
        }

        if (!TextUtils.isEmpty(detailsBean.getMobileDisplayName()))
            profileInfoBean.setDispName(detailsBean.getMobileDisplayName());
        else
            profileInfoBean.setDispName(dialedNumber);

        profileInfoBean.phoneNumber = dialedNumber;

        profileInfoBean.contactName = contactName;

        profileInfoBean.picLoaclPath = detailsBean.getProfilePicLocal();

        ProfileContactInfo profileContactInfo = new ProfileContactInfo();
        profileContactInfo.setContactId(dialedNumber);
        profileContactInfo.setBlocked(false);
        profileContactInfo.contactName = contactName;

        // For example, details with mobile user id 0 give a contact entry of type "tel"; any
        // positive id gives "iv".
        if (mobileIvUserId > 0) {
            profileContactInfo.setType("iv");
        } else {
            profileContactInfo.setType("tel");
        }

        ArrayList<ProfileContactInfo> profileContactInfoArrayList = new ArrayList<>();
        profileContactInfoArrayList.add(profileContactInfo);

        profileInfoBean.setContactInfo(profileContactInfoArrayList);
        return profileInfoBean;

    }

    /**
     * Inserts at the caret instead of at the end; with "1234" and the caret at 2, pressing 9 gives
     * "12934".
     */
    private void appendDigit(String digit) {
        selectionStart = dialerEditText.getSelectionStart();
        digitToInsert = digit;
        dialerEditText.getText().insert(selectionStart, digitToInsert);
    }

    /**
     * Reloads the countries, then attaches a watcher for whatever ISD code that load left in
     * place, which may be empty when no country matched.
     */
    @Override
    protected void refreshScreen() {
        loadCountries();
        hideSoftKeyboard();
        phoneTextWatcher = new CountryCodeWatcher(countryIsdCode, countryIsdCode);
        dialerEditText.addTextChangedListener(phoneTextWatcher);
        Engine.getInstance().directoryHelper.setTitle(getResources().getString(R.string.chat_with_mobile));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button opens home and is still passed to the superclass.
        if (id == android.R.id.home) {
            openHome();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always starts HomeActivity and finishes this screen, whatever activity opened it.
     */
    @Override
    public void onBackPressed() {
        Intent ii = new Intent(this, HomeActivity.class);
        startActivity(ii);
        finish();
    }

    /**
     * Clears any queued invites and dismisses whichever dialog countryDialog currently refers to,
     * either the country picker or the invite dialog.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (inviteList != null && inviteList.size() > 0)
            inviteList.clear();
        if (countryDialog != null && countryDialog.isShowing())
            countryDialog.dismiss();

    }

    /**
     * Shown when only the looser check accepted the number. It cannot be cancelled by tapping
     * outside. The negative button clears the field and refocuses it; the positive button
     * continues with the same functionality.
     */
    private void showNewUserDialog(String number, int functionality) {
        AlertDialog.Builder builder = createAlertBuilder();
        String dialogTittle = getResources().getString(R.string.signup_new_user_alert_title);
        builder.setTitle(dialogTittle);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.service_enable_confirmation, null);
        TextView phoneNumberView = dialogView.findViewById(R.id.service_alert_phone_number);
        TextView contentView = dialogView.findViewById(R.id.service_alert_content);

        contentView.setText(getResources().getString(R.string.signin_error_with_libphonenumer));
        phoneNumberView.setText(getResources().getString(R.string.settings_aler_phone_number, contactName));


        builder.setView(dialogView).setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.settings_account_password_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        dialerEditText.setText("");
                        // On cancel show keyboard
                        dialerEditText.requestFocus();
                        // After the field has been cleared, this places the caret at position 0.
                        Selection.setSelection(dialerEditText.getText(), dialerEditText.getText().toString().length());
                        newUserDialog.cancel();
                        newUserDialog.dismiss();

                    }
                })
                .setPositiveButton(R.string.settings_missedcall_alert_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startChatOrInvite(functionality);
                        newUserDialog.cancel();
                        newUserDialog.dismiss();
                    }
                });

        newUserDialog = builder.create();
        if (!newUserDialog.isShowing())
            newUserDialog.show();
    }

    /**
     * Routes through RuntimePermissionHandler with permissionCallback, so the outcome returns to
     * that callback's switch under the same request code.
     */
    public void requestPermissions(int requestCode, String... permissions) {
        RuntimePermissionHandler.requestPermissions(requestCode, Chatwithmobilenumber.this, permissionCallback,
                permissions);
    }

    /**
     * The superclass sees every message first. A null message is ignored, and only what 123 is
     * handled here.
     */
    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        if (Engine.DEBUG)
            WelravoApp.getLogger().debug("handleEvent() ChatwithMobileNumber : ENTER");

        if (msg == null) {
            if (Engine.DEBUG)
                WelravoApp.getLogger().debug("handleEvent() : message is null.");
            return;
        }


        // Event 123 is the reply to the lookup posted by startChatOrInvite for functionality 1. It
        // uses the dialedNumber stored by dialTypedNumber.
        if (msg.what == 123) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().debug("handleEvent() ChatwithMobileNumber : GET_DIALED_MOBILENUMBER_DETAILS");
            }
            openRoamingFlow(dialedNumber);

        }
    }

    /**
     * Adds clear-button visibility to the phone number formatting watcher: the button appears when
     * the field goes from empty to non-empty and hides when it becomes empty.
     */
    public class CountryCodeWatcher extends PhoneNumberFormattingWatcher {

        public CountryCodeWatcher(String countryCode, String maxLengthAllowed) {
            super(countryCode, maxLengthAllowed);

        }

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
            // Empty text before a change means the first character is arriving; for example,
            // typing "5" into an empty field shows the button.
            if (s.length() == 0)
                clearButton.setVisibility(View.VISIBLE);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Empty text after a change means the last character was removed; for example,
            // deleting "5" leaves "" and hides the button.
            if (s.length() == 0)
                clearButton.setVisibility(View.INVISIBLE);
        }
    }
}
