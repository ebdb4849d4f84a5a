/*
 * Shows an onboarding screen listing each of the user's numbers with its activation states, then
 * leads to the home screen. setupViews sends engine event 59 with a refresh when SIM details have
 * not yet been fetched, and otherwise sends event 144 directly. handleEvent marks the details
 * fetched when a 59 reply has status 100, and sends 144 once when event 138 arrives. When the 144
 * reply comes back, it parses the stored contacts JSON into status beans and installs a new
 * adapter. fetchRequested keeps event 144 from being sent twice through these paths. The done
 * button records onboarding state 102 and replaces the task with the home screen.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.adapter.ActivationStatusAdapter;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.ActivationStatusBean;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationStatusActivity extends BaseActivity {

    RecyclerView statusRecycler = null;
    ActivationStatusAdapter statusAdapter = null;
    /**
     * Rebuilt from scratch on each event-144 reply, with primary numbers placed at the front.
     */
    List<ActivationStatusBean> activationStatuses = null;
    /**
     * Set once 144 has been sent from setupViews or after event 138, so a later 138 does not send
     * it again.
     */
    private boolean fetchRequested = false;
    private AppCompatButton doneButton = null;

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Onboarding state 111 is recorded before the screen content is set.
        Engine.getInstance().getConfigurationReader().setOnboardingState(111);
        setContentView(R.layout.activity_activation_status);
        setupToolbar(getString(R.string.reachme_status), false);
        statusRecycler = findViewById(R.id.activation_status_rv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setReverseLayout(false);
        statusRecycler.setLayoutManager(linearLayoutManager);
        statusRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        Engine.getInstance().getCarrierDataManager().clearInstance();
        // The fetched flag picks the first request: 59 with refreshRequired when details are
        // missing, or 144 straight away when they exist.
        if(!Engine.getInstance().getConfigurationReader().isSimDetailsFetched()) {
            ServiceRequest object = new ServiceRequest();
            object.refreshRequired = true;
            checkResponseWithMessage(Engine.getInstance().addEngineEvent(1,
                    59, object), getString(R.string.fetching_details));
        }else {
            fetchRequested = true;
            checkResponseWithMessage(Engine.getInstance().addEngineEvent(1,
                    144, null), getString(R.string.fetching_details));
        }
        doneButton = findViewById(R.id.done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records onboarding state 102 and reads the line settings for the login id. It
                // then opens the first home tab with CLEAR_TASK and NEW_TASK, so Back cannot
                // return to onboarding screens.
                Engine.getInstance().getConfigurationReader().setOnboardingState(102);
                PhoneSettingsCache.getInstance().getSettings(
                        Engine.getInstance().getConfigurationReader().getLoginId());
                Intent intent = new Intent(ActivationStatusActivity.this, HomeActivity.class);
                intent.putExtra("selectedTab", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void refreshScreen() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Each JSON element goes through Common.parsePhoneNumberItem. An element whose builder is
     * null, or whose build throws, is skipped. A JSONException, including one from a missing
     * is_primary key, stops the loop but keeps the beans already added.
     */
    private void loadActivationStatuses() {
        activationStatuses = new ArrayList<>();
        String contactsJson = Engine.getInstance().getConfigurationReader().getUserContacts();
        JSONArray numbers = null;
        try {
            numbers = new JSONArray(contactsJson);
            for(int i =0; i < numbers.length(); i++) {
                JSONObject jsonObject = numbers.getJSONObject(i);
                PhoneNumberItem.PhoneNumberItemBuilder phoneNumberItemBuilder = Common.parsePhoneNumberItem(this, jsonObject);
                ActivationStatusBean statusBean = new ActivationStatusBean();
                if (phoneNumberItemBuilder != null) {
                    try {
                        statusBean.setPrimary(false);
                        if (jsonObject.getBoolean("is_primary")) {
                            statusBean.setPrimary(true);
                        }
                        PhoneNumberItem numberItem = phoneNumberItemBuilder.build();
                        // With a subtitle, the name is the subtitle and the second line is the
                        // phone number. Without one, the name is the phone number and the second
                        // line is the network name.
                        statusBean.setName(!TextUtils.isEmpty(numberItem.getSubtitle()) ? numberItem.getSubtitle() : numberItem.getPhoneNumber());
                        statusBean.setPhoneNumber(!TextUtils.isEmpty(numberItem.getSubtitle()) ? numberItem.getPhoneNumber() : numberItem.getNetworkName());
                        statusBean.setCarrierName(numberItem.getCountryName());
                        // The three activation flags are copied from isActivated, isHome and
                        // isInternational in that order.
                        statusBean.setHomeActivated(numberItem.isActivated());
                        statusBean.setIntlActivated(numberItem.isHome());
                        statusBean.setVMActivated(numberItem.isInternational());
                        statusBean.setCountryFlag(numberItem.getFlag());
                        statusBean.setVirtual(numberItem.isVirtual());

                        Log.d("ASA", "Prining Logs : : : "+jsonObject.toString());

                        // The primary number is listed first.
                        if (statusBean.isPrimary()) {
                            // If several entries are primary, each is inserted at index 0, so the
                            // last one parsed ends up first.
                            activationStatuses.add(0, statusBean);
                        } else {
                            activationStatuses.add(statusBean);
                        }
                    } catch (BuilderInvalidDataException | BuilderInsufficientDataException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onboading_reachme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_help) {
            // The help menu item opens support chat; every selection still passes to the
            // superclass.
            openSupportChat();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        switch (msg.what) {
            case 59:
                int status = msg.arg1;
                // Only status 100 marks SIM details as fetched and sends the selected contacts;
                // any other status changes nothing.
                if(status == 100) {
                    Engine.getInstance().getConfigurationReader().setSimDetailsFetched(true);
                    Common.sendSelectedContacts();
                }
                break;
            case 144:
                int status_user_session = msg.arg1;
                // The list is rebuilt and the adapter replaced whatever status checkResponse
                // receives.
                checkResponse(status_user_session);
                loadActivationStatuses();
                statusAdapter = new ActivationStatusAdapter(this, activationStatuses);
                statusRecycler.setAdapter(statusAdapter);
                LineSettings activatedLine = PhoneSettingsCache.getInstance()
                        .getSettings(Engine.getInstance().getConfigurationReader().getLoginId());
                // Event 180 is sent with the login type only when line settings exist, a home or
                // international bundle is set, and home or international roaming is active.
                if (activatedLine != null &&
                        (activatedLine.isBundleIntl() || activatedLine.isBundleHome()) &&
                        (activatedLine.isRoamingIntlActive() || activatedLine.isRoamingHomeActive())) {
                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.loginType = ConfigurationReader.getInstance().getLoginType();
                    Engine.getInstance().addEngineEvent(1,
                            180, serviceRequest);
                }
                break;
            case 138:
                // The guard lets only one 144 request leave this screen, however many 138 events
                // arrive.
                if(!fetchRequested){
                    fetchRequested = true;
                    Engine.getInstance().addEngineEvent(1,
                            144, null);
                }
                break;
        }
    }
}
