/*
 * Shows a ReachMe calling information screen built on the roaming activation layout, with the
 * layout's activate button hidden and a learn-more link that opens in a custom tab. setupViews
 * inflates the layout and wires the link. Taps go through onClick to openLearnMore, which replaces
 * the shared launcher field, and onDestroy releases the last launcher. The options menu offers up
 * navigation and a help entry that opens support chat.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;

public class ReachMeCallingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Latest launcher created by openLearnMore; it stays null until the first tap, so both places
     * that release it check for null first.
     */
    private CustomTabsLauncher launcher;
    private AppCompatTextView lrnMoreView;


    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lrn_more:
            openLearnMore();
            break;

        }
    }


    private void bindLearnMore(){
        lrnMoreView = findViewById(R.id.lrn_more);
        lrnMoreView.setOnClickListener(this);
    }

    private void openLearnMore(){

       // A new launcher is made on every tap. The previous one is unbound first; the field keeps
       // only the latest one, which onDestroy unbinds.
       if (launcher != null) {
           launcher.unbindCustomTabsService();
       }
       launcher = new CustomTabsLauncher(this, Common.getPrimaryColor(this));
       launcher.openUrl("https://reachme.instavoice.com/");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void refreshScreen() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The layout is shared with an activation screen; hiding its button with GONE also removes
        // the button's space from the layout.
        setContentView(R.layout.roaming_activation);
        findViewById(R.id.activate_vm_btn).setVisibility(View.GONE);
        setupToolbar(getString(R.string.reachme_calling));
        bindLearnMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (launcher != null) {
            launcher.unbindCustomTabsService();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_settings_help:
                openSupportChat();
                break;
        }
        // Both handled items still fall through to the superclass, and its result is what the menu
        // system receives.
        return super.onOptionsItemSelected(item);
    }
}
