package com.welravo.instavoice.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.LoginActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.SelectCountryActivity;
import com.welravo.instavoice.ValidationActivity;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.databinding.LinkNewNumberBinding;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.settings.carrier.PhoneNumberActions;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enter another number to link to the account, with its country. Next sends the add request
 * (event 143, action "a"); once the server accepts it the number is verified on
 * ValidationActivity in its link mode. Opened by "change number" on the validation screen. Signed
 * out, there is no account to link to, so the sign-in screen is opened instead.
 */
public class LinkNewNumberActivity extends BaseActivity {

    private LinkNewNumberBinding binding;
    private String countryCode;
    private String linkNumber;

    /**
     * Handles the next button of the layout.
     */
    public class LinkNewNumberPresenter {
        public void onNextClick(View view) {
            sendAddRequest();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        if (!Engine.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        binding = DataBindingUtil.setContentView(this, R.layout.link_new_number_activity);
        binding.setHandler(new LinkNewNumberPresenter());
        // PrefixEditText draws its tag in front of the digits.
        binding.countryCodeEt.setTag("+");
        setupToolbar(getString(R.string.link_new_number_title), true);
        // The carrier is picked after the number is verified.
        binding.selectCarrier.setVisibility(View.GONE);
        binding.userHintTv.setVisibility(View.GONE);
        showCountry(CountryRepository.getCountryByCode(countryCode));
        binding.countryNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkNewNumberActivity.this, SelectCountryActivity.class);
                intent.putExtra("isSeparatorNeeded", true);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void refreshScreen() {

    }

    private void showCountry(CountryBean countryBean) {
        if (countryBean == null) {
            return;
        }
        countryCode = countryBean.getCountryCode();
        binding.countryNameTv.setText(countryBean.getCountryName());
        binding.countryCodeEt.setText(countryBean.getCountryISDCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            showCountry(CountryRepository.getCountryByCode(data.getStringExtra("COUNTRY_CODE")));
        }
    }

    private void showHint(String hint) {
        binding.userHintTv.setText(hint);
        binding.userHintTv.setVisibility(View.VISIBLE);
    }

    private void sendAddRequest() {
        String isdCode = binding.countryCodeEt.getText().toString().trim();
        String number = binding.phoneNumEt.getText().toString().trim();
        if (TextUtils.isEmpty(isdCode) || TextUtils.isEmpty(countryCode)) {
            showHint(getString(R.string.select_country));
            return;
        }
        if (TextUtils.isEmpty(number) || !TextUtils.isDigitsOnly(number)) {
            showHint(getString(R.string.link_new_number_invalid));
            return;
        }
        if (!Common.isDeviceOnline(getApplicationContext())) {
            showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
            return;
        }
        binding.userHintTv.setVisibility(View.GONE);
        linkNumber = isdCode + number;
        showProgress(getString(R.string.loading));
        PhoneNumberActions.sendAddRequest(this, linkNumber, countryCode);
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        if (msg.what != 143 || TextUtils.isEmpty(linkNumber)) {
            return;
        }
        dismissProgress();
        ManageUserContactsResponse resp = (ManageUserContactsResponse) msg.obj;
        if (resp != null && "ok".equals(resp.getStatus())) {
            try {
                // The number waits, unverified, among the pending numbers until it is validated.
                JSONArray pending = new JSONArray();
                JSONObject contact = new JSONObject();
                contact.put("contact_id", linkNumber);
                contact.put("is_primary", false);
                contact.put("isVerified", false);
                contact.put("contact_type", "p");
                pending.put(contact);
                Engine.getInstance().getConfigurationReader().setPendingReceiverId(pending.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, ValidationActivity.class);
            intent.putExtra("FROMSETTINGS", true);
            intent.putExtra("LINKNUMBER", linkNumber);
            intent.putExtra("LINKCODE", countryCode);
            startActivity(intent);
            finish();
        } else if (resp != null) {
            showHint(errorMessage(resp.getError_code()));
        } else {
            showHint(getString(R.string.something_went_wrong));
        }
        linkNumber = null;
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
