/*
 * Lets the user build a USSD-only request from a SIM MCC/MNC value, a login number and a chosen
 * country. It sends the request to the Engine and shows the SIM and phone USSD details that come
 * back. setupViews inflates the layout, binds the views, builds one click listener for the back,
 * Set and country controls, and asks for phone permissions under request code 14. refreshScreen
 * loads the country list and, if the permissions are already held, fills the fields from the SIM;
 * otherwise permissionCallback does that once they are granted. Set posts event 139, and
 * handleEvent turns the reply's JSON into text through the shared ussdResult field.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.FetchUserSettingResponse;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmulateMissedCallActivity extends BaseActivity {

    private TextView titleView = null;
    private EditText simMccMncField = null;
    private EditText simNumberField = null;
    private EditText loginNumberField = null;
    private Button setButton = null;
    private TextView responseView = null;
    private View.OnClickListener clickListener = null;
    private TelephonyManager telephonyManager = null;
    /**
     * Hold whatever TelephonyManager returned the last time readSimDetails ran; they stay empty
     * until then.
     */
    private String simOperator = "";
    private String line1Number = "";
    private LinearLayout leftButton = null;


    private ArrayList<BaseBean> countries = null;
    private String countryCode = null;
    /**
     * Static, so it is shared by every instance and keeps its value between screens. loadCountries
     * changes it only when it finds a matching country, and Set sends it as the request's
     * simCountryIso.
     */
    private static String countryIso = "";
    private String countryName = "";
    private TextView countryNameView = null;
    private TextView countryCodeView = null;
    private ImageView flagView = null;
    private CountryListAdapter countryAdapter = null;
    private Dialog countryDialog = null;
    private IndexableListView countryListView = null;
    private LinearLayout dropdownLayout = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private int countryMaxLength;
    private int countryMinLength;
    /**
     * Text built by handleEvent and its three helpers for one reply; it is reset to empty before
     * each reply is shown.
     */
    private String ussdResult = "";

    /**
     * Creates the listener for rows of the country dialog and attaches it only if countryListView
     * exists. The dropdown click calls this after making a new list view, so each dialog's list
     * gets the listener.
     */
    private void setupCountryListener() {
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                if (Engine.loggingEnabled)
                    WelravoApp.getLogger().debug("onPurchaseButtonClick() : Inside ");

                // arg2 is the row position, used as an index into countries, the same list the
                // adapter was built from. The dialog is dismissed before any field changes.
                CountryBean   countryItem = (CountryBean) countries.get(arg2);
                countryDialog.dismiss();
                if (null != countryItem) {
                    countryCode = countryItem.getCountryCode();
                    // The ISO code is lower-cased before it is stored; e.g. a bean ISO of "IN" is
                    // stored and shown as "in".
                    countryIso = countryItem.getCountrySimISO().toLowerCase();
                    countryMaxLength = countryItem.getCountryMaxPhoneNumLength();
                    countryMinLength = countryItem.getCountryMinPhoneNumLength();
                    countryName = countryItem.getCountryName();
                    // The labels and flag change only when the picked country has an ISO code; the
                    // code, length limits and name above are updated either way.
                    if (!TextUtils.isEmpty(countryIso)) {
                        try {
                            Common.setIconByName(countryCode, flagView);
                            countryNameView.setText(countryName);
                            countryCodeView.setText(getResources().getString(
                                    R.string.sign_up_plus_symbol)
                                    + countryIso);
                        } catch (NumberFormatException e) {
                            if (Engine.loggingEnabled)
                                WelravoApp.getLogger().error(
                                        "onPurchaseButtonClick() : caught NumberFormatException");
                        }
                    }
                }

            }
        };
        if (null != countryListView)
            countryListView.setOnItemClickListener(itemClickListener);
    }
    /**
     * Fetches the country list from the Engine and picks the current country. A non-empty
     * configured country code replaces countryCode, then a case-insensitive scan takes the name
     * and ISO of the first bean with that code. Labels are filled and the adapter is created only
     * when the Engine returns a non-empty list; a null result is only logged.
     */
    private void loadCountries() {

        final Engine instaVoiceApp = Engine.getInstance();
        ChatListResult engineResponse = instaVoiceApp.getCountries(0);
        if (null != engineResponse) {
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().info("initializeCountries() : ");
            if (null != engineResponse.baseItems
                    && engineResponse.baseItems.size() > 0) {
                countries = engineResponse.baseItems;

                if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader()
                        .getCountryCode()))
                    countryCode = Engine.getInstance().getConfigurationReader()
                            .getCountryCode();

                if (!TextUtils.isEmpty(countryCode)) {
                    CountryBean countryItem = null;
                    int arrayLen = countries.size();
                    // Stops at the first match; with no match, countryName and countryIso keep
                    // their earlier values.
                    for (int j = 0; j < arrayLen; j++) {
                        countryItem = (CountryBean) countries.get(j);

                        if (countryItem != null
                                && countryCode.equalsIgnoreCase(countryItem.getCountryCode())) {
                            countryName = countryItem.getCountryName();
                            countryIso = countryItem.getCountrySimISO().toLowerCase();
                            countryItem.getCountryMaxPhoneNumLength();
                            countryItem.getCountryMinPhoneNumLength();
                            break;
                        }
                    }
                }
                // Can also be true when the scan found nothing, because the static countryIso may
                // still hold a value from an earlier screen.
                if (!TextUtils.isEmpty(countryIso)) {
                    countryNameView.setText(countryName);
                    countryCodeView.setText(getResources().getString(
                            R.string.sign_up_plus_symbol)
                            + countryIso);
                    // The flag is looked up from the configured code, read again here, not from
                    // countryCode.
                    Common.setIconByName(
                            Engine.getInstance().getConfigurationReader()
                                    .getCountryCode(), flagView);

                }
                // Built only when the list is non-empty; each dropdown dialog hands this adapter
                // to its list view.
                countryAdapter = new CountryListAdapter(this, countries,
                        0);
            }
        } else {
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().error("onCreate() : engineResponse is null.");
        }
    }
    
    /**
     * Must run after setContentView and before buildClickListener, which attaches listeners to
     * leftButton, setButton and dropdownLayout.
     */
    private void bindViews() {

        titleView=findViewById(R.id.setting_tv_settings_title);
        titleView.setText(getResources().getString(R.string.emulate_missed_call_activation));

        simMccMncField = findViewById(R.id.emulatemissedcall_sim_mcc_mnc_number_et);
        simNumberField = findViewById(R.id.emulatemissedcall_sim_mobile_number_et);
        loginNumberField = findViewById(R.id.emulatemissedcall_login_mobile_number_et);
        setButton = findViewById(R.id.emulatemissedcall_set_button);
        responseView = findViewById(R.id.emulatemissedcall_show_json_response_tv);
        leftButton=findViewById(R.id.setting_ll_left_btn);
        countryNameView = findViewById(R.id.emulatemissedcall_et_country_name);
        countryCodeView = findViewById(R.id.emulatemissedcall_tv_invite_countrycode);
        flagView = findViewById(R.id.emulatemissedcall_iv_flag);
        dropdownLayout = findViewById(R.id.emulatemissedcall_phone_number_dropdown);
    }

    /**
     * One listener serves the back area, the Set button and the country dropdown by switching on
     * the view id.
     */
    private void buildClickListener() {

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                case R.id.emulatemissedcall_set_button:

                    String simCodeNumber=simMccMncField.getText().toString();
                    String loginNumber=loginNumberField.getText().toString();
                    String countryNumber=countryCodeView.getText().toString();
                    // Nothing is sent if any of the three is empty; e.g. a blank login number
                    // gives the fill-all-blanks toast and no request. The country check reads the
                    // label text, but the request carries countryIso.
                    if(TextUtils.isEmpty(simCodeNumber) || TextUtils.isEmpty(loginNumber) || TextUtils.isEmpty(countryNumber))
                    {
                        showToast(getResources().getString(
                                R.string.emulate_missed_call_fill_all_blanks), Gravity.CENTER|Gravity.BOTTOM,false,0);
                        return;
                    }
                    // The request carries only the action, the MCC/MNC text, the login number and
                    // countryIso; the SIM number field is not read here.
                    ServiceRequest request = new ServiceRequest();
                    request.action = "ussd_only";
                    request.mccmnc = simCodeNumber;
                    request.phone = loginNumber;
                    request.simCountryIso = countryIso;
                    // The result comes back to handleEvent as event 139, so both numbers must
                    // stay in step.
                    Engine.getInstance().addEngineEvent(1, 139, request);
                    showProgress(getResources().getString(R.string.emulate_missed_call_getting_data));
                    break;

                case R.id.emulatemissedcall_phone_number_dropdown:

                    if (Engine.loggingEnabled)
                        WelravoApp.getLogger().info("onClick() :country clicked");
                    // Each tap makes a fresh dialog and list view; the Dialog built on this line
                    // is replaced at once by the one the builder creates.
                    countryDialog = new Dialog(EmulateMissedCallActivity.this);
                    AlertDialog.Builder builder = createAlertBuilder();
                    countryListView = new IndexableListView(
                            EmulateMissedCallActivity.this);
                    builder.setTitle(getResources().getString(
                            R.string.login_select_country_tv));
                    countryListView.setFastScrollEnabled(true);
                    countryListView.setAdapter(countryAdapter);
                    builder.setView(countryListView);
                    countryDialog = builder.create();
                    if (null != countryDialog) {
                        countryDialog.show();
                    }

                    // Runs after show, when countryListView already refers to this tap's list, so
                    // the row listener lands on the new list.
                    setupCountryListener();
                    break;

                case R.id.setting_ll_left_btn:
                    // leaveScreen runs the base back handling; control then carries on into
                    // default, which only breaks.
                    leaveScreen();

                default:
                    break;
                }

            }
        };

        leftButton.setOnClickListener(clickListener);
        setButton.setOnClickListener(clickListener);
        dropdownLayout.setOnClickListener(clickListener);

    }

    /**
     * Goes straight to the superclass's back handling.
     */
    public void leaveScreen() {

        super.onBackPressed();
    }

    /**
     * Fills the form from the SIM. The MCC+MNC from getSimOperator goes into its field with the
     * cursor at the end, and the line-1 number goes into the SIM number field, each only when
     * non-empty. The configured login number is set whenever the telephony service is available.
     * It needs the phone permissions, so it is called only after they are checked or granted.
     */
    private void readSimDetails() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            simOperator = telephonyManager.getSimOperator();
            line1Number = telephonyManager.getLine1Number();
            if (!TextUtils.isEmpty(simOperator)) {
                simMccMncField.setText(simOperator);
                simMccMncField.setSelection(simMccMncField.getText().length());
            }
            if (!TextUtils.isEmpty(line1Number)) {
                simNumberField.setText(line1Number);
            }
            loginNumberField.setText(Engine.getInstance().getConfigurationReader().getLoginPhoneNumber());
        }
    }

    @Override
    protected void refreshScreen() {

        loadCountries();
        // Without the permissions, onPermissionGranted does the fill later.
        if (PermissionUtil.hasPermissions(this,PermissionUtil.phonePermissions)) {
            readSimDetails();
        }
    }

    @Override
    public void initData(Bundle b) {
    }

    @Override
    public void setupViews(Bundle b) {
        setContentView(R.layout.emulatemissedcallactivation);
        WelravoApp.getLogger().setTag("EmulateMissedCallActivity");
        bindViews();
        buildClickListener();
        // Request code 14 is the one every permissionCallback method checks; results with other
        // codes are ignored.
        RuntimePermissionHandler.requestPermissions(14,this,permissionCallback,PermissionUtil.phonePermissions);
    }

    @Override
    public void handleEvent(Message msg) {
        // Only event 139, the reply to the Set request, is handled.
        switch (msg.what) {
            case 139:
                // Nothing changes on screen when checkResponse rejects the result code or the
                // reply carries no object.
                if (checkResponse(msg.arg1)) {
                    Object responseFromEngine = msg.obj;
                    if (responseFromEngine != null) {
                        FetchUserSettingResponse response = (FetchUserSettingResponse) responseFromEngine;
                        // The order matters. ussdResult starts empty, the SIM part replaces it,
                        // the phone part appends, and an error then replaces both.
                        responseView.setText("");
                        ussdResult = "";
                        appendSimResponse(response.getUssd_sim());
                        appendPhoneResponse(response.getUssd_ph());
                        showToastMessage(response.getUssd_err());
                        responseView.setText(ussdResult);
                    }
                }

                break;
            default:
                break;
        }
    }
    /**
     * Shows no toast. Only the error "network_notsupported" sets ussdResult to "USSD
     * ERROR\nnetwork_notsupported", dropping the SIM and phone text; any other error leaves
     * ussdResult as built.
     */
    private void showToastMessage(String error) {
        if (!TextUtils.isEmpty(error)) {
            if (error.equals("network_notsupported")) {
                ussdResult = "USSD ERROR\n"+error;
            }
        }
    }

    /**
     * Appends a " USSD PHONE" block with one "key : value" line per field of the phone USSD JSON.
     * Every key except make_call is required: a missing key or bad JSON throws JSONException, and
     * then the block is dropped and ussdResult keeps only what came before. Empty input adds
     * nothing.
     */
    private void appendPhoneResponse(String ussdPhone) {
        if (!TextUtils.isEmpty(ussdPhone)) {
            try {
                JSONObject jsonResponse = new JSONObject(ussdPhone);
                String network = jsonResponse.getString("network");
                // Stays empty when make_call is absent, so that line reads "make_call : ".
                String makeCall = "";
                // "make_call" is optional in the phone USSD response
                try {
                    makeCall = jsonResponse.getString("make_call");
                }catch (Exception e){
                    if (Engine.loggingEnabled)
                        WelravoApp.getLogger().error("make_call : make_call is not come");
                }

                String chk_ph = jsonResponse.getString("chk_ph");
                String chk_all = jsonResponse.getString("chk_all");
                String chk_busy = jsonResponse.getString("chk_busy");
                String chk_noReply = jsonResponse.getString("chk_noreply");
                String chk_off = jsonResponse.getString("chk_off");
                String acti_all = jsonResponse.getString("acti_all");
                String acti_busy = jsonResponse.getString("acti_busy");
                String acti_noReply = jsonResponse.getString("acti_noreply");
                String acti_off = jsonResponse.getString("acti_off");
                String deacti_all = jsonResponse.getString("deacti_all");
                String deacti_busy = jsonResponse.getString("deacti_busy");
                String deacti_noReply = jsonResponse.getString("deacti_noreply");
                String deacti_off = jsonResponse.getString("deacti_off");
                ussdResult = ussdResult + "\n USSD PHONE\nnetwork : "+network+"\nmake_call : "+makeCall+"\nchk_ph : "+chk_ph+
                        "\nchk_all : "+chk_all+"\nchk_busy : "+chk_busy+"\nchk_noreply : "+chk_noReply+
                        "\nchk_off : "+chk_off+"\nacti_all : "+acti_all+"\nacti_busy : "+acti_busy+"\nacti_noreply : "+acti_noReply +
                        "\nacti_off : "+acti_off+"\ndeacti_all : "+deacti_all+"\ndeacti_busy : "+deacti_busy+"\ndeacti_noreply : " +
                        deacti_noReply+"\ndeacti_off : "+deacti_off+"\n";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the "USSD SIM" block from the SIM USSD JSON and assigns it to ussdResult rather than
     * appending. A missing key or bad JSON throws JSONException and leaves ussdResult untouched;
     * empty input does nothing.
     */
    private void appendSimResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                String network = jsonResponse.getString("network");
                String chk_ph = jsonResponse.getString("chk_ph");
                String chk_all = jsonResponse.getString("chk_all");
                String chk_busy = jsonResponse.getString("chk_busy");
                String chk_noReply = jsonResponse.getString("chk_noreply");
                String chk_off = jsonResponse.getString("chk_off");
                String acti_all = jsonResponse.getString("acti_all");
                String acti_busy = jsonResponse.getString("acti_busy");
                String acti_noReply = jsonResponse.getString("acti_noreply");
                String acti_off = jsonResponse.getString("acti_off");
                String deacti_all = jsonResponse.getString("deacti_all");
                String deacti_busy = jsonResponse.getString("deacti_busy");
                String deacti_noReply = jsonResponse.getString("deacti_noreply");
                String deacti_off = jsonResponse.getString("deacti_off");

                ussdResult = "USSD SIM\nnetwork : "+network+"\nchk_ph : "+chk_ph+"\nchk_all : "+chk_all+"\nchk_busy : "+chk_busy+"\nchk_noreply : "+chk_noReply+
                        "\nchk_off : "+chk_off+"\nacti_all : "+acti_all+"\nacti_busy : "+acti_busy+"\nacti_noreply : "+acti_noReply+"\nacti_off : "+acti_off+"\ndeacti_all : "+deacti_all+
                        "\ndeacti_busy : "+deacti_busy+"\ndeacti_noreply : "+deacti_noReply+"\ndeacti_off : "+deacti_off+"\n";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the outcome of the request-14 permission ask made in setupViews; each method does
     * nothing for other request codes.
     */
    RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler permissionRequest, Activity activity, int i, String[] strings) {
            // When a rationale is due, the same permissions are requested again at once.
            if (i == 14) {
                permissionRequest.launchPermissionRequest(EmulateMissedCallActivity.this, i, strings);
            }
        }

        @Override
        public void onPermissionGranted(int i, String[] strings) {
            if (i == 14) {
                // Fills the form from the SIM now that the phone permissions are held.
                readSimDetails();
            }
        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler permissionRequest, Activity activity, int i, String[] strings, int[] ints, RuntimePermissionHandler.DENIED_REASON reason) {
            if (i == 14) {
                // A denial requests the same permissions again, whatever the reason passed in.
                permissionRequest.launchPermissionRequest(EmulateMissedCallActivity.this, 14, strings);
            }
        }

        @Override
        public void onPermissionResult(int i, String[] strings, int[] ints) {
            // Shows the dialog with the open-settings message, passing along the permission names
            // received.
            if (i == 14) {
                Log.d("Tag", "calling from chat emulator missed call");
                Common.showPermissionDialog(getResources().getString(R.string.multiple_permissions_open_setting_msg), strings, EmulateMissedCallActivity.this,false);
                Log.d("Tag", "calling from chat emulator missed call");
            }
        }
    };
}
