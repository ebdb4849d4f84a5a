/*
 * Lets the user pick phone contacts to create a new group, or, when started with
 * FROM_CONVERSATION_ACTIVITY set, to change an existing group's members, name and photo.
 * setupViews builds the listeners and binds the views. refreshScreen checks the contacts
 * permission, loads the group's current name, photo and member keys in update mode, and expands
 * the synced contacts into one list row per non-email contact entry. Row taps toggle a grey/green
 * tag and keep selectedMembers in step with whichever list is showing, the full list or the search
 * results; in update mode they also keep the pending change set selectedProfiles and memberCount
 * in step. The photo comes from a permission request, then the camera or gallery, then a crop, all
 * writing one temp file whose path becomes photoPath. The create/update button hands everything to
 * the groups model, and create results come back through handleEvent, which shows the outcome and
 * closes the screen.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.welravo.instavoice.adapter.InviteFriendAdapter2;
import com.welravo.instavoice.adapter.StringArrayAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.reqbean.MemberUpdate;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.IndexableListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class CreateGroupActivity extends BaseActivity {

    private InviteFriendAdapter2 contactAdapter = null;
    private Button createButton = null;
    private Button cancelButton = null;
    private Button newChatButton = null;
    private ImageView leftArrowIcon = null;
    private String logTag = "ShareMsgActivity";
    private LinearLayout leftButtonLayout = null;
    private LinearLayout groupOptionsLayout = null;
    private LinearLayout inviteOptionsLayout = null;
    private View.OnClickListener clickListener = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private IndexableListView contactListView = null;
    private TextView emptyView = null;
    private app.logging.FileLogger logger = null;
    private com.welravo.instavoice.appcore.ChatListResult contactListResult = null;
    /**
     * One row per non-email contact entry, built by loadContacts; tapped positions index into it
     * while isSearching is false.
     */
    private ArrayList<BaseBean> allContacts = null;
    /**
     * Contacts ticked on this screen; createGroup receives this list and hasValidMembers checks
     * its size. It is created in bindViews, so it is non-null once setupViews has run.
     */
    private ArrayList<BaseBean> selectedMembers = null;
    private int selectedCount = 0;
    private LinearLayout groupPhotoNameLayout = null;
    private ImageView groupPhotoView = null;
    private EditText groupNameEdit = null;
    /**
     * Set by onActivityResult so that the next refreshScreen does not reload the group details
     * over a name or photo the user has just changed; refreshScreen clears it again.
     */
    private boolean activityResultReceived = false;
    /**
     * Path of the cropped photo, set only when the crop result arrives; it stays null if no photo
     * was picked and is passed as is to createGroup and updateGroup.
     */
    private String photoPath = null;
    /**
     * Regenerated as iv plus the current milliseconds plus .jpg each time the photo dialog opens,
     * and sent with updateGroup.
     */
    private String photoFileName = "";
    public File photoFile;
    private boolean fromConversation = false;
    private TextView titleView = null;
    private GroupUpdateDisplayBean groupUpdateDetails = null;
    private String groupId = null;
    /**
     * In update mode, the pending membership changes: contacts being added that are not yet
     * members, and existing members being removed; each entry's selected flag tells which. Cleared
     * after an update is sent or on cancel.
     */
    private HashSet<ProfileBean> selectedProfiles = null;
    private ProfileBean groupProfile;
    private GroupInfoBean groupInfo = null;
    private LinearLayout searchLayout = null;
    private RelativeLayout headerLayout = null;
    private ImageView searchIcon = null;
    private EditText searchEdit = null;
    private int searchLength = 0;
    private RelativeLayout photoEditLayout = null;
    /**
     * Rows matching the current search; tapped positions index into it while isSearching is true.
     */
    private ArrayList<BaseBean> searchResults = null;
    /**
     * Member keys of the group being updated, filled from the group info's member list with each
     * GroupBean's adminLevel as key and its display name as value; lookups compare against
     * getMemberKey.
     */
    private HashMap<String, String> existingMembers = new HashMap<String, String>();
    private LinearLayout askPermissionLayout = null;
    /**
     * Chooses which list, searchResults or allContacts, a tapped position and an adapter refresh
     * refer to; it must match what the adapter is showing.
     */
    private boolean isSearching = false;
    /**
     * Member total in update mode: it starts at existingMembers.size() and moves up or down by one
     * per tap, and the update button checks it against its limits.
     */
    private int memberCount = 0;
    /**
     * Group name as loaded in update mode; it is compared with the edited name to decide whether a
     * rename is sent.
     */
    private String originalGroupName = null;
    private boolean fromContactPage = false;
    /**
     * The fixed user_pic_temp.jpg file in the contact images directory that camera output, gallery
     * copies and the crop all use; it is recreated each time the photo dialog opens.
     */
    File tempPhotoFile = null;
    /**
     * Whether a rename goes with updateGroup; it is set when the name differs from the original,
     * either at update time or when the photo dialog opens.
     */
    boolean groupNameChanged = false;

    /**
     * True while the dialog from onPermissionResult is on screen; it stops a second dialog and
     * stops refreshScreen from requesting again in the meantime.
     */
    private boolean permissionDialogShowing = false;

    @Override
    public void initData(Bundle savedInstanceState) {
        uiType = 14;

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.invite_frnd);
        toolbar = findViewById(R.id.toolbar);
        // Only the update flow passes GROUP_UPDATE_DETAILS; in create mode groupUpdateDetails
        // stays null and the name and photo start empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromConversation = extras.getBoolean("FROM_CONVERSATION_ACTIVITY", false);
            groupUpdateDetails = (GroupUpdateDisplayBean) extras.getSerializable("GROUP_UPDATE_DETAILS");
            fromContactPage = extras.getBoolean("fromContactPage");

        }
        if (!fromConversation) {
            setupToolbar(getString(R.string.start_new_group), false);
        } else {
            setupToolbar(getString(R.string.group_title_update_group), false);
        }
        logger = new app.logging.FileLogger();
        logger.setTag(logTag);
        // Both listeners must exist before bindViews, which registers the clickListener and
        // itemClickListener fields on the views; in the reverse order the views would get null
        // listeners.
        buildClickListener();
        buildItemClickListener();
        bindViews();
        setupKeyboardListener();
        // An existing set is cleared rather than replaced, so a repeated setup starts with no
        // pending changes.
        if (selectedProfiles != null) {
            selectedProfiles.clear();
        } else {
            selectedProfiles = new HashSet<ProfileBean>();
        }
        if (Engine.DEBUG) {
            logger.info("CreateGroupActivity onCreate() : UIType= " + uiType);
        }
        trackScreen(getResources().getString(R.string.create_group));
    }

    private void bindViews() {
        titleView = findViewById(R.id.invite_frnd_tv_invite_frnd_title);
        titleView.setText(R.string.create_group);
        photoEditLayout = findViewById(R.id.invite_frnd_group_photo_edit);
        photoEditLayout.setVisibility(View.GONE);
        leftButtonLayout = findViewById(R.id.invite_frnd_ll_left_btn);
        groupOptionsLayout = findViewById(R.id.invite_frnd_group_options);
        groupOptionsLayout.setVisibility(View.VISIBLE);
        inviteOptionsLayout = findViewById(R.id.invite_frnd_invite_options);
        inviteOptionsLayout.setVisibility(View.GONE);
        ImageView instavoiceBtn = findViewById(R.id.invite_frnd_btn_instavoice_btn);
        instavoiceBtn.setVisibility(View.VISIBLE);
        createButton = findViewById(R.id.invite_frnd_btn_grp_invite);
        createButton.setText(getResources().getString(R.string.create_group_create));
        // The tag holds the string resource id; the click listener compares it to choose create or
        // update, and refreshScreen switches it to group_button_update in update mode.
        createButton.setTag(R.string.create_group_create);
        cancelButton = findViewById(R.id.invite_frnd_btn_grp_cancel);
        cancelButton.setTag(R.string.cancel);
        askPermissionLayout = findViewById(R.id.invite_frnd_ll_ask_permission);
        askPermissionLayout.setVisibility(View.GONE);
        contactListView = findViewById(R.id.invite_frnd_listview);
        newChatButton = findViewById(R.id.invite_frnd_btn_newchat_btn);
        newChatButton.setTag("grey");
        selectedMembers = new ArrayList<BaseBean>();
        newChatButton.setBackgroundResource(R.drawable.select_all_friends_grey_icon);
        emptyView = findViewById(R.id.invite_frnd_emptyview);
        leftArrowIcon = findViewById(R.id.invite_frnd_iv_leftarrow);
        groupPhotoNameLayout = findViewById(R.id.invite_frnd_group_photo_name_ll);
        groupPhotoNameLayout.setVisibility(View.VISIBLE);
        groupPhotoView = findViewById(R.id.invite_frnd_group_photo);
        groupNameEdit = findViewById(R.id.invite_frnd_group_name);
        searchLayout = findViewById(R.id.invite_frnd_group_search_ll);
        searchIcon = findViewById(R.id.invite_frnd_group_search_icon);
        searchEdit = findViewById(R.id.invite_frnd_group_search_et);
        searchLayout.setVisibility(View.VISIBLE);
        headerLayout = findViewById(R.id.invite_frnd_ll_header);
        headerLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        if (fromConversation) {
            groupPhotoView.setImageBitmap(null);
        }
        photoEditLayout.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        newChatButton.setOnClickListener(clickListener);
        leftArrowIcon.setOnClickListener(clickListener);
        leftButtonLayout.setOnClickListener(clickListener);
        contactListView.setOnItemClickListener(itemClickListener);
        groupPhotoView.setOnClickListener(clickListener);
        groupNameEdit.setOnClickListener(clickListener);
        searchEdit.setOnClickListener(clickListener);
        searchIcon.setOnClickListener(clickListener);
        return;
    }

    private boolean hasValidMembers() {
        boolean groupCanBecreate = false;
        // Accepts 2 to 199 selected contacts: 0 asks the user to select friends, 200 or more gives
        // the maximum-limit toast, and 1 gives the at-least-two toast. Only the first failing
        // check shows a toast, and the result is then false.
        if (selectedMembers != null && selectedMembers.size() == 0) {
            showToast(getString(R.string.plz_select_frnd_to_create_group), Gravity.BOTTOM | Gravity.CENTER, false, Toast.LENGTH_SHORT);
        } else if (selectedMembers != null && selectedMembers.size() >= 200) {
            showToast(getString(R.string.group_members_max_limit), Gravity.BOTTOM | Gravity.CENTER, false, Toast.LENGTH_SHORT);
        } else if (selectedMembers != null && selectedMembers.size() < 2) {
            showToast(getString(R.string.group_members_atleast_two), Gravity.BOTTOM | Gravity.CENTER, false, Toast.LENGTH_SHORT);
        } else {
            groupCanBecreate = true;
        }
        return groupCanBecreate;
    }

    private void attachSearchWatcher() {

        // Each text change reruns searchContacts on the whole field, so deleting characters widens
        // the results again.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                if (Engine.DEBUG) {
                    logger.debug("onTextChanged() : Enter");
                }
                String searchTxt = searchEdit.getText().toString();
                searchLength = searchTxt.length();
                searchContacts(searchTxt, searchLength);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void buildClickListener() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.invite_frnd_btn_grp_invite:
                        // The tag, not the label, decides the mode; the create path clears the
                        // creating-group flag in ConfigurationReader before submitting.
                        if (createButton.getTag() != null && createButton.getTag().equals(R.string.create_group_create)) {
                            ConfigurationReader.setCreatingGroup(false);
                            submitGroup();
                        } else if (createButton.getTag() != null && createButton.getTag().equals(R.string.group_button_update)) {
                            // Update path: the name must pass isGroupNameValid, then memberCount
                            // must not exceed 200 and must be above 2. For example, 3 members
                            // pass, while 2 members show the at-least-two toast.
                            if (isGroupNameValid()) {
                                if (memberCount > 200) {
                                    showToast(getString(R.string.group_members_max_limit), Gravity.BOTTOM | Gravity.CENTER, false, Toast.LENGTH_SHORT);
                                    return;
                                }
                                // With an empty groupId nothing is sent and the screen stays open.
                                if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupNameEdit.getText().toString())) {
                                    if (memberCount > 2) {
                                        String newName = groupNameEdit.getText().toString().trim();
                                        // A rename counts if the trimmed name differs from the
                                        // loaded one or if showPhotoOptions already flagged a
                                        // change; the new name is then copied into the selected
                                        // conversation's profile so that profile carries it.
                                        if (!originalGroupName.equals(newName) || groupNameChanged) {
                                            System.out.println("___ " + originalGroupName + " " + newName);
                                            System.out.println("___ " + groupNameChanged);
                                            groupNameChanged = true;
                                            ConversationBean conversationBeanObj = Engine.getInstance().getConversationUiHelper().getSelectedConversation();
                                            if (conversationBeanObj != null) {

                                                ProfileBean profBeanObj = conversationBeanObj.profile;
                                                if (profBeanObj != null)
                                                    profBeanObj.dispName = newName;
                                            }

                                        }
                                        // The update is sent with the pending changes in
                                        // selectedProfiles; both selection collections are then
                                        // cleared and the screen closes without waiting for the
                                        // server's answer.
                                        Engine.getInstance().getGroupsModel().updateGroup(CreateGroupActivity.this, photoPath, photoFileName, newName, groupId, selectedProfiles, groupNameChanged);
                                        selectedProfiles.clear();
                                        selectedMembers.clear();
                                        finish();
                                    } else {
                                        showToast(getString(R.string.group_members_atleast_two), Gravity.BOTTOM | Gravity.CENTER, false, Toast.LENGTH_SHORT);
                                        break;

                                    }
                                }
                            }
                        }
                        break;
                    case R.id.invite_frnd_btn_grp_cancel:
                        // Cancel drops pending update changes and clears the creating-group flag
                        // before leaving through onBackPressed, which only finishes.
                        selectedProfiles.clear();
                        ConfigurationReader.setCreatingGroup(false);
                        onBackPressed();
                        break;
                    // The header back controls finish directly, without clearing selectedProfiles
                    // or the creating-group flag.
                    case R.id.invite_frnd_iv_leftarrow:
                    case R.id.invite_frnd_ll_left_btn:
                        if (Engine.DEBUG) {
                            logger.info("onClick() : Header Left Button Clicked");
                        }
                        finish();
                        break;

                    case R.id.invite_frnd_group_photo_edit:
                        showPhotoOptions();
                        break;
                    case R.id.invite_frnd_group_photo:
                        showPhotoOptions();
                        break;

                    default:
                        break;

                }
            }
        };

    }

    private void submitGroup() {
        if (Engine.DEBUG) {
            logger.info("handleClickListener() : send button clicked.");
        }

        // A missing name field is treated as an empty name, which isGroupNameValid then rejects.
        String groupName = null;
        if (groupNameEdit != null) {
            groupName = groupNameEdit.getText().toString().trim();
        } else {
            groupName = "";
        }

        ServerResult serverResult;
        // The name is checked before the members, so when both are invalid only the name toast
        // shows; nothing is sent unless both pass.
        if (isGroupNameValid() && hasValidMembers()) {
            serverResult = Engine.getInstance().getGroupsModel().createGroup(CreateGroupActivity.this, selectedMembers, groupName, photoPath);
            // A 101 response code makes checkResponse show the "creating group" progress. The
            // result itself arrives later as event 124.
            if (serverResult != null) {
                checkResponse(serverResult.responseCode);
            }

        }
    }

    private void buildItemClickListener() {
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                // The row icon's tag records whether the row is ticked: grey means unselected and
                // a tap selects it, green means selected and a tap clears it; any other string
                // leaves the tap without effect.
                ImageView purchaseBtn = view.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
                if (((String) purchaseBtn.getTag()).equalsIgnoreCase("grey")) {
                    purchaseBtn.setTag("green");
                    ProfileBean BeanObj = null;
                    // The position must be read from the same list the adapter shows, so
                    // isSearching picks searchResults or allContacts.
                    if (isSearching) {
                        BeanObj = (ProfileBean) searchResults.get(position);
                    } else {
                        BeanObj = (ProfileBean) allContacts.get(position);
                    }
                    BeanObj.setSelected(true);
                    String memberKey = getMemberKey(BeanObj);

                    if (selectedMembers != null) {
                        selectedMembers.add(BeanObj);
                        // In update mode, ticking a non-member queues it as an addition, while
                        // re-ticking an existing member removes it from selectedProfiles and so
                        // cancels a pending removal.
                        if (fromConversation) {
                            if (!existingMembers.containsKey(memberKey)) {
                                selectedProfiles.add(BeanObj);
                            } else {
                                selectedProfiles.remove(BeanObj);
                            }
                            memberCount++;
                        }
                    }
                    // The adapter is refreshed from the list that is showing, so the row icon
                    // reflects the bean's new selected flag.
                    if (isSearching) {
                        contactAdapter.updateItems(searchResults, null, -1, false);
                        contactAdapter.notifyDataSetChanged();
                    } else {
                        contactAdapter.updateItems(allContacts, null, -1, false);
                        contactAdapter.notifyDataSetChanged();
                    }
                    selectedCount++;
                } else if (((String) purchaseBtn.getTag()).equalsIgnoreCase("green")) {
                    purchaseBtn.setTag("grey");
                    ProfileBean BeanObj = null;
                    if (isSearching) {
                        BeanObj = (ProfileBean) searchResults.get(position);
                    } else {
                        BeanObj = (ProfileBean) allContacts.get(position);
                    }
                    BeanObj.setSelected(false);
                    String memberKey = getMemberKey(BeanObj);
                    try {
                        // In create mode the entry is matched by dataNumber, and only the first
                        // match is removed.
                        if (!fromConversation) {
                            int count = selectedMembers.size();
                            for (int k = 0; k < count; k++) {
                                if (TextUtils.equals(((ProfileBean) selectedMembers.get(k)).dataNumber, BeanObj.dataNumber)) {
                                    selectedMembers.remove(k);
                                    break;
                                }
                            }
                        }
                        // In update mode, unticking an existing member queues it for removal,
                        // while unticking a newly added contact drops its pending addition;
                        // memberCount follows each tap.
                        if (fromConversation) {
                            if (existingMembers.containsKey(memberKey)) {
                                selectedProfiles.add(BeanObj);
                            } else {
                                selectedProfiles.remove(BeanObj);
                            }
                            memberCount--;
                        }
                    } catch (Exception e) {
                        if (Engine.DEBUG) {
                            logger.error("onPurchaseButtonClick() : exception in removing");
                        }
                    }
                    if (isSearching) {
                        contactAdapter.updateItems(searchResults, null, -1, false);
                        contactAdapter.notifyDataSetChanged();
                    } else {
                        contactAdapter.updateItems(allContacts, null, -1, false);
                        contactAdapter.notifyDataSetChanged();
                    }
                    selectedCount--;

                }

            }
        };
    }

    /**
     * Handles runtime permission outcomes for the codes used by requestPhotoPermission: 1 is
     * contacts, 2 is camera with storage or media access, 3 is gallery access.
     */
    private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity, int requestCode, String[] permissions) {
            rationaleHandler.launchPermissionRequest(activity, requestCode, permissions);
        }

        @Override
        public void onPermissionGranted(int requestCode, String[] permissions) {
            // A grant continues where the request left off: code 1 reruns refreshScreen, 2 opens
            // the camera and 3 opens the gallery.
            openStoreChild(requestCode);
        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity, int requestCode, String[] permissions, int[] results, RuntimePermissionHandler.DENIED_REASON denied_reason) {
            // Only a user denial of the contacts request (code 1) is asked again; photo
            // permissions are not re-requested here.
            if (denied_reason == RuntimePermissionHandler.DENIED_REASON.USER && requestCode == 1) {
                rationaleHandler.launchPermissionRequest(activity, requestCode, permissions);
            }
        }

        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] results) {
            // The flag allows one dialog at a time and is reset only when that dialog is
            // dismissed.
            if (!permissionDialogShowing) {
                permissionDialogShowing = true;
                Common.showPermissionDialog(getString(R.string.cntct_nvr_ask), permissions, CreateGroupActivity.this, true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        permissionDialogShowing = false;
                    }
                });
            }
        }
    };

    @Override
    protected void refreshScreen() {
        // Without the contacts permission, a request with code 1 is made unless the permission
        // dialog is up. The second check returns in either case, so the list loads only once
        // permission is held, and a grant comes back in through openStoreChild(1).
        if (!permissionDialogShowing && !PermissionUtil.hasPermissions(this, PermissionUtil.contactsPermissions)) {
            requestPhotoPermission(1);
            return;
        }
        if (!PermissionUtil.hasPermissions(this, PermissionUtil.contactsPermissions))
            return;
        // The watchers are attached after the permission gate, so searching and the name-length
        // toast start only once contacts can be loaded.
        attachSearchWatcher();
        attachGroupNameWatcher();
        // Group details load only in update mode and not on the pass right after onActivityResult,
        // since reloading would reset the edited name and photo.
        if (fromConversation && !activityResultReceived) {

            if (groupUpdateDetails != null) {
                originalGroupName = groupUpdateDetails.displayName;
                groupNameEdit.setText(originalGroupName);
                // Puts the cursor at the end of the loaded name.
                Selection.setSelection(groupNameEdit.getText(), originalGroupName.length());
                String photoPath = groupUpdateDetails.picLocalPath;
                groupId = groupUpdateDetails.groupId;
                photoEditLayout.setVisibility(View.VISIBLE);
                // The saved photo is shown only if picLocalPath is set and Common.deleteFileByName
                // returns true for it. The file is looked for at getMessageFile(path), then a
                // separator, then the path again, and is skipped if it does not exist.
                if (!TextUtils.isEmpty(photoPath)) {
                    String profileDirPath = Common.getMessageFile(photoPath) + File.separator;
                    if (!TextUtils.isEmpty(photoPath)) {
                        if (Common.deleteFileByName(photoPath)) {

                            profileDirPath = profileDirPath + photoPath;
                            photoFile = new File(profileDirPath);
                            Bitmap bitmap;
                            if (photoFile.exists()) {
                                try {
                                    bitmap = Common.decodeFileWithRetry(photoFile.getAbsolutePath());
                                    if (bitmap != null)
                                        groupPhotoView.setImageBitmap(bitmap);
                                } catch (OutOfMemoryError e) {
                                    // the group photo is simply left out when it cannot be decoded
                                }
                            }
                        }
                    }

                }
            }
            // Existing members come from the chat message controller's current group info, and
            // memberCount starts at their number, so 5 members give 5. With a missing or empty
            // list, memberCount keeps its previous value.
            groupInfo = Engine.getInstance().getChatMessageController().getGroupInfo();
            if (groupInfo != null && groupInfo.groupMembersList != null && groupInfo.groupMembersList.size() > 0) {
                for (GroupBean bean : groupInfo.groupMembersList) {
                    existingMembers.put(bean.adminLevel, bean.displayName);
                }
                memberCount = existingMembers.size();
            }
            // Switching the tag to group_button_update sends the button down the update path.
            titleView.setText(R.string.group_title_update_group);
            createButton.setText(R.string.group_button_update);
            createButton.setTag(R.string.group_button_update);

        }
        // Consumes the flag so the next refresh reloads normally.
        if (activityResultReceived) {
            activityResultReceived = false;
        }

        // The list is rebuilt on each refresh, and isMemberSelected restores the ticks from the
        // selection collections.
        contactListResult = Engine.getInstance().getContactSyncHelper().getContacts(5, true, false);
        if (contactListResult != null) {
            if (contactListResult.baseItems != null) {
                loadContacts(contactListResult.baseItems);

            }
        }

        // A progress dialog still showing here is the one from group creation (see
        // checkResponse). It is closed and a notification is posted in its place.
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                Engine.getInstance().getUiStateMachine().nextState2(this, 7, true, 14);
            }
            progressDialog = null;
        }
        hideGroupNameKeyboard();
        if (fromConversation) {
            MemberUpdate mu = new MemberUpdate();
        }
        Engine.getInstance().directoryHelper.setScreenName(getResources().getString(R.string.create_group));

    }

    private void hideGroupNameKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(

                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(groupNameEdit.getWindowToken(), 0);
    }

    /**
     * The first call creates the adapter with fast scrolling; later calls swap in the current
     * allContacts, which loadContacts replaces with a new list each time.
     */
    private void showContacts() {
        if (contactAdapter == null) {
            contactAdapter = new InviteFriendAdapter2(CreateGroupActivity.this, allContacts, null, false);
            contactListView.setAdapter(contactAdapter);
            contactListView.setFastScrollEnabled(true);
        } else {
            contactAdapter.updateItems(allContacts, null, -1, false);
            contactAdapter.notifyDataSetChanged();
        }

    }

    private void setupKeyboardListener() {
        final RelativeLayout mainLayout = findViewById(R.id.invite_frnd_outer_cover);
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a root height of 1920 and a layout height of 1100 give 820, which is
                // above 150, so the side indexer is released while typing; when the difference
                // drops again, the indexer is rebuilt.
                int rootViewHeight = mainLayout.getRootView().getHeight();
                int mainLayoutHeight = mainLayout.getHeight();
                int heightMetric = rootViewHeight - mainLayoutHeight;
                // a large height difference means the soft keyboard is showing
                if (heightMetric > 150) {
                    contactListView.releaseIndexer();
                } else {
                    contactListView.refreshIndexer();
                }
            }
        });
    }

    /**
     * Shows a toast when the name reaches exactly 30 characters, the longest length isGroupNameValid
     * accepts.
     */
    private void attachGroupNameWatcher() {
        groupNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // The test is equality, not at-least, so the toast appears once on reaching 30
                // characters while typing; a paste that jumps past 30 shows nothing here and is
                // caught by isGroupNameValid on submit.
                if (s.length() == 30) {
                    showToast(getResources().getString(R.string.group_name_characters_length), Gravity.TOP | Gravity.CENTER, false, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void handleEvent(Message message) {
        if (Engine.DEBUG) {
            logger.info("handleEvent() CreateGroupActivity: ENTER");
            logger.debug("handleEvent() CreateGroupActivity: EventType= " + message.what);
        }

        // Events handled here: 36 reloads contacts, 124 is the create result, 125 is the update
        // result and 135 starts a contact sync. Every event also goes on to the base class
        // afterwards.
        switch (message.what) {
            case 36:
                if (Engine.DEBUG) {
                    logger.info("CreateGroupActivity handleEvent() : EventType.GETLOCALCONTACT:");
                }

                // checkResponse returns false for 101, which only shows the creating-group
                // progress, so nothing further happens for that code.
                if (checkResponse(message.arg1)) {
                    contactListResult = Engine.getInstance().getContactSyncHelper().getContacts(5, true, false);

                    if (contactListResult != null) {
                        if (contactListResult.baseItems != null) {
                            loadContacts(contactListResult.baseItems);

                        }
                    }
                }

                break;
            case 124:
                if (checkResponse(message.arg1)) {
                    ResponseBean responseBean = (ResponseBean) message.obj;
                    // The status is compared ignoring case; a status that is neither ok nor error
                    // leaves the screen open.
                    if (responseBean.getStatus().equalsIgnoreCase("ok")) {
                        showToast(getString(R.string.group_created_successfully), Gravity.BOTTOM | Gravity.CENTER, true, 2);
                        groupNameEdit.setText("");
                        // When the screen was started from the contact page, the engine gets event
                        // 36 and flagH is cleared before closing.
                        if (fromContactPage) {
                            Engine.getInstance().addEngineEvent(1, 36, null);
                            Engine.getInstance().flagH = false;
                        }
                        finish();
                    } else if ("error".equalsIgnoreCase(responseBean.getStatus())) {
                        showToast(getString(R.string.group_not_created), Gravity.BOTTOM | Gravity.CENTER, true, 2);
                        finish();
                    }

                }
                break;
            case 135:
                Engine.getInstance().getContactSyncManager().syncContacts(false);
                break;
            case 125:
                if (checkResponse(message.arg1)) {
                    ResponseBean responseBean = (ResponseBean) message.obj;
                    if (responseBean.getStatus().equalsIgnoreCase("ok")) {
                        showToast(getString(R.string.group_updated_successfully), Gravity.BOTTOM | Gravity.CENTER, true, 2);
                        finish();
                    } else if ("error".equalsIgnoreCase(responseBean.getStatus())) {
                        showToast(getString(R.string.group_not_updated), Gravity.BOTTOM | Gravity.CENTER, true, 2);
                        finish();
                    }

                }
                break;
        }
        super.handleEvent(message);

    }

    /**
     * Only extraInfo and dispName are copied; loadContacts fills in the number, tag, ids and the
     * single contact entry for each row.
     */
    private ProfileBean copyContact(ProfileBean srcBean) {

        ProfileBean cBean = new ProfileBean();
        cBean.extraInfo = srcBean.extraInfo;
        cBean.dispName = srcBean.dispName;
        return cBean;
    }

    private boolean isMemberSelected(ProfileBean contactBean) {
        boolean selected = false;
        ProfileBean profileBean = null;
        // Update mode: a pending change with the same dataNumber wins and its selected flag is
        // returned; otherwise the contact counts as selected only if its member key is in
        // existingMembers.
        if (fromConversation) {
            if (selectedProfiles != null) {
                Iterator<ProfileBean> it = selectedProfiles.iterator();
                while (it.hasNext()) {
                    profileBean = it.next();
                    if (profileBean.dataNumber.equals(contactBean.dataNumber)) {
                        selected = profileBean.selected;
                        return selected;
                    }
                }
            }
            String contactKey = getMemberKey(contactBean);
            if (existingMembers != null && existingMembers.containsKey(contactKey)) {
                selected = true;
            }
        } else {
            // Create mode: the first ticked entry with the same dataNumber decides, and no match
            // means unselected.
            if (selectedMembers != null) {
                Iterator<ProfileBean> it = (Iterator<ProfileBean>) (Iterator) selectedMembers.iterator();
                while (it.hasNext()) {
                    profileBean = it.next();
                    if (profileBean.dataNumber.equals(contactBean.dataNumber)) {
                        selected = profileBean.selected;
                        return selected;
                    }
                }
            }
        }
        return selected;
    }

    /**
     * Contacts with iv set to 1 are keyed by their ivUserId as text and others by dataNumber; for
     * example, ivUserId 42 gives "42".
     */
    public String getMemberKey(ProfileBean bean) {
        if (bean.iv == 1) {
            return String.valueOf(bean.ivUserId);
        } else {
            return bean.dataNumber;
        }
    }

    private void loadContacts(ArrayList<BaseBean> mAllContacts) {
        // The rows are built from contactListResult.baseItems, the same list both callers pass in.
        allContacts = new ArrayList<BaseBean>();
        int sizeContact = contactListResult.baseItems.size();
        for (int i = 0; i < sizeContact; i++) {
            ProfileBean prBaseBean = ((ProfileBean) contactListResult.baseItems.get(i));
            // Skipped: null entries, entries with contactType "g", the current user's own
            // ivUserId, and contactIds of -1 or -2.
            if (prBaseBean == null)
                continue;
            if ("g".equals(prBaseBean.contactType))
                continue;
            if (prBaseBean.ivUserId == Engine.getInstance().getConfigurationReader().getIvUserId())
                continue;
            if (prBaseBean.contactId == -1L || prBaseBean.contactId == -2L)
                continue;

            ArrayList<ProfileContactInfo> pcInfos = prBaseBean.getContactInfo();
            if (pcInfos != null && !pcInfos.isEmpty()) {
                // Each contact entry without an '@' becomes its own row, so a contact with two
                // numbers and one email address yields two rows.
                for (ProfileContactInfo pcInfo : pcInfos) {
                    if (pcInfo.contactId.contains("@"))
                        continue;

                    ProfileBean tmpBean = copyContact(prBaseBean);
                    tmpBean.tag = pcInfo.subType;
                    tmpBean.dataNumber = pcInfo.contactId;
                    tmpBean.ivUserId = pcInfo.ivUserId;

                    tmpBean.displayFormattedNumber = pcInfo.getFormattedNumber();
                    // A positive ivUserId marks the row with iv 1, which makes getMemberKey use
                    // the user id.
                    if (tmpBean.ivUserId > 0) {
                        tmpBean.iv = 1;
                    }
                    // The tick is restored from the current selection state, so a reload keeps it.
                    tmpBean.setSelected(isMemberSelected(tmpBean));

                    // The row keeps only this one entry, which searchContacts later scans.
                    ArrayList<ProfileContactInfo> truncatePCInfos = new ArrayList<ProfileContactInfo>();
                    truncatePCInfos.add(pcInfo);
                    tmpBean.contactInfo = truncatePCInfos;
                    allContacts.add(tmpBean);
                }
            }


        }
        // With no rows, the empty view shows the loading text and the list is hidden.
        if (allContacts != null && allContacts.size() > 0) {

            if (Engine.DEBUG) {
                logger.info("onCreate() :friendlist is not null");
            }
            emptyView.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
            showContacts();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getApplicationContext().getString(R.string.loading));
            contactListView.setVisibility(View.GONE);
            if (Engine.DEBUG) {
                logger.error("onCreate() : friendlist is null.");

            }
        }

    }

    private void searchContacts(String searchText,
                                int searchLength) {
        if (allContacts == null)
            return;
        // A query of only spaces counts as empty and restores the full list.
        if (!TextUtils.isEmpty(searchText.trim())) {
            isSearching = true;
            contactListView.setAdapter(null);
            searchResults = new ArrayList<BaseBean>();

            // Names already matched are remembered, so a contact whose rows share a name is listed
            // only once through name matching.
            ArrayList<String> contactAddedList = new ArrayList<String>();
            String searchTextLower = searchText.toLowerCase();
            for (ProfileBean friendRecord : (ArrayList<ProfileBean>) (ArrayList) allContacts) {
                String nickname = friendRecord.dispName;
                ArrayList<ProfileContactInfo> contactInfos = friendRecord.getContactInfo();
                if (contactAddedList.contains(nickname))
                    continue;
                // Name match is a case-insensitive substring test, done only when the name is at
                // least as long as the query, with a leading + removed first; for example, the
                // query "an" matches "Dana".
                if (!TextUtils.isEmpty(nickname) && searchLength <= nickname.length()) {
                    if (nickname.startsWith("+"))
                        nickname = nickname.substring(1);
                    if (nickname.toLowerCase().indexOf(searchTextLower) >= 0) {
                        searchResults.add(friendRecord);
                        contactAddedList.add(nickname);
                    }
                }
                // Next, the row's contact entries are tried; a match adds the row and stops
                // scanning that row's entries.
                if (contactInfos != null && contactInfos.size() > 0) {
                    for (ProfileContactInfo record : contactInfos) {
                        if (record == null) {
                            if (Engine.DEBUG) {
                                logger.error("searchAction() :pcBean is null");
                            }
                            continue;
                        }
                        String type = record.getType();
                        if ("tel".endsWith(type)) {
                            String number = record.contactId;
                            if (number != null
                                    && searchLength <= number.length()) {
                                if (searchTextLower.charAt(0)
                                        - '0' >= 0
                                        || searchTextLower.charAt(0)
                                        - '0' <= 0) {

                                    // A number containing the query matches unless the row's name
                                    // was already added; for example, the query "987" matches
                                    // "+919876543210".
                                    if (number.toLowerCase().indexOf(
                                            searchTextLower.toLowerCase()) >= 0
                                            && !contactAddedList.contains(nickname)) {
                                        searchResults.add(friendRecord);
                                        break;
                                    }
                                }
                            }
                        } else if ("e".equals(type)) {
                            String email = record.contactId;
                            if (email != null
                                    && searchLength <= email.length()) {
                                // Email entries are tried only when the query has an @ after its
                                // first character.
                                if (searchTextLower.indexOf("@") > 0) {
                                    if (email.toLowerCase().indexOf(
                                            searchTextLower.toLowerCase()) >= 0) {
                                        searchResults.add(friendRecord);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }

            }


            // A new adapter is built on searchResults each time, so positions in itemClickListener
            // refer to this list.
            if (searchResults != null) {

                int screenWidth = Common.getScreenWidth(this);

                int gap_width = (screenWidth * 50 / 100);
                int txt_width = (screenWidth * 33 / 100);

                this.contactAdapter = new InviteFriendAdapter2(CreateGroupActivity.this, searchResults, null, false);
                contactListView.setAdapter(null);
                contactListView.setAdapter(contactAdapter);
            }

        } else {
            // Leaving search points the current adapter back at allContacts.
            isSearching = false;
            if (contactAdapter != null) {
                contactAdapter.updateItems(allContacts, null, -1, false);
                contactAdapter.notifyDataSetChanged();
            }
        }
        // The item listener is set again after the adapter changes.
        contactListView.setOnItemClickListener(itemClickListener);

    }

    private void showPhotoOptions() {

        String itemsList[] = new String[]{getString(R.string.profile_pic_take_from_camera),
                getString(R.string.profile_pic_select_from_gallery)
        };
        StringArrayAdapter adapter = new StringArrayAdapter(CreateGroupActivity.this, itemsList);
        AlertDialog.Builder builder = createAlertBuilder();
        // A fresh file name is made on every open, while the temp file always has the same name,
        // so each pick overwrites the last one.
        photoFileName = "iv" + System.currentTimeMillis() + ".jpg";
        tempPhotoFile = new File(Engine.getInstance().getConfigurationReader().getDirectoryFor(ConfigurationReader.ivContactImagesPath), "user_pic_temp.jpg");
        // The edited name is saved into groupUpdateDetails and flagged as changed before leaving
        // for the camera or gallery, so the rename is still sent after returning.
        if (groupUpdateDetails != null && groupUpdateDetails.displayName != null) {
            String newCName = groupNameEdit.getText().toString();
            if (!groupUpdateDetails.displayName.equals(newCName)) {
                groupUpdateDetails.displayName = newCName;
                groupNameChanged = true;
            }
        }
        builder.setTitle(getString(R.string.profile_pic_dialog_title));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Option 0 is the camera, which needs camera and storage access; the other
                        // option is the gallery, which needs storage access. If access is held the
                        // picker opens at once; otherwise it is requested with the same code.
                        if (which == 0) {
                            if (PermissionUtil.hasPermissions(CreateGroupActivity.this, Common.concatArrays(new String[][]{PermissionUtil.cameraPermissions, PermissionUtil.storagePermissions}))) {
                                openStoreChild(2);
                            } else {
                                requestPhotoPermission(2);
                            }
                        } else {

                            if (PermissionUtil.hasPermissions(CreateGroupActivity.this, PermissionUtil.storagePermissions)) {
                                openStoreChild(3);
                            } else {
                                requestPhotoPermission(3);
                            }
                        }
                        dialog.dismiss();
                    }

                }
        );
        builder.show();

    }

    private void requestPhotoPermission(int requestCode) {

        switch (requestCode) {
            case 1:
                RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallback, PermissionUtil.contactsPermissions);
                break;
            case 2:
                // From Android 13 (TIRAMISU) on, the media read permissions are requested in place
                // of the storage ones.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallback, Common.concatArrays(new String[][]{PermissionUtil.cameraPermissions, PermissionUtil.readMediaPermissions}));
                } else {
                    RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallback, Common.concatArrays(new String[][]{PermissionUtil.cameraPermissions, PermissionUtil.storagePermissions}));
                }
                break;
            case 3:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallback, PermissionUtil.readMediaPermissions);
                } else {
                    RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallback, PermissionUtil.storagePermissions);
                }
                break;
        }
    }

    private void openStoreChild(int fromCamera) {

        switch (fromCamera) {
            case 1:
                refreshScreen();
                break;

            case 2:
                // Camera output goes straight into tempPhotoFile and returns with request code 3;
                // the gallery pick returns with 1.
                startActivityForResult(Common.createImageCaptureIntent(tempPhotoFile), 3);
                break;

            case 3:
                startActivityForResult(Common.createImagePickIntent(), 1);
                break;
        }


    }

    protected boolean isGroupNameValid() {
        boolean closedDrawer = false;
        // The trimmed name must be 1 to 30 characters and not all digits: "Team 1" passes, "12345"
        // is rejected as digits only, and 31 characters gives the length toast.
        String groupName = groupNameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(groupName) && groupName.length() != 0) {
            if (groupName.length() > 30) {
                showToast(getResources().getString(R.string.group_name_characters_length), Gravity.TOP | Gravity.CENTER, false, Toast.LENGTH_SHORT);
            } else if (TextUtils.isDigitsOnly(groupName)) {
                showToast(getResources().getString(R.string.group_name_digits_only), Gravity.TOP | Gravity.CENTER, false, Toast.LENGTH_SHORT);
            } else {
                closedDrawer = true;
            }

        } else {
            showToast(getString(R.string.plz_enter_group_name), Gravity.BOTTOM | Gravity.CENTER, false, Toast.LENGTH_SHORT);
        }

        return closedDrawer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set first, even on cancel, so refreshScreen skips reloading the group details on the way
        // back.
        activityResultReceived = true;
        // A cancelled crop (code 2) deletes the temp file; other cancels just return.
        if (resultCode != RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (tempPhotoFile != null && tempPhotoFile.exists())
                        tempPhotoFile.delete();
                    return;
                default:
                    return;
            }
        }

        Bitmap bm;

        switch (requestCode) {

            case 1: {

                // Gallery result: the picked content is copied into tempPhotoFile and then cropped
                // with request code 2; any failure is only logged, and no crop starts.
                try {
                    try (InputStream in = getContentResolver().openInputStream(data.getData());
                         FileOutputStream out = new FileOutputStream(tempPhotoFile)) {
                        Common.copyStream(in, out);
                    }
                    startActivityForResult(Common.createCropImageIntent(this, tempPhotoFile.getPath()), 2);
                } catch (Exception e) {
                    if (Engine.DEBUG) {
                        logger.error("Error while creating temp file" + e.toString());
                    }
                }
                break;
            }

            // Camera result: the image is already in tempPhotoFile, so it goes straight to
            // cropping.
            case 3:
                startActivityForResult(Common.createCropImageIntent(this, tempPhotoFile.getPath()), 2);

                break;
            case 2:
                // Crop result: photoPath now points at the temp file and is what createGroup or
                // updateGroup receives.
                photoPath = tempPhotoFile.getPath();
                bm = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                String resultPath = null;
                if (photoFile != null) {
                    resultPath = photoFile.getAbsolutePath();

                }
                if (resultPath != null && !resultPath.equals(tempPhotoFile.getPath()))
                    Engine.getInstance().getConfigurationReader().setSelectedCarrierName(tempPhotoFile.getPath());
                else if (tempPhotoFile.getPath() != null)
                    Engine.getInstance().getConfigurationReader().setSelectedCarrierName(tempPhotoFile.getPath());

                if (!TextUtils.isEmpty(tempPhotoFile.getPath())) {
                    if (groupUpdateDetails != null)
                        groupUpdateDetails.setPicLocalPath(tempPhotoFile.getPath());

                    // Keeps the part after the last slash, so "a/b/user_pic_temp.jpg" gives
                    // "user_pic_temp.jpg".
                    String profilePath = tempPhotoFile.getPath().substring(tempPhotoFile.getPath().lastIndexOf("/", tempPhotoFile.getPath().length())).replace("/", "");
                    if (groupProfile != null)
                        groupProfile.setPicLoaclPath(profilePath);
                    groupPhotoView.setImageBitmap(bm);
                } else {
                    showToast(getResources().getString(R.string.memory), Gravity.TOP, false, Toast.LENGTH_LONG);
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (Engine.DEBUG) {
            logger.info("onBackPressed() :Back Button Clicked");
        }
        finish();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean checkResponse(int ret) {
        // Code 101 shows the creating-group progress and returns false, so callers treat it as not
        // yet done; refreshScreen later dismisses that progress. Every other code goes to the base
        // class.
        if (ret == 101) {
            showProgress(getResources().getString(R.string.creating_group));
        } else {
            return super.checkResponse(ret);
        }
        return false;
    }
}
