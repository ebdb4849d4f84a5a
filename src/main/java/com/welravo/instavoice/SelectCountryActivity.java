/*
 * Builds the country list in setupViews from the shared CountryRepository, optionally narrowed to
 * one dialling code, and shows it through CountryCodeAdapter on an IndexableListView with fast
 * scrolling. The static showSectionSeparator is set from the launch intent before the adapter is
 * created, because the adapter reads it. The screen ends either on a tap, returning the picked
 * country, or on back or toolbar home, returning RESULT_CANCELED.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.welravo.instavoice.adapter.CountryCodeAdapter;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.IndexableListView;
import com.welravo.instavoice.utility.CountryRepository;

import java.util.ArrayList;

/**
 * Country picker. Started for a result; a tapped country is returned as COUNTRY_CODE and
 * COUNTRY_NAME. With a CNTRY_ISD_CODE extra only the countries sharing that dialling code are
 * listed (for example +1), so the user can tell them apart.
 */
public class SelectCountryActivity extends BaseActivity {

    /**
     * Read by CountryCodeAdapter: whether the row after the suggested countries shows a separator.
     */
    public static boolean showSectionSeparator = false;

    private IndexableListView countryList;
    private CountryCodeAdapter countryAdapter;
    private ArrayList<CountryBean> countries;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_country);
        setupToolbar(getString(R.string.select_country), true);
        findViewById(R.id.call_rate_info).setVisibility(View.GONE);
        countryList = findViewById(R.id.countrylist);

        Intent intent = getIntent();
        // Being static, the flag keeps its value after this screen finishes, until a later launch
        // sets it again.
        showSectionSeparator = intent.getBooleanExtra("isSeparatorNeeded", false);
        countries = CountryRepository.getInstance().getCountryBeans();
        String isdCode = intent.getStringExtra("CNTRY_ISD_CODE");
        // isDigitsOnly keeps parseInt to plain digits: "1" is parsed as 1, while "+1" fails the
        // check and the full list stays.
        if (!TextUtils.isEmpty(isdCode) && TextUtils.isDigitsOnly(isdCode)) {
            ArrayList<CountryBean> sameCode = CountryRepository.getCountriesByIsdCode(Integer.parseInt(isdCode));
            // A null or empty match keeps the full list and leaves the separator flag as the
            // intent set it.
            if (sameCode != null && sameCode.size() > 0) {
                // A short list of same-code countries has no suggested block to separate.
                countries = sameCode;
                showSectionSeparator = false;
            }
        }

        countryAdapter = new CountryCodeAdapter(this, getResources(), countries);
        countryList.setFastScrollEnabled(true);
        countryList.setAdapter(countryAdapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter; a position that yields no
                // CountryBean is ignored and the screen stays open.
                CountryBean countryBean = (CountryBean) parent.getAdapter().getItem(position);
                if (countryBean == null) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("COUNTRY_CODE", countryBean.getCountryCode());
                data.putExtra("COUNTRY_NAME", countryBean.getCountryName());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void refreshScreen() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button (which routes here) both finish with RESULT_CANCELED
        // and no data.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
