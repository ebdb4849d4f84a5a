/*
 * Edits the display name of one of the user's numbers and re-picks its carrier. initData reads the
 * PhoneNumberItem, and setupViews dereferences it, so that extra must be present. Tapping the
 * carrier label opens a picker with request code 1. onActivityResult re-reads the carrier from the
 * carrier store by number and sets carrierName, carrierChanged and packDeleted. saveDetails later
 * reads those fields to build the result.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;

/**
 * Edits the name shown for one of the user's numbers and lets the carrier be picked again. The
 * number comes as key_phone_number_item. Saving returns RESULT_OK with NAME_KEY when the name
 * changed and CARRIER_KEY (the new network name) when a carrier was picked, plus the carrier
 * picker's pack_deleted flag.
 */
public class EditDetailsActivity extends BaseActivity {

    public static final String NAME_KEY = "name_key";
    public static final String CARRIER_KEY = "carrier_key";

    private PhoneNumberItem numberItem;
    private EditText nameInput;
    private TextView carrierText;
    /**
     * Starts from the item's getCountryName value. After a successful pick it is replaced by the
     * network name from the carrier store.
     */
    private String carrierName;
    /**
     * Set on any RESULT_OK from the picker, even when the store lookup found no name. In that case
     * CARRIER_KEY carries the earlier value.
     */
    private boolean carrierChanged = false;
    /**
     * Passed back only together with CARRIER_KEY.
     */
    private boolean packDeleted = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        numberItem = getIntent().getParcelableExtra("key_phone_number_item");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_details);
        setupToolbar(getString(R.string.edit_details_title), true);
        nameInput = findViewById(R.id.edit_details_name_et);
        carrierText = findViewById(R.id.edit_details_carrier_tv);
        AppCompatButton saveButton = findViewById(R.id.edit_details_save_btn);

        // The subtitle is the current name. saveDetails compares the edited text against it to
        // decide whether the name changed.
        nameInput.setText(numberItem.getSubtitle());
        carrierName = numberItem.getCountryName();
        carrierText.setText(TextUtils.isEmpty(carrierName) ? getString(R.string.carrier_not_selected_msg) : carrierName);
        // Virtual numbers have no carrier to pick.
        if (!numberItem.isVirtual()) {
            carrierText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCarrierSelection();
                }
            });
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDetails();
            }
        });
    }

    @Override
    protected void refreshScreen() {

    }

    private void openCarrierSelection() {
        Intent intent;
        // A country code of "091" opens the operator picker; any other code, including null, opens
        // the carrier picker.
        if ("091".equals(numberItem.getCountryCode())) {
            intent = new Intent(this, SelectOperatorActivity.class);
        } else {
            intent = new Intent(this, SelectCarrierActivity.class);
        }
        intent.putExtra("ISCLICKED", true);
        intent.putExtra("PHONENUMBER", numberItem.getFormattedNumber());
        intent.putExtra("COUNTRYCODE", numberItem.getCountryCode());
        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // With no result data, packDeleted keeps its earlier value.
                packDeleted = data.getBooleanExtra("pack_deleted", false);
            }
            // The carrier is not read from the picker's result. It is looked up again from the
            // carrier store by formatted number. If that lookup gives null or an empty network
            // name, the label is left unchanged.
            CarrierResp carrier = Engine.getInstance().getCarrierDataManager()
                    .getCarrierForNumber(numberItem.getFormattedNumber());
            if (carrier != null && !TextUtils.isEmpty(carrier.getNetwork_name())) {
                carrierName = carrier.getNetwork_name();
                carrierText.setText(carrierName);
            }
            carrierChanged = true;
        }
    }

    /**
     * A blank or digits-only name is refused, as on the profile screen.
     */
    private void saveDetails() {
        Intent result = new Intent();
        String name = nameInput.getText().toString().trim();
        // A null subtitle counts as "". For example, with no saved name, input "   " trims to ""
        // and counts as unchanged, so it skips validation. Input "12345" differs, is refused, and
        // the screen stays open.
        if (!name.equals(numberItem.getSubtitle() == null ? "" : numberItem.getSubtitle())) {
            if (TextUtils.isEmpty(name) || TextUtils.isDigitsOnly(name)) {
                showToast(getString(R.string.name_error_msg_only_numbers), Gravity.CENTER_VERTICAL, false, 1);
                return;
            }
            // The name is stored here before the result is sent, so the name change persists even
            // if the caller ignores the result.
            Common.saveContactTitle(numberItem.getFormattedNumber(), name);
            result.putExtra(NAME_KEY, name);
        }
        if (carrierChanged) {
            result.putExtra(CARRIER_KEY, carrierName);
            result.putExtra("pack_deleted", packDeleted);
        }
        // RESULT_OK is returned even when nothing changed. The caller must check which keys are
        // present.
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving through the toolbar's up button goes through onBackPressed and sets no
            // result here. Name and carrier changes are then not returned.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
