package com.welravo.instavoice;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.views.ConvVoiceBarComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener,
        com.welravo.instavoice.utility.StatusListener,
        PlaybackHost, View.OnClickListener {
    boolean cancelled;
    int listPosition;
    private TabHost tabHost;
    int audioRoute;
    private int recordingState;
    private boolean isAudioPlaying;
    private boolean isAudioStarted;
    private ImageView attachImageView;
    private ImageView attachIconView;
    private TextView durationView;
    private TextView statusTextView;
    private LinearLayout footerLayout;
    private View dividerView;
    private LinearLayout bottomLayout;
    TextView titleView;
    private ImageView closeImageView;
    private TextView profileNameView;
    private LinearLayout actionLayout;
    private LinearLayout bottomBar3;
    private LinearLayout cancelLayout2;
    private RelativeLayout recordLayout;
    private Handler progressHandler2;
    private boolean isEditing;
    private boolean extraFlag;
    private Dialog contextDialog;
    private ListView messageList;
    private ConversationListAdapter messageAdapter;
    private ArrayList<BaseBean> messages;
    public View.OnTouchListener touchListener = null;
    public View.OnClickListener itemClickListener = null;
    private GroupUpdateDisplayBean groupUpdate;
    private boolean isNewConversation;
    private int conversationType;
    public View.OnLongClickListener itemLongClickListener = null;
    private int messageCount;
    private String recordingFileName;
    private ExtAudioRecorder audioRecorder;
    /**
     * Holds the path of the last recording as built in stopRecording2.
     */
    String draftText;
    public Handler delayedHandler = null;
    public Handler uiHandler = new Handler();
    RelativeLayout inputLayout;
    /**
     * Holds the duration in seconds of the last recorded or sent audio file.
     */
    int pendingReplyCount;
    MessageTextFormatter session;

    Runnable maxRecordTask;
    Runnable stopRecordingTask;
    final Runnable progressUpdater;

    private Boolean autoPlayFlag;
    /**
     * The rating chosen in the transcription dialog, or -1 while none is chosen.
     */
    private int permissionIndex;
    /**
     * Builds an audio message from filePath, or one with no file when filePath is null. Only a
     * message with a positive duration is sent. A blocked message goes to the engine but is never
     * added to the on-screen list, and the chat view is resized in both cases.
     */
    private void sendAudioMessage(String filePath, boolean isBlocked) {
        MessageBean message;
        if (Engine.loggingEnabled) WelravoApp.getAppCore().logDebug("sendAudioMsg() : ENTER ");
        isNewConversation = false;

        // The wake lock is released before the duration check, so it is freed even when nothing is
        // sent.
        releaseWakeLock();

        if (filePath != null) {
            // Stores the duration in seconds in pendingReplyCount before the bean is built.
            pendingReplyCount = getAudioDurationSeconds(filePath);
            message = createMessageBean(filePath, isBlocked);
        } else
            message = createMessageBean(null, isBlocked);

        if (message.getDuration() > 0) {
            if (messages == null) {
                messages = new ArrayList<BaseBean>();
                messageCount = 0;
            }

            if (!isBlocked)
                messages.add(message);

            // messageCount follows the list size, so a blocked send leaves it unchanged.
            messageCount = messages.size();

            resizeChatView2();

            if (!isBlocked) {
                // The first message of a new list creates and attaches the adapter. Later messages
                // reuse it.
                if (messageAdapter == null) {
                    if (Engine.loggingEnabled) WelravoApp.getAppCore().logInfo("sendAudioMsg() : creating list adapter.");
                    messageAdapter = new ConversationListAdapter(ConversationActivity.this, messages, null, getScreenWidth(), this, itemClickListener, itemLongClickListener, conversationType);
                    messageList.setAdapter(messageAdapter);
                } else {
                    messageAdapter.setMessages(messages);
                    messageAdapter.notifyDataSetChanged();
                    refreshAdapter();
                }
                messageList.smoothScrollToPosition(messages.size());

            }
            Engine.getInstance().sendMessage(message);
            ChatTilesDataManager.getInstance().unhideUser(message.receiverId);

        }
        // Runs whether or not a message was sent.
        onTimeoutTick(1L);
    }

    /**
     * Shows the alert dialog for leave group menu item
     */
    private void showLeaveGroupDialog(final boolean isProfileClicked) {


        // The dialog cannot be cancelled, so it closes only through its buttons.
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.leave_group_title));
        builder.setMessage(getString(R.string.leave_group_message));
        builder.setPositiveButton(getString(R.string.leave_group_postive_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When offline, the dialog stays open and a toast shows the network status.
                if (Common.isDeviceOnline(getApplicationContext())) {
                    dialog.dismiss();
                    showProgress(getString(R.string.loading));
                    Engine.getInstance()
                            .getGroupService()
                            .leaveGroup(groupUpdate.groupId, groupUpdate.displayName, String.valueOf(Engine.getInstance().getStorage().getUserId())
                                    , "l", "iv");
                } else {
                    showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                }

            }
        });
        builder.setNegativeButton(getString(R.string.leave_group_negative_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling either returns to the profile flow or makes the four header controls
                // clickable again.
                if (isProfileClicked) {
                    onProfileClicked();
                } else {
                    bottomBar3.setClickable(true);
                    profileNameView.setClickable(true);
                    closeImageView.setClickable(true);
                    actionLayout.setClickable(true);
                }
            }
        });
        // Only one context dialog is tracked, so one still showing is dismissed before the field
        // is replaced.
        if (contextDialog != null && contextDialog.isShowing())
            contextDialog.dismiss();
        contextDialog = builder.create();

        contextDialog.show();
    }




    /**
     * Audio focus is abandoned on every call. The method returns true only when recordingState is
     * 1, and it does not change recordingState.
     */
    private boolean stopRecording2(boolean toDiscard) {
        if (Engine.loggingEnabled) WelravoApp.getAppCore().logDebug("stopRecording() : Enter");
        AudioManager audioManager =
                (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);

        if (recordingState == 1) {
            // Drops the pending max-length and stop tasks so they cannot fire after this stop.
            uiHandler.removeCallbacks(maxRecordTask);
            uiHandler.removeCallbacks(stopRecordingTask);

            // Rebuilds the recorded file path from the recording directory and file name and keeps
            // it in draftText.
            draftText = Engine.getInstance().getStorage().getRecordingDir()
                    .getAbsolutePath() + File.separator +recordingFileName+".wav";

            if ( Engine.loggingEnabled ) WelravoApp.getAppCore()
                    .logInfo(" recorded file " + draftText);
            if (audioRecorder != null) {
                audioRecorder.stop2();
                audioRecorder.reset();
                audioRecorder.release2();
            }

            // The duration is read only after the recorder has been stopped and released.
            pendingReplyCount = getAudioDurationSeconds(draftText);
            if ( Engine.loggingEnabled ) WelravoApp.getAppCore()
            .logDebug("stopRecording() : Audio Record Duration Is : "+pendingReplyCount);
            // Recordings shorter than one second are deleted the same way as explicit discards.
            if (pendingReplyCount < 1 || toDiscard) {
                if (deleteTempFile())
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().logInfo(
                                "stopRecording() : file deleted.");
            } else
                if (Engine.loggingEnabled)   WelravoApp.getAppCore()
                        .logInfo("stopRecording() : duration of file is : " + pendingReplyCount);

            if (audioRecorder != null) {
                audioRecorder.reset();
            }

            // Height 0 with weight 1 lets the input area fill the remaining space again, with no
            // bottom margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            params.bottomMargin = 0;
            inputLayout.setLayoutParams(params);

            return true;
        }

        return false;
    }

    /**
     * Keeps the view anchored after the adapter grows. countIncreased is compared against the new
     * list size. With countIncreased 10, 15 items and last visible row 4, the target becomes 4 +
     * (15 - 10) = 9. If the last visible row was 9, the old last row, the list scrolls to the end
     * at 15 instead.
     */
    private void scrollToLastVisible(int countIncreased) {
        List<BaseBean> values = messageAdapter.getMessages();

        int pos = messageList.getLastVisiblePosition();
        // A negative last visible position means no row is laid out yet. The list then scrolls to
        // its end, or to 0 when the adapter has no list.
        if (pos < 0) {
            if (values != null) {
                pos = values.size();
            } else {
                pos = 0;
            }
        } else {
            // When the list is not larger than countIncreased, the last visible position is used
            // as is.
            if (values != null && values.size() > countIncreased) {
                if (pos == countIncreased - 1) {
                    pos = values.size();
                } else {
                    pos = pos + (values.size() - countIncreased);
                }

            }
        }
        if (pos < 0)
            pos = messageList.getLastVisiblePosition();

        messageList.smoothScrollToPosition(pos);
    }


    /**
     * Uses the same position-to-child mapping as getRowView and returns null when the row is off
     * screen.
     */
    private ConvVoiceBarComponent getVoiceBar(int position){
        int pos = messageList.getFirstVisiblePosition();
        int wantedPos = position ;
        int wantedChild = wantedPos - pos;
        View wantedView = messageList.getChildAt(wantedChild);
        ConvVoiceBarComponent voiceBarComponent = null;
        if(wantedView != null) {
             voiceBarComponent = (ConvVoiceBarComponent)wantedView.findViewById(R.id.audiobar);
        }
        return voiceBarComponent;
    }

    /**
     * Returns null when the row is off screen.
     */
    private AppCompatImageButton getTranscriptButton(int position){
        AppCompatImageButton voiceBarComponent = null ;
        View wantedView  = getRowView(position);
        if(wantedView != null ){
            voiceBarComponent = (AppCompatImageButton )wantedView.findViewById(R.id.transcript_button);
        }
        return voiceBarComponent;
    }


    /**
     * Child views exist only for rows on screen, so the adapter position becomes a child index:
     * first visible 12 and position 15 give child 3. A row scrolled out of view yields null.
     */
    private View getRowView(int position){
        int pos = messageList.getFirstVisiblePosition();
        int wantedPos = position ;
        int wantedChild = wantedPos - pos;
        View wantedView = messageList.getChildAt(wantedChild);
        return wantedView;
    }

    /**
     * True while playback is starting or playing.
     */
    @Override
    public boolean isPlaybackEnabled() {
        boolean res = false;

        if (isAudioStarted || isAudioPlaying) {
            res = true;
        }

        return res;
    }

    @Override
    public AudioPlayer getCurrentMessage() {
        return getAudioPlayer ( );
    }

    /**
     * Scrolls only as far as needed and ignores positions outside the adapter range. A row above
     * the view becomes the top row. A row at or below the last visible one is selected near the
     * bottom: first 10, last 15 and position 17 select 13.
     */
    private void ensureRowVisible(int position) {
        if (messageList == null)
            return;
        if (position < 0 || position >= messageList.getCount())
            return;
        int first = messageList.getFirstVisiblePosition();
        int last = messageList.getLastVisiblePosition();

        if (position < first) {
            messageList.setSelection(position);
        } else if (position >= last) {
            messageList.setSelection(position + 1 - (last - first));
        }

    }

    /**
     * Maps a rating of 1 to 5 to its label. Any other value gives a blank label.
     */
    private String getQualityLabel(int quality) {
        String rating = "";
        switch (quality) {
            case 1:
                rating = getString(R.string.poor_quality);
                break;
            case 2:
                rating = getString(R.string.fair_quality);
                break;
            case 3:
                rating = getString(R.string.good_quality);
                break;
            case 4:
                rating = getString(R.string.very_good_quality);
                break;
            case 5:
                rating= getString(R.string.excellent_quality);
                break;
            default:
        }

        return rating;
    }

    /**
     * Opening or closing the transcript dropdown also swaps the voice bar backgrounds. The home_
     * drawables and a button background without corners are used while it is open, and the plain
     * ones while it is closed. Off-screen rows are left as they are.
     */
    private void toggleTranscriptDropdown(final int position, final MessageBean message) {
        View rowView = getRowView(position);
        if (rowView != null) {
            LinearLayout dropdown = (LinearLayout) rowView.findViewById(R.id.voice_bar_transcript_dropdown);
            ConvVoiceBarComponent voiceBar = (ConvVoiceBarComponent) rowView.findViewById(R.id.audiobar);
            Drawable background = null;
            if (dropdown.getVisibility() == View.VISIBLE) {
                dropdown.setVisibility(View.GONE);
                // Read received messages get the read variants, and vsms takes precedence over
                // message flow. If no case matches, background stays null and the background is
                // cleared.
                if (message.getMessageFlow().equalsIgnoreCase("r") && message.getMessageReadCount() > 0) {
                    if (message.getMessageType().equalsIgnoreCase("vsms")) {
                        background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_lyt_bg_read);
                    } else if (message.getMessageFlow().equalsIgnoreCase("r")) {
                        background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_audio_lyt_bg_read);
                    } else if (message.getMessageFlow().equalsIgnoreCase("s")) {
                        background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_audio_lyt_bg);
                    }
                } else if (message.getMessageType().equalsIgnoreCase("vsms")) {
                    background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_lyt_bg);
                } else if (message.getMessageFlow().equalsIgnoreCase("r")) {
                    background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_audio_lyt_bg_unread);
                } else if (message.getMessageFlow().equalsIgnoreCase("s")) {
                    background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_audio_lyt_bg);
                }
                // From API 21 setBackground is used. Older levels use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 21) {
                    voiceBar.playPauseLayout.setBackground(background);
                    voiceBar.transcriptButtonLayout.setBackground(
                            ContextCompat.getDrawable(this, R.drawable.trans_sender_btn_lyt_bg));
                } else {
                    voiceBar.playPauseLayout.setBackgroundDrawable(background);
                    voiceBar.transcriptButtonLayout.setBackgroundDrawable(
                            ContextCompat.getDrawable(this, R.drawable.trans_sender_btn_lyt_bg));
                }
            } else {
                dropdown.setVisibility(View.VISIBLE);
                if (message.getMessageFlow().equalsIgnoreCase("r") && message.getMessageReadCount() > 0) {
                    if (message.getMessageType().equalsIgnoreCase("vsms")) {
                        background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_lyt_bg_read);
                    } else if (message.getMessageFlow().equalsIgnoreCase("r")) {
                        background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_audio_lyt_bg_read);
                    } else if (message.getMessageFlow().equalsIgnoreCase("s")) {
                        background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_audio_lyt_bg);
                    }
                } else if (message.getMessageType().equalsIgnoreCase("vsms")) {
                    background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_lyt_bg);
                } else if (message.getMessageFlow().equalsIgnoreCase("r")) {
                    background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_audio_lyt_bg_unread);
                } else if (message.getMessageFlow().equalsIgnoreCase("s")) {
                    background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_audio_lyt_bg);
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    voiceBar.playPauseLayout.setBackground(background);
                    voiceBar.transcriptButtonLayout.setBackground(
                            ContextCompat.getDrawable(this, R.drawable.trans_sender_btn_lyt_bg_nocorners));
                } else {
                    voiceBar.playPauseLayout.setBackgroundDrawable(background);
                    voiceBar.transcriptButtonLayout.setBackgroundDrawable(
                            ContextCompat.getDrawable(this, R.drawable.trans_sender_btn_lyt_bg_nocorners));
                }
                // Bring the opened row into view and mark a received transcript as read once
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ensureRowVisible(position);
                        if (message.messageFlow.equalsIgnoreCase("r")) {
                            if (message.transcriptRead == 0) {
                                message.transcriptRead = 1;
                                Common.markTranscriptRead(message.messageId);
                            }
                        }
                    }
                }, 5L);
            }
        }
    }


    /**
     * The submit button starts disabled and permissionIndex starts at -1. The rating is submitted
     * only on the positive button, and only with a value above 0.
     */
    private void showRateTranscriptionDialog(final int position, final MessageBean message) {
        AlertDialog.Builder builder = createAlertBuilder();
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.rate_transciption_dialog_lyt,null);
        TextView descTextV = (TextView)convertView.findViewById(R.id.desc_txt);
        TextView ratReasonTextV = (TextView)convertView.findViewById(R.id.rating_txt);
        descTextV.setText(getString(R.string.rate_trans_dialog_desc));

        DialogInterface.OnClickListener ratesubmitClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // Both buttons share this listener, and only submit does anything.
                if (whichButton == dialog.BUTTON_POSITIVE) {

                    // A rating of 0 or less is ignored and the dialog simply closes.
                    if (permissionIndex <= 0)
                        return;

                    message.setTransRating(permissionIndex);
                    View wantedView = getRowView(position);
                    View rateOption = wantedView.findViewById(R.id.trans_rate_option_lyt);
                    rateOption.setVisibility(View.GONE);
                    ServiceRequest serviceRequest = new ServiceRequest();

                    TransBean transBean = new TransBean();
                    transBean.setMessageId(message.messageId );
                    transBean.setTransRate(permissionIndex);
                    transBean.setTransGuid(message.transGuid);

                    serviceRequest.payload = transBean ;

                    Engine.getInstance().addEngineEvent2(1, 168, serviceRequest);
                    showToast(getString(R.string.thank_you_for_rating_trans), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);

                }

            }
        };

        builder.setPositiveButton(getString(R.string.submit_caps),ratesubmitClickListener);
        builder.setNegativeButton(getString(R.string.cancel), ratesubmitClickListener);
        builder.setView(convertView);
        AlertDialog	adb = builder.create();
        adb.show();
        // AlertDialog buttons exist only after show(), so the lookup comes after it.
        Button button = adb
                .getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(false);
        // Clears any rating left from an earlier dialog.
        permissionIndex = -1;
        button.setTextColor(ContextCompat.getColor(this, R.color.setting_second_row));
        RatingBar rateBar = (RatingBar)convertView.findViewById(R.id.rate_bar);

        bindRatingListener(rateBar,button,ratReasonTextV);
    }

    /**
     * Runs once: a non-null delayedHandler marks setup as done.
     */
    private void setupEngine(Bundle params) {

        if ( delayedHandler != null)
            return;
        delayedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // An arg1 of -1 opens the channels view. Any other value is passed with arg2 to
                // insertEmoticon.
                if (msg.arg1 == -1) {
                    openMyChannels();
                } else {
                    insertEmoticon(msg.arg1, msg.arg2);
                }

                return;
            }
        };

        // The session posts to the same handler.
        session.handler = delayedHandler;

        tabHost = (TabHost) findViewById(R.id.appchatmainctemicons);

        // Tabs whose content is an Intent need a LocalActivityManager, and it must receive
        // dispatchCreate before setup.
        LocalActivityManager mlam = new LocalActivityManager(this, false);
        mlam.dispatchCreate(null);
        tabHost.setup(mlam);
        tabHost.setOnTabChangedListener(this);
        tabHost.addTab(tabHost
                .newTabSpec("tab1")
                .setContent(
                        new Intent(this, EmoteIconTab1Activity.class))
                .setIndicator(createTabView("Names", R.drawable.emicontab1)));

        tabHost.addTab(tabHost
                .newTabSpec("tab2")
                .setContent(
                        new Intent(this, EmoteIconTab2Activity.class))
                .setIndicator(createTabView("Names", R.drawable.emicontab2)));
        tabHost.addTab(tabHost
                .newTabSpec("tab3")
                .setContent(
                        new Intent(this, EmoteIconTab3Activity.class))
                .setIndicator(createTabView("Names",
                        R.drawable.emicontab3)));
        tabHost.addTab(tabHost
                .newTabSpec("tab4")
                .setContent(
                        new Intent(this, EmoteIconTab4Activity.class))
                .setIndicator(createTabView("Names", R.drawable.emicontab4)));
        tabHost.addTab(tabHost
                .newTabSpec("tab5")
                .setContent(
                        new Intent(this, EmoteIconTab5Activity.class))
                .setIndicator(createTabView("Names", R.drawable.emicontab5)));

        // The first tab is selected and highlighted at start.
        tabHost.setCurrentTab(0);
        tabHost.getTabWidget().getChildAt(0)
                .setBackgroundResource(R.drawable.tabbg);

    }

    @Override
    public void initData(Bundle msg) {


        uiType = 5;
    }




    /**
     * An empty state with no transcription, "n" or any unknown state requests a transcript. "p"
     * and "q" show the transcribing icon and toggle the dropdown. "c" only toggles it. "e" shows
     * the transcribed or no-transcription icon and then toggles. Icon updates are skipped when the
     * row is off screen.
     */
    private void updateTranscriptButton(int position,MessageBean messageBean){
        AppCompatImageButton transcriptButton = getTranscriptButton(position);
        if(TextUtils.isEmpty(messageBean.transState) && TextUtils.isEmpty(messageBean.transcription)){
            requestVoiceToText(messageBean , transcriptButton);
        }else{
            switch (messageBean.transState){
                case "n":
                    requestVoiceToText(messageBean , transcriptButton);
                    break;
                case "p":
                case "q":
                    if(transcriptButton != null ){
                        int res = ConversationListAdapter.getTranscribingIcon(messageBean);
                        transcriptButton.setImageResource(res);
                    }
                    toggleTranscriptDropdown(position,messageBean);
                    break;
                case "c":
                    toggleTranscriptDropdown(position,messageBean);
                    break;
                case "e":
                    if(transcriptButton != null) {
                        if (!TextUtils.isEmpty(messageBean.transcription))
                            transcriptButton.setImageResource(R.drawable.ic_transcribed);
                        else
                            transcriptButton.setImageResource(R.drawable.ic_no_transcription);
                    }
                    toggleTranscriptDropdown(position,messageBean);
                    break;
                default:
                    requestVoiceToText(messageBean , transcriptButton);
                    break;
            }
        }
    }


    /**
     * Null properties are left out of the JSON. If serialization fails, nothing is stored. Content
     * type "t" goes to the text message store and every other type goes to the other store.
     */
    private void saveMessageJson(MessageBean messageBean) {
        ObjectMapper mapper = new ObjectMapper();
        String jsonStr = null;
        mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES,false);

        try {
            jsonStr = mapper.writeValueAsString(messageBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(jsonStr)) {
            if ("t".equals(messageBean.getMessageContentType())) {
                Engine.getInstance().getStorage()
                        .saveTextMessage(jsonStr);
            } else {
                Engine.getInstance().getStorage()
                        .saveOtherMessage(jsonStr);
            }
        }
    }


    /**
     * Called when playback ends. position is a playback time, shown in the duration label of row
     * listPosition, not a list index. This stops progress updates, resets Common.cachedId to -1,
     * restores the play icon and releases the wake lock.
     */
    public void updatePlaybackTime(final int position) {
        if (this.audioPlayback != null)
            this.audioPlayback.release();

        durationView = getDurationView(listPosition,cancelled);
        if (durationView != null) {
            durationView.setText(Common.formatDuration(position));
        }
        isAudioPlaying = false;
        progressHandler2.removeCallbacks(progressUpdater);

        Common.cachedId = -1;
        attachImageView = getPlayAnnotationView(listPosition,cancelled);

        if ( attachImageView != null)
            setTaggedImageResource(attachImageView,R.drawable.play_annot);

        releaseWakeLock();
    }



}
