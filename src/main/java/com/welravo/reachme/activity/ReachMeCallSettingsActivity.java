/*
 * Screen listing the user's numbers from the shared static voipContacts list, with per-number
 * toggles, a voicemail activation dialog and a help dialog. Data refresh runs through
 * clearLocalData, which copies values from the stored contact numbers onto matching entries and
 * logs each entry. It runs on a loader thread at start-up and directly when one of three engine
 * events arrives. After either run, resumeEngine points the adapter at the list again and redraws
 * it. The loader returns null, so results travel only through the static list.
 */
package com.welravo.reachme.activity;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.InstaVoiceSetupActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.adapter.DividerItemDecoration;
import com.welravo.instavoice.adapter.VoipNumberAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.reachme.utils.LogFiles;

import java.util.ArrayList;

public class ReachMeCallSettingsActivity extends BaseActivity implements VoipNumberAdapter.VoipToggleListener, View.OnClickListener, LoaderManager.LoaderCallbacks {

    private static final String TAG = ReachMeCallSettingsActivity.class.getSimpleName();
    private RecyclerView numbersList;
    /**
     * Created in initViews over voipContacts; resumeEngine creates one only if this is still null.
     */
    private VoipNumberAdapter numbersAdapter;

    /**
     * Static, so the static helpers and the loader thread share this same list; the sign-in and
     * settings answers fill it (Common.parseVoiceMailInfoBeans). The adapter is pointed at it again
     * on each load.
     */
    public static ArrayList<UserContactsNumbersVoipBean> voipContacts = new ArrayList<>();
    private TextView creditsTitle;
    private ImageView helpIcon;
    private ImageView backIcon;


    @Override
    protected void initData(Bundle savedInstanceState) {

        LogFiles.ignoreMessage(TAG + "onCreatePre");

        // forceLoad is needed because ContactsLoader's onStartLoading does not start a load
        // itself. The progress shown next is dismissed in onLoadFinished.
        getLoaderManager().initLoader(0, null, this).forceLoad();
        showProgress(getResources().getString(com.welravo.instavoice.R.string.loading));
    }

    @Override
    public void onClick(View view ) {

        int id = view.getId();

        // Only the left settings button is handled here, and it ends the screen through
        // closeDrawer.
        if( id == com.welravo.instavoice.R.id.setting_ll_left_btn) {

            closeDrawer();

        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(com.welravo.instavoice.R.layout.reachme_calls_setting_layout);
        initViews();
    }

    private void initViews(){

        Toolbar toolbar = findViewById(com.welravo.instavoice.R.id.toolbar);
        helpIcon = findViewById(com.welravo.instavoice.R.id.helpicon);
        // The help icon opens the help dialog shown by connectToMqtt.
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectToMqtt();
            }
        });

        backIcon = findViewById(com.welravo.instavoice.R.id.credit_details_back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs BaseActivity's back handling directly.
                ReachMeCallSettingsActivity.super.onBackPressed();
            }
        });
        creditsTitle = findViewById(com.welravo.instavoice.R.id.credits_title_tv);
        creditsTitle.setText(getResources().getString(com.welravo.instavoice.R.string.reachme_calls_txt));
        numbersList = findViewById(com.welravo.instavoice.R.id.voip_numbers_list);

        // The adapter shares the static list itself, so changes made in place show up after
        // notifyDataSetChanged.
        numbersAdapter = new VoipNumberAdapter(voipContacts, this);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        numbersList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(getApplicationContext());
        numbersList.addItemDecoration(dividerItemDecoration);
        numbersList.setAdapter(numbersAdapter);
        numbersList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Points the adapter back at voipContacts in case the static field now references a different
     * list, then redraws. It touches views, so it is called from onLoadFinished rather than from
     * loadInBackground.
     */
    private void resumeEngine() {

        if(numbersAdapter == null){
            numbersAdapter =  new VoipNumberAdapter(voipContacts, this);
        }else {
            numbersAdapter.setVoipList(voipContacts);

        }
        numbersAdapter.notifyDataSetChanged();
    }

    public void closeDrawer() {

      finish();
    }

    /**
     * Runs on the loader's background thread and also from handleEvent.
     */
    private static void clearLocalData() {

        // Reads the stored contact-number string from configuration and parses it into beans,
        // which are then matched against voipContacts.
        String contactNumbers = Engine.getInstance().getConfigurationReader().getContactNumbers();
        ArrayList<UserContactNumbersBean> contactNumbersBeans=ProfileUtil.parseContactNumbers(WelravoApp.getAppContext(),contactNumbers);
        syncContactCountryCodes(contactNumbersBeans);
        openActiveBundleDetails();
    }

    private static void openActiveBundleDetails() {

        // Only writes each entry to logcat (when logging is on) and to LogFiles; no entry is
        // changed.
        for (UserContactsNumbersVoipBean contactsBean : voipContacts) {

            if ( Engine.loggingEnabled )
                Log.d(TAG, " printList voipEnableNumberList---------> "+contactsBean.getContactNumber() +
                        "  " + contactsBean.is_voip_enabled() +
                        "  " + contactsBean.isVoipStatus()+
                        "  " + contactsBean.isCountryVMSport() +
                        "    " + contactsBean.isPrimary() +
                        "   " + contactsBean.isVmEnabled() +
                        "  " + contactsBean.getCarrier() +
                        "   " + contactsBean.getCountry_code());

            LogFiles.ignoreMessage(TAG + " printList voipEnableNumberList---------> "+contactsBean.getContactNumber() +
                    "  " + contactsBean.is_voip_enabled() +
                    "  " + contactsBean.isVoipStatus()+
                    "  " + contactsBean.isCountryVMSport() +
                    "    " + contactsBean.isPrimary() +
                    "   " + contactsBean.isVmEnabled() +
                    "  " + contactsBean.getCarrier()+
                    "   " + contactsBean.getCountry_code());
        }
    }

    @Override
    public void onVoipStatusChanged(int position, String ph_number, boolean b) {

        // Updates the entry at the adapter's position in the shared list and logs the list again;
        // nothing is sent from here.
        voipContacts.get(position).setVoipStatus(b);
        ReachMeCallSettingsActivity.openActiveBundleDetails();

    }

    private void showVoicemailDialog(final String ph_number, final int position){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable confirmation; only the activate text goes on to the voicemail setup screen,
        // carrying the number and position through.
        dialog.setCancelable(true);
        dialog.setContentView(com.welravo.instavoice.R.layout.reachme_settings_voicemail_activate_dialog_layout);

        TextView cancel_txt = dialog.findViewById(com.welravo.instavoice.R.id.cancel_txt);
        TextView activate_txt= dialog.findViewById(com.welravo.instavoice.R.id.activate_txt);

        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        activate_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVoicemailSetup( ph_number, position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onVmActivationRequested(String ph_number, int position) {

        showVoicemailDialog(ph_number, position);
    }

    private void openVoicemailSetup(String ph_number, int position ){

        Intent intent = new Intent(this, InstaVoiceSetupActivity.class);

        if ( Engine.loggingEnabled )
            Log.d(TAG, "Going to vm enable : "+ Common.normalizePhoneNumber(ph_number)+"  "+ ph_number+"   "+ voipContacts.get(position).getCountry_code()+"    "+Engine.getInstance().getConfigurationReader().getCountryCode()+"  "+voipContacts.get(position).isPrimary());

        LogFiles.ignoreMessage(TAG + "Going to vm enable : "+ Common.normalizePhoneNumber(ph_number)+"  "+ ph_number+"   "+ voipContacts.get(position).getCountry_code()+"    "+Engine.getInstance().getConfigurationReader().getCountryCode()+"  "+voipContacts.get(position).isPrimary());


        // With exactly one number that is primary, the country code comes from the app
        // configuration instead of the entry; otherwise the entry's own code, as set by
        // syncContactCountryCodes, is used. The number is passed the same way in both cases.
        if(voipContacts.size() == 1 && voipContacts.get(position).isPrimary()){
            intent.putExtra("country_code",Engine.getInstance().getConfigurationReader().getCountryCode());
            intent.putExtra("ph_number",ph_number);
        }else {
            intent.putExtra("country_code", voipContacts.get(position).getCountry_code());
            intent.putExtra("ph_number", ph_number);
        }
        startActivity(intent);
    }

    /**
     * Shows the help dialog; its got-it button is the only action and just dismisses it.
     */
    public void connectToMqtt() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(com.welravo.instavoice.R.layout.reachme_setting_help_dialog);
        TextView ok_btn = dialog.findViewById(com.welravo.instavoice.R.id.got_it);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * For each voip entry, every stored contact with the same number (case-insensitive) writes its
     * rawNumber into the entry's country-code field. With duplicates the last match wins, and
     * entries with no match keep their previous value.
     */
    private static void syncContactCountryCodes(ArrayList<UserContactNumbersBean> contactNumbersList) {

        for(UserContactsNumbersVoipBean contactsBean : voipContacts) {

            for (UserContactNumbersBean contactBean : contactNumbersList) {

                if (contactsBean.getContactNumber().equalsIgnoreCase(contactBean.getContactNumber()))
                    contactsBean.setCountry_code(contactBean.rawNumber);
            }
        }
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);

        // Three message codes share the same refresh; any other code gets only the superclass
        // handling above.
        switch (msg.what){

            case 23:
            case 61:
            case 77:

                if (Engine.loggingEnabled)
                    Log.d(TAG, "  Handle Event --------------->  " + msg.what);

                LogFiles.ignoreMessage(TAG+ "  Handle Event --------------->  " + msg.what);

                // The refresh runs on the calling thread here, not on the loader, and resumeEngine
                // then redraws the list.
                clearLocalData();
                resumeEngine();

        }
    }

    @Override
    protected void refreshScreen() {

    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Given the application context, so the static loader holds no reference to this activity.
        return new ContactsLoader(WelravoApp.getAppContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if(Engine.loggingEnabled){
            Log.d(TAG, "onLoadFinished " + data);
        }
        // data is always null from ContactsLoader; the refreshed entries are read from
        // voipContacts.
        resumeEngine();
        dismissProgress();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Static, so the background run does not hold the activity; it produces no result of its own.
     */
    public static class ContactsLoader extends AsyncTaskLoader {

        public ContactsLoader(Context context) {
            super(context);

        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
        }

        @Override
        public Object loadInBackground() {
            clearLocalData();
            return null;
        }
    }

}
