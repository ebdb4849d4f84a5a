/*
 * Shows a how-to screen with a toolbar, a help menu item and three links. The call-transfer
 * subscription link opens PurchaseStoreActivity with a child index chosen from the user's number.
 * The rates link opens CallRatesActivity, and the voicemail link opens the support page in a
 * custom tab tinted with the app's primary color.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;

public class HowToUseRMActivity extends BaseActivity {
    @Override
    protected void refreshScreen() {

    }

    @Override
    protected void initData(Bundle b) {

    }
    /**
     * Opens the fixed support URL through CustomTabsLauncher, tinted with the app's primary color.
     */
    private void openSupportPage() {

        final String url = "https://support.example/";
        new CustomTabsLauncher(HowToUseRMActivity.this, Common.getPrimaryColor(HowToUseRMActivity.this)).openUrl(url);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.onboading_reachme, menu);
        // Inflates the menu that supplies menu_help, then returns the base class's result.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_help:
                openSupportChat();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        // The base handler still runs after either action.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.how_to_use_rm_activity);
        setupToolbar(getString(R.string.how_to_use),true);
        findViewById(R.id.call_trans_subscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isVNNumber = Common.hasVnPurchaseFlag(Engine.getInstance().getConfigurationReader().getLoginPhoneNumber());
                PhoneNumberItem defaultPhoneNumber=Common.getDefaultPhoneNumber(WelravoApp.getAppContext());
               int value=0;
                // store child 1 for a known, supported carrier, otherwise 2
                if(!isVNNumber){
                    // Compares the default number's country name, ignoring case, with three
                    // carrier strings. E.g. a name equal to unknown_carrier gives 2, and any other
                    // name gives 1. A number with the VN purchase flag gives 2 without this check.
                    if(!defaultPhoneNumber.getCountryName().equalsIgnoreCase(HowToUseRMActivity.this.getResources().getString(R.string.unknown_carrier)) &&
                            !defaultPhoneNumber.getCountryName().equalsIgnoreCase(HowToUseRMActivity.this.getResources().getString(R.string.carrier_not_supported)) &&
                            !defaultPhoneNumber.getCountryName().equalsIgnoreCase(HowToUseRMActivity.this.getResources().getString(R.string.carrier_not_listed))){
                        value=1;
                    }else{
                        value=2;
                    }
                }else{
                    value=2;
                }
                Intent intent=new Intent(HowToUseRMActivity.this, PurchaseStoreActivity.class);
                intent.putExtra("child",value);
                startActivity(intent);
            }
        });
        findViewById(R.id.view_calling_rates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(HowToUseRMActivity.this, CallRatesActivity.class);
                // Passes finish_and_close as true for CallRatesActivity to read.
                intent.putExtra("finish_and_close",true);
                startActivity(intent);
            }
        });
        findViewById(R.id.voicemail_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupportPage();
            }
        });
    }
}
