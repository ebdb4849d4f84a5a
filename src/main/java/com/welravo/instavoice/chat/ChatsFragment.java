/*
 * Shows the user's conversation tiles from ChatTilesDataManager in a RecyclerView, and falls back
 * to an empty-state panel or a search-miss message when there are none. One shared click listener
 * turns taps on row views into actions: open the conversation, play or pause the last message's
 * voice clip, hide the tile, or block a user or leave a group. Playback state lives in
 * playingPosition, playingMsgId, playingMessage and voiceBar. Rows are found by subtracting the
 * first visible adapter position from a list index, so only on-screen rows can be updated. A clip
 * that is not on the device is downloaded, then played in onVoiceDownloaded when the response id
 * matches playingMsgId. onAttach must supply homeActivity, and createClickListener must run before
 * any adapter is built.
 */
package com.welravo.instavoice.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.ConversationAdapter2;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.views.VoiceBarComponent;

import java.util.ArrayList;

public class ChatsFragment extends Fragment {

    RecyclerView chatList = null;
    ConversationAdapter2 chatAdapter = null;
    /**
     * The list is replaced wholesale by populateList, refreshConversations, filterConversations
     * and onNewMessage. Row tags and playingPosition index into it, so it must hold the same items
     * the adapter shows.
     */
    ArrayList<BaseBean> conversations = null;

    private TextView errorText, statusText, messageTimeView;
    private String searchQuery;
    private LinearLayout emptyLayout;
    public TextView emptyDescription;
    public Button emptyButton;
    public TextView emptyTitle;
    /**
     * True only after setUserVisibleHint(true) arrived while a view existed, which means the list
     * was already filled; onCreateView then skips its own populateList.
     */
    boolean userVisibleHint = false;

    /**
     * The bar last resolved by playVoice or stopCurrentVoice. It is taken from the on-screen
     * children at that time, and seekPlayback resumes it after a seek.
     */
    private VoiceBarComponent voiceBar;
    private LinearLayoutManager layoutManager;
    /**
     * Created in onCreateView, so it is bound to the thread that runs that method. It is handed to
     * voice bars for progress updates, and pausePlayback removes their callbacks from it.
     */
    public Handler handler;

    public ImageView emptyImage;
    /**
     * Set by onNewMessage when it only patched a counter in place. The scroll listener then
     * rebuilds the list once the playing row is out of view, and refreshConversations clears the
     * flag.
     */
    boolean hasNewAudio = false;
    /**
     * Adapter index of the row whose clip is playing or last played. As an int field it starts at
     * 0 until a play tap sets it.
     */
    int playingPosition;

    View.OnClickListener itemClickListener= null;
    MessageBean playingMessage= null;
    Context  appContext= null;
    private String leavingGroupId;
    /**
     * Id of the message the user asked to play. onVoiceDownloaded compares each download result
     * against it to decide whether to play or only hide a spinner.
     */
    long playingMsgId;
    private AlertDialog leaveDialog;
    int playedWidth;
    private HomeActivity homeActivity = null;


    /**
     * Builds a fresh adapter over the latest tiles each time, wired to itemClickListener, so
     * createClickListener must already have run. When sortOrder is 2 and an event count is
     * pending, the list jumps to that index once. For example, with 5 tiles and eventCount 7 the
     * index is capped to 4, and eventCount is then reset to -1 so later calls do not scroll again.
     */
    private void populateList( ) {

        conversations = ChatTilesDataManager.getInstance().getAllTiles(true);

        // Hides any "no search item" text left visible by filterConversations before deciding what
        // to show.
        errorText.setVisibility(View.GONE);
        if (  chatList != null)
        {
            if (conversations != null && conversations.size() != 0)
            {
                errorText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                chatList.setVisibility(View.VISIBLE);
                chatAdapter = new ConversationAdapter2( homeActivity , conversations, itemClickListener);
                chatList.setAdapter( chatAdapter );
                chatAdapter.setHighlightedId( null );

                if ((Common.sortOrder == 2) && (Common.eventCount!= -1)) {
                    // Capping event count at size of conversation for scroll-to-position.
                    if (Common.eventCount>=conversations.size()) {
                        // NOTE: Conversation size as (SIZE-1) cz we are scrolling to index in array.
                        Common.eventCount= conversations.size()-1;
                    }
                    chatList.scrollToPosition(Common.eventCount);
                    // Resetting event count here.
                    Common.eventCount= -1;
                }
                chatAdapter.setListener(this);

            }
            else
            {
                // Reached when the tile list is null or empty; showEmptyState picks the panel from
                // the voicemail support flags.
                showEmptyState();
            }
        }
    }

    /**
     * Each row view carries its adapter position as its tag, and a negative tag is ignored. Any
     * exception is printed and swallowed, including a tag that is not an Integer, a position
     * outside conversations, or a tile that is not a ConversationBean, so a bad tap does nothing.
     */
    private void createClickListener() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    int position = (int) view.getTag();
                    if (position < 0) return;

                    ConversationBean bean = (ConversationBean) conversations.get(position);

                    switch (view.getId()) {

                        // Every id in this group opens the same conversation screen for the tile's
                        // receiver.
                        case R.id.contact_initial:
                        case R.id.messgTime:
                        case R.id.voicemail_missedcall_iv_misscall:
                        case R.id.voicemail_iv_call:
                        case R.id.contact_image:
                        case R.id.voicemail_userName:
                        case R.id.no_of_chat_voicemail:
                        case R.id.chat_audio_userName:
                        case R.id.no_of_chat_audio:
                        case R.id.audio_msg_root_lyt:
                        case R.id.voicemail_root_lyt:
                        case R.id.audiobar:
                        case R.id.no_of_chat_audioLL:
                        case R.id.transcript_button:
                        case R.id.show_hide_home_trans_btn_lyt:
                        case R.id.audio_iconIV:
                        {
                            Intent i;
                            i = new Intent(homeActivity, ConversationActivity.class);
                            i.putExtra("IV_USER_ID", bean.receiverId);
                            i.putExtra("BADGE_COUNT", bean.lastMsgBean.conversationTileCounter);
                            // Passes a scroll position derived by getAdjustedPosition rather than
                            // the tapped position itself.
                            i.putExtra(Common.firstVisiblePositionKey, getAdjustedPosition(position));
                            startActivity(i);
                        }

                        break;


                        // Play/pause toggle. A tap on the row that is playing stops it without
                        // reset and ends there. A tap on another row stops the current clip with
                        // reset, resets the older bar, and then plays or downloads the new clip.
                        case R.id.audio_player_controller_play_pause: {
                            playingMessage = bean.getLastMsgBean();
                            String localPath = Engine.getInstance().getPresence().getLocalPath(playingMessage);

                            chatAdapter.onPositionShown(position);
                            if (homeActivity.getAudioPlayer().isPlaying()) {
                                if (playingPosition == position) {
                                    stopCurrentVoice(false);
                                    break;
                                } else {
                                    stopCurrentVoice(true);
                                }
                            }
                            // Also runs when nothing is playing, so a bar left from an earlier
                            // clip on another row is reset before the new one starts.
                            if (playingPosition != -1 && playingPosition != position) {
                                VoiceBarComponent voiceBar = findVoiceBar(playingPosition, ((ConversationBean) conversations.get(playingPosition)).getLastMsgBean());
                                if (voiceBar != null) {
                                    voiceBar.resetPlayback();
                                }
                            }

                            playingPosition = position;
                            playingMsgId = playingMessage.messageId;
                            // A null local path means the clip is not on the device. It is
                            // downloaded instead, and onVoiceDownloaded plays it when the result's
                            // id equals playingMsgId, which is set just above.
                            if (localPath != null) {
                                playedWidth = playingMessage.getPlayedWidth();
                                playVoice(localPath, playingMessage);
                            } else {
                                homeActivity.setPendingRefresh(false);
                                downloadAndPlay(playingMessage);

                            }
                            break;
                        }
                        // clearUnread stops playback first when the tile's last message has
                        // content type "a", so audio does not keep playing for a tile that is
                        // being hidden.
                        case R.id.withdrawCloseBT: {

                            clearUnread(bean);
                            ChatTilesDataManager.getInstance().hideUser(bean.receiverId);
                        }
                        break;
                        // toggleBlock either opens the leave-group dialog or toggles the user
                        // block, depending on the receiver type.
                        case R.id.deleteLeaveBlockBT: {

                            clearUnread(bean);
                            toggleBlock(bean);
                        }
                        break;

                        // Taps on any other view id end here without acting.
                        default:
                            return;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Chooses between three panels. If flag 0 is set, or the device is roaming, or the voicemail
     * status is 9 or 0, or neither flag is set, it shows only the activated-chats description. If
     * only flag 1 is set while not roaming and the status is anything else, it shows a title, an
     * inactive message and an Activate button that opens settings. Every branch detaches the
     * adapter and hides the list.
     */
    private void showEmptyState() {

        // Needs a HomeActivity host from onAttach; without one it leaves the views untouched.
        if(homeActivity == null){
            return;
        }
        boolean[] supportFlags = Common.getVoicemailSupportFlags();
        if (supportFlags[0]) {
            chatList.setAdapter(null);
            chatList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyDescription.setText( getActivity().getString(R.string.activated_chats_message));
            emptyButton.setVisibility(View.GONE);
            emptyTitle.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        } else if (supportFlags[1]) {

            if(!Engine.getInstance().getTelephony().isRoaming()) {
                // The status is computed for the configured country code; only this non-roaming
                // branch queries it.
                int status = Common.getVoicemailStatus(getActivity(), Engine.getInstance().getConfigurationReader().getCountryCode());
                if (status == 9 || status == 0) {
                    chatList.setAdapter(null);
                    chatList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyButton.setVisibility(View.GONE);
                    emptyDescription.setText( getActivity().getString(R.string.activated_chats_message));
                    emptyTitle.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.GONE);
                } else {
                    chatList.setAdapter(null);
                    chatList.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    emptyTitle.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyButton.setText( WelravoApp.getAppContext().getResources().getString(R.string.string_activate));
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyTitle.setText( WelravoApp.getAppContext().getResources().getString(R.string.inactive_chats_title));
                    emptyDescription.setText( WelravoApp.getAppContext().getResources().getString(R.string.inactive_chats_message));
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SettingsMainActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            } else {
                chatList.setAdapter(null);
                chatList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.GONE);
                emptyDescription.setText( getActivity().getString(R.string.activated_chats_message));
                emptyTitle.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
            }
        } else {
            chatList.setAdapter(null);
            chatList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);
            emptyDescription.setText( getActivity().getString(R.string.activated_chats_message));
            emptyTitle.setVisibility(View.GONE);
        }
    }


    /**
     * Stops with reset and removes progress callbacks from handler, so a bar stops updating after
     * playback ends. clearUnread calls this before a tile is hidden or blocked.
     */
    public void pausePlayback() {
        System.out.println("------onPause---- chatsfragment");
        stopCurrentVoice(true);
        VoiceBarComponent.removeProgressCallbacks(handler);
    }





    /**
     * Plays voice messages through the route of the saved speaker mode, including the one playing.
     */
    public void setSpeakerMode(int speakerMode) {
        AudioPlayer.getInstance().setAudioRoute(speakerMode, getActivity());
    }

    /**
     * errorText is null until onCreateView has run, so the check lets this be called before the
     * view exists.
     */
    public void hideErrorText() {

        if (errorText != null) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }
    }



    public String getSearchQuery() {
        return searchQuery;
    }



    public String getLeavingGroupId() {
        return leavingGroupId;
    }



    /**
     * If the adapter already shows tiles, the new list is pushed into it and notified. In both
     * branches populateList then reloads the tiles and installs a new adapter. Clearing
     * hasNewAudio stops the scroll listener from asking for another refresh.
     */
    public void refreshConversations() {

        if( chatAdapter!=null && conversations != null && conversations.size() != 0) {
            conversations = ChatTilesDataManager.getInstance().getAllTiles(true);
            chatAdapter.setItems(conversations);
            chatAdapter.notifyDataSetChanged();
            populateList();
        }
        else
        {
            populateList();
        }
        hasNewAudio = false;
    }




    /**
     * Clears the highlight on the current adapter before the refresh replaces it.
     */
    public void resetAndRefresh( ) {
        if( chatAdapter!=null && conversations != null && conversations.size() != 0)
        {
            chatAdapter.setHighlightedId(null);
        }
        refreshConversations();

    }


    /**
     * homeActivity stays null under any other host. showEmptyState and onVoiceDownloaded check for
     * that, but most other methods call it directly, so the fragment expects a HomeActivity host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof  HomeActivity){
            homeActivity = (HomeActivity)context;
        }
    }

    /**
     * Binds the views, attaches the layout manager and scroll listener, then builds the click
     * listener before the first populateList, because the adapter is created with
     * itemClickListener. Any failure is printed and the inflated view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chat_fragment, container, false);

        try {
            // Initialise your view here.

            chatList = v.findViewById( R.id.recyclerChatView);
            errorText = (TextView)v. findViewById( R.id.desplay_error_TV);
            emptyLayout = v.findViewById(R.id.empty_lyt);

            emptyImage = v.findViewById( R.id.empty_imageview);
            emptyDescription = v.findViewById( R.id.empty_discription_tv);
            emptyTitle = v.findViewById( R.id.empty_title_tv);
            emptyButton = v.findViewById( R.id.empty_button);
            emptyImage.setImageResource(R.drawable.ic_im_chats);
            layoutManager = new LinearLayoutManager(homeActivity);
            chatList.setLayoutManager( layoutManager);
            // When the user starts a drag after onNewMessage only patched counters, the list is
            // rebuilt once the playing row is off screen, so a visible playing row is never
            // reordered under the user. For example, with rows 3 to 8 visible and playingPosition
            // 1, 3 > 1 triggers a refresh; with playingPosition 5 nothing happens.
            chatList.addOnScrollListener( new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if ((newState == RecyclerView.SCROLL_STATE_DRAGGING) && hasNewAudio) {
                        if (layoutManager.findFirstVisibleItemPosition()
                                > playingPosition
                                || playingPosition
                                > layoutManager.findLastVisibleItemPosition()) {
                            refreshConversations();
                        }
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            appContext = getContext();
            createClickListener();
            handler  = new Handler();
            // Skips the load when setUserVisibleHint already filled the list for a view that
            // existed.
            if(!userVisibleHint){
                populateList();
            }

        }catch ( Exception e){e.printStackTrace();}




        return v;
    }


    /**
     * Dismisses a showing leave dialog so it does not outlive its window once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if(leaveDialog != null && leaveDialog.isShowing()){
            leaveDialog.dismiss();
            leaveDialog = null;
        }

    }

    /**
     * Loads the list only when becoming visible with a view present. Otherwise it records false,
     * so the next onCreateView loads the list itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (  getView() != null && isVisibleToUser) {
            populateList( );
            userVisibleHint = true;
        }else{
            userVisibleHint = false;
        }
    }





    /**
     * Does nothing while a wired headset is connected or when no clip is playing. After a seek,
     * the last resolved bar resumes its progress display.
     */
    public void seekPlayback(int progress)
    {
        if(Common.isWiredHeadsetConnected(homeActivity.getApplicationContext()))
        {
            return;
        }
        if (homeActivity.getAudioPlayer().isPlaying())
        {
            homeActivity.getAudioPlayer().seekTo(progress,getActivity());
            if(voiceBar != null)
            {
                voiceBar.resumePlayback();
            }
        }
    }

    /**
     * Stops the shared AudioPlayer, then asks the bar at playingPosition how much was played and
     * stores that on the message. playVoice later uses it times 1000 as the start offset. If the
     * row is off screen, 0 is stored. Errors, such as playingPosition past the end of the list,
     * are printed and ignored.
     */
    public void stopCurrentVoice(boolean reset) {
        try {
            if (AudioPlayer.getInstance().isPlaying()) {
                AudioPlayer.getInstance().stop();
            }
            int playedDuration = 0;
            // An empty or null list has no row to update, so only the player stop applies.
            if (conversations != null && conversations.size() > 0) {
                ConversationBean conversation = (ConversationBean) conversations.get(playingPosition);
                MessageBean message = conversation.getLastMsgBean();
                voiceBar = findVoiceBar(playingPosition, message);
                if (voiceBar != null) {

                    voiceBar.setDownloadProgressBarVisibility(View.GONE);
                    playedDuration = voiceBar.stopPlayback(handler, reset);
                }
                if (message != null) {
                    message.setVoicePlayDuration(playedDuration);
                }
            }
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * msg.obj must be a DownloadVoiceResp. A null response means the download failed: the storage
     * check picks what to report and the spinner for playingMsgId is hidden. A successful result
     * for another message only hides that row's spinner. A result for playingMsgId is played.
     */
    public void onVoiceDownloaded(Message msg) {

        if(homeActivity == null){return;}
        homeActivity.setPendingRefresh(false);
        DownloadVoiceResp dvr = (DownloadVoiceResp)msg.obj;
        if (dvr != null) {
            long msgId = dvr.getMsgId();
            if(playingMsgId != msgId)
            {
                VoiceBarComponent voiceBar = findVoiceBarById(msgId);
                if(voiceBar != null)
                {
                    voiceBar.setDownloadProgressBarVisibility(View.GONE);
                }
            }
            else
            {
                // Searches by message id rather than trusting playingPosition, and moves
                // playingPosition to the index found.
                for(int i=0; i<conversations.size(); i++)
                {
                    if(((ConversationBean) conversations.get(i)).getLastMsgBean().messageId==msgId)
                    {
                        playingPosition = i;
                        MessageBean voiceMessage = ((ConversationBean) conversations.get(playingPosition)).getLastMsgBean();
                        String voiceClipPath = voiceMessage.getMessageLocalPath();
                        // With no stored local path, the file path is derived from the message id
                        // and flow with the "pcm" extension.
                        if (TextUtils.isEmpty(voiceClipPath)) {
                            voiceClipPath = MessageUtil.getMediaFilePath(voiceMessage.messageId,
                                    voiceMessage.messageFlow, "pcm");
                        }
                        playVoice(voiceClipPath, voiceMessage);
                        break;
                    }
                }
            }
        } else {

            // A negative value is only logged when logging is enabled. A value below 2 (in the
            // units getAvailableStorageMb returns) shows the low-memory toast, and anything else
            // shows the message-deleted toast. For example, 1 gives low memory and 50 gives
            // message deleted.
            long availableSpace = Common.getAvailableStorageMb();
            if (availableSpace < 0) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logError("Error occurred while reading memory");
                }
            } else if (availableSpace < 2) {
                homeActivity.showToast(getString(R.string.low_memory), 49, false, 0);
            }
            else {
                homeActivity.showToast(getString(R.string.message_deleted), 49, false, 0);
            }

            VoiceBarComponent voiceBar = findVoiceBarById(playingMsgId);
            if(voiceBar != null)
            {
                voiceBar.setDownloadProgressBarVisibility(View.GONE);
            }
        }


    }

    /**
     * Audio starts only when the row's bar is on screen and the app is in the foreground. If the
     * bar is found but the app is in the background, the method returns before any read handling.
     * If the bar is not found, nothing plays, but read handling still runs. The start offset is
     * getVoicePlayDuration() * 1000.
     */
    public void playVoice(String voiceMsgPath, MessageBean message) {

        // Lazily puts the AudioPlayer singleton on the activity so the calls below never see a
        // null player.
        if(homeActivity.getAudioPlayer() == null){
            homeActivity.audioPlayer = AudioPlayer.getInstance();
        }
        homeActivity. getAudioPlayer().stop();
        int duration = message.duration;
        voiceBar = findVoiceBar(playingPosition, message);
        messageTimeView  = findTextViewAt(playingPosition, R.id.messgTime);
        if(voiceBar != null)
        {
            statusText = voiceBar.progressTimeView;

            voiceBar.setDownloadProgressBarVisibility(View.GONE);
            if(!Engine.appInForeground)
            {
                return;
            }
            homeActivity.setPendingRefresh(true);
            homeActivity.getAudioPlayer().play(Engine.getInstance().getConfigurationReader().getAudioOutputMode(),
                    voiceMsgPath, message.getVoicePlayDuration()*1000, homeActivity );
            voiceBar.startPlayback(handler, message);
        }

        // Only messages whose flow is "r" take this path: an unread one (read count 0) is marked
        // read and loses its bold styling, and a read one increments pendingCount instead.
        if("r".equalsIgnoreCase(message.getMessageFlow()))
        {
            if(message.messageReadCount == 0)
            {
                Engine.getInstance().getChatMessageController().markMessageRead(message);
                if(messageTimeView != null)
                {
                    messageTimeView.setTypeface(null, Typeface.NORMAL);
                    messageTimeView.setTextColor(ContextCompat.getColor(homeActivity.
                            getApplicationContext(),R.color.list_text_color));
                }
                if(statusText != null)
                {
                    statusText.setTypeface(null, Typeface.NORMAL);
                }
                if(voiceBar != null)
                {
                    // Later checks override earlier ones. The state starts at 8, becomes 2 when
                    // receiverType is not "tel", 6 for "celebrity", and 3 for "vsms". For example,
                    // a "vsms" message to a non-"tel" receiver goes 8, then 2, then 3.
                    int messageState = 8;
                    if(!"tel".equals(message.receiverType))
                    {
                        messageState = 2;
                    }
                    if("celebrity".equals(message.messageType))
                    {
                        messageState = 6;
                    }
                    if("vsms".equalsIgnoreCase(message.messageType)) {
                        messageState = 3;
                    }
                    voiceBar.updateState(messageState, message);
                }
            }
            else
            {
                Engine.getInstance().directoryHelper.pendingCount++;
            }
        }
    }

    private void setLeavingGroupId(String groupId) {
        leavingGroupId = groupId;
    }

    /**
     * Acts only when the last message has content type "a": playback is paused through
     * pausePlayback and the pending refresh is cleared. A null conversation or last message is
     * ignored.
     */
    public void clearUnread(ConversationBean conversation){

        if(conversation != null)
        {
            MessageBean lastMessage = conversation.getLastMsgBean();
            if(lastMessage != null && "a".equals(lastMessage.messageContentType))
            {
                homeActivity.isActive();
                homeActivity.setPendingRefresh(false);
                pausePlayback();
            }
        }
    }


    /**
     * When offline, only a network-status toast is shown. When online, the row's spinner is made
     * visible and the download starts; onVoiceDownloaded later hides the spinner.
     */
    private void  downloadAndPlay(MessageBean message){

        if (Common.isDeviceOnline(homeActivity.getApplicationContext())) {
            VoiceBarComponent voiceBar = findVoiceBar(playingPosition, message);
            if (voiceBar != null) {
                voiceBar.setDownloadProgressBarVisibility(View.VISIBLE);
            }

            MessageUtil.startAudioDownload(message.messageId,
                    message.messageContent,
                    message.messageFlow, homeActivity, false, message.mediaFormat, false, message.messageType);
        } else{
            ((BaseActivity)getActivity()).showToast(Common.getNetworkStatusText(appContext), 49, false, 0);
        }

    }

    /**
     * Maps an adapter position to a RecyclerView child by subtracting the first visible position.
     * For example, with first visible 4, position 6 is child 2. Off-screen positions give no child
     * and return null, as do messages whose content type is not "a". Exceptions, such as a null
     * content type, are printed and also return null.
     */
    public VoiceBarComponent findVoiceBar(int position, MessageBean message) {

        VoiceBarComponent voiceBar = null;
        try {
            if ( layoutManager != null)
            {
                int first = layoutManager.findFirstVisibleItemPosition();
                View view = chatList.getChildAt(position - first);
                if (view != null) {
                    if(message.messageContentType.equals("a")) {
                        voiceBar = view.findViewById(R.id.audiobar);
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
        return voiceBar;
    }

    /**
     * Uses the same position-to-child mapping as findVoiceBar. It returns null when the layout is
     * not ready or the row is not on screen.
     */
    private TextView findTextViewAt(int position, int viewId)
    {
        TextView textView = null;
        if (layoutManager != null  && chatList != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            View view = chatList.getChildAt(position - first);
            if (view != null)
            {
                textView = view.findViewById(viewId);
            }
        }
        return textView;
    }

    public void setVoiceBar(VoiceBarComponent voiceBar)
    {
        this.voiceBar = voiceBar;
    }


      /**
       * constraint must not be null, because its length is passed along. A search with no matches
       * shows the no_search_item text instead of the empty-state panel. The list itself is not
       * hidden, only left without an adapter.
       */
      public void filterConversations( boolean searchFlag, String constraint) {


          conversations = ChatTilesDataManager.getInstance().getFilteredTiles(constraint, constraint.length(),true);
          if (  chatList != null) {
              if (conversations != null && conversations.size() != 0) {
                  errorText.setVisibility(View.GONE);
                  emptyLayout.setVisibility(View.GONE);
                  chatAdapter =
                          new ConversationAdapter2( homeActivity , conversations, itemClickListener);
                  chatList.setAdapter( chatAdapter );
                  chatAdapter.notifyDataSetChanged();
                  chatAdapter.setListener(this );
              }
              else
              {
                  chatList.setAdapter(null);
                  emptyLayout.setVisibility(View.GONE);
                  errorText.setVisibility(View.VISIBLE);
                  errorText.setText(R.string.no_search_item);
              }
          }



   }

    /**
     * Reloads the tiles and looks at the tile now at playingPosition. If its last message has
     * content type "a", only that row's counter is patched and the adapter's items are swapped
     * without a notify, so a visible playing row is not rebuilt. hasNewAudio then defers the full
     * refresh to the scroll listener. Any other content type rebuilds at once.
     */
    public void onNewMessage(Message msg) {
        DownloadVoiceResp dvr = (DownloadVoiceResp)msg.obj;
        conversations = ChatTilesDataManager.getInstance().getAllTiles(true);
        MessageBean audioMsg =
                ((ConversationBean) conversations.get(playingPosition)).getLastMsgBean();
        if (audioMsg.messageContentType.equals("a")) {
            hasNewAudio = true;
            TextView countView;
            if ("vsms".equalsIgnoreCase(audioMsg.messageType)) {
                countView = findTextViewAt( playingPosition, R.id.no_of_chat_voicemail);
            } else {
                countView = findTextViewAt( playingPosition, R.id.no_of_chat_audio);
            }

            if(countView != null) {
                // A counter of 0 or less hides the view. Values from 1 to 99 are shown as-is, and
                // anything higher reads "99+"; for example 100 displays "99+".
                if (audioMsg.conversationTileCounter > 0) {
                    // Capping counter at 99+ if exceeds 99
                    if (audioMsg.conversationTileCounter<=99) {
                        countView.setText("" + audioMsg.conversationTileCounter);
                    } else {
                        countView.setText("99+");
                    }
                } else {
                    countView.setVisibility(View.GONE);
                }
            }
            if(chatAdapter != null)
            {
                chatAdapter.setItems(conversations);
            }

        }
        else {
            refreshConversations();
        }
    }

    /**
     * Linear search for the first tile whose last message has this id. It returns null when no
     * tile matches or the row is not on screen.
     */
    private VoiceBarComponent findVoiceBarById(long msgId) {
        VoiceBarComponent vb = null;
        for(int i=0; i< conversations.size(); i++)
        {
            MessageBean message = ((ConversationBean) conversations.get(i)).getLastMsgBean();
            if(message.messageId == msgId)
            {
                int position = i;
                vb = findVoiceBar(position, message);
                break;
            }
        }
        return vb;
    }

    /**
     * Returns the tapped position only when it is the first visible row; otherwise it returns the
     * first fully visible row. For example, a tap on row 5 with first visible 3 and first fully
     * visible 4 returns 4. It returns -1 before the layout manager exists.
     */
    public int getAdjustedPosition(int position) {
        if(layoutManager != null){
            if(position == layoutManager.findFirstVisibleItemPosition()){
                return position;
            }else{
                return layoutManager.findFirstCompletelyVisibleItemPosition();
            }
        }
        return -1;
    }

    /**
     * Needs a connection; offline, only a toast is shown. A tile with receiver type "g" and a
     * non-empty receiver id opens the leave dialog using the profile's display name. Any other
     * tile toggles the block, and the toast is chosen by checking the blocked list after the
     * toggle.
     */
    public void toggleBlock(ConversationBean conversation) {

        if (!Common.isDeviceOnline(homeActivity.getApplicationContext())) {
            homeActivity.showToast(Common.
                    getNetworkStatusText(appContext), 49,  false, 0);
            return;
        }

        ProfileBean profile = conversation.profile;
        if(!TextUtils.isEmpty(conversation.receiverId) && conversation.receiverType.equals("g")){

            showLeaveGroupDialog(profile.dispName, conversation.receiverId);

        }else {

            Engine.getInstance().toggleUserBlock(conversation);
            if (!Engine.getInstance().getConfigurationReader().getBlockedList().contains(conversation.receiverId)) {
                Toast.makeText(appContext, getString(R.string.block_toast), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(appContext, getString(R.string.unblock_toast), Toast.LENGTH_LONG).show();
            }
        }
    }






    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    /**
     * Builds a non-cancelable dialog. Its positive button acts only when online: it stores the
     * query and group id, which the public getters expose, and then asks the groups model to
     * leave. When offline, the positive button only shows the network-status toast. Any dialog
     * still showing is dismissed first, so leaveDialog holds the one that onDestroy must close.
     */
    public void showLeaveGroupDialog(final String query, final String groupId) {

        final AlertDialog.Builder alertDialog = homeActivity.createAlertBuilder();

        alertDialog.setCancelable( false);
        alertDialog.setTitle(getString(R.string.leave_group_title));
        alertDialog.setMessage(getString(R.string.leave_group_message));
        alertDialog.setPositiveButton(getString(R.string.leave_group_postive_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (Common.isDeviceOnline(homeActivity. getApplicationContext())) {
                    dialog.dismiss();
                    setSearchQuery(query);
                    setLeavingGroupId(groupId);
                    Engine.getInstance().getGroupsModel().leaveGroup(groupId, query, String.valueOf(Engine.getInstance().getConfigurationReader().getUserId()),"l", "iv");
                } else {
                    homeActivity.showToast(Common.getNetworkStatusText(appContext), 49, false, 0);
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.leave_group_negative_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        if(leaveDialog != null && leaveDialog.isShowing()){
            leaveDialog.dismiss();
        }
        leaveDialog = alertDialog.create();
        leaveDialog.show();

    }
}
