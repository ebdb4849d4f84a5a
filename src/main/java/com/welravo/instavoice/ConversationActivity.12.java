package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactArrayList;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.utility.AudioFormatUtil;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.ConvVoiceBarComponent;

import audio.codec.wav.converter.WavConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * Screen for one conversation. It also acts as the tab-change, click, playback-host and status
 * listener for its own views and its audio player.
 */
public class ConversationActivity extends BaseActivity
        implements TabHost.OnTabChangeListener,
        PlaybackHost,
        StatusListener,
        View.OnClickListener {
    /**
     * Static, so every instance shares this setting. It is copied as a tag onto each duration view
     * when fetched.
     */
    public static boolean durationVisible = true;

    /**
     * Static selection shared across instances. shareAudioMessages clears it after use.
     */
    public static ArrayList<MessageBean> selectedMessages;
    Toolbar singleOptToolbar;
    MessageTextFormatter attachmentHelper;
    private ImageView attachIconView;
    private ImageView playPauseIcon;
    String sentMessageFlow;
    int listPosition;
    int playingDuration;
    boolean isSentMessage;
    private ImageView currentPlayButton;
    private ProgressBar downloadProgress;
    private TextView durationView;
    private boolean isRecordingActive;
    private EditText messageInput;
    private Boolean likedMessagesFilter;
    private boolean isMicPressed;
    private ExtAudioRecorder audioRecorder;
    private ListView messageList;
    private float scrollOffset;
    private RelativeLayout recordingLayout;
    private ConversationBean conversation;
    private ProfileBean contactProfile;
    private ArrayList<BaseBean> messages;
    private boolean initialized;
    private LinearLayout optionsLayout;
    private int conversationType;
    private boolean isNewConversation;
    private boolean emoticonInserted;
    private int selectionStart;
    private boolean isAudioPlaying;
    private boolean isPlayRequested;
    private boolean playbackCompleted;
    private long highlightMessageId;
    private LinearLayout transcriptProgressLayout;
    private LinearLayout transcriptResultLayout;
    private boolean isDownloadRequested;
    private SpeechTask transcriptionTask;
    private TextView transcriptErrorText;
    private int playingPosition;
    private boolean isListReloadNeeded;
    private Handler progressHandler;
    final Runnable progressUpdater;
    private long downloadingMessageId;
    private boolean isPermissionPending;
    boolean singleOptToolbarShown;

    /**
     * A null profile returns early, leaving the view's current image unchanged. The source is
     * picked in order: remote path, then local picUri, then the placeholder. The group placeholder
     * is used only for receiver type "g" with a non-empty receiver id.
     */
    private void loadProfileImage(ImageView imageView, ProfileBean profile) {
        if (profile == null) return;

        int placeholder;
        if (conversation != null && !TextUtils.isEmpty(conversation.receiverId) &&
                "g".equals(conversation.receiverType)) {
            placeholder = R.drawable.group_user;
        } else {
            placeholder = R.drawable.single_user;
        }

        if (!TextUtils.isEmpty(profile.picRemotePath)) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(profile.picRemotePath);
            requestBuilder.a(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    // Returning false lets Glide continue with its normal failure handling after
                    // the stack trace is printed.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                        DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the loaded drawable on the target itself.
                    return false;
                }
            });
            requestBuilder.a(Common.getGlideOptions());
            requestBuilder.into(imageView);
        } else if (!TextUtils.isEmpty(profile.picUri)) {
            Glide.with(getApplicationContext()).load(profile.picUri).into(imageView);
        } else {
            imageView.setImageResource(placeholder);
        }
    }

    /**
     * Copies each selected audio file to downloads. A message without a local or pcm media path
     * starts a download instead and is skipped.
     */
    private String shareAudioMessages(boolean shareLater) {
        java.io.File file;
        android.net.Uri uri;
        String mediaFile = null;
        for(MessageBean msgBean : selectedMessages) {

            String filePath = msgBean.getMessageLocalPath();
            if(TextUtils.isEmpty(filePath)) {
                filePath = MessageUtil.getMediaFilePath(msgBean.messageId, msgBean.messageFlow, "pcm");
            }
            if (TextUtils.isEmpty(filePath)) {
                Toast.makeText(this, "Please wait while file is downloading. " + "Then perform action.", Toast.LENGTH_SHORT).show();
                MessageUtil.startAudioDownload(msgBean.messageId, msgBean.messageContent, msgBean.messageFlow, this, false, msgBean.mediaFormat, false, msgBean.messageType);
            } else {
                String fName = null;
                // mediaFile is overwritten on every copy, so only the last copied file is returned
                // and offered in the share chooser.
                mediaFile = Common.copyFileToDownload(this, filePath, fName);

                Toast.makeText(getApplicationContext(), "Your data has been posted on Channels", Toast.LENGTH_SHORT).show();
            }
        }

        // With shareLater set, or when nothing was copied, no chooser is opened.
        if(!shareLater && !TextUtils.isEmpty(mediaFile)) {
            file = new java.io.File(mediaFile);
            // The FileProvider authority must match the provider declared for the app. The read
            // grant lets the receiving app open the content URI.
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.welravo.instavoice.file", file);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, null));
        }
        // The selection is cleared every time, even when every message was still downloading.
        selectedMessages.clear();
        return mediaFile;
    }

    /**
     * A ListView holds child views only for visible rows, so the child index is the adapter
     * position minus the first visible position. For example, position 12 with row 10 first
     * visible gives child 2. A row scrolled off screen gives null, so callers must check. The
     * duration, missed-call and download-progress lookups below follow the same rule.
     */
    private ImageView getPlayAnnotationView(int position, boolean isSent) {
        ImageView playAnnotationView = null;
        int first = this.messageList.getFirstVisiblePosition();
        View v = this.messageList.getChildAt(position - first);
        if (v != null) {
            if (isSent) {
                playAnnotationView = (ImageView) v.findViewById(R.id.conversation_SI_play_annotation);
            } else {
                playAnnotationView = (ImageView) v.findViewById(R.id.conversation_RI_play_annotation);
            }
        }
        return playAnnotationView;
    }

    /**
     * Every item in messages is cast to MessageBean. The search stops at the first matching id,
     * and nothing is hidden if that row is not visible. 8 is View.GONE.
     */
    private void hideDownloadProgressForMessage(long id) {
        int size = this.messages.size();
        for (int i = 0; i < size; i++) {
            if (((MessageBean) this.messages.get(i)).getMessageId() == id) {
                ConvVoiceBarComponent voiceBarComponent = getVoiceBar(i);
                if (voiceBarComponent != null) {
                    voiceBarComponent.setDownloadProgressBarVisibility(8);
                    return;
                }
                return;
            }
        }
    }

    private void showCallSummary(int position, MessageBean msgBean) {
        AlertDialog.Builder b = createAlertBuilder();
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.call_summary_info_lyt, null);


        TextView toNumTv = (AppCompatTextView) convertView.findViewById(R.id.toNum_tv);
        TextView fromNumTv = (AppCompatTextView) convertView.findViewById(R.id.fromNum_tv);
        TextView callDurationTV = (AppCompatTextView) convertView.findViewById(R.id.call_duration_tv);
        TextView callChargesTV = (AppCompatTextView) convertView.findViewById(R.id.call_charges_tv);
        LinearLayout callChargesLyt = (LinearLayout) convertView.findViewById(R.id.call_charges_lyt);
        toNumTv.setText(msgBean.getCallToNum());
        fromNumTv.setText(msgBean.fromPhoneNumberNew);

        String time = DateTimeUtils.formatDuration(msgBean.duration);

        callDurationTV.setText(time);

        // A negative debit means no value is set, so the message header's "debits" field is tried
        // next. If that is also negative, a zero charge is shown.
        long ulDebts = msgBean.debits;
        if (ulDebts < 0) {
            ulDebts = Common.getLongFromJson(msgBean.getMessageHeader(), "debits");
        }
        callChargesLyt.setVisibility(View.VISIBLE);
        if (ulDebts < 0) {
            callChargesTV.setText(Common.formatCurrency(0L));
        } else {
            callChargesTV.setText(Common.formatCurrency(ulDebts));
        }
        b.setView(convertView);

        b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = b.create();
        alert.show();
    }

    /**
     * Runs at most until the activity is initialized, and not while a permission request is
     * pending.
     */
    private void loadChatList(boolean showLikedMessages) {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("loadChatList() : Enter");
            WelravoApp.getAppCore().writeLog("loadChatList() : ENTER");
        }

        if (this.initialized || this.isPermissionPending) {
            return;
        }

        ChatListResult result = selectChatList();

        // Resetting to -1 means no row is treated as playing after the reload.
        this.playingPosition = -1;

        if (checkEngineResponse(result)) {
            // A new conversation shows liked messages and ignores showLikedMessages.
            if (!this.isNewConversation) {
                showChatList(this.messages, showLikedMessages);
                this.isListReloadNeeded = false;
            } else {
                showLikedMessages();
            }
        } else {
            // Only error -10005 queues an engine request for this conversation. Other failures
            // leave the list as it is.
            if (result.errorCode == -10005) {
                ServiceRequest request = new ServiceRequest();
                request.conversation = conversation;
                Engine.getInstance().addEngineEvent(1, 113, request);
            }
        }
    }

    public void showContactShareDialog(Activity activity, String message, Long startId, Long endId) {
        ContactShareFragment fragment = new ContactShareFragment();
        ContactArrayList contactList = new ContactArrayList();
        contactList.setMobileArray(HomeActivity.mobileNumbers);
        Bundle bundle = new Bundle();
        // The bundle key is spelled exactly as written, and any reader must use the same spelling.
        bundle.putSerializable("serialzable", contactList);
        fragment.setArguments(bundle);
        fragment.open(activity, message, startId, endId, contactProfile);
    }

    // Collects the distinct numbers of the profile and stores their contact infos sorted.
    private void sortContactInfo(ProfileBean profile) {
        ArrayList list = new ArrayList<>();
        HashSet<String> numbers = new HashSet<>();
        if (profile.getContactInfo() == null) {
            return;
        }
        for (ProfileContactInfo info : profile.getContactInfo()) {
            if (info != null && !TextUtils.isEmpty(info.displayNumber)) {
                String formattedNumber = info.getFormattedNumber();
                if (formattedNumber == null) {
                    String contactId = info.getContactId();
                    if (!TextUtils.isEmpty(contactId)) {
                        if (contactId.startsWith("+")) {
                            // Only a leading plus sign and spaces are stripped before the digit
                            // check. For example, "+1 555" becomes "1555". The set still gets the
                            // unstripped contact id.
                            contactId = contactId.substring(1, contactId.length()).replaceAll(" ", "");
                        }
                        if (!TextUtils.isEmpty(contactId) && TextUtils.isDigitsOnly(contactId)) {
                            info.displayNumber = Common.formatNumber(getApplicationContext(), contactId);
                            numbers.add(info.getContactId());
                        }
                    }
                    continue;
                }
                numbers.add(formattedNumber);
                continue;
            }
            if (Common.isValidDisplayNumber(info.displayNumber)) {
                numbers.add(info.getContactId());
            }
        }
        for (String number : numbers) {
            for (ProfileContactInfo info : profile.getContactInfo()) {
                if (!TextUtils.equals(info.getContactId(), number) && !TextUtils.equals(info.getFormattedNumber(), number)) {
                    continue;
                }
                list.add(info);
                break;
            }
        }
        Collections.sort(list);
        profile.contactInfoList = list;
    }

    /**
     * Tags the duration view with the current static durationVisible flag each time it is fetched.
     */
    private TextView getDurationView(int position, boolean isSent) {
        int firstVisiblePosition = messageList.getFirstVisiblePosition();
        View childAt = messageList.getChildAt(position - firstVisiblePosition);
        TextView view;
        if (childAt != null) {
            if (isSent) {
                view = (TextView) childAt.findViewById(R.id.conversation_SAtextDuration);
            } else {
                view = (TextView) childAt.findViewById(R.id.conversation_RAtextDuration);
            }
            if (view != null) {
                view.setTag(Boolean.valueOf(durationVisible));
            }
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Builds an outgoing text message; messageText must be non-null because it is trimmed. The
     * message type depends on conversationType. Type 3 gives notes, 4 gives vb, and 28 uses the
     * receiver id itself as the type. Type 31 gives iv unless the receiver id is empty or "0",
     * which gives fb.
     */
    private MessageBean createTextMessage(String messageText, boolean isRingMessage, String linkedContent, boolean isVoiceBlog) {
        Date date = new Date();
        MessageBean msgBean = new MessageBean();
        msgBean.setMessageFlow("s");
        msgBean.setMessageContentType("t");
        int type = this.conversationType;
        if (type == 3) {
            msgBean.setMessageType("notes");
        } else if (type == 4) {
            msgBean.setMessageType("vb");
        } else if (type == 31) {
            msgBean.setFriendFBUserId(conversation.getFacebookId());
            if (!TextUtils.isEmpty(conversation.getReceiverId()) && !conversation.getReceiverId().equalsIgnoreCase("0")) {
                msgBean.setMessageType("iv");
            } else {
                msgBean.setMessageType("fb");
            }
        } else if (type == 28) {
            msgBean.setMessageType(conversation.getReceiverId());
        } else {
            if (isVoiceBlog) {
                msgBean.setMessageType("vb");
            } else {
                msgBean.setMessageType("iv");
            }
            // A ring message overrides the vb or iv type chosen above.
            if (isRingMessage) {
                msgBean.setMessageSubType("ring");
                msgBean.setMessageType("mc");
            }
            // Messages to one's own id go to notes.
            if (conversation.getReceiverId() != null && conversation.getReceiverId().equals(Engine.getInstance().getUserConfig().getLoginId())) {
                msgBean.setMessageType("notes");
            }
        }
        msgBean.setMessageContent(messageText.trim());
        msgBean.setMessageState(1);
        msgBean.setMessageDate(date.getTime());
        msgBean.setReceiverId(conversation.getReceiverId());
        msgBean.setReceiverType(conversation.getReceiverType());
        if (linkedContent != null) {
            msgBean.linkedContent = linkedContent;
        }
        ProfileBean profile = conversation.profile;
        if (profile != null) {
            msgBean.setMessageSenderId(profile.ivUserId);
        }
        msgBean.setFromIVId(Engine.getInstance().getUserConfig().getIvUserId());
        // Contact ids are built only for ring messages.
        if (isRingMessage) {
            msgBean.contactIds = Common.buildContactIds(msgBean, true);
            msgBean.setConatcts(msgBean.getContactIdsJson());
        }
        return msgBean;
    }

    private TextView getMissedCallListView(int position, boolean isSent) {
        int firstVisiblePosition = messageList.getFirstVisiblePosition();
        View childAt = messageList.getChildAt(position - firstVisiblePosition);
        return childAt != null
                ? isSent ? (TextView) childAt.findViewById(R.id.conv_sender_missCallList)
                : (TextView) childAt.findViewById(R.id.conversation_RTmissedCallList) : null;
    }

    /**
     * Plays or stops the audio annotation of the row at position, or downloads it first. The
     * message flow must be non-null, because it is compared against sentMessageFlow.
     */
    public void playAudioAnnotation(int position) {
        isPlayRequested = true;
        MessageBean msgBean = (MessageBean) messages.get(position);
        boolean isSent = msgBean.getMessageFlow().equalsIgnoreCase(sentMessageFlow);
        int duration = msgBean.getDuration();
        int previousPosition = listPosition;
        // A different row that is still playing is stopped with its own saved duration before this
        // row's views are looked up.
        if (previousPosition != -1 && durationView != null && previousPosition != position && isAudioPlaying) {
            stopAnnotationPlayback(playingDuration);
        }
        Common.playingMessageId = msgBean.getMessageId();
        currentPlayButton = getPlayAnnotationView(position, isSent);
        durationView = getAnnotationTextView(position, isSent);
        downloadProgress = getDownloadProgressView(position, isSent);
        // Tapping while audio is playing stops it instead of starting new playback.
        if (isAudioPlaying) {
            stopAnnotationPlayback(duration);
        } else {
            listPosition = position;
            playingDuration = duration;
            isSentMessage = isSent;
            this.playPauseIcon = getPlayButton(listPosition, isSent);
            ImageView playPauseIcon = this.playPauseIcon;
            if (playPauseIcon != null) {
                playPauseIcon.setImageResource(R.drawable.pause_icon);
            }
            resetAnnotationViews();
            ImageJsonBean jsonBean = Engine.getInstance().getMessageUtil().parseImageJson(msgBean.getMessageContent());
            String audioPath = jsonBean.getAudioPath();
            // The file is played only when it already exists locally. Otherwise it is downloaded
            // if the network is up, or a no-network toast is shown.
            if (new File(audioPath).exists()) {
                AudioPlayer player = this.audioPlayer;
                // Any earlier player is stopped before the same instance is reused for the new
                // file.
                if (player != null) {
                    if (player.isPlaying()) {
                        stopPlayback();
                    } else {
                        this.audioPlayer.stop();
                    }
                }
                ImageView playButton = currentPlayButton;
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                ProgressBar progressBar = downloadProgress;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                setTaggedImageResource(currentPlayButton, R.drawable.stop_annot);
                playbackCompleted = false;
                this.audioPlayer.play(audioSource, audioPath, duration, this);
                isAudioPlaying = true;
                onResetTouch();
                progressHandler = new Handler();
                // The progress runnable runs once right away and once more after one second, so
                // the duration view updates without waiting a full tick.
                progressHandler.post(progressUpdater);
                progressHandler.postDelayed(progressUpdater, 1000L);
                this.audioPlayer.setListener(this);
            } else if (Common.isNetworkAvailable(getApplicationContext())) {
                // A linked message's audio is fetched under the linked id. A linked id of zero
                // means there is none, so the message's own id is used.
                long downloadId = msgBean.getLinkedMsgId() != 0L ? msgBean.getLinkedMsgId() : msgBean.getMessageId();
                downloadingMessageId = downloadId;
                // The tapped message's id is kept separately from the download id, so its row can
                // still be found when the download finishes.
                highlightMessageId = msgBean.getMessageId();
                Common.downloadingMessageIds.add(Long.valueOf(downloadId));
                ImageView playButton = currentPlayButton;
                if (playButton != null) {
                    playButton.setVisibility(View.GONE);
                }
                ProgressBar progressBar = downloadProgress;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                MessageUtil.startAudioDownload(downloadId, jsonBean.getAudioUrl(), null, getApplicationContext(), false, msgBean.mediaFormat, true, msgBean.messageType);
            } else {
                showToast(Common.getNoNetworkMessage(getApplicationContext()), 49, false, 0);
            }
        }
    }

    /**
     * Missing coordinates default to 0.0. A LocationBean is created only when a name or street is
     * present; otherwise null is passed.
     */
    private void shareLocation(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        double latitude = bundle.getDouble("latitude", 0.0);
        double longitude = bundle.getDouble("longitude", 0.0);
        LocationBean locationBean = null;
        if (bundle.containsKey(LocateInGoogleMap.LOCATION_NAME)) {
            locationBean = new LocationBean();
            locationBean.setLocationName(bundle.getString(LocateInGoogleMap.LOCATION_NAME));
        }
        if (bundle.containsKey(LocateInGoogleMap.LOCATION_STREET)) {
            if (locationBean == null) {
                locationBean = new LocationBean();
            }
            locationBean.setLocationStreet(bundle.getString(LocateInGoogleMap.LOCATION_STREET));
        }
        Location location = new Location("loc");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        MessageUtil messageUtil = Engine.getInstance().getMessageUtil();
        ConversationBean conv = conversation;
        MessageBean msgBean = messageUtil.createLocationMessage(location, conv.receiverId, conv.receiverType, "loc_share", locationBean);
        // Nothing is sent when no location message could be built.
        if (msgBean != null) {
            msgBean.isNewMessage = true;
            msgBean.isOutgoing = true;
            sendMessage(msgBean, false);
        }
    }

    /**
     * Replaces the current selection with the emoticon. Min and max handle a reversed selection;
     * for example, start 5 and end 2 replace range 2..5.
     */
    public void setEmoticon(int tabIndex, int iconIndex) {
        try {
            if (attachmentHelper.isEnabled()) {
                selectionStart = messageInput.getSelectionStart();
                int selectionEnd = messageInput.getSelectionEnd();
                String emoticon = attachmentHelper.getEmoticon(tabIndex, iconIndex);
                messageInput.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), emoticon, 0, emoticon.length());
            } else {
                // The flag is set even if the 8000-character limit below rejects the insert.
                emoticonInserted = true;
                selectionStart = messageInput.getSelectionStart();
                int selectionEnd = messageInput.getSelectionEnd();
                String emoticon = attachmentHelper.getEmoticon(tabIndex, iconIndex);
                if (messageInput.getText().toString().length() + emoticon.length() <= 8000) {
                    messageInput.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), emoticon, 0, emoticon.length());
                } else {
                    showToast(getResources().getString(R.string.textMsgLimit, String.valueOf(8000)), 49,
                            false, 0);
                }
            }
        } catch (Exception e) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().error("Exception::setEmoticons " + e);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private ProgressBar getDownloadProgressView(int position, boolean isSent) {
        int firstVisiblePosition = messageList.getFirstVisiblePosition();
        View childAt = messageList.getChildAt(position - firstVisiblePosition);
        return childAt != null
                ? isSent ? (ProgressBar) childAt.findViewById(R.id.conversation_SI_dwnld_audio_annot)
                : (ProgressBar) childAt.findViewById(R.id.conversation_RI_dwnld_audio_annot)
                : null;
    }

    /**
     * Hides the main toolbar and makes the single-option toolbar the support action bar.
     * singleOptToolbarShown records which one is active.
     */
    private void showSingleOptionToolbar(boolean fromSelection) {
        singleOptToolbarShown = true;
        appToolbar.setVisibility(View.GONE);
        if (fromSelection) {
            singleOptToolbar = (Toolbar) findViewById(R.id.toolbar_sing_opt);
        } else {
            singleOptToolbar = (Toolbar) findViewById(R.id.toolbar_sing_opt);
        }
        singleOptToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(singleOptToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.b("");
        supportActionBar.d(true);
        supportActionBar.h(true);
        supportActionBar.g(false);
    }

    private View createTabIndicator(String tag, int iconResId) {
        View view = LayoutInflater.from(this).inflate(R.layout.chatemoteicontab, null);
        setTaggedImageResource((ImageView) view.findViewById(R.id.TabImageView), iconResId);
        return view;
    }

    /**
     * Null or empty paths are skipped. The second file's URI goes into the list before the media
     * URI. The text is always attached, and the chooser opens even when the list is empty.
     */
    private void shareFiles(String mediaPath, String secondPath, String text) {
        ArrayList<Uri> uris = new ArrayList<>();
        Uri mediaUri;
        if (mediaPath != null && !mediaPath.equalsIgnoreCase("")) {
            File file = new File(mediaPath);
            mediaUri = FileProvider.getUriForFile(getApplicationContext(), "com.welravo.instavoice.file", file);
        } else {
            mediaUri = null;
        }
        Uri secondUri;
        if (secondPath != null && !secondPath.equalsIgnoreCase("")) {
            File file = new File(secondPath);
            secondUri = FileProvider.getUriForFile(getApplicationContext(), "com.welravo.instavoice.file", file);
        } else {
            secondUri = null;
        }
        if (secondUri != null) {
            uris.add(secondUri);
        }
        if (mediaUri != null) {
            uris.add(mediaUri);
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shows the progress layout and hides the result and error views before any work starts.
     */
    private void startTranscription(MessageBean msgBean) {
        transcriptResultLayout.setVisibility(View.GONE);
        transcriptProgressLayout.setVisibility(View.VISIBLE);
        transcriptErrorText.setVisibility(View.GONE);
        String messageLocalPath = msgBean.getMessageLocalPath();
        // The downloaded media path is used only if that file actually exists.
        if (messageLocalPath == null) {
            String downloadedPath = MessageUtil.getLocalMediaPath(msgBean.messageId, msgBean.messageFlow, msgBean.mediaFormat);
            if (downloadedPath != null && new File(downloadedPath).exists()) {
                messageLocalPath = downloadedPath;
            }
        }
        if (messageLocalPath != null) {
            String fileName;
            // The recognizer needs a wav file, so iv audio is converted first.
            if (AudioFormatUtil.isIvFormat(messageLocalPath)) {
                fileName = AudioFormatUtil.getWavPath(messageLocalPath);
                // An existing wav file is reused, so the conversion runs only once per file.
                if (!Common.fileExists(fileName)) {
                    WavConverter.convert(messageLocalPath, fileName);
                }
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().debug("_______Inside startTranscription_iv2wav fileName : " + fileName);
                }
            } else {
                fileName = messageLocalPath;
            }
            transcriptionTask = new SpeechTask(fileName, this);
            transcriptionTask.execute(new String[0]);
        } else {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().debug("_______Inside startTranscription_if null fileName : " + messageLocalPath);
            }
            // messageContent is checked as a local path here. A download starts only when no such
            // file exists, and isDownloadRequested marks that transcription is waiting on it.
            if (!new File(msgBean.messageContent).exists()) {
                isDownloadRequested = true;
                downloadingMessageId = msgBean.messageId;
                MessageUtil.startAudioDownload(downloadingMessageId, msgBean.messageContent, msgBean.messageFlow, getApplicationContext(), false, msgBean.mediaFormat, false, msgBean.messageType);
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().debug("_______Inside startTranscription_startdownload fileName : " + messageLocalPath);
                }
            }
        }
    }
}
