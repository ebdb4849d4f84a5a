/*
 * Lists the app's contacts that have a number and places a call to the tapped one. refreshScreen
 * runs loadContacts, which queries the contact provider and fills two lists in the same loop: the
 * contacts field and the adapter rows. Because both skip the same contacts, a tapped list position
 * is also the index into contacts, and the click listener relies on that. loadContacts uses
 * contactList, so setupViews has to have run before it.
 */
package com.welravo.instavoice;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.provider.ContactCursorMapper;
import com.welravo.instavoice.provider.InstaVoiceContract;
import com.welravo.reachme.activity.DialpadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contact list opened from the dialer's contacts button. Each row shows a contact's name and
 * number; tapping a row places a call to that number through the dialer.
 */
public class ContactNewActivity extends BaseActivity {

    private ListView contactList;
    /**
     * Kept in the same order as the adapter rows, so index N here is the contact shown at list
     * position N.
     */
    private final ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.contact_new);
        setupToolbar(getString(R.string.contacts_title), true);
        contactList = findViewById(R.id.contact_new_list);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Direct lookup by position. It is valid only while contacts and the adapter rows
                // were built by the same loadContacts pass.
                ContactBean contactBean = contacts.get(position);
                ProfileBean profile = new ProfileBean();
                profile.contactId = contactBean.contactId;
                profile.dispName = contactBean.getContactDataName();
                profile.dataNumber = contactBean.getContactDataValue();
                // Uses the same rule as the list's second line. The formatted number is shown when
                // present; otherwise the raw number is shown.
                profile.displayFormattedNumber = !TextUtils.isEmpty(contactBean.formattedNumber)
                        ? contactBean.formattedNumber : contactBean.getContactDataValue();
                DialpadActivity.placeCall(profile, contactBean.getContactDataValue(), ContactNewActivity.this);
            }
        });
    }

    @Override
    protected void refreshScreen() {
        loadContacts();
    }

    /**
     * Reads the app's contacts, groups left out, sorted by name.
     */
    private void loadContacts() {
        // Drops contact ids -1 and -2 and rows whose data type is 'g'. The explicit "is null" test
        // is needed because in SQL, NOT IN on a null value gives null rather than true, which
        // would drop untyped rows.
        String selection = "CONTACT_ID NOT IN (-1, -2) " +
                "AND (CONTACT_DATA_TYPE is null or CONTACT_DATA_TYPE NOT IN ('g'))";
        // Sorting ignores case, so "alice" comes before "Bob".
        Cursor cursor = getContentResolver().query(InstaVoiceContract.ContactColumns.contentUri,
                InstaVoiceContract.ContactColumns.contactColumns, selection, null,
                "CONTACT_DATA_NAME COLLATE NOCASE ASC");
        // Cleared before refilling so that repeated refreshes don't append duplicates.
        contacts.clear();
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        try {
            List<ContactBean> found = ContactCursorMapper.cursorToContactList(cursor);
            if (found != null) {
                for (ContactBean contactBean : found) {
                    // A contact without a number is left out of both contacts and rows, which
                    // keeps their positions aligned.
                    if (TextUtils.isEmpty(contactBean.getContactDataValue())) {
                        continue;
                    }
                    contacts.add(contactBean);
                    HashMap<String, String> row = new HashMap<String, String>();
                    row.put("name", contactBean.getContactDataName());
                    row.put("number", !TextUtils.isEmpty(contactBean.formattedNumber)
                            ? contactBean.formattedNumber : contactBean.getContactDataValue());
                    rows.add(row);
                }
            }
        } finally {
            // The query can return null. Closing the cursor in finally still happens if the mapper
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Each row's "name" and "number" go to text1 and text2 of the two-line item. A new adapter
        // replaces the old one on every refresh.
        contactList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "number"}, new int[]{android.R.id.text1, android.R.id.text2}));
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
