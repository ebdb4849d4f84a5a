/*
 * Shows the user's Facebook friends in an indexed list, lets the user tick friends and invite
 * them, and filters the list by display name as the search field changes. setupViews builds the
 * two listeners and then binds the views, refreshScreen loads the friends from settings or the
 * contact sync helper and draws them, and handleEvent reacts to invitation and contact results.
 * Row clicks are matched against filteredFriends while a search has results and against allFriends
 * otherwise, so these lists and the searching flag must stay in step with what the adapter shows.
 * Leaving, by back or the header buttons, goes through the UI state machine.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.InviteFriendAdapter3;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

public class InviteFacebookFriendsActivity extends BaseActivity {

    /** The top header left arrow image view. */
    private ImageView leftArrowImage = null;

    /** The instavoice button image view. */
    private ImageView instavoiceButtonImage = null;

    /**
     * Screen tag handed to the app core in setupViews.
     */
    private String logTag = "InviteFriendActivity";

    /** The header left button layout view. */
    private LinearLayout leftBtnLayout = null;

    /** The new chat button. */
    private Button newChatButton = null;

    /** The empty view. */
    private TextView emptyView = null;

    /** The ask permission layout view. */
    private LinearLayout askPermissionLayout = null;

    /** The cancel button. */
    private Button cancelButton = null;

    /** The invite button. */
    private Button inviteButton = null;

    /** The friends list view. */
    private IndexableListView friendsListView = null;

    /** The invite requested flag. */
    private boolean inviteRequested = false;

    /** The friends adapter. */
    private InviteFriendAdapter3 friendsAdapter = null;

    /** The selected friends list. */
    private ArrayList<BaseBean> selectedFriends = null;

    /** The all friends list. */
    private ArrayList<BaseBean> allFriends = null;

    /** The click listener. */
    private View.OnClickListener clickListener = null;

    /** The item click listener. */
    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Shown instead of the list when there is no connection; hidden in bindViews and whenever
     * showFriendsList finds a friends list.
     */
    private RelativeLayout facebookLayout = null;

    /**
     * Holds the invite controls; hidden together with the list when offline.
     */
    private LinearLayout inviteOptionsLayout = null;

    private Button fbButton = null;

    private ImageView searchButtonImage = null;

    private ImageView cancelSearchImage = null;

    /**
     * Search field whose text drives openRoamingFlow through the watcher added in
     * attachSearchWatcher; setting it to empty restores the full list.
     */
    private EditText searchEditText = null;

    private TextView titleView = null;

    private LinearLayout searchButtonLayout = null;

    /**
     * Title, search button and left button are hidden while this wrapper is shown, and swapped
     * back on search cancel or onPause.
     */
    private LinearLayout searchWrapperLayout = null;


    /**
     * Friends whose display name contains the current query, or null when the query is blank or
     * search was cancelled. Item clicks use it only when searching is true and it is non-empty.
     */
    private ArrayList<BaseBean> filteredFriends = null;


    /**
     * True from opening search until cancel or onPause; openRoamingFlow also sets it when a match
     * is found.
     */
    private boolean searching = false;



    /**
     * Builds the row click listener only. setupViews calls this before bindViews, which hands
     * itemClickListener to the list view; if the order were reversed, the list would get a null
     * listener.
     */
    private void buildItemClickListener() {
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The check image's tag holds the row's toggle state, "grey" for not selected and
                // "green" for selected. A hidden check is first shown and tagged grey, so the
                // first click on such a row takes the select branch.
                ImageView greenCheck = view
                        .findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
                if (greenCheck.getVisibility() != View.VISIBLE) {
                    greenCheck.setVisibility(View.VISIBLE);
                    greenCheck.setTag("grey");
                }

                TextView instavoiceId = view
                        .findViewById(R.id.invitefrndlist_tv_insta_id);

                if (instavoiceId.getVisibility() == View.VISIBLE) {
                    greenCheck.setVisibility(View.VISIBLE);
                }

                if (greenCheck.getVisibility() == View.VISIBLE || instavoiceId.getVisibility() == View.VISIBLE) {
                    if (allFriends != null) {
                        // Grey means the row is being selected: the matching bean is flagged
                        // selected, added to selectedFriends, and the tag turns green.
                        if (((String) greenCheck.getTag()).equalsIgnoreCase("grey")) {

                            greenCheck.setTag("green");
                            ProfileBean frndBean = null;
                            // position indexes the list the adapter shows: if a search for "an"
                            // gives [Anna, Dan], position 1 is Dan, not allFriends.get(1).
                            if(searching && null != filteredFriends && filteredFriends.size()>0) {
                                frndBean = (ProfileBean) filteredFriends.get(position);
                                frndBean.setSelected(true);

                            }else {
                                frndBean = (ProfileBean) allFriends.get(position);
                                frndBean.setSelected(true);
                            }
                             if (null != selectedFriends) {
                                selectedFriends.add(frndBean);

                                if (Engine.loggingEnabled) {
                                    WelravoApp.getAppCore().logInfo(
                                            "onPurchaseButtonClick() : item is added ");
                                }
                            }

                            // The adapter is given the same list again with -1 and the current
                            // inviteRequested, then notified, so the row redraws from the beans'
                            // selected flags.
                            if(searching && null != filteredFriends && filteredFriends.size()>0) {
                                friendsAdapter.setItems(filteredFriends, -1, inviteRequested);
                            }else {
                                friendsAdapter.setItems(allFriends, -1, inviteRequested);
                            }
                            friendsAdapter.notifyDataSetChanged();

                        } else if (((String) greenCheck.getTag())
                                .equalsIgnoreCase("green")) {

                            // Green means the row is being deselected: the bean picked from the
                            // same list as in the select branch has its flag cleared and is
                            // removed from selectedFriends.
                            greenCheck.setTag("grey");
                            ProfileBean frndfr = null ;
                            if(searching && null != filteredFriends && filteredFriends.size() > 0){
                                if (Engine.loggingEnabled)
                                {
                                    Log.e("_________","___________ + Position"+position);
                                }
                                frndfr = (ProfileBean) filteredFriends.get(position);
                                frndfr.setSelected(false);
                            }else {
                                frndfr = (ProfileBean) allFriends.get(position);
                                frndfr.setSelected(false);
                            }
                            // A failure while removing is only logged; the tag and the bean's flag
                            // have already been changed by then.
                            try {
                                selectedFriends.remove(frndfr);
                                if (Engine.loggingEnabled) {
                                    WelravoApp.getAppCore().logInfo(
                                            "onPurchaseButtonClick() : item is removed ");
                                }
                            } catch (Exception e) {
                                if (Engine.loggingEnabled) {
                                    WelravoApp.getAppCore().logError("onPurchaseButtonClick() : exception in removing");
                                }

                            }
                            if(searching && null != filteredFriends && filteredFriends.size()>0) {
                                friendsAdapter.setItems(filteredFriends, -1,
                                        inviteRequested);
                            }else {
                                friendsAdapter.setItems(allFriends, -1,
                                        inviteRequested);
                            }
                            friendsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        };

    }

    /**
     * Builds the click listener shared by the header, search, invite and Facebook controls. Like
     * buildItemClickListener, it must run before bindViews attaches it.
     */
    private void buildClickListener() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Both header left controls, the instavoice button and onBackPressed make the
                    // same state machine call; its last argument 13 equals the uiType set in
                    // initData.
                    case R.id.invite_frnd_iv_leftarrow:
                    case R.id.invite_frnd_ll_left_btn:
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().logInfo("onClick() : Header Left Button Clicked");
                        }
                        Engine.getInstance().getUiStateMachine().nextState2(
                                InviteFacebookFriendsActivity.this, 7, true, 13);
                        break;
                    case R.id.invite_frnd_btn_invite:
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().logInfo("onClick() : Invite  Button Clicked");
                        }

                        // Invites only when at least one friend is ticked; otherwise a toast at
                        // the top asks for a selection.
                        if (null != selectedFriends && selectedFriends.size() > 0) {
                            // From here on every adapter refresh in this class passes
                            // inviteRequested as true.
                            inviteRequested = true;
                            ServerResult result;
                            result = Engine.getInstance().sendInvitation(selectedFriends, null);
                            openStoreChild(1);
                            // The progress message appears only for responseCode 101; the outcome
                            // of the invitation arrives later in handleEvent as event 52, which
                            // clears the selection.
                            if (null != result && result.responseCode == 101) {
                                showProgress(getString(R.string.invitation_alert));
                            }
                        } else {
                            showToast(getString(R.string.select_friend),
                                    Gravity.TOP, false, 0);
                        }
                        break;
                    case R.id.invite_frnd_btn_instavoice_btn:
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().logInfo("onClick() : Header Left Button Clicked");
                        }
                        Engine.getInstance().getUiStateMachine().nextState2(
                                InviteFacebookFriendsActivity.this, 7, true, 13);
                        break;
                    case R.id.invite_frnd_btn_fb:

                        // The dialog can't be dismissed by back or an outside touch; the negative
                        // button just closes it, and only the positive button sets UI event type
                        // 21 and moves the state machine on.
                        AlertDialog.Builder builder = createAlertBuilder();
                        builder.setTitle(R.string.facebook_confirmation);
                        builder.setMessage(R.string.facebook_confirmation_des)
                                .setCancelable(false).setNegativeButton(R.string.dialog_negative_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        return;
                                    }
                                })
                                .setPositiveButton(R.string.dialog_positive_button,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Engine.getInstance().getChatMessageController()
                                                        .setUiEventType(21);
                                                Engine.getInstance()
                                                        .getUiStateMachine()
                                                        .nextState2(
                                                                InviteFacebookFriendsActivity.this,
                                                                21, false,
                                                                2);
                                            }
                                        });
                        AlertDialog alert = builder.create();

                        alert.show();

                        break;
                    case R.id.invite_frnd_ll_search_btn:
                    case R.id.invite_frnd_search_btn:
                        // Opening search swaps the header for the search wrapper, makes the field
                        // focusable so it can take focus, and sets searching so row clicks use
                        // filteredFriends.
                        searchButtonLayout.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);
                        leftBtnLayout.setVisibility(View.GONE);
                        searchWrapperLayout.setVisibility(View.VISIBLE);
                        searchEditText.setFocusable(true);
                        searchEditText.setFocusableInTouchMode(true);
                        showKeyboard();
                        searchEditText.requestFocus();
                        searching = true;
                        break;
                    case R.id.invite_frnd_cancel_search:
                        searchButtonLayout.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.VISIBLE);
                        leftBtnLayout.setVisibility(View.VISIBLE);
                        searchWrapperLayout.setVisibility(View.GONE);
                        searching = false;
                        // searching is set false before the text is cleared; clearing it fires the
                        // watcher with an empty query, which puts allFriends back into the
                        // adapter.
                        searchEditText.setText("");
                        searchEditText.setFocusable(false);
                        searchEditText.setFocusableInTouchMode(false);
                        filteredFriends =  null;
                        hideKeyboard();
                        break;

                }
            }

        };

    }

    /**
     * Uses the search field's window token, so bindViews must have run first; search cancel and
     * onPause call it.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Looks up every view and attaches the shared listeners, so it must follow setContentView and
     * the two build methods. It also creates an empty selectedFriends list and starts with the
     * subtitle, permission layout, cancel button, search wrapper and Facebook layout hidden.
     */
    private void bindViews() {
        leftArrowImage = findViewById(R.id.invite_frnd_iv_leftarrow);
        leftArrowImage.setOnClickListener(clickListener);

        instavoiceButtonImage = findViewById(R.id.invite_frnd_btn_instavoice_btn);
        instavoiceButtonImage.setOnClickListener(clickListener);
        instavoiceButtonImage.setVisibility(View.VISIBLE);

        titleView = findViewById(R.id.invite_frnd_tv_invite_frnd_title);
        
        TextView subtitle = findViewById(R.id.invite_frnd_tv_invite_frnd_subtitle);
        subtitle.setVisibility(View.GONE);

        friendsListView = findViewById(R.id.invite_frnd_listview);
        friendsListView.setOnItemClickListener(itemClickListener);

        selectedFriends = new ArrayList<BaseBean>();

        newChatButton = findViewById(R.id.invite_frnd_btn_newchat_btn);
        // The new chat button starts tagged grey with the grey select-all icon.
        newChatButton.setTag("grey");
        newChatButton.setOnClickListener(clickListener);
        newChatButton.setBackgroundResource(R.drawable.select_all_friends_grey_icon);

        askPermissionLayout = findViewById(R.id.invite_frnd_ll_ask_permission);
        askPermissionLayout.setVisibility(View.GONE);

        cancelButton = findViewById(R.id.invite_frnd_btn_cancel);

        searchButtonImage = findViewById(R.id.invite_frnd_search_btn);
        searchButtonImage.setOnClickListener(clickListener);
        cancelSearchImage = findViewById(R.id.invite_frnd_cancel_search);
        cancelSearchImage.setOnClickListener(clickListener);
        searchButtonLayout = findViewById(R.id.invite_frnd_ll_search_btn);
        searchButtonLayout.setOnClickListener(clickListener);
        searchEditText = findViewById(R.id.invite_frnd_edittext_search);
        searchWrapperLayout = findViewById(R.id.invite_frnd_ll_search_wraper);
        searchWrapperLayout.setVisibility(View.GONE);

        cancelButton.setVisibility(View.GONE);
        fbButton = findViewById(R.id.invite_frnd_btn_fb);
        fbButton.setOnClickListener(clickListener);

        inviteButton = findViewById(R.id.invite_frnd_btn_invite);
        inviteButton.setOnClickListener(clickListener);

        emptyView = findViewById(R.id.invite_frnd_emptyview);

        leftBtnLayout = findViewById(R.id.invite_frnd_ll_left_btn);
        leftBtnLayout.setOnClickListener(clickListener);

        facebookLayout = findViewById(R.id.invite_frnd_rl_facebook);
        facebookLayout.setVisibility(View.GONE);

        inviteOptionsLayout = findViewById(R.id.invite_frnd_invite_options);

    }

    /**
     * Registers a text watcher on the search field; refreshScreen calls this on each refresh. Only
     * onTextChanged acts, passing the field's full current text rather than the changed span to
     * openRoamingFlow.
     */
    private void attachSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logDebug("onTextChanged() : Enter");
                }
                String searchQuery = searchEditText.getText().toString();
                openRoamingFlow(searchQuery);

            }

        });

    }


    /**
     * Shows the list and invite options and hides the empty and Facebook views whenever allFriends
     * is non-null.
     */
    private void showFriendsList() {
        if (null != allFriends && allFriends.size() >= 0) {
            emptyView.setVisibility(View.GONE);
            facebookLayout.setVisibility(View.GONE);
            friendsListView.setVisibility(View.VISIBLE);
            inviteOptionsLayout.setVisibility(View.VISIBLE);
        }
      
    	// The first call creates the adapter and turns on fast scroll. Later calls put allFriends
    	// into the existing adapter at index 0; after a search that adapter is the one
    	// openRoamingFlow created, so the full list replaces the filtered one.
    	if (friendsAdapter == null) {
            friendsAdapter = new InviteFriendAdapter3(this, allFriends,
                    inviteRequested);
            friendsListView.setAdapter(friendsAdapter);
            friendsListView.setFastScrollEnabled(true);
        } else {
            friendsAdapter.setItems(allFriends, 0, inviteRequested);
            friendsAdapter.notifyDataSetChanged();
        }
        
    }

    /**
     * Toggles the soft keyboard open with SHOW_FORCED; the search click then requests focus on the
     * field.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Back does not call super; it moves the state machine the same way as the header left button.
     */
    @Override
    public void onBackPressed() {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logInfo("onBackPressed() :Back Button Clicked");
        }
        Engine.getInstance().getUiStateMachine()
                .nextState2(this, 7, true, 13);
    }

    /**
     * Leaving the screen ends any search and empties selectedFriends, so a return starts with no
     * selection recorded. Only the list is cleared; each bean keeps its selected flag. setText("")
     * also runs the watcher, which restores allFriends in the adapter.
     */
    @Override
    protected void onPause() {
        super.onPause();
        searching = false;
        searchEditText.setText("");
        searchButtonLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        leftBtnLayout.setVisibility(View.VISIBLE);
        searchWrapperLayout.setVisibility(View.GONE);

        if (null != selectedFriends) {
            selectedFriends.clear();
        }
        hideKeyboard();
    }


    /**
     * Filters allFriends by a case-insensitive substring match on each friend's display name, or
     * restores the full list when the query is blank. Nothing happens while allFriends is null or
     * empty.
     */
    protected void openRoamingFlow(String searchQuery) {
        if (null != allFriends && allFriends.size() != 0) {
            // Blankness is judged after trimming, but the match uses the untrimmed query: "Jo " is
            // not blank and matches "Jo Smith" but not "John".
            if (!TextUtils.isEmpty(searchQuery.trim())) {
                friendsListView.setAdapter(null);
                filteredFriends = new ArrayList<BaseBean>();

                searchQuery = searchQuery.toLowerCase();
                // Every item is cast to ProfileBean; friends with an empty display name never
                // match.
                for (BaseBean searchFrnd : allFriends) {
                    String index = ((ProfileBean)searchFrnd).dispName;
                    if (!TextUtils.isEmpty(index)) {
                        if (index.toLowerCase().indexOf(searchQuery) >= 0) {
                            filteredFriends.add(searchFrnd);
                            searching = true;
                        }
                    }
                }

                if (null != filteredFriends) {
                    // A new adapter on the filtered list replaces the current one and stays in
                    // friendsAdapter after the search ends. With no matches the list shows empty
                    // and searching is not set here.
                    friendsAdapter = new InviteFriendAdapter3(this, filteredFriends,
                            inviteRequested);
                    friendsListView.setAdapter(null);
                    friendsListView.setAdapter(friendsAdapter);
                }
            } else {
            	// A blank query drops the filter and puts allFriends back into the current adapter
            	// at index 0.
            	if (null != filteredFriends) {
                    filteredFriends.clear();
            	}
                filteredFriends = null;
                if (null != friendsAdapter) {
                    friendsAdapter.setItems(allFriends, 0, inviteRequested);
                    friendsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Re-registers the search watcher, then loads friends and shows them. Offline, the Facebook
     * layout is shown; showFriendsList still runs, so a list kept from an earlier load is shown
     * again.
     */
    @Override
    protected void refreshScreen() {

        attachSearchWatcher();

        // Online, friends come from settings; only an empty, non-null settings list falls back to
        // the Facebook contacts. These are accepted when responseCode is 100 and at least one item
        // came back, which also makes the new chat, cancel and invite buttons clickable.
        if (Engine.getInstance().getTelephony().isConnected()) {
            allFriends = Engine.getInstance().getSettings().getFriends();
            if (allFriends != null && allFriends.size() == 0) {
                ChatListResult chatListResult = Engine.getInstance().getContactSyncHelper()
                        .getFacebookContacts();
                if (null != chatListResult && chatListResult.responseCode == 100
                        && chatListResult.baseItems != null
                        && chatListResult.baseItems.size() > 0) {
                    allFriends = chatListResult.baseItems;
                    newChatButton.setClickable(true);
                    cancelButton.setClickable(true);
                    inviteButton.setClickable(true);

                }

            }
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logDebug("populateDataList() : not connected : ");
            }
            facebookLayout.setVisibility(View.VISIBLE);
            friendsListView.setVisibility(View.GONE);
            inviteOptionsLayout.setVisibility(View.GONE);

        }

        showFriendsList();

    }

    private void openStoreChild(int storeChildPagerIndex) {
        if (selectedFriends != null & selectedFriends.size() > 0) {
            selectedFriends.size();
        }

        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logInfo(
                    "invokeAnalytics:: createEvent :: Friend_invitation facebook");
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 13 is the uiType that the state machine calls in this class pass as their last argument.
        uiType = 13;
    }

    /**
     * buildItemClickListener and buildClickListener must come before bindViews, because it attaches the
     * listeners they create.
     */
    @Override
    public void setupViews(Bundle savedInstanceState) {
        // The layout has to be set before bindViews looks up its views.
        setContentView(R.layout.invite_frnd);
        WelravoApp.getAppCore().setScreenTag(logTag);
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logDebug("onCreate() : UIType= " + uiType);
        }
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logInfo("onCreate() : Entry");
        }
        buildItemClickListener();
        buildClickListener();

        bindViews();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void handleEvent(Message msg) {

        // msg.what selects the event and msg.arg1 carries its response code; event types other
        // than 52 and 57 are ignored.
        int eventTyepe = msg.what;
        int responseCode = msg.arg1;
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logInfo("hadleEvent() : Enter");
            WelravoApp.getAppCore().logDebug("handleEvent() : EventType= " + eventTyepe);
        }

        switch (eventTyepe) {
            case 52:
                // Event 52 follows an invitation: on a good response, each selected friend with a
                // positive ivUserId gets invite status 2, is flagged invited and unticked, and
                // friends without one keep their selected flag. An exception in the loop is only
                // logged, selectedFriends is cleared in either case, and the list is redrawn.
                if (checkResponse(responseCode)) {
                    if (null != selectedFriends && selectedFriends.size() > 0) {
                        ArrayList<BaseBean> invitedList = new ArrayList<BaseBean>();
                        try {
                            for (BaseBean friend : selectedFriends) {
                                if (((ProfileBean)friend).ivUserId > 0) {
                                    ((ProfileBean)friend).setInviteStatus(2);
                                    ((ProfileBean)friend).setIsInvited(1);
                                    ((ProfileBean)friend).setSelected(false);
                                    invitedList.add(friend);

                                }
                            }
                        } catch (Exception e) {
                            if (Engine.loggingEnabled) {
                                WelravoApp.getAppCore().logInfo(" handleEvent() :concurrentModification exceptioin " + e);
                            }
                        }
                        selectedFriends.clear();
                    }

                    showFriendsList();

                }

                break;
            case 57:
                // Event 57 with responseCode 100 reloads the Facebook contacts; baseItems is taken
                // as is, so allFriends can become null or empty before showFriendsList redraws.
                if (responseCode == 100) {
                    ChatListResult chatListResult = Engine.getInstance().getContactSyncHelper()
                            .getFacebookContacts();
                    if (chatListResult != null) {
                        allFriends = chatListResult.baseItems;
                        showFriendsList();

                    }
                }

                break;
        }

    }

}
