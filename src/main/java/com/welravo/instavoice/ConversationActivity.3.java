package com.welravo.instavoice;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.ProximityScreenController;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, PlaybackHost, StatusListener, View.OnClickListener {
    private static String expandedTag;
    /**
     * Static and shared by all instances of this activity. The action buttons in onClick read it,
     * and onDestroy clears it.
     */
    public static ArrayList<MessageBean> selectedMessages;
    MessageTextFormatter attachmentHelper;
    AppCompatImageView micIconView;
    AppCompatImageView deleteButton;
    AppCompatImageView callButton2;
    AppCompatImageView attachButton;
    ImageView headerImage2;
    AppCompatImageView documentIconView;
    AppCompatImageView copyButton;
    Dialog optionsDialog;
    public View.OnTouchListener touchListener = null;
    public Handler delayedHandler = null;
    RelativeLayout conversationLayout;
    View headerView;
    TextView statusText;
    TextView subtitleTextView;
    int listPosition;
    boolean hasMessages;
    private boolean isRecording;
    private ProximityScreenController proximityController;
    private ImageView optionsIcon;
    private ImageView closeImageView;
    private TextView durationText;
    private boolean isSending;
    private LinearLayout actionLayout;
    private LinearLayout headerLayout;
    private LinearLayout previewLayout;
    private LinearLayout toolsLayout;
    private boolean isSending2;
    /**
     * The value 3 is what lets the recording overlay's layout listener remove itself.
     */
    private int inputState;
    private boolean isPlayingAudio;
    private int inputMode;
    private TextWatcher textWatcher;
    private LinearLayout attachLayout2;
    private ImageView smileyButton;
    private LinearLayout attachmentBar;
    private RelativeLayout attachmentLayout;
    private boolean isEditing;
    private ImageView recordButton;
    private LinearLayout cancelLayout2;
    private Dialog contextDialog;
    private EditText messageInput;
    private Boolean autoPlayFlag;
    private ExtAudioRecorder audioRecorder;
    private ImageView backIcon;
    private ImageView attachIcon;
    private LinearLayout attachmentPanel;
    private ImageView avatarIcon;
    private ImageView cancelIconView;
    private int screenHeight;
    private CircularRecorderView recorderView;
    private int elapsedSeconds;
    private int recordingState;
    private ConversationBean conversation;
    private ArrayList<BaseBean> messages;
    private ImageView starIcon;
    private boolean initialized;
    private ImageView checkIcon;
    private ImageView shareIcon;
    private ImageView instavoiceButton;
    private LinearLayout footerLayout;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean isNewConversation;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private RelativeLayout overlayLayout;
    private ImageView attachButton2;
    private TabHost tabHost;
    private RelativeLayout attachPanel;
    private ImageView listIcon;
    private int bottomOffset;
    private RelativeLayout.LayoutParams recordButtonParams;
    private GroupInfoBean groupInfo;
    private GroupUpdateDisplayBean groupUpdate;
    private ImageView groupAvatar;
    private boolean isAudioStarted;
    private PopupWindow popupWindow;
    private ImageView attachIcon2;
    private boolean isTablet;
    private String conversationTag;
    private BroadcastReceiver networkReceiver;
    private PopupWindow optionsPopup;

    @Override
    public void onClick(View v) {
        boolean isVoiceSmsAlreadyCreated;
        boolean isSingleImageWithText;
        boolean isSingleVideoWithText;
        boolean isCreateCallWithoutVoice;
        boolean isImageVideoOrAudio = true;
        int id = v.getId();
        switch (id) {
            case R.id.copy:
                copySelectedMessages();
                exitSelectionMode();
                break;
            case R.id.save: {
                isVoiceSmsAlreadyCreated = hasVoiceSms();
                isSingleImageWithText = hasImageMessage();
                isSingleVideoWithText = hasActiveVoice();
                isCreateCallWithoutVoice = hasAttachmentMessage();
                // Order matters: voice SMS, image and active-voice selections are all saved as
                // text. The image-plus-audio path is only tried when none of those match.
                if (isVoiceSmsAlreadyCreated || isSingleImageWithText || isSingleVideoWithText) {
                    collectSelectedText(true, false);
                } else if (isCreateCallWithoutVoice) {
                    String audio_path1 = null;
                    String imagePath = null;
                    String annotation = null;
                    // Only the last selected message's annotation and media JSON survive this
                    // loop. imagePath ends as the last image entry with a non-null filePath,
                    // resolved under the image directory.
                    for (MessageBean messageBean : selectedMessages) {
                        annotation = messageBean.annotation;
                        audio_path1 = messageBean.mediaJson;
                        String x = messageBean.getMessageContent();
                        for (ImageDetailBean imageDetailBeanElement : Engine.getInstance().getMessageParser()
                                .parseImageMessage(x).getImageDetailBean()) {
                            if (imageDetailBeanElement.filePath != null) {
                                File zfile = new File(Common.getImageDirectory(), imageDetailBeanElement.filePath);
                                imagePath = zfile.toString();
                                if (Engine.loggingEnabled) {
                                    Log.v("tag", "filee path" + zfile.toString());
                                    Log.v("tag", "filee name" + imageDetailBeanElement.fileName);
                                }
                            }
                        }
                    }
                    try {
                        // With no selected messages audio_path1 is still null and this throws. The
                        // catch below swallows it, so nothing is saved, but selection mode is
                        // still exited.
                        JSONObject jobject = new JSONObject(audio_path1);
                        String audioPath;
                        if (jobject.has("aud")) {
                            audioPath = jobject.getString("aud");
                        } else {
                            audioPath = null;
                        }
                        if (Engine.loggingEnabled) {
                            Log.d(conversationTag, "ImagePath : " + imagePath);
                            Log.d(conversationTag, "AudioPath : " + audioPath);
                            Log.d(conversationTag, "Text : " + annotation);
                        }
                        saveImageWithAudio(imagePath, audioPath, annotation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    collectSelectedText(true, false);
                }
                exitSelectionMode();
                break;
            }
            case R.id.del:
                deleteSelectedMessages();
                break;
            case R.id.withdraw:
                withdrawMessages(hasVoiceSms(), hasMissedCall(),
                        !hasActiveVoice() && !hasVoiceMessage() ? false : isImageVideoOrAudio);
                break;
            case R.id.share: {
                isVoiceSmsAlreadyCreated = hasVoiceSms();
                isSingleImageWithText = hasImageMessage();
                isSingleVideoWithText = hasActiveVoice();
                isCreateCallWithoutVoice = hasAttachmentMessage();
                // Voice and active-voice selections take priority over images, and images over
                // image-plus-audio. Anything else is shared as text, and only when that text is
                // non-empty.
                if (isVoiceSmsAlreadyCreated || isSingleVideoWithText) {
                    shareVoiceMessages(false);
                } else if (isSingleImageWithText) {
                    shareImages(false);
                } else if (isCreateCallWithoutVoice) {
                    JSONArray imagearray = new JSONArray();
                    JSONObject images2 = new JSONObject();
                    String imagePath = "";
                    String audio_path2 = "";
                    String annotation = "";
                    String audioPath = "";
                    for (MessageBean messageBean : selectedMessages) {
                        annotation = messageBean.annotation;
                        audio_path2 = messageBean.mediaJson;
                        String x = messageBean.getMessageContent();
                        for (ImageDetailBean imageDetailBeanElement : Engine.getInstance().getMessageParser()
                                .parseImageMessage(x).getImageDetailBean()) {
                            if (imageDetailBeanElement.filePath != null) {
                                File zfile = new File(Common.getImageDirectory(), imageDetailBeanElement.filePath);
                                imagePath = zfile.toString();
                                if (Engine.loggingEnabled) {
                                    Log.v("tag", "filee path" + zfile.toString());
                                    Log.v("tag", "filee name" + imageDetailBeanElement.fileName);
                                }
                            }
                        }
                    }
                    try {
                        // An empty or non-JSON mediaJson throws here. The catch swallows it and
                        // nothing is shared. audioPath stays "" when there is no "aud" key.
                        JSONObject jobject = new JSONObject(audio_path2);
                        if (jobject.has("aud")) {
                            audioPath = jobject.getString("aud");
                        }
                        if (Engine.loggingEnabled) {
                            Log.d(conversationTag, "ImagePath : " + imagePath);
                            Log.d(conversationTag, "AudioPath : " + audioPath);
                            Log.d(conversationTag, "Text : " + annotation);
                        }
                        shareImageWithAudio(imagePath, audioPath, annotation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final String text = collectSelectedText(false, true);
                    if (!TextUtils.isEmpty(text)) {
                        shareText(text, false);
                    }
                }
                exitSelectionMode();
                break;
            }
            case R.id.channels: {
                // share to channels
                JSONObject images3 = new JSONObject();
                JSONArray imagearray2 = new JSONArray();
                MediaPlayer mp = new MediaPlayer();
                String annotation = "";
                String audio_path3 = null;
                String ext_recv_id = null;
                int duration = 0;
                isVoiceSmsAlreadyCreated = hasVoiceSms();
                isSingleImageWithText = hasImageMessage();
                isSingleVideoWithText = hasActiveVoice();
                isCreateCallWithoutVoice = hasAttachmentMessage();
                // Only the last selected message's annotation, media JSON and receiver id survive
                // this loop and are posted.
                for (MessageBean messageBean : selectedMessages) {
                    annotation = messageBean.annotation;
                    audio_path3 = messageBean.mediaJson;
                    ext_recv_id = messageBean.extReceiverId;
                }
                // This branch shows no toast, unlike the image, image-plus-audio and text branches
                // below.
                if (isVoiceSmsAlreadyCreated || isSingleVideoWithText) {
                    final String text = shareVoiceMessages(true);
                    postVoiceToChannels(text, true);
                } else if (isSingleImageWithText) {
                    String text = shareImages(true);
                    postMediaToChannels(text, true, null, 0, null);
                    Toast.makeText(getApplicationContext(), "Your data has been posted on Channels", Toast.LENGTH_SHORT).show();
                } else if (isCreateCallWithoutVoice) {
                    try {
                        JSONObject jobj = new JSONObject(audio_path3);
                        if (jobj.has("img")) {
                            imagearray2 = jobj.getJSONArray("img");
                        }
                        String audio_path = null;
                        if (jobj.has("aud")) {
                            // The exception is swallowed, and whatever was put into images3 before
                            // it (possibly nothing, so "{}") is still posted, with the duration
                            // reached so far, and the toast still shows.
                            audio_path = jobj.getString("aud");
                        }
                        if (audio_path != null && !audio_path.equals("")) {
                            mp.setDataSource(audio_path);
                            mp.prepare();
                            // getDuration() is in milliseconds, and integer division truncates to
                            // whole seconds: 4500 ms posts as 4.
                            duration = mp.getDuration() / 1000;
                            images3.put("img", imagearray2);
                            if (audio_path != null) {
                                JSONObject audio_obj = new JSONObject();
                                audio_obj.put("audioPath", audio_path);
                                JSONArray arr = new JSONArray();
                                arr.put(audio_obj);
                                images3.put("aud", arr);
                            }
                        } else {
                            images3.put("img", imagearray2);
                            duration = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    postMediaToChannels(images3.toString(), true, annotation, duration, ext_recv_id);
                    Toast.makeText(getApplicationContext(), "Your data has been posted on Channels", Toast.LENGTH_SHORT).show();
                } else {
                    final String text = collectSelectedText(false, true);
                    prepareChannelText(text);
                    final String text_to_send = text;
                    postTextToChannels(text_to_send, 1, 0, 0, null, true);
                    Toast.makeText(getApplicationContext(), "Your data has been posted on Channels", Toast.LENGTH_SHORT).show();
                }
                exitSelectionMode();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logDebug(
                    "onDestroy() : enter");
        }
        try {
            super.onDestroy();
            // selectedMessages is static, so clearing it here also empties the selection seen by
            // any other instance of this activity.
            selectedMessages.clear();
            this.releaseSpeechHelper();
            initAudioManager();
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (messages != null) {
                // The size check must come before clear(): event (1, 38) is only sent when the
                // conversation ended with no messages.
                if (messages.size() == 0) {
                    Engine.getInstance().notifyEvent(1, 38, null);
                }
                messages.clear();
            }
            if (audioRecorder != null) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logDebug(
                            "onDestroy() : releasing extAudioRecorder ");
                }
                audioRecorder.stop();
                audioRecorder.release();
                audioRecorder = null;
            }
            isAudioStarted = false;

            if (runtimePermissions != null) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logDebug("Conversation Activity onDestroy : stop playing");
                }
                runtimePermissions.stop();
            }
            // -1 marks that no chat is active, so the engine stops treating this conversation as
            // open.
            Engine.getInstance().getUserSettings()
                    .setActiveChatId(-1);
            Engine.getInstance().getUserSettings().clearActiveChat();
            Engine.getInstance().getProfileManager().setCurrentProfile((ProfileBean) null);
            // unregister network state receiver
            if (networkReceiver != null) {
                try {
                    // networkReceiver is also unregistered and nulled in onPause, so here it is
                    // normally already null.
                    unregisterReceiver(networkReceiver);
                    networkReceiver = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // A receiver that is not registered makes onDestroy return here, which skips
                    // the duration view, tab host and popup cleanup below.
                    return;
                }
            }
            Common.releaseView(durationText);
            if (tabHost != null) {
                tabHost.clearAllTabs();
                tabHost.setOnTabChangedListener(null);
                tabHost.setup(null);
            }
            if (optionsPopup != null && optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
        }catch (Exception e){
            selectedMessages.clear();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and routed to STREAM_MUSIC only while playback is running.
        // Otherwise they fall through to the default handling.
        if (runtimePermissions != null && runtimePermissions.isPlaying()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls see it and not the one that first
        // started the activity.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.show_favourite_msg:
                isNewConversation = true;
                // Playback is stopped and isAudioStarted reset before the list is replaced, so
                // audio from the old list does not keep playing.
                if(runtimePermissions!=null && runtimePermissions.isPlaying()) {
                    isAudioStarted = false;
                    runtimePermissions.stop();
                }
                showLikedMessages();
                break;
            case R.id.show_all_msg:
                if(runtimePermissions!=null && runtimePermissions.isPlaying()) {
                    isAudioStarted = false;
                    runtimePermissions.stop();
                }
                isNewConversation = false;
                loadChatList2(true);
                break;
            case R.id.block_contact:
                // receiverType "g" takes the group path: an editable group opens the group editor,
                // otherwise the leave-group dialog is shown.
                if (!TextUtils.isEmpty(conversation.receiverId)
                        && conversation.receiverType.equals("g")) {
                    if (Common.isNetworkAvailable(getApplicationContext())) {
                        updateGroupDisplay(conversation.profile);
                        if (groupInfo.editable) {
                            Intent intent = new Intent(this, CreateGroupActivity.class);
                            intent.putExtra("GROUP_UPDATE_DETAILS", groupUpdate);
                            intent.putExtra("FROM_CONVERSATION_ACTIVITY", true);
                            startActivity(intent);
                            if (contextDialog != null && contextDialog.isShowing()) {
                                contextDialog.dismiss();
                            }
                        } else {
                            showLeaveGroupDialog(false);
                        }
                    } else {
                        showToast(Common.getNetworkErrorMessage(getApplicationContext()), 49, false,
                                0);
                    }
                } else {
                    if (Common.isNetworkAvailable(getApplicationContext())) {
                        Engine.getInstance().toggleBlockContact(conversation);
                        ChatTilesDataManager.getInstance().reloadAllTiles();
                        // The toast is chosen from the blocked set as it stands after the toggle,
                        // not from the state before it.
                        if (!Engine.getInstance().getUserSettings().getBlockedContactIds().contains(conversation.receiverId)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.block_toast), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.unblock_toast), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showToast(Common.getNetworkErrorMessage(getApplicationContext()), 81, false,
                                0);
                    }
                    // This runs whether or not the network call above happened. The screen closes
                    // whenever the receiver is not in the blocked set afterwards, including when
                    // offline.
                    if (!Engine.getInstance().getUserSettings().getBlockedContactIds().contains(conversation.receiverId)) {
                        finish();
                    }
                }
                break;
            case R.id.prof_det:
                onProfileClicked();
                break;
            case R.id.close_contact:
                ChatTilesDataManager.getInstance().hideUser(conversation.receiverId);
                finish();
                break;
            case android.R.id.home:
                // While hasMessages is set, the home button clears the message list instead of
                // leaving the screen.
                if (hasMessages) {
                    clearMessageList();
                } else {
                    onBackPressed();
                }
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        if (initialized) {
            releaseSpeechHelper();
        }
        // Tablets are not paused here. onWindowFocusChanged pauses them when focus is lost
        // instead.
        if (!isTablet)
            pauseConversation();

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once this is true, the recording overlay's layout listener returns immediately and
        // onPause releases the speech helper.
        initialized = true;


        Log.d("ConversationActivity", "--- checking permission-----");
        String[] permissions;
         // API 33 and above check the read-media permission set, older versions the storage set.
         // Both are requested with request code 1.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             // Android 13+
             permissions = PermissionUtil.readMediaPermissions;
         } else {
             permissions = PermissionUtil.storagePermissions;
         }
            if (!PermissionUtil.hasPermissions((Context) this, permissions)) {
                requestPermissions(1, permissions);
            }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Common.releaseImage(backIcon);
        Common.releaseImage(attachIcon);
        Common.releaseImage(avatarIcon);
        Common.releaseImage(cancelIconView);
        Common.releaseImage(starIcon);
        Common.releaseImage(checkIcon);
        Common.releaseImage(shareIcon);
        Common.releaseImage(instavoiceButton);
        Common.releaseImage(optionsIcon);
        Common.releaseImage(attachButton2);
        Common.releaseImage(listIcon);
        Common.releaseImage(groupAvatar);
        Common.releaseImage(headerImage2);
        Common.releaseImage(attachIcon2);
        Common.releaseView(optionsIcon);
    }

    @Override
    public void onTabChanged(String tagName) {
        // Tab backgrounds are only restyled while attachmentHelper is active. All tabs are cleared
        // first so that exactly one, the current tab, carries the tabbg background.
        if (attachmentHelper.isActive()) {
            for (int i = 0; i < tabHost.getTabWidget()
                    .getChildCount(); i++) {
                tabHost.getTabWidget().getChildAt(i)
                        .setBackgroundDrawable(null);
            }
            tabHost.getTabWidget()
                    .getChildAt(tabHost.getCurrentTab())
                    .setBackgroundResource(R.drawable.tabbg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(isTablet && !hasFocus){
            pauseConversation();
        }else if(isTablet && hasFocus && proximityController==null){
            proximityController = new ProximityScreenController(this, this);
            proximityController.startListening();
        }
        // Runs on every focus change, gained or lost.
        openHelpChat();
    }

    public void turn(View view) {
        // Rotates about the view's centre from 0 to 90 degrees. Each run is 200 ms, and
        // repeatCount 2 gives three runs, 600 ms in all.
        RotateAnimation anim = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200);
        anim.setRepeatCount(2); // Repeat animation
        anim.setFillEnabled(true);
        anim.setFillAfter(true); // Tell it to persist after the animation ends

        view.startAnimation(anim);

        // This reverse rotation, 90 back to 0 with the same timing, is started on the same view
        // right after the first one.
        RotateAnimation anim2 = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.setDuration(200);
        anim2.setRepeatCount(2); // Repeat animation
        anim2.setFillEnabled(true);
        anim2.setFillAfter(true); // Tell it to persist after the animation ends

        view.startAnimation(anim2);
    }

    private void hideKeyboard() {
        // This is a no-op until messageInput is bound, because hideSoftInputFromWindow needs its
        // window token.
        if (messageInput != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    private void resetAttachmentIcon() {
        // Before the attachment layout is bound, nothing is reset, including the icon.
        if (attachmentLayout == null) {
            return;
        }

        if (attachmentLayout.getVisibility() == View.VISIBLE) {
            attachmentLayout.setVisibility(View.GONE);
        }

        // The attachment icon is reset whether or not the layout was visible.
        setIconResource(attachButton2, R.drawable.attachment);
    }

    private void resetLinkMovement() {
        // Popups and the attachment panel are only dismissed when some dialog is showing. The link
        // movement setup below runs in every case.
        if (isAnyDialogShowing()) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
            if (attachmentPanel != null)
                attachmentPanel.setVisibility(View.GONE);
        }

        if (statusText != null) {
            statusText.setMovementMethod(LinkMovementMethod.getInstance());
            statusText.setFocusable(true);
        }

        if (subtitleTextView != null) {
            subtitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            subtitleTextView.setFocusable(true);
        }
    }

    /**
     * Each view id bound here matches a case in onClick, so this must run before those buttons can
     * dispatch to it.
     */
    private void bindActionButtons() {
        copyButton = (AppCompatImageView) findViewById(R.id.copy);
        micIconView = (AppCompatImageView) findViewById(R.id.save);
        deleteButton = (AppCompatImageView) findViewById(R.id.del);
        callButton2 = (AppCompatImageView) findViewById(R.id.withdraw);
        attachButton = (AppCompatImageView) findViewById(R.id.channels);
        documentIconView = (AppCompatImageView) findViewById(R.id.share);

        copyButton.setOnClickListener(this);
        micIconView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        callButton2.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        documentIconView.setOnClickListener(this);

    }

    /**
     * Sets up a global layout listener that places the recording indicator at the
     * horizontal position of the mic icon. The listener removes itself once the
     * icon has a non-zero X-coordinate and the input state is 3.
     */
    private void setupRecordingOverlay() {
        listIcon = (ImageView) findViewById(R.id.inside_conversation_right_mic_img);
        // Square params: both sides are the record_mic_ht dimension, converted to whole pixels.
        recordButtonParams = new RelativeLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(
                        (int) getResources().getDimension(R.dimen.record_mic_ht),
                        (int) getResources().getDimension(R.dimen.record_mic_ht)));
        recordButton = (ImageView) findViewById(R.id.inside_conversation_iv_recording);

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (initialized) return;
                // bottomOffset is computed only once, while it is still zero or less, from the
                // screen height minus the header height.
                if (bottomOffset <= 0)
                    bottomOffset = screenHeight - headerView.getHeight();

                int[] location = new int[2];
                listIcon.getLocationOnScreen(location);
                recordButtonParams.leftMargin = location[0];
                int headerHeight = headerView.getHeight();
                int yPos = location[1];
                int buttonHeight = (int) getResources().getDimension(R.dimen.record_mic_ht);
                int topMargin = bottomOffset;

                // recordButtonParams is reused across passes, so a margin set on an earlier pass
                // stays set. Both margins are raw pixels, not dp.
                if (attachPanel.getVisibility() == View.VISIBLE) {
                    recordButtonParams.topMargin = 10;
                } else {
                    recordButtonParams.bottomMargin = 10;
                }
                recordButton.setLayoutParams(recordButtonParams);

                // The listener only removes itself once the icon has a positive screen X and
                // inputState is 3. Until then it repositions the button on every layout pass.
                if (location[0] > 0 && inputState == 3) {
                    listIcon.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
        };
        // inputState is set to 3 before the listener is attached, so the first qualifying layout
        // pass can already remove it.
        inputState = 3;
        listIcon.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }


}
