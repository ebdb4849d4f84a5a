/*
 * Shows the user's blocked chats in a list and lets each one be unblocked after a confirmation
 * dialog. Every onStart asks for media permissions (API 33 and above) or storage permissions under
 * request code 1. The list is filled only when that request is granted, or when event 38 arrives
 * and the permission is already held. reloadBlockedList pulls the list from ChatTilesDataManager,
 * rebuilds the click listener and hands both to BlockedUsersAdapter. Confirming an unblock while
 * online shows progress and calls Engine.unblockChat, and event 63 in handleEvent hides the
 * progress.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.adapter.BlockedUsersAdapter;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BlockedChatsBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;

import java.util.ArrayList;

public class BlockedContactsActivity extends BaseActivity {

    ImageView backButton;
    RecyclerView contactsList;
    TextView noBlockedContactsText;
    /**
     * Filled by reloadBlockedList and null until the first reload; the unblock dialog indexes into
     * it when OK is pressed.
     */
    ArrayList<BlockedChatsBean> blockedChats;
    View.OnClickListener itemClickListener;

    /**
     * Receives the results of the permission request made in onStart; every callback acts only on
     * request code 1, the one code this activity uses.
     */
    private final RuntimePermissionHandler.PermissionResultListener permissionListener = new RuntimePermissionHandler.PermissionResultListener() {
        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler request,
                                    Activity activity, int requestCode,
                                    String[] deniedPermissions) {
            // A rationale callback relaunches the request for the denied permissions straight
            // away, without showing any explanation first.
            if (requestCode == 1) {
                request.launchPermissionRequest(BlockedContactsActivity.this, requestCode, deniedPermissions);
            }
        }


        @Override
        public void onPermissionGranted(int requestCode, String[] grantedPermission) {
            if (requestCode == 1) {
                // Granting is one of only two paths that load the list; the other is event 38 in
                // handleEvent.
                reloadBlockedList();
            }
        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler request,
                                 Activity activity, int requestCode,
                                 String[] deniedPermissions, int[] grantResults,
                                 RuntimePermissionHandler.DENIED_REASON reason) {
            // A denial is handled like a rationale: the request for the denied permissions is
            // launched again.
            if (requestCode == 1) {
                request.launchPermissionRequest(BlockedContactsActivity.this, requestCode, deniedPermissions);
            }
        }

        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == 1) {
                Log.d("Tag", "calling from BlockedActivity--");
                // Shows Common's permission dialog with a string resource and the permissions from
                // this result, passing false as the last argument.
                Common.showPermissionDialog(getResources().getString(R.string.starge_and_cntct_nvr_ask), permissions, BlockedContactsActivity.this, false);
                Log.d("Tag", "calling from BlockedActivity--");
            }
        }
    };
    /**
     * Only builds itemClickListener; it must run before the adapter is created in reloadBlockedList, or
     * the adapter would get a null listener.
     */
    private void buildItemClickListener() {

        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter must store the row position as an Integer tag on the clicked view; a
                // missing or non-Integer tag makes this cast throw.
                final int position = (int) v.getTag();
                switch (v.getId()) {
                    // Only clicks from views with this id open the dialog; any other id falls
                    // through and does nothing.
                    case R.id.rv_blocked_list:

                        AlertDialog.Builder builder = createAlertBuilder();
                        builder.setTitle(getString(R.string.unblock_your_friend));
                        builder.setMessage(getString(R.string.unblock_friend_msg));
                        builder.setPositiveButton(getString(R.string.okay),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The list and position are read when OK is pressed, not
                                        // when the row was tapped, so if reloadBlockedList
                                        // replaced blockedChats in between, the index applies to
                                        // the new list.
                                        BlockedChatsBean bean = blockedChats.get(position);
                                        ConversationBean conversationBean = new ConversationBean();
                                        conversationBean.receiverType = bean.getReceiver_type();
                                        conversationBean.receiverId = bean.getReceiver_id();
                                        // When offline no request is sent and no message is shown;
                                        // the dialog is simply dismissed.
                                        if(Common.isDeviceOnline(getApplicationContext())) {
                                            showProgress(getString(R.string.loading));
                                            // Only the receiver type and id are copied into the
                                            // ConversationBean passed to the engine.
                                            Engine.getInstance().unblockChat(conversationBean);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.cancel_small), (dialog, which) -> dialog.dismiss());
                        builder.show();
                        break;
                }


            }
        };
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.blocked_contacts_list);
        noBlockedContactsText = findViewById(R.id.no_blocked_contacts);
        backButton = findViewById(R.id.image_back);
        contactsList = findViewById(R.id.rv_blocked_contacts);
        // The back arrow behaves like the system back key.
        backButton.setOnClickListener(v -> {
            BlockedContactsActivity.this.onBackPressed();
        });
    }

    @Override
    protected void refreshScreen() {
    }

    public void reloadBlockedList() {

        // The layout manager, listener and adapter are all recreated on each call, so a reload
        // rebuilds the list from a fresh fetch.
        blockedChats = ChatTilesDataManager.getInstance().getBlockedChats();
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        buildItemClickListener();
        // Only a null result shows the empty-state text; a non-null list, even an empty one, shows
        // the RecyclerView.
        if (blockedChats != null) {
            contactsList.setVisibility(View.VISIBLE);
            noBlockedContactsText.setVisibility(View.GONE);
            contactsList.setAdapter(new BlockedUsersAdapter(this, blockedChats, itemClickListener));
        } else {
            contactsList.setVisibility(View.GONE);
            noBlockedContactsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("onStart()", "--- checking permission-----");

        // Request code 1 ties this request to the callbacks in permissionListener; from API 33 the
        // media read permissions are requested instead of the storage set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RuntimePermissionHandler.requestPermissions(1,
                    this, permissionListener, PermissionUtil.readMediaPermissions);
        }else {
            RuntimePermissionHandler.requestPermissions(1,
                    this, permissionListener, PermissionUtil.storagePermissions);
        }
    }

    @Override
    public void handleEvent(Message msg) {
        // A null message is logged when logging is on and then dropped, before the base class sees
        // it.
        if (msg == null) {
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().log(
                        "hanleEvent : " + "ENTER: null msg");
            return;
        }
        super.handleEvent(msg);
        switch (msg.what) {
            case 38:
                // Event 38 reloads the list only if media access (API 33 and above) or write
                // storage access is already granted.
                if (PermissionUtil.hasPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PermissionUtil.readMediaPermissions : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    reloadBlockedList();
                }
                break;
            // The only dismissProgress call in this class, balancing the showProgress made when an
            // unblock is sent.
            case 63:
                dismissProgress();
                break;


        }
    }
}
