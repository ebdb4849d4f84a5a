/*
 * Shows three invite options, SMS, email and a system share sheet, and acts on the row tapped.
 * refreshScreen rebuilds the list each time it runs and then clears sharePending. The SMS and
 * email rows record an invite type on the conversation UI helper and move the UI state machine,
 * while the share row opens a chooser only when the device is online. Back and the toolbar home
 * button both go to openHome.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.adapter.InviteFriendAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.RecyclerItemClickListener;

public class InviteFriendsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private InviteFriendAdapter inviteAdapter;
    /**
     * Kept so a rebuild can remove the previous touch listener before adding a new one, leaving
     * one listener on the list.
     */
    private RecyclerView.OnItemTouchListener inviteTouchListener;
    /**
     * Set when the share chooser is launched and cleared by refreshScreen, so another tap can't
     * open a second chooser before the screen refreshes.
     */
    public boolean sharePending = false;

    /**
     * Sets up the toolbar and the list of invite options.
     */
    private void setupInviteList() {
        /*************************************************************************
         * toolbar setting here
         ************************************************************************/
        toolbar = findViewById(R.id.toolbar);

        setupToolbar(getString(R.string.invite_friends),
                false);

        recyclerView = findViewById(R.id.invite_frnd_listview);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // Positions 0, 1 and 2 in the click handler follow this order of titles and icons, so the
        // two arrays and the switch must be reordered together.
        String titleArray[] = {
                getResources().getString(R.string.invite_via_sms),
                getResources().getString(R.string.invite_via_email),
                getResources().getString(R.string.invite_via_app),};
        inviteAdapter = new InviteFriendAdapter(this, titleArray,
                new int[]{R.drawable.invite_sms_icon, R.drawable.invite_email_icon, R.drawable.invite_app_icon});
        recyclerView.setAdapter(inviteAdapter);
        if (inviteTouchListener != null) {
            recyclerView.removeOnItemTouchListener(inviteTouchListener);
        }
        recyclerView.addOnItemTouchListener(inviteTouchListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        // SMS and email differ only in the invite type, "tel" or "e"; both move
                        // the state machine to 18.
                        Engine.getInstance().getConversationUiHelper().setInviteType("tel");
                        Engine.getInstance().getUiStateMachine()
                            .nextState2(InviteFriendsActivity.this, 18, false,
                                2);
                        break;
                    case 1:
                        Engine.getInstance().getConversationUiHelper().setInviteType("e");
                        Engine.getInstance().getUiStateMachine()
                            .nextState2(InviteFriendsActivity.this, 18, false,
                                2);
                        break;
                    case 2:
                        //Set to check if app is Online
                        if (Common.isDeviceOnline(getApplicationContext())) {
                            if (!sharePending) {
                                Intent invite = new Intent(Intent.ACTION_SEND);
                                invite.setType("text/plain");
                                String message = getString(R.string.sms_message_phone);
                                sharePending = true;

                                invite.putExtra(Intent.EXTRA_TEXT, message);
                                invite.putExtra("ScreenIndex", getString(R.string.invite_friends));
                                startActivity((Intent.createChooser(
                                    invite, getResources().getString(R.string.send_invite))));

                            }
                        } else {
                            showToast(Common.getNetworkStatusText(getApplicationContext()),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }));
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.invite_friend_layout);


        trackScreen(getResources().getString(R.string.invite_friends));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then openHome.
        super.onBackPressed();
        openHome();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item opens home but still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            openHome();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshScreen() {
        // Each refresh builds a new adapter and touch listener; sharePending is cleared after that
        // so the share row works again.
        setupInviteList();
        sharePending=false;
        Engine.getInstance().directoryHelper.logScreen("InviteFriends");
    }
}
