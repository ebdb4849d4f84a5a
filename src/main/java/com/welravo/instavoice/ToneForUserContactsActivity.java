package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's own numbers, each with the ringtone chosen for it (SelectionNumberAdapter), so
 * that calls to each can ring with its own tone. A number's button opens the ringtone list for it
 * (RingTonesListActivity with PhoneNumber and its current ringtoneName), which saves the pick
 * under the number's E.164 form. The current ringtone title comes in CURR_rt_TITLE.
 */
public class ToneForUserContactsActivity extends BaseActivity implements PhoneNumberSelectListener {

    private final ArrayList<PhoneNumberItem> numbers = new ArrayList<PhoneNumberItem>();
    private RecyclerView numberList;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tone_for_user_contacts);
        setupToolbar(getString(R.string.rm_change_ring_tone), true);
        String currentTone = getIntent().getStringExtra("CURR_rt_TITLE");
        if (!TextUtils.isEmpty(currentTone)) {
            ((TextView) findViewById(R.id.tone_current_tv)).setText(currentTone);
        }
        numberList = findViewById(R.id.tone_numbers_lv);
        numberList.setLayoutManager(new LinearLayoutManager(this));
        numberList.setAdapter(new SelectionNumberAdapter(this, this, numbers));
    }

    /**
     * Reloads the numbers, so a tone picked for one of them shows on return.
     */
    @Override
    protected void refreshScreen() {
        readNumbers();
        numberList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPhoneNumberSelected(PhoneNumberItem phoneNumberItem, int position) {
        Intent intent = new Intent(this, RingTonesListActivity.class);
        intent.putExtra("ISNOTIF", false);
        intent.putExtra("PhoneNumber", phoneNumberItem.getFormattedNumber());
        intent.putExtra("ringtoneName", Engine.getInstance().getConfigurationReader()
                .getRingtoneJson(phoneNumberItem.getFormattedNumber()));
        startActivity(intent);
    }

    /**
     * One item per stored user number (contact_id).
     */
    private void readNumbers() {
        numbers.clear();
        String userContacts = Engine.getInstance().getConfigurationReader().getUserContacts();
        if (TextUtils.isEmpty(userContacts)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(userContacts);
            for (int i = 0; i < array.length(); i++) {
                JSONObject contact = array.getJSONObject(i);
                PhoneNumberItem.PhoneNumberItemBuilder builder = Common.parsePhoneNumberItem(this, contact);
                if (builder != null) {
                    numbers.add(builder.build());
                }
            }
        } catch (JSONException | BuilderInsufficientDataException | BuilderInvalidDataException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
