package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's own numbers so that calls to each can ring with its own tone. Tapping a number
 * opens the ringtone list for it (RingTonesListActivity with PhoneNumber), which saves the pick.
 * The current ringtone title comes in CURR_rt_TITLE and is shown above the list.
 */
public class ToneForUserContactsActivity extends BaseActivity {

    private final ArrayList<String> numbers = new ArrayList<String>();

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
        ListView numberList = (ListView) findViewById(R.id.tone_numbers_lv);
        numberList.setAdapter(new SimpleAdapter(this, readNumbers(), android.R.layout.simple_list_item_2,
                new String[]{"number", "title"}, new int[]{android.R.id.text1, android.R.id.text2}));
        numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ToneForUserContactsActivity.this, RingTonesListActivity.class);
                intent.putExtra("ISNOTIF", false);
                intent.putExtra("PhoneNumber", numbers.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * One row per stored user number (contact_id), with the name given to it, if any.
     */
    private List<HashMap<String, String>> readNumbers() {
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        numbers.clear();
        String userContacts = Engine.getInstance().getConfigurationReader().getUserContacts();
        if (TextUtils.isEmpty(userContacts)) {
            return rows;
        }
        try {
            JSONArray array = new JSONArray(userContacts);
            for (int i = 0; i < array.length(); i++) {
                JSONObject contact = array.getJSONObject(i);
                String number = contact.optString("contact_id");
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                numbers.add(number);
                HashMap<String, String> row = new HashMap<String, String>();
                row.put("number", Common.formatE164(this, number));
                String title = Common.getTitleName(Common.formatE164(this, number));
                row.put("title", title != null ? title : "");
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rows;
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
