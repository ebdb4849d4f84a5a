/*
 * Shows the user's voicemail tiles in a RecyclerView and plays their audio inline, or shows one of
 * several empty-state panels when there are none. loadVoiceMailData2 takes a snapshot from
 * ChatTilesDataManager and chooses between the list and the empty panels; refreshVoiceMailList and
 * searchVoiceMail later swap the adapter's items. A tap on a tile goes to itemClickListener, which
 * opens the conversation, places a call, runs a delete or withdraw action, or starts playback.
 * Playback goes through playMessageAt, which plays a local file directly or starts a download
 * whose result comes back through handleDownloadResult. The playing tile's VoiceBarComponent is
 * found by mapping its adapter position to a child view, so playback state is shared through
 * playingPosition, currentVoiceBar, downloadMsgId and lastMessage.
 */
package com.welravo.instavoice.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.CallRatesActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.PurchaseStoreActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.CustomVoiceLinearLayoutManager;
import com.welravo.instavoice.adapter.VoiceMailAdapter;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.ProximityScreenController;
import com.welravo.instavoice.viewholder.VoicemailViewHolder;
import com.welravo.instavoice.views.VoiceBarComponent;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.util.ArrayList;

/**
 * Hosted by HomeActivity: many methods cast getActivity() to HomeActivity or BaseActivity, so
 * attaching it elsewhere throws ClassCastException on those paths.
 */
public class VoiceMailFragment extends Fragment {

    private static final String TAG = VoiceMailFragment.class.getSimpleName();

    private RecyclerView voiceMailList;

    private Button emptyButton;
    private LinearLayout emptyLayout;
    private LinearLayout twitterLayout;
    private TextView twitterHandleText;
    private TextView twitterDescText;
    private ImageView emptyImage;
    private TextView emptyTitleText = null;
    private TextView errorText;

    /**
     * These three are static, so every instance and any outside class that sets them share one
     * selection state; toggleSelection reads actionMode and edits selectedConversations.
     */
    public static boolean isSelectionMode;
    public static ActionMode actionMode;
    public static ArrayList<ConversationBean> selectedConversations = new ArrayList<>();
    /**
     * Declared as BaseBean but every read casts the elements to ConversationBean. It is replaced,
     * not edited, on each load, refresh, search or download callback.
     */
    private ArrayList<BaseBean> conversations = new ArrayList<>(); // voicemail/missedcall list

    /**
     * Static so it outlives a recreated fragment; onCreateView compares it with the "MSG_id"
     * argument so the same message is not auto-played twice.
     */
    private static long lastPlayedMsgId = -1;

    private CustomVoiceLinearLayoutManager layoutManager;
    private VoiceMailAdapter adapter;

    private AppCompatTextView downMsgText;
    private LinearLayout networkMsgLayout;

    /**
     * Voice bar of the tile that playback last started on; it is null when that tile was off
     * screen at lookup time.
     */
    private VoiceBarComponent currentVoiceBar;
    private TextView durationText;
    private TextView downloadTimeText;

    /**
     * Adapter index of the tile being played. Voice bars and text views are looked up from it, so
     * it must be set before playMessage is called.
     */
    int playingPosition;
    private ConversationBean selectedConversation = null;

    /**
     * Created in onCreateView; it carries the voice bars' progress callbacks and the highlight
     * delays, so those paths need the view to have been created first.
     */
    public Handler handler ;
    /**
     * Id of the message whose download should start playback when it finishes; other completed
     * downloads only hide their progress bar.
     */
    long downloadMsgId ;

    View.OnClickListener itemClickListener = null;

    private TextView emptyDescriptionText = null;
    /**
     * Set by setUserVisibleHint after a visible-time load, so onCreateView skips its own load for
     * that case.
     */
    boolean isDataLoaded = false;

    /**
     * Set by onDownloadVoice; the scroll listener clears it through refreshVoiceMailList once the
     * playing tile has scrolled out of view.
     */
    boolean needsRefresh = false;

    public VoiceMailFragment() {
        Engine.getInstance().getConfigurationReader().getPurchaseFlags();

        selectedConversation=null;
    }

    /**
     * Last message of the tile chosen for playback or an action; onResume also accepts it as proof
     * that the pending message still exists.
     */
    MessageBean lastMessage = null;
    /**
     * Filled from the fragment arguments in onCreateView and consumed once in onResume, which then
     * resets both fields.
     */
    boolean playLastOnResume = false;
    private long pendingMsgId = 0;

    private TextView callRatesText = null;

    /**
     * Adapter index to flash once its view holder exists; -1 means none. The onScrolled callback
     * watches it.
     */
    private int highlightedPosition = -1;
    private boolean isHighlightShown = false;


    /**
     * Fixed character ranges of the call_msg string become two bold, coloured, clickable links:
     * LinkSpan type 1 and type 2.
     */
    private void setupCallMessageSpans() { // Setup text views with styles and click spans for specific words
        String stringMsg = getString(R.string.call_msg);
        try {
            Spannable spannable = new SpannableString(stringMsg);
            int themeColor = ContextCompat.getColor(getActivity(), R.color.clickable);

            // The offsets are absolute indexes into the resource text, so changing the string or a
            // translation of it moves or breaks the links.
            spannable.setSpan(new ForegroundColorSpan(themeColor), 69, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 69, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new LinkSpan(1, stringMsg), 69, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ForegroundColorSpan(themeColor), 127, 145, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 127, 145, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new LinkSpan(2, stringMsg), 127, 145, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what sends taps to the ClickableSpans; without it the links
            // are drawn but do nothing.
            downMsgText.setText(spannable);
            downMsgText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IndexOutOfBoundsException | NullPointerException ix) {
            ix.printStackTrace();
        }
    }

    private void loadVoiceMails() { // Load voicemail data without reloading all tiles first
        loadVoiceMailData2(false);
    }


    /**
     * Built once in onCreateView and handed to each adapter that loadVoiceMailData2 creates, so
     * every tile view shares this one listener.
     */
    private void initClickListener() { // Click listener for voicemail items - handles call, play, open, delete and withdraw actions
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter stores each tile's position in the view tag; a negative tag marks a
                // view without a valid position and is ignored.
                final int position = (int) v.getTag();
                if (position < 0) {
                    return;
                }
                selectedConversation = (ConversationBean) conversations.get(position); // Get conversation object for the tapped item

                // While a multi-select action mode is active, a tap on any part of a tile toggles
                // its selection instead of doing that view's action.
                if(isSelectionMode) {
                    toggleSelection(position, selectedConversation);
                } else {
                    switch (v.getId()) {
                        case R.id.audio_player_controller_play_pause: // Play voicemail audio
                            ProximityScreenController.proximityState = -1;  // Reset proximity sensor state before playing
                            playMessageAt(position);
                            System.out.println("VoiceBarComponent :: clicked R.id.iv_play_pause");
                            break;

                        case R.id.audiobar:   // Open conversation screen for this voicemail sender
                        case R.id.contact_image:
                        case R.id.contact_initial:
                        case R.id.messgTime:
                        case R.id.no_of_chat_voicemail:
                        case R.id.show_hide_home_trans_btn_lyt:
                        case R.id.transcript_button:
                        case R.id.voicemail_missedcall_iv_misscall:
                        case R.id.voicemail_root_lyt:
                        case R.id.voicemail_userName:
                            // Opens the thread with the sender's id and the tile's badge counter,
                            // plus a scroll hint taken from getConversationPosition.
                            Intent i_Prof = new Intent(getActivity(), ConversationActivity.class);
                            i_Prof.putExtra("IV_USER_ID", selectedConversation.receiverId);
                            i_Prof.putExtra("BADGE_COUNT", selectedConversation.lastMsgBean.conversationTileCounter);
                            i_Prof.putExtra(Common.firstVisiblePositionKey, getConversationPosition(position));
                            startActivity(i_Prof);
                            break;

                        case R.id.deleteLeaveBlockBT:   // Delete button
                            // The button's label text doubles as the action name passed to
                            // performAction in openMessageAt; the withdraw case below works the
                            // same way.
                            openMessageAt(getActivity().getString(R.string.group_button_delete), position);
                            break;

                        case R.id.voicemail_iv_call: // Call button on voicemail tile - initiates a call to sender
                            // Check runtime CALL_PHONE permission first
                            if(!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.CALL_PHONE})) {
                                // Without CALL_PHONE, the host activity is asked for it with
                                // request code 2, and this tap ends without calling.
                                requestCallPermission();
                                break;
                            }
                            ProfileBean pBean = getSelectedProfile();
                            // Checked before calling: a tile whose receiver is the logged-in user
                            // shows a toast and the call is not placed.
                            if (ProfileUtil.isLoggedInUser(selectedConversation.receiverId)) { // Can't call yourself
                                Toast.makeText(WelravoApp.getAppContext(), R.string.cannot_call_own_number, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            HomeActivity activityHome = (HomeActivity) getActivity();
                            activityHome.callProfile(pBean);

                            break;

                        case R.id.withdrawCloseBT: // Withdraw button
                            openMessageAt(getActivity().getString(R.string.with_draw), position);
                            break;

                        default:
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views here. Adapters, texts and visibility are set later by
        // loadVoiceMailData2, which checks voiceMailList for null and so does nothing before this
        // point.
        View rootView = inflater.inflate(R.layout.missedcall_fragment, container, false);

        voiceMailList = rootView.findViewById(R.id.misscall_recyclerView);

        emptyButton=rootView.findViewById(R.id.empty_button);
        emptyLayout = rootView.findViewById(R.id.empty_lyt_mc_ll);
        twitterLayout=rootView.findViewById(R.id.empty_screen_twitter);
        twitterHandleText=rootView.findViewById(R.id.twitter_handle_text);
        twitterDescText=rootView.findViewById(R.id.twitter_desc);
        emptyImage= rootView.findViewById(R.id.empty_imageview);
        emptyTitleText = rootView.findViewById(R.id.empty_title_tv);
        emptyDescriptionText = rootView.findViewById(R.id.empty_discription_tv);
        errorText = rootView.findViewById(R.id.desplay_error_TV);
        callRatesText = rootView.findViewById(R.id.view_calling_rates);

        LinearLayout ott_down = rootView.findViewById(R.id.ott_down_msg_layout);
        downMsgText = rootView.findViewById(R.id.down_msg);
        networkMsgLayout = rootView.findViewById(R.id.network_msg);

        layoutManager = new CustomVoiceLinearLayoutManager(getActivity());
        voiceMailList.setLayoutManager(layoutManager);

        // Drag events trigger a deferred refresh, and scroll events finish a pending item
        // highlight.
        voiceMailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (needsRefresh) {
                        // Refresh the list once the playing item is out of the visible range
                        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        // Example: playing tile 3 with tiles 5–10 visible refreshes; with 0–6
                        // visible it waits, so the playing tile is not rebound.
                        if (firstVisiblePosition > playingPosition || playingPosition > layoutManager.findLastVisibleItemPosition()) {
                            refreshVoiceMailList();
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Flashes only when the holder is already bound; an off-screen position returns
                // null and is retried on the next scroll.
                if (highlightedPosition > -1) {
                    VoicemailViewHolder holder = (VoicemailViewHolder)
                            voiceMailList.findViewHolderForAdapterPosition(highlightedPosition);
                    if (holder != null && !isHighlightShown) highlightItem(holder);
                }
            }
        });

        // Must run before loadVoiceMails, because the adapter is built with itemClickListener and
        // a null listener would be passed otherwise.
        initClickListener();

        handler=new Handler();

        // Skipped when setUserVisibleHint has already loaded while visible.
        if (!isDataLoaded) {
            loadVoiceMails();
        }


        // Reads the one-shot auto-play request. Example: "MSG_id" 42 with lastPlayedMsgId already
        // 42 cancels the replay; with any other value, 42 is remembered and onResume plays.
        Bundle bundleData = getArguments();
        if (bundleData != null) {
            playLastOnResume = bundleData.getBoolean("playLastMessage");
            pendingMsgId = bundleData.getLong("MSG_id");
            if (lastPlayedMsgId == pendingMsgId) {
                playLastOnResume = false;
                lastPlayedMsgId = pendingMsgId;
                pendingMsgId = 0;
            } else {
                lastPlayedMsgId = pendingMsgId;
            }

            // Removing the keys makes a later onCreateView with the same arguments read false and
            // 0, so the request fires at most once.
            bundleData.putBoolean("msg_played", true);
            bundleData.remove("playLastMessage");
            bundleData.remove("MSG_id");
        }

        setupCallMessageSpans();

        return rootView;
    }


    @Override
    public void onResume() { // Handle auto-play of voicemail if playLastOnResume flag is set
        super.onResume();

        // Plays the tile at index 0, not a tile found by pendingMsgId, so the request assumes the
        // pending message heads the snapshot.
        if (playLastOnResume) {


            MessageBean mb = Engine.getInstance().getPresence().getMessage(pendingMsgId);

            boolean isConversationListNull = (conversations == null || conversations.size() <= 0);

            // Shows the withdrawn-message toast when the list is empty, or when Presence has no
            // message with that id and lastMessage is not it either.
            if (isConversationListNull || (mb == null && (lastMessage == null || lastMessage.getMessageId() != pendingMsgId))) {
                ((BaseActivity) getActivity()).showToast(
                        getString(R.string.sorry_message_withdraw),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            } else {

                ConversationBean currentData = (ConversationBean) conversations.get(0);
                adapter.onItemSelected(0);
                lastMessage = currentData.getLastMsgBean();

                // Playback waits for a layout pass because playMessageAt finds the voice bar among
                // attached child views, which exist only after layout.
                voiceMailList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                        .OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        playMessageAt(0);
                        // Play only once, after the first layout pass
                        voiceMailList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
            // Cleared on both branches so a later resume does not repeat the request or the toast.
            playLastOnResume = false;
            pendingMsgId = 0;
        }

        // The helper takes an "online" flag, so the offline banner appears when isDeviceOnline is
        // false.
        setNetworkMsgVisible(Common.isDeviceOnline(WelravoApp.getAppContext()));
    }

    /**
     * Loads only when shown and the view already exists. An early call before onCreateView resets
     * isDataLoaded, so onCreateView does the load itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // make sure that fragment is currently added to an Activity
        if (getView() != null && isVisibleToUser) {
            loadVoiceMails();
            isDataLoaded = true;
        } else {
            isDataLoaded = false;
        }
    }

    /**
     * Request code 2 reaches HomeActivity's permission handling.
     */
    private void requestCallPermission() {
        ((HomeActivity)getActivity()).requestPermissions(2, new String[]{Manifest.permission.CALL_PHONE});
    }



    /**
     * Removes the progress callbacks from handler first, so the bar stops updating, then stops
     * audio and stores the reached position through playCurrentMessage(true).
     */
    public void stopPlayback() {
        VoiceBarComponent.removeProgressCallbacks(handler);
        playCurrentMessage(true);
    }


    /**
     * Plays voicemails through the route of the saved speaker mode, including the one playing.
     */
    public void setSpeakerMode(int speakerMode) {
        AudioPlayer.getInstance().setAudioRoute(speakerMode, getActivity());
    }

    /**
     * Clears both visibility and text so a stale search message does not return when the view is
     * shown again.
     */
    public void hideErrorText() {
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }
    }

    /**
     * Built from the last tapped tile, so it depends on an earlier click having set
     * selectedConversation.
     */
    public ProfileBean getSelectedProfile() {
        ProfileBean pBean = Common.getProfileBean(selectedConversation);
        return pBean;
    }

    /**
     * Lets the adapter recompute its last-updated state before the item list is reloaded.
     */
    public void refreshAfterUpdate() {
        if (adapter != null && conversations != null && conversations.size() != 0) {
            adapter.onLastUpdated(null);
        }
        refreshVoiceMailList();
    }

    /**
     * A cheap item swap is done only when an adapter exists and the current list is non-empty;
     * otherwise a full load rebuilds the adapter or an empty panel.
     */
    public void refreshVoiceMailList() {
        if (adapter != null && conversations != null && conversations.size() != 0) {
            conversations = ChatTilesDataManager.getInstance().getVoiceMailSnapshot();

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().log(TAG +
                        "UpdateVoiceMailData() : voiceMailArraylist : " + conversations);
            }
            adapter.setItems(conversations);
            adapter.notifyDataSetChanged();
        } else {
            loadVoiceMails();
        }
        // Cleared on both paths so the scroll listener does not refresh again for the same
        // download.
        needsRefresh = false;
    }

    /**
     * Handles a finished voice download: a matching non-null response plays that tile, and a null
     * response explains the failure with a toast.
     */
    public void handleDownloadResult(Message msg) {
        HomeActivity act = (HomeActivity) getActivity();
        // Resets the activity's pending-refresh flag first; playMessage sets it again if playback
        // starts.
        act.setPendingRefresh(false);
        DownloadVoiceResp resp = (DownloadVoiceResp) msg.obj;
        if (resp != null) {
            long msgId = resp.getMsgId();

            // A download this fragment did not ask to auto-play, for example a later tap replaced
            // downloadMsgId, only hides that tile's progress bar.
            if (downloadMsgId != msgId) { //Seperate Download Flow
                VoiceBarComponent vBar = findVoiceBarByMsgId(msgId);
                if (vBar != null) {
                    vBar.setDownloadProgressBarVisibility(View.GONE);
                }
                return;
            }


            // Finds the tile whose last message has the downloaded id and makes it the playing
            // position before playMessage looks up its views.
            for (int i = 0; conversations != null && i < conversations.size(); i++) {
                MessageBean msgBean = ((ConversationBean)conversations.get(i)).getLastMsgBean();
                if (msgBean.messageId == msgId) {
                    playingPosition = i;
                    MessageBean messgBean = ((ConversationBean)conversations.get(playingPosition)).getLastMsgBean();
                    String actualMediaPath = messgBean.getMessageLocalPath();
                    // With no stored local path, the path is built from the message id, flow and
                    // the "pcm" format.
                    if (TextUtils.isEmpty(actualMediaPath)) {
                        actualMediaPath = MessageUtil.getMediaFilePath(messgBean.messageId,
                                messgBean.messageFlow, "pcm");
                    }

                    playMessage(actualMediaPath, messgBean);
                    break;
                }
            }
        } else {
            // A null response is explained from free storage. Example: -1 only logs, 1 shows the
            // low-memory toast, and 5 shows the message-deleted toast.
            long size = Common.getAvailableStorageMb();
            if (size < 0) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().log("Error occurred while reading memory");
                }
            } else if (size < 2) {
                ((BaseActivity) getActivity()).showToast(
                        getString(R.string.low_memory),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            } else {
                ((BaseActivity) getActivity()).showToast(
                        getString(R.string.message_deleted),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            }

            // Hides the spinner of the tile that was waiting for auto-play.
            VoiceBarComponent vBar = findVoiceBarByMsgId(downloadMsgId);
            if (vBar != null) {
                vBar.setDownloadProgressBarVisibility(View.GONE);
            }
        }

    }


    /**
     * Stops the player and the playing tile's bar, and saves the bar's reported position on that
     * tile's message. playMessage later scales it by 1000 as a start offset, so the next play
     * resumes there. Returns 0 if the bar is off screen.
     */
    public int playCurrentMessage(boolean isStopOnly) {
        int duration = 0;
        try {
            if (AudioPlayer.getInstance().isPlaying()) {
                AudioPlayer.getInstance().stop();
            }
            // Refreshed here because the tile may have been scrolled or rebound since playback
            // started.
            currentVoiceBar = getVoiceBarAt(playingPosition);
            if (currentVoiceBar != null) {
                currentVoiceBar.setDownloadProgressBarVisibility(View.GONE);
                duration = currentVoiceBar.stopPlayback(handler, isStopOnly);
            }

            // Guards the index lookup only against an empty list, so playingPosition must still be
            // within range.
            if (conversations != null && conversations.size() > 0) {
                MessageBean bean = ((ConversationBean) conversations.get(playingPosition)).getLastMsgBean();
                if (bean != null)
                    bean.setVoicePlayDuration(duration);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return duration;
    }

    /**
     * Same tile while audio plays acts as a pause that keeps the resume position. A different tile
     * stops the current one first. A tile whose audio is not local is downloaded and played later.
     */
    private void playMessageAt(int initPosition) {

        if (conversations != null && conversations.size() > 0) {
            ConversationBean data = (ConversationBean) conversations.get(initPosition);
            adapter.onItemSelected(initPosition);
            lastMessage = data.getLastMsgBean();
            // Nothing is playing, so the tapped index becomes the playing position with no stop
            // step.
            if (!((HomeActivity) getActivity()).getAudioPlayer().isPlaying())
                playingPosition = initPosition;
            else {
                // Example: tile 2 playing and tile 2 tapped stops and keeps the position; tile 4
                // tapped stops tile 2 and then plays 4.
                if (playingPosition == initPosition) {
                    int duration = playCurrentMessage(false);
                    lastMessage.setVoicePlayDuration(duration);
                    return;
                } else {
                    playCurrentMessage(true);
                }
            }

            playingPosition = initPosition;

            // Marks this message for auto-play when its download finishes; handleDownloadResult
            // ignores other ids.
            downloadMsgId = lastMessage.messageId;
            // Local messages play from the path that Presence reports; others go through a network
            // download first.
            if (lastMessage.isLocal()) {
                String ph = Engine.getInstance().getPresence().getLocalPath(lastMessage);
                playMessage(ph, lastMessage);
            } else {
                ((HomeActivity) getActivity()).setPendingRefresh(false);
                downloadAndPlay(lastMessage);
            }

        }
    }

    /**
     * loading voicemails and display in list
     */

    public void loadVoiceMailData2(boolean force) {
        // Both times use -1 for "not set"; a set time selects the service-unavailable empty panel
        // below.
        long ottDisableTime = Engine.getInstance().getConfigurationReader().getOttDisableTime();
        long deActivateTime = Engine.getInstance().getConfigurationReader().getDeactivateTime();

        // A forced load rebuilds every tile in the data manager before the voicemail snapshot is
        // taken.
        if(force) {
            ChatTilesDataManager.getInstance().reloadAllTiles();
        }

        conversations = ChatTilesDataManager.getInstance().getVoiceMailSnapshot();
        // The on-hold call state, with 1 meaning present, feeds the sort code that decides whether
        // a pending scroll applies.
        boolean isOnHoldCallPresent = Engine.getInstance().getConfigurationReader().getOnHoldCallState() == 1 ? true : false;
        PhoneNumberItem phoneNumberItem = Common.getDefaultPhoneNumber(getContext());


        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().log(TAG + "loadVoiceMailData() : voiceMailArraylist : " + conversations);
        }

        // Called before onCreateView, only the data fields change here; every view update needs
        // the inflated list.
        if (voiceMailList != null) {
            Common.updateTileState();
            if (conversations != null && conversations.size() != 0) {
                errorText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                voiceMailList.setVisibility(View.VISIBLE);

                // A fresh adapter is created on every load, so adapter state such as the selected
                // item starts over.
                adapter = new VoiceMailAdapter(getActivity(), conversations, itemClickListener);
                voiceMailList.setAdapter(adapter);
                adapter.onLastUpdated(null);

                // A pending scroll to Common.eventCount applies only for this sort order. It is
                // clamped to the last index when past it (e.g. 4 or 10 with 4 items becomes 3),
                // then reset to -1 so it applies once.
                if (Common.sortOrder == Common.normalizeCode(2, isOnHoldCallPresent)) {
                    int eventCountIndex = Common.eventCount;
                    if (eventCountIndex != -1) {
                        if (eventCountIndex >= conversations.size()) {
                            eventCountIndex = conversations.size() - 1;
                            Common.eventCount = eventCountIndex;
                        }
                        voiceMailList.scrollToPosition(Common.eventCount);
                        Common.eventCount = -1; // reset the pending scroll position
                    }
                }
                adapter.setHost(this);
            } else if (ottDisableTime != -1 || deActivateTime != -1) { //No Voice mail, It is Either Ott or Deactivate
                if (ottDisableTime != -1) {
                    String txt = getString(R.string.only_voicemail_supported_msg_for_vm);
                    String ottBuyActMsg = getString(R.string.ott_buy_activate_msg);
                    String ottBuyActTime = ReachMeCommonUtils.formatDateTime(ottDisableTime);
                    // Two line separators put one blank line between the base message and the time
                    // sentence.
                    txt = txt + System.getProperty("line.separator") + System.getProperty("line.separator") + ottBuyActMsg + " " + ottBuyActTime;

                    emptyDescriptionText.setText(txt);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyDescriptionText.getLayoutParams();
                    lp.topMargin = getResources().getDimensionPixelSize(R.dimen.ott_activate_msg_margin_top);
                    emptyDescriptionText.setLayoutParams(lp);

                } else if (deActivateTime != -1) {
                    String deActivateTimeText = ReachMeCommonUtils.formatDateTime(deActivateTime);
                    String txt = getString(R.string.only_voicemail_supported_msg_for_vm);
                    txt = txt +
                            System.getProperty("line.separator") + System.getProperty("line.separator") +
                            getString(R.string.ott_activate_msg) + " " + deActivateTimeText;
                    emptyDescriptionText.setText(txt);
                }
                // Hides the list and every empty-panel part except the image and description, even
                // if an earlier call showed them.
                voiceMailList.setAdapter(null);
                voiceMailList.setVisibility(View.GONE);
                twitterLayout.setVisibility(View.GONE);
                twitterDescText.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
                emptyTitleText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.ic_im_voicemail);
                emptyDescriptionText.setVisibility(View.VISIBLE);
            } else {    // Show SIM based Text
                // Empty list on a number whose carrier is not supported: shows a social share card
                // and a subscription button instead of the plain message.
                if (phoneNumberItem != null && !phoneNumberItem.isCarrierSupported()) {
                    voiceMailList.setAdapter(null);
                    voiceMailList.setVisibility(View.GONE);
                    emptyTitleText.setVisibility(View.GONE);
                    callRatesText.setVisibility(View.GONE);
                    emptyImage.setImageResource(R.drawable.ic_im_watch_later);
                    emptyLayout.setVisibility(View.VISIBLE);
                    // Decides, together with the country name checks below, whether the subscribe
                    // button and description stay as they are.
                    boolean isVnPackAvailable = Common.hasVnPurchaseFlag(Engine.getInstance().getConfigurationReader().getPurchaseFlags());
                    emptyButton.setText(getString(R.string.subs_reachme_number));
                    emptyImage.setVisibility(View.VISIBLE);
                    twitterLayout.setVisibility(View.VISIBLE);


                    // When the VN pack is present or the country name equals one of the three
                    // carrier strings, nothing changes here. Otherwise the button and description
                    // are hidden.
                    if(isVnPackAvailable || phoneNumberItem.getCountryName().equalsIgnoreCase(getResources().getString(R.string.unknown_carrier))
                            ||phoneNumberItem.getCountryName().equalsIgnoreCase(getResources().getString(R.string.carrier_not_supported))
                            || phoneNumberItem.getCountryName().equalsIgnoreCase(getResources().getString(R.string.carrier_not_listed))){
                    }
                    else{
                        emptyButton.setVisibility(View.GONE);
                        emptyDescriptionText.setVisibility(View.GONE);
                    }

                    // The verify code field holds the handle text; when it is empty, the card
                    // falls back to a fixed handle and carrier.
                    String twitterNumber = phoneNumberItem.getVerifyCode();
                    twitterDescText.setText(getString(R.string.carrier_not_supported_card_title, (phoneNumberItem.getCountryName()), phoneNumberItem.getCountryName(), !TextUtils.isEmpty(twitterNumber) ? phoneNumberItem.getCarrier() : "examplecorp"));
                    twitterHandleText.setText(getString(R.string.twitter) + (TextUtils.isEmpty(twitterNumber) ? "@examplecorp" : twitterNumber));
                    // Builds the share text from the handle, or failing that the carrier, or
                    // failing that the unknown-carrier string, and shares it only when non-empty.
                    twitterHandleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String str = phoneNumberItem.getVerifyCode();
                            if (!TextUtils.isEmpty(str)) {
                                str = getString(R.string.twitter_msg_handle).replace("handle", str);
                            } else {
                                if(!TextUtils.isEmpty(phoneNumberItem.getCarrier())) {
                                    str = getString(R.string.twitter_msg);
                                    str = str.replace("%carrier", phoneNumberItem.getCarrier());
                                } else {
                                    str = getString(R.string.twitter_msg);
                                    str = str.replace("%carrier", getString(R.string.unknown_carrier));
                                }
                            }
                            if (!TextUtils.isEmpty(str)) {
                                Common.shareOnTwitter(getContext(), str);
                            }
                        }
                    });

                    // Opens the purchase store with the "child" extra 0.
                    emptyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), PurchaseStoreActivity.class);
                            intent.putExtra("child", 0);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Empty list, no service times, and a supported carrier or no default number:
                    // only the plain voicemail-only message is shown.
                    voiceMailList.setAdapter(null);
                    voiceMailList.setVisibility(View.GONE);
                    twitterLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.ic_im_voicemail);
                    twitterDescText.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.GONE);
                    emptyTitleText.setVisibility(View.GONE);
                    emptyDescriptionText.setVisibility(View.VISIBLE);
                    emptyDescriptionText.setText(R.string.only_voicemail_supported_msg_for_vm);
                }
            }
        }
    }

    /**
     * Maps an adapter position to an attached child view, because RecyclerView.getChildAt indexes
     * only laid-out children. Example: first visible 5 and position 7 give child 2. An off-screen
     * position gives null, since getChildAt returns null out of range.
     */
    private VoiceBarComponent getVoiceBarAt(int position) {
        VoiceBarComponent vBar = null;
        if (layoutManager != null && voiceMailList != null) {
            int startPosition = layoutManager.findFirstVisibleItemPosition();


            // An empty or unlaid list reports -1 (NO_POSITION); clamping keeps the child index
            // from being shifted by one.
            if (startPosition < 0)
                startPosition = 0;


            View child = voiceMailList.getChildAt(position - startPosition);
            if (child != null) {
                vBar = child.findViewById(R.id.audiobar);
            }
        }

        return vBar;
    }

    /**
     * Seeks only while audio plays; resumePlayback restarts the bar's progress updates from the
     * new point.
     */
    public void seekCurrentVoiceBar(int seekPosition) {
        if(Common.isActivityUnavailable(getActivity())) {
            return;
        }

        if (((HomeActivity) getActivity()).getAudioPlayer().isPlaying()) {
            ((HomeActivity) getActivity()).getAudioPlayer().seekTo(seekPosition, getActivity());
            if (currentVoiceBar != null) {
                currentVoiceBar.resumePlayback();
            }
        }
    }

    /**
     * The argument means "online": false shows the offline banner, true hides it.
     */
    public void setNetworkMsgVisible(boolean isSet) {
        if (networkMsgLayout != null) {
            if (!isSet)
                networkMsgLayout.setVisibility(View.VISIBLE);
            else
                networkMsgLayout.setVisibility(View.GONE);
        }
    }


    /**
     * An empty query restores the full list; any other query replaces conversations with the
     * filtered tiles.
     */
    public void searchVoiceMail(boolean isLoad, String searchString) {

        if( TextUtils.isEmpty( searchString ) ){
            refreshVoiceMailList();
            return;
        }

        conversations = ChatTilesDataManager.getInstance().filterVoiceMailTiles(searchString);

        if (voiceMailList != null) {

            if (conversations != null && conversations.size() != 0) {

                errorText.setVisibility(View.GONE);

                // Reattaches the adapter that the no-match branch detached, so items can be
                // swapped in again.
                if (voiceMailList.getAdapter() == null) {
                    voiceMailList.setAdapter(adapter);
                }
                adapter.setItems(conversations);
                adapter.notifyDataSetChanged();

            } else {
                // No match detaches the adapter and shows the error text; hideErrorText clears it
                // later.
                voiceMailList.setAdapter(null);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("No Search item");
            }
        }

    }



    /**
     * Takes a new snapshot but defers the redraw to the scroll listener, instead of rebinding now,
     * which would also rebind the visible tile that is playing.
     */
    public void onDownloadVoice(Message msg) {
        DownloadVoiceResp resp = (DownloadVoiceResp) msg.obj;
        conversations = ChatTilesDataManager.getInstance().getVoiceMailSnapshot();
        needsRefresh = true;
    }

    /**
     * Returns the voice bar of the tile whose last message has this id, after hiding its progress
     * bar. Returns null when no tile matches or the tile is off screen.
     */
    private VoiceBarComponent findVoiceBarByMsgId(long msgId) {
        if (conversations == null)
            return null;
        VoiceBarComponent vBar = null;
        for (int i = 0; i < conversations.size(); i++) {
            MessageBean msgBean = ((ConversationBean)conversations.get(i)).getLastMsgBean();
            if (msgBean.messageId == msgId) {
                vBar = getVoiceBarAt(i);
                if (vBar != null)
                    vBar.setDownloadProgressBarVisibility(View.GONE);
                break;
            }
        }
        return vBar;
    }

    /**
     * Gives ConversationActivity a position hint. Example: tap position 4 with first visible 4
     * returns 4; with first visible 3 and first completely visible 4, it returns 4 no matter which
     * tile was tapped.
     */
    public int getConversationPosition(int position) {

        if (layoutManager != null) {
            if(position == layoutManager.findFirstVisibleItemPosition()) {
                return position;
            }
            return layoutManager.findFirstCompletelyVisibleItemPosition();
        }

        return -1;
    }

    /**
     * Starts the audio and the bar's progress for the tile at playingPosition, then updates read
     * state for received messages.
     */
    public void playMessage(String actualMediaPath, MessageBean msgBean) {
        // Creates the player if the activity has none yet, then stops any current audio so only
        // one message plays.
        if (((HomeActivity) getActivity()).getAudioPlayer() == null) {
            ((HomeActivity) getActivity()).audioPlayer = AudioPlayer.getInstance();
        }

        ((HomeActivity) getActivity()).getAudioPlayer().stop();


        // This local value is not passed on; the start offset comes from getVoicePlayDuration
        // below.
        int duration = msgBean.duration;
        currentVoiceBar = getVoiceBarAt(playingPosition);
        downloadTimeText = findTextViewAt(playingPosition, R.id.messgTime);
        if (currentVoiceBar != null) {
            durationText = currentVoiceBar.progressTimeView;
            currentVoiceBar.setDownloadProgressBarVisibility(View.GONE);
            // Returns from the whole method in the background, so neither playback nor read
            // marking happens then.
            if (!Engine.appInForeground)
                return;
            ((HomeActivity) getActivity()).setPendingRefresh(true);

            ((HomeActivity) getActivity()).getAudioPlayer().play(
                    Engine.getInstance().getConfigurationReader().getAudioOutputMode(), actualMediaPath, msgBean.getVoicePlayDuration() * 1000,
                    getActivity());

            currentVoiceBar.startPlayback(handler, msgBean);
            System.out.println(" messageBean :: playedDuration :: " + msgBean.getVoicePlayDuration());
        }
        // A received message played for the first time is marked as read;
        // otherwise the directory helper's counter is incremented.
        if (msgBean.getMessageFlow().equalsIgnoreCase("r")) {
            // First play of an unread received message marks it read and restyles the time and
            // duration texts from the unread look to the normal one.
            if (msgBean.messageReadCount == 0) {
                Engine.getInstance().getChatMessageController().markMessageRead(msgBean);
                if (downloadTimeText != null) {
                    downloadTimeText.setTypeface(null, Typeface.NORMAL);
                    downloadTimeText.setTextColor(
                            ContextCompat.getColor(getActivity().getApplicationContext(),
                                    R.color.list_text_color));
                }
                if (durationText != null) {
                    durationText.setTypeface(null, Typeface.NORMAL);
                    durationText.setTextColor(
                            ContextCompat.getColor(getActivity().getApplicationContext(),
                                    R.color.dur_txt_color_whitish));
                }
                // Applies state code 3 to the bar with the updated message so the tile redraws.
                if (currentVoiceBar != null) {
                    int uRead = msgBean.messageReadCount;
                    currentVoiceBar.updateState(3, msgBean);
                }
            } else {
                // An already-read received message only adds to the directory helper's play
                // counter.
                Engine.getInstance().directoryHelper.readPlayCount += 1;
            }
        }
    }

    /**
     * Shows the tile's spinner and starts the download; handleDownloadResult later plays the tile
     * because downloadMsgId was set by playMessageAt. Offline shows the network toast and starts
     * nothing.
     */
    private void downloadAndPlay(MessageBean bean) {

        boolean isNetConnected = Common.isDeviceOnline(getActivity().getApplicationContext());
        if (isNetConnected) {
            VoiceBarComponent vBar = getVoiceBarAt(playingPosition);
            if (vBar != null) {
                vBar.setDownloadProgressBarVisibility(View.VISIBLE);
            }
            MessageUtil.startAudioDownload(bean.messageId, bean.messageContent, bean.messageFlow,
                    getActivity(), false, bean.mediaFormat, false, bean.messageType);
        } else {
            ((BaseActivity) getActivity()).showToast(Common.getNetworkStatusText(getContext()),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        }
    }

    /**
     * Same position-to-child mapping as getVoiceBarAt, returning the view with the given id inside
     * the tile, or null when it is off screen.
     */
    private TextView findTextViewAt(int pos, int id) {
        final int firstVisblePos = layoutManager.findFirstVisibleItemPosition();
        View view = voiceMailList.getChildAt(pos - firstVisblePos);
        if (view != null) {
            return view.findViewById(id);
        }
        return null;
    }

    /**
     * Offline shows the network toast and returns. Otherwise playback is stopped before the
     * action, so no deleted or withdrawn message keeps playing.
     */
    private void openMessageAt(String name, int position) {
        boolean isNetConnected = Common.isDeviceOnline(getActivity().getApplicationContext());

        if (!isNetConnected) {
            ((BaseActivity) getActivity()).showToast(Common.getNetworkStatusText(getContext()),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }

        ((HomeActivity) getActivity()).setPendingRefresh(false);
        ((HomeActivity) getActivity()).isActive();
        stopPlayback();

        // The tile's last message is the one the named action applies to, with "Home" as the
        // source label.
        lastMessage = ((ConversationBean)conversations.get(position)).getLastMsgBean();

        Engine.getInstance().getChatMessageController().performAction(name,
                getActivity(), lastMessage, "Home");
    }

    /**
     * Adds or removes the tile from the shared selection list, redraws it, and updates the action
     * mode.
     */
    public void toggleSelection(int position, ConversationBean selectedConv) {

        if(actionMode != null) {
            try {
                if (selectedConversations.contains(selectedConv)) {
                    selectedConversations.remove(selectedConv);
                } else {
                    selectedConversations.add(selectedConv);
                }
                // Rebinds every item so each tile can redraw its checked state from the shared
                // list.
                adapter.setItems(conversations);
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

        // The title shows the count. Withdraw is offered only with exactly one selection whose
        // last message flow is "s".
        if (selectedConversations.size() > 0 && actionMode != null) {
            int selectedConversationSize = selectedConversations.size();
            actionMode.setTitle(selectedConversationSize + "");
            if(selectedConversationSize == 1 && selectedConv!=null && "s".equals(selectedConversations.get(selectedConversationSize-1).lastMsgBean.messageFlow)){
                actionMode.getMenu().findItem(R.id.action_withdraw).setVisible(true);
            }else{
                actionMode.getMenu().findItem(R.id.action_withdraw).setVisible(false);
            }
        } else {
            // An empty selection clears the title and finishes the action mode.
            actionMode.setTitle("");
            actionMode.finish();
        }
    }

    /**
     * Opens the purchase store for type 1 and the call rates screen for any other type. Colour and
     * bold come from separate spans.
     */
    class LinkSpan extends ClickableSpan {
        int actionType;

        public LinkSpan(int type, String msg) {
            actionType = type;
        }

        /**
         * Starts the activity through the fragment, so the link works only while the fragment is
         * attached.
         */
        @Override
        public void onClick(View view) {
            ((AppCompatTextView) view).getText().toString();
            Intent intent;
            if (actionType == 1) {
                intent = new Intent(WelravoApp.getAppContext(), PurchaseStoreActivity.class);
                intent.putExtra("child", 0);
            } else {
                intent = new Intent(WelravoApp.getAppContext(), CallRatesActivity.class);
            }
            startActivity(intent);
        }

        /**
         * Drops the default underline so the link looks like the bold coloured text around it.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * After 50 ms the tile's background is set to the selected colour. After 2500 ms more, the
     * item is rebound to its normal look and highlightedPosition goes back to -1.
     */
    private void highlightItem(VoicemailViewHolder holder) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Checked again inside the delayed task, because several scroll events can queue
                // this runnable before the first one runs.
                if (!isHighlightShown) {
                    holder.contentLayout.
                          setBackgroundColor(
                                  ContextCompat.getColor(getActivity(), R.color.list_item_selected_state));
                    isHighlightShown = true;
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("isCompleted onScrolled notifyItemChanged()");
                                    adapter.notifyItemChanged(highlightedPosition);
                                    highlightedPosition = -1;
                                }
                            }, 2500);
                }
            }
        }, 50);
    }

}
