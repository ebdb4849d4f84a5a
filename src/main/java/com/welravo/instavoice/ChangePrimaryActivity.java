/*
 * Lets the user pick which of their non-virtual phone numbers is primary, and sends that choice to
 * the server. setupViews parses the stored contacts JSON into phoneNumbers, shows it as a radio
 * list, and asks the configuration reader to refresh contacts and profile. The tick button reads
 * the adapter's static selectedPosition, sends an update request and sets pendingAction to "u". An
 * "ok" reply on event 143 then clears the cached primary number, contacts and profile, and
 * finishes with RESULT_OK. Home finishes with RESULT_CANCELED.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.adapter.BaseItemAdapter;
import com.welravo.instavoice.adapter.RadioPhoneNumberAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.settings.carrier.PhoneNumberActions;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePrimaryActivity extends BaseActivity {

    private Toolbar primaryToolbar;
    private RecyclerView recyclerView;
    private RadioPhoneNumberAdapter phoneNumberAdapter;
    /**
     * Static, so all instances share it; each loadPhoneNumbers call replaces it with a new list.
     */
    private static ArrayList<PhoneNumberItem> phoneNumbers;
    private Context activityContext;
    /**
     * Set to "u" once an update is sent, so only a reply to that request closes the screen.
     */
    private String pendingAction = null;

    /**
     * Needs loadPhoneNumbers to have run first, since the adapter is built over phoneNumbers.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view_change_primary_number);
        /* use a linear layout manager */
        RecyclerView.LayoutManager rvlayoutManager = new LinearLayoutManager(activityContext);
        recyclerView.setLayoutManager(rvlayoutManager);
        phoneNumberAdapter = new RadioPhoneNumberAdapter(activityContext, phoneNumbers);
        recyclerView.setAdapter(phoneNumberAdapter);
    }

    private void setAdapterClickListener() {
        // The click handler does nothing; the chosen row is read from
        // RadioPhoneNumberAdapter.selectedPosition when the tick is pressed.
        phoneNumberAdapter.setClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {

            }
        });
    }

    private void initToolbar() {
        String title;
        primaryToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(primaryToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            title = getResources().getString(R.string.change_primary);
            actionBar.setTitle(title);
            // The up arrow is replaced by a close icon, and home is handled as a cancel.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Order matters: the layout, then the toolbar, then the list data, then the RecyclerView
        // and adapter built on it.
        setContentView(R.layout.activity_change_primary);
        activityContext = this;
        initToolbar();
        loadPhoneNumbers(this);
        setupRecyclerView();
        setAdapterClickListener();

        Engine.getInstance().getConfigurationReader().refreshUserContacts();
        Engine.getInstance().getConfigurationReader().refreshUserProfile();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Common.getDefaultPhoneNumber(this);
    }

    @Override
    protected void refreshScreen() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_check_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                ChangePrimaryActivity.this.setResult(Activity.RESULT_CANCELED);
                ChangePrimaryActivity.this.finish();
                return true;
            case R.id.action_check_ok:
                // Indexes phoneNumbers with the adapter's static selectedPosition, which must lie
                // within the list.
                String primaryNumber = phoneNumbers.get(RadioPhoneNumberAdapter.selectedPosition).getPhoneNumber();
                Common.getDefaultPhoneNumber(this);
                // Offline shows the network status toast and sends nothing; an empty number does
                // nothing, yet both still consume the click.
                if (Common.isDeviceOnline(this)) {
                    if (!TextUtils.isEmpty(primaryNumber)) {
                        showProgress(getResources().getString(R.string.settings_accounts_updating));
                        // Set before the request so the 143 reply is recognised as the answer to
                        // it.
                        pendingAction = "u";
                        PhoneNumberActions.sendUpdateRequest(Common.formatE164(this, primaryNumber));
                    }
                } else {
                    showToast(Common.getNetworkStatusText(this), Gravity.BOTTOM, false, 2);
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            // A reply that is not "ok", or one that arrives without a pending "u", only dismisses
            // the progress and the screen stays open.
            case 143: {
                if (Engine.loggingEnabled)
                    WelravoApp.getAppCore().log("UserAccountSettings::handleEvent(): " + "MANAGE_USER_CONTACTS");
                dismissProgress();
                ResponseBean responseBean = (ManageUserContactsResponse) msg.obj;
                if (null != responseBean) {
                    if ("ok".equals(responseBean.getStatus())) {
                        if ("u".equals(pendingAction)) {
                            // After a successful change the cached primary number, contacts and
                            // profile are cleared before closing with RESULT_OK.
                            Engine.getInstance().getConfigurationReader().setCachedPrimaryNumber(null);
                            Engine.getInstance().getConfigurationReader().setCachedContacts(null);
                            Engine.getInstance().getConfigurationReader().setCachedProfile(null);

                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }
            break;

        }
    }

    /**
     * Parses the contacts JSON, skipping entries the parser rejects or that have is_virtual set.
     * The primary number goes to the front with the primary heading. A missing is_virtual or
     * is_primary key throws a JSONException, which the outer catch takes, stopping the loop but
     * keeping the numbers already added.
     */
    public List<PhoneNumberItem> loadPhoneNumbers(Context activityContext) {
        String phoneJson = Engine.getInstance().getConfigurationReader().getUserContactsJson();
        phoneNumbers = new ArrayList<>();

        try {
            JSONArray jsonArr = new JSONArray(phoneJson);

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject phoneNumberObject = jsonArr.getJSONObject(i);

                PhoneNumberItem.PhoneNumberItemBuilder phoneNumberItemBuilder = Common.parsePhoneNumberItem(this, phoneNumberObject);
                if (phoneNumberItemBuilder != null) {
                    try {
                        boolean isTollFreeNumber = phoneNumberObject.getBoolean("is_virtual");
                        if (isTollFreeNumber) {
                            continue;
                        }
                        boolean isPrimaryNumber = phoneNumberObject.getBoolean("is_primary");
                        if (isPrimaryNumber) {
                            phoneNumberItemBuilder.setTitle(activityContext.getString(R.string.settings_item_heading_primary_number));
                            phoneNumberItemBuilder.setPrimary(true);
                            phoneNumbers.add(0, phoneNumberItemBuilder.build());
                        } else {
                            // Only a non-primary number added while the list is empty gets the
                            // linked heading, so if the primary comes first, later numbers get
                            // none.
                            if (null != phoneNumbers && phoneNumbers.size() <= 0) {
                                phoneNumberItemBuilder.setTitle(activityContext.getString(R.string.settings_item_heading_linked_number));
                            }
                            phoneNumbers.add(phoneNumberItemBuilder.build());
                        }
                    } catch (BuilderInsufficientDataException bide) {
                        bide.printStackTrace();
                    } catch (BuilderInvalidDataException bide) {
                        bide.printStackTrace();
                    }
                }
            }
            if (null != phoneNumbers && phoneNumbers.size() > 1) {
                // Puts the primary first, then non-linked before linked numbers; Collections.sort
                // is stable, so ties keep their order. For example, [linked A, unlinked B, primary
                // P] becomes [P, B, A].
                Collections.sort(phoneNumbers, new Comparator<PhoneNumberItem>() {
                    @Override
                    public int compare(PhoneNumberItem lhs, PhoneNumberItem rhs) {
                        if (lhs == null && rhs == null) {
                            return 0;
                        }

                        if (lhs == null) {
                            return -1;
                        }

                        if (rhs == null) {
                            return 1;
                        }

                        if (lhs.isPrimary() != rhs.isPrimary()) {
                            return lhs.isPrimary() ? -1 : 1;
                        }
                        if (lhs.isLinked() != rhs.isLinked()) {
                            return lhs.isLinked() ? 1 : -1;
                        }
                        return 0;
                    }
                });
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return phoneNumbers;
    }
}
