/*
 * Runs the full-screen screen for a VoIP call. It binds to VoipService, registers itself as the
 * service's UI client, and switches between a ringing layout and an in-call layout using static
 * flags on VoipService such as callRinging, callActive, callEnded, speakerOn and micEnabled.
 * Dragging the middle icon onto the answer or hang-up target answers or declines the call. In a
 * call, click handlers toggle the mic, pick the audio route (earpiece, speaker or Bluetooth
 * through a bottom sheet) and open a DTMF keypad. Lifecycle callbacks post an incoming-call
 * notification while the screen is away and cancel it when it returns. Call statistics drive three
 * CallQualityMonitor instances that show the poor-network and reconnecting banners.
 */
package com.welravo.reachme.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.LogFiles;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.callquality.CallQualityCallback;
import com.welravo.reachme.utils.callquality.CallQualityMonitor;
import com.welravo.reachme.voip.BluetoothManager;
import com.welravo.reachme.voip.VoipManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.linphone.core.Call;
import org.linphone.core.CallStats;
import org.linphone.core.Core;

/**
 * One object serves as the drag listener for the answer and hang-up targets, the click listener
 * for the in-call buttons, the client registered with VoipService, and the listener of the three
 * quality monitors.
 */
public class InComingCallActivityV2 extends AppCompatActivity implements View.OnDragListener,
        View.OnClickListener, VoipService.CallUiCallback, CallQualityCallback {
    /**
     * Set from bindService's return value in doAction and again in onServiceConnected. Each
     * unbindService call checks it first, and declineCall, onDestroy and onServiceDisconnected
     * reset it to false.
     */
    boolean serviceBound = false;
    /**
     * Static handle to the latest screen. onCreate sets it, and onDestroy clears it only when it
     * still points at the object being destroyed, so a newer screen keeps its reference.
     */
    private static InComingCallActivityV2 instance;
    /**
     * Goes up when a drag enters an answer target and down when the drag leaves it.
     */
    int answerDragCount = 0;
    /**
     * The same count for the hang-up targets.
     */
    int hangupDragCount = 0;
    /**
     * Taken from the LocalBinder in onServiceConnected and null until then, which is why doAction
     * and the answered checks test it.
     */
    VoipService voipService;
    /**
     * Holds the bare picture file name from the contact lookup in loadCallerInfo, which then
     * replaces it with the full path.
     */
    String picFileName;

    private TextView keypadText, speakerText, numberText, callStatsView;
    private LinearLayout dtmfLayout, upperLine;
    private RelativeLayout middleLayout, topLayout, afterReceiveLayout, recipLayout;
    private CircleImageView contactPic;
    private NotificationManager notificationManager;
    private Intent launchIntent;
    private AppCompatTextView callerNameText, callerNumberText, callTimeText,
            callAtText, callTypeText;
    private AppCompatImageView answerV2Icon, hangUpV2Icon, answerHangupIcon,
            hangUpImageView, answerImageView, brandIcon, keyIcon, speakerToggle,
            micIcon, middleIcon;
    private RelativeLayout hangupFabLayout, answerFabLayout;

    /**
     * Original Y positions of the caller name, number and time, saved before the keypad moves
     * them. A value of zero is read as not saved yet.
     */
    private float callerNameInitialY, callerNumberInitialY, callTimeInitialY;
    /**
     * The incoming-call notification built while ringing with the screen in the background. A
     * non-null value tells onStart there is one to cancel.
     */
    private Notification ongoingNotification = null;
    /**
     * Set when onPermissionResult shows the permission dialog and cleared by that dialog's dismiss
     * listener. onDestroy cancels it if it is still showing.
     */
    private Dialog permissionDialog;

    private RuntimePermissionHandler.PermissionResultListener permissionCallback;
    /**
     * Digits typed on the DTMF pad since it was last opened. showKeypadMode resets it to empty.
     */
    String enteredDigits = "";
    private AppCompatTextView digit1Text, digit2Text, digit3Text, digit4Text, digit5Text,
            digit6Text, digit7Text, digit8Text, digit9Text, digitStarText, digit0Text,
            digitHashText, speakerLabel, bluetoothLabel, headsetLabel;
    private AppCompatImageView speakerIcon, bluetoothIcon, phoneIcon;

    /**
     * A new sheet is built on each showAudioRouteSheet call. The route icon and label fields are
     * read from its view, so they stay null until the sheet has been shown once.
     */
    private BottomSheetDialog audioRouteSheet;


    /**
     * Returns the static instance. It is null before any onCreate and after the current screen's
     * onDestroy.
     */
    public static InComingCallActivityV2 getInstance() {
        return instance;
    }

    /**
     * The same connection object is used for bindService in doAction and for the unbindService
     * calls in declineCall and onDestroy.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // Marks the connection bound, then registers this activity with the service so the
            // service can call the UI methods below.
            InComingCallActivityV2.this.serviceBound = true;
            InComingCallActivityV2.this.voipService = ((VoipService.LocalBinder) binder)
                    .getService();
            InComingCallActivityV2.this.voipService.registerIncomingClient(InComingCallActivityV2.this);
            LogFiles.ignoreMessage("InComingCallActivityV2  onServiceConnected() after registerInComingClient");
            // The call counts as answered only when the intent that launched this screen, or the
            // last one passed to onNewIntent, carries the inanswer action. voipService was just
            // set, so that part of the test holds.
            boolean answered = voipService != null
                    && launchIntent != null
                    && launchIntent.getAction() != null
                    && "com.welravo.instavoice.voip.inanswer".equals(launchIntent.getAction());
            // Answering waits for the connection because answerCall ends in
            // voipService.answerCall.
            if (answered) {
                showAnsweredUi();
            }
            // Checks again once bound, in case the call ended while the connection was being set
            // up.
            finishIfCallEnded();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; voipService keeps its last reference.
            InComingCallActivityV2.this.serviceBound = false;
            LogFiles.ignoreMessage("InComingCallActivityV2  onServiceDisconnected()");

        }

    };
    /**
     * Created in onCreate, and fed from onCallStatsUpdated.
     */
    private CallQualityMonitor qualityThresholds;
    /**
     * Given stats.getDownloadBandwidth on each onCallStatsUpdated.
     */
    private CallQualityMonitor downloadThresholds;
    /**
     * Given stats.getUploadBandwidth on each onCallStatsUpdated.
     */
    private CallQualityMonitor uploadThresholds;
    /**
     * Visible while onPoorNetworkChanged reports a poor network.
     */
    private TextView callQualityStatus1;
    /**
     * Visible while onReconnectingChanged reports that the call is reconnecting.
     */
    private TextView callQualityStatus2;
    /**
     * Tells showKeypad whether to show callStatsView again when the keypad closes. onResume resets
     * it to false.
     */
    private boolean callStatsShown = false;

    /**
     * Handler for the headset row in the route sheet. It recolours the sheet for the earpiece,
     * clears speakerOn, turns speakerphone off in VoipManager, routes audio to the earpiece, and
     * resets the in-call speaker button and label.
     */
    private void switchToEarpiece() {
        resetRouteIcons();
        // speakerOn is static on VoipService, so it outlives this screen; refreshInCallActions and
        // showAudioRouteSheet read it back.
        VoipService.speakerOn = false;
        VoipManager.getInstance().setSpeakerphoneOn(VoipService.speakerOn);
        VoipManager.getInstance().routeToEarpiece();
        speakerToggle.setImageResource(R.drawable.ic_speaker_off);
        speakerText.setText(R.string.speaker);
    }

    /**
     * Greys the Bluetooth and speaker rows and highlights the phone row. The sheet's views must
     * exist, which holds because the only caller is switchToEarpiece, reached from the sheet's own
     * click handler.
     */
    private void resetRouteIcons() {
        bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_grey);
        bluetoothLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.lightgrey));
        speakerIcon.setImageResource(R.drawable.ic_speaker);
        speakerLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.lightgrey));
        phoneIcon.setImageResource(R.drawable.ic_phone_in_talk_red);
        headsetLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.PrimaryColor));
    }

    /**
     * Closes the DTMF pad that showKeypadMode opened and undoes its changes: it hides the pad,
     * puts the wallpaper back in place of the flat colour, and moves the caller views back.
     */
    private void showKeypad() {
        if(callStatsShown) {
          callStatsView.setVisibility(View.VISIBLE);
        }
        keypadText.setText(R.string.keypad);
        dtmfLayout.setVisibility(View.GONE);
        setWallpaperBackground();
        restoreCallerViews();
    }

    /**
     * Finds the DTMF pad views, gives each key a styled label, and attaches one shared
     * DigitKeyListener to all twelve keys.
     */
    private void initDialpad() {
        dtmfLayout = findViewById(R.id.dtmf_layout);
        numberText = findViewById(R.id.num_text);

        // Key 1 gets a blank letters part, and its click listener sits on digit1Layout instead of
        // the text view; DigitKeyListener treats that id as a special case.
        digit1Text = findViewById(R.id.Digit1);
        digit1Text.setText(styledDigitSpan("1", " "), TextView.BufferType.SPANNABLE);
        ImageView voicemailDialerView = findViewById(R.id.dialpad_key_voicemail);
        digit2Text = findViewById(R.id.Digit2);
        digit2Text.setText(styledDigitSpan("2", "  ABC"), TextView.BufferType.SPANNABLE);
        digit3Text = findViewById(R.id.Digit3);
        digit3Text.setText(styledDigitSpan("3", "  DEF"), TextView.BufferType.SPANNABLE);
        digit4Text = findViewById(R.id.Digit4);
        digit4Text.setText(styledDigitSpan("4", "  GHI"), TextView.BufferType.SPANNABLE);
        digit5Text = findViewById(R.id.Digit5);
        digit5Text.setText(styledDigitSpan("5", "  JKL"), TextView.BufferType.SPANNABLE);
        digit6Text = findViewById(R.id.Digit6);
        digit6Text.setText(styledDigitSpan("6", "  MNO"), TextView.BufferType.SPANNABLE);
        digit7Text = findViewById(R.id.Digit7);
        digit7Text.setText(styledDigitSpan("7", "  PQRS"), TextView.BufferType.SPANNABLE);
        digit8Text = findViewById(R.id.Digit8);
        digit8Text.setText(styledDigitSpan("8", "  TUV"), TextView.BufferType.SPANNABLE);
        digit9Text = findViewById(R.id.Digit9);
        digit9Text.setText(styledDigitSpan("9", "  WXYZ"), TextView.BufferType.SPANNABLE);
        digitStarText = findViewById(R.id.DigitStar);
        // Star and hash use styledPlainSpan, so their label is only the red symbol.
        digitStarText.setText(styledPlainSpan("", "*"), TextView.BufferType.SPANNABLE);
        digit0Text = findViewById(R.id.Digit00);
        // Key 0 shows the digit and a small plus. DigitKeyListener sends only the first character
        // of a label, so tapping this key sends '0'.
        digit0Text.setText(styledDigitSpan("0", "  +"), TextView.BufferType.SPANNABLE);
        digitHashText = findViewById(R.id.DigitHash);
        digitHashText.setText(styledPlainSpan("", "#"), TextView.BufferType.SPANNABLE);

        // One listener instance serves every key and works out which key was pressed from the view
        // it receives.
        DigitKeyListener digilistener = new DigitKeyListener();
        LinearLayout dial1Layout = findViewById(R.id.digit1Layout);
        dial1Layout.setOnClickListener(digilistener);
        digit2Text.setOnClickListener(digilistener);
        digit3Text.setOnClickListener(digilistener);
        digit4Text.setOnClickListener(digilistener);
        digit5Text.setOnClickListener(digilistener);
        digit6Text.setOnClickListener(digilistener);
        digit7Text.setOnClickListener(digilistener);
        digit8Text.setOnClickListener(digilistener);
        digit9Text.setOnClickListener(digilistener);
        digitStarText.setOnClickListener(digilistener);
        digit0Text.setOnClickListener(digilistener);
        digitHashText.setOnClickListener(digilistener);
    }

    /**
     * Looks up the call-screen views and sets the idle state of the answer and hang-up icons. It
     * then wires the drag and click listeners and applies setCallScreenMode with
     * VoipService.callActive, so a screen opened during a call starts in the in-call layout.
     */
    private void initViews() {
        brandIcon = findViewById(R.id.brand_icon);

        hangupFabLayout = findViewById(R.id.fab_hangup_layout);
        answerFabLayout = findViewById(R.id.fab_ans_layout);

        // Each V2 icon is the pressed state shown while a drag is over its target; each image view
        // is the idle state.
        hangUpV2Icon = findViewById(R.id.hang_up_v2);
        hangUpV2Icon.setVisibility(View.INVISIBLE);

        hangUpImageView = findViewById(R.id.hang_up_image_view_v2);
        hangUpImageView.setVisibility(View.VISIBLE);

        answerV2Icon = findViewById(R.id.answer_v2);
        answerV2Icon.setVisibility(View.INVISIBLE);

        answerImageView = findViewById(R.id.answer_image_view_v2);
        answerImageView.setVisibility(View.VISIBLE);

        middleIcon = findViewById(R.id.middle);

        keyIcon = findViewById(R.id.key);
        keypadText = findViewById(R.id.keypad_txt);
        speakerToggle = findViewById(R.id.spkr);
        speakerText = findViewById(R.id.spkrtxt);
        callTypeText = findViewById(R.id.calltype);
        callStatsView = findViewById(R.id.call_stats_view);
        callQualityStatus1 = findViewById(R.id.call_quality_status1);
        callQualityStatus2 = findViewById(R.id.call_quality_status2);

        // The voip_out extra picks the title. Without the extra, the text from the layout stays.
        if (getIntent() != null && getIntent().hasExtra("voip_out")) {
            if (getIntent().getBooleanExtra("voip_out", false)) {
                callTypeText.setText(R.string.outgoing_p2p_call);
            } else {
                callTypeText.setText(R.string.incoming_call_screen_title);
            }
        }

        micIcon = findViewById(R.id.mic);
        callTimeText = findViewById(R.id.call_time);
        callerNameText = findViewById(R.id.caller_name);
        callerNumberText = findViewById(R.id.caller_number);
        // The caller and callee numbers come from static fields on VoipService, not from the
        // intent.
        callerNumberText.setText(VoipService.callerNumber);
        callAtText = findViewById(R.id.call_at);
        // The 'calling to' line is filled only when a callee number is known.
        if (!TextUtils.isEmpty(VoipService.calleeNumber)) {
            callAtText.setText(getResources().getString(R.string.calling_to) + " " + VoipService.calleeNumber);
        }
        answerHangupIcon = findViewById(R.id.answer_hangup);

        contactPic = findViewById(R.id.contact_pic);

        middleLayout = findViewById(R.id.middle_layout);
        topLayout = findViewById(R.id.top_layout);
        afterReceiveLayout = findViewById(R.id.after_receive);
        upperLine = findViewById(R.id.upperline);
        recipLayout = findViewById(R.id.recip_layout);

        // Both the icon and its FAB layout listen for drags, so entering either one triggers the
        // same branch in onDrag.
        hangUpImageView.setOnDragListener(this);
        answerImageView.setOnDragListener(this);
        hangupFabLayout.setOnDragListener(this);
        answerFabLayout.setOnDragListener(this);


        // The tag serves as both the clip label and the single plain-text item of the drag data.
        // onDrag does not read the clip; it uses the target's id and the local state instead.
        middleIcon.setTag("Middle");
        ClipData.Item item = new ClipData.Item((CharSequence) middleIcon.getTag());

        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData dragData = new ClipData(middleIcon.getTag().toString(), mimeTypes, item);
        View.DragShadowBuilder myShadow = new TinyDragShadowBuilder();

        middleIcon.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A press starts the drag at once and passes the icon as local state, so
                // ACTION_DRAG_ENDED can show it again. Meanwhile the icon is hidden and only its
                // shadow moves.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // ACTION_DOWN -> ACTION_DRAG
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        v.startDragAndDrop(dragData,   // the data to be dragged
                                myShadow,   // the drag shadow builder
                                v,      // the dragged view as local state
                                0          // flags (not currently used, set to 0)
                        );
                    } else {
                        v.startDrag(dragData,   // the data to be dragged
                                myShadow,   // the drag shadow builder
                                v,      // the dragged view as local state
                                0          // flags (not currently used, set to 0)
                        );
                    }
                    v.setVisibility(View.INVISIBLE);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        hangupFabLayout.setOnClickListener(this);
        hangUpV2Icon.setOnClickListener(this);
        answerHangupIcon.setOnClickListener(this);
        micIcon.setOnClickListener(this);
        keyIcon.setOnClickListener(this);
        speakerToggle.setOnClickListener(this);
        setCallScreenMode(VoipService.callActive);
    }

    /**
     * Shows the idle answer icon again when the drag leaves the answer target.
     */
    private void showAnswerButton() {
        answerV2Icon.setVisibility(View.INVISIBLE);
        answerImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the idle hang-up icon again when the drag leaves the hang-up target.
     */
    private void showHangupButton() {
        hangUpImageView.setVisibility(View.VISIBLE);
        hangUpV2Icon.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing until saveCallerInitialPositions has run, since a zero callerNameInitialY means
     * the positions were never saved. Otherwise it moves the three texts back and shows the
     * picture that moveCallerInfoForKeypad hid.
     */
    private void restoreCallerViews() {
        if (callerNameInitialY != 0) {
            callerNameText.setY(callerNameInitialY);
            callerNumberText.setY(callerNumberInitialY);
            callTimeText.setY(callTimeInitialY);
            contactPic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the sheet, stores its route views in fields for the switch methods to recolour, and
     * highlights the current route. Bluetooth is checked first, then speaker, then earpiece. The
     * Bluetooth row is hidden when no headset is connected.
     */
    private void showAudioRouteSheet() {
        audioRouteSheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.incoming_call_speaker_bottomsheet, null);
        audioRouteSheet.setContentView(sheetView);

        speakerLabel = sheetView.findViewById(R.id.speaker);
        bluetoothLabel = sheetView.findViewById(R.id.bluetooth);
        headsetLabel = sheetView.findViewById(R.id.headset);
        speakerIcon = sheetView.findViewById(R.id.iv_speaker);
        bluetoothIcon = sheetView.findViewById(R.id.iv_bluetooth);
        phoneIcon = sheetView.findViewById(R.id.iv_phone);

        speakerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row dismisses the sheet first and then runs the route change through
                // runOnUiThread. Click handlers already run on the UI thread, so the change runs
                // at once.
                audioRouteSheet.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        switchToSpeaker();
                    }
                });
            }
        });

        headsetLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioRouteSheet.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        switchToEarpiece();
                    }
                });
            }
        });

        bluetoothLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioRouteSheet.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        switchToBluetooth();
                    }
                });
            }
        });

        // Because Bluetooth is checked first, an active Bluetooth route keeps the speaker row grey
        // even when speakerOn is true.
        if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
            bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_red);
            bluetoothLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.PrimaryColor));
        } else if (VoipService.speakerOn) {
            speakerIcon.setImageResource(R.drawable.ic_speaker_red);
            speakerLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.PrimaryColor));
        } else {
            phoneIcon.setImageResource(R.drawable.ic_phone_in_talk_red);
            headsetLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.PrimaryColor));
        }

        // Hiding the row leaves its click handler in place.
        if (!BluetoothManager.getInstance().isBluetoothHeadsetConnected()) {
            bluetoothLabel.setVisibility(View.GONE);
        }
        audioRouteSheet.show();
    }

    /**
     * Loads the brand logo path from the configuration reader into brandIcon. An empty path or a
     * file that does not decode leaves the layout's image, and any exception is printed and
     * ignored.
     */
    private void loadContactImage() {
        try {
            String ref = Engine.getInstance().getConfigurationReader().getBrandLogo();
            if (!TextUtils.isEmpty(ref)) {
                Bitmap bitmap = Common.decodeFileWithRetry(ref);
                if (bitmap != null) {
                    BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
                    brandIcon.setImageDrawable(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up the caller in the profile store by the tail of the E.164-formatted number, fills
     * the name line, and loads the contact picture when one is stored.
     */
    private void loadCallerInfo() { //any better way to search for caller name and display it to user while in call ?
        String partyNumber = Common.formatE164(WelravoApp.getAppContext(), VoipService.callerNumber);
        if (Engine.DEBUG) {
            Log.d("InComingCallActivityV2 ", "----------------------- " + partyNumber);
        }
        LogFiles.ignoreMessage("InComingCallActivityV2 " + "----------------------- " + partyNumber);
        // Only the last eight characters are kept for the lookup. For example, +14155550123 (12
        // characters) becomes 55550123, while a number of eight characters or fewer is kept whole.
        if (partyNumber != null && partyNumber.length() > 8)
            partyNumber = partyNumber.substring(partyNumber.length() - 8);

        // A null formatted number shows the unknown label at size 25 with no ellipsis and hides
        // the number line.
        if (partyNumber == null) {
            callerNameText.setText(getString(R.string.unknown));
            callerNameText.setTextSize(25);
            callerNameText.setEllipsize(null);
            callerNumberText.setVisibility(View.INVISIBLE);
        } else {
            String name = "";
            String formattedNumber = "";
            // The lookup returns the name, the picture file name and the formatted number in slots
            // 0, 1 and 2. A null name or number becomes an empty string; a null picture stays
            // null.
            String callerInfo[] = Engine.getInstance().getProfileUtil().getNameAndPicByLike(partyNumber);
            name = callerInfo[0] != null ? callerInfo[0] : "";
            picFileName = callerInfo[1] != null ? callerInfo[1] : null;
            formattedNumber = callerInfo[2] != null ? callerInfo[2] : "";
            if (Engine.DEBUG) {
                Log.d("InComingCallActivityV2 ", " Name : " + name + "  " + picFileName + "  " + formattedNumber);
            }
            LogFiles.ignoreMessage("InComingCallActivityV2  Name : " + name + "  " + picFileName + "  " + formattedNumber);
            // With a name, the number line stays visible under it. Without one, the raw caller
            // number takes the name line and the number line is hidden so the number is not shown
            // twice. If both are empty, the layout text is left unchanged.
            if (!TextUtils.isEmpty(name)) {
                callerNameText.setText(name);
                callerNameText.setEllipsize(TextUtils.TruncateAt.END);
                callerNumberText.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(VoipService.callerNumber)) {
                callerNameText.setText(VoipService.callerNumber);
                callerNameText.setTextSize(25);
                callerNameText.setEllipsize(null);
                callerNumberText.setVisibility(View.INVISIBLE);
            }
        }

        // The stored name becomes a full path under the folder that Common.getMessageFile returns
        // for it. The picture is set only if that file exists and decodes to a bitmap.
        if (picFileName != null) {
            picFileName = Common.getMessageFile(picFileName) + File.separator + picFileName;
            if (Engine.DEBUG) {
                Log.d("InComingCallActivityV2 ", "Full Pic Path----> " + picFileName);
            }
            LogFiles.ignoreMessage("InComingCallActivityV2 " + "Full Pic Path----> " + picFileName);
            if (new File(picFileName).exists()) {
                Bitmap b = null;
                try {
                    b = DrawableUtils.decodeBitmapFromFile(picFileName);
                } catch (Exception e) {
                    if (Engine.DEBUG) {
                        e.printStackTrace();
                    }

                }
                if (b != null) {
                    contactPic.setImageBitmap(b);
                }
            }
        }

    }

    /**
     * Saves the current Y of the three caller texts for restoreCallerViews. It must run before
     * moveCallerInfoForKeypad moves them, so that method calls it first.
     */
    private void saveCallerInitialPositions() {
        callerNameInitialY = callerNameText.getY();
        callerNumberInitialY = callerNumberText.getY();
        callTimeInitialY = callTimeText.getY();
        if (Engine.DEBUG) {
            Log.d("InComingCallActivityV2 ", "callerNameInitialY : " + callerNameInitialY + "   "
                    + callerNumberInitialY + "   " + callTimeInitialY);
        }
    }

    /**
     * Uses the device wallpaper as the top layout's background. It runs at start and again when
     * the keypad closes, replacing the flat colour that showKeypadMode set.
     */
    private void setWallpaperBackground() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        topLayout.setBackgroundDrawable(wallpaperDrawable);
    }

    /**
     * Packs the caller texts at the top, hides the picture, and sizes the DTMF pad to fit the
     * space between the contact area and the upper line.
     */
    private void moveCallerInfoForKeypad() {
        // Positions are saved only the first time, so reopening the keypad does not record
        // positions that are already moved.
        if (callTimeInitialY == 0) {
            saveCallerInitialPositions();
        }
        // caller name and number text view
        callerNameText.setY(0);
        // The number line sits right under the name; for example, a name text 60 px tall puts the
        // number at Y 60.
        callerNumberText.setY(callerNameText.getHeight());

        // The picture is hidden here, and restoreCallerViews shows it again.
        contactPic.setVisibility(View.GONE);

        //call time text view
        callTimeText.setY((int) recipLayout.getY() + callerNameText.getHeight() - callTimeText.getHeight());

        //Dtmf Layout
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dtmfLayout.getLayoutParams();
        int margin = (int) this.getResources().getDimension(R.dimen.dtmf_margin_bottom);
        // The height runs from the bottom of the contact area to the upper line, less a bottom
        // margin. For example, upper line at 1400, margin 40, recipLayout at 200 and picture
        // height 300 give 1400 - 40 - 500 = 860 px. getHeight still returns the picture's last
        // laid-out height, so its space is counted.
        params.height = (int) upperLine.getY() - margin - ((int) recipLayout.getY() + contactPic.getHeight());
        dtmfLayout.setLayoutParams(params);
    }

    /**
     * Removes the centre-horizontal rule from callAtText so it is placed by its remaining rules.
     * removeRule exists from API 17; older releases clear the rule by setting it to 0.
     */
    private void alignCallTimeLeft() {
        RelativeLayout.LayoutParams timeLayoutParam = (RelativeLayout.LayoutParams) callAtText.getLayoutParams();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timeLayoutParam.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            timeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        }
        callAtText.setLayoutParams(timeLayoutParam);
    }

    /**
     * Opens the DTMF pad. It hides the call stats, moves the caller views, changes the button
     * label to hide, shows the pad on a flat colour, and starts a new, empty digit string.
     */
    private void showKeypadMode() {
        callStatsView.setVisibility(View.GONE);
        moveCallerInfoForKeypad();
        keypadText.setText(R.string.keypad_hide);
        dtmfLayout.setVisibility(View.VISIBLE);
        topLayout.setBackgroundColor(getResources().getColor(R.color.dtmf_color));
        enteredDigits = "";
        numberText.setText(enteredDigits);
    }

    /**
     * Handler for the speaker row in the route sheet. It highlights the speaker row, sets
     * speakerOn, turns speakerphone on, routes audio to the speaker, and shows the speaker-on
     * icon.
     */
    private void switchToSpeaker() {
        resetSpeakerUi();
        VoipService.speakerOn = true;
        VoipManager.getInstance().setSpeakerphoneOn(VoipService.speakerOn);
        VoipManager.getInstance().routeToSpeaker();
        speakerToggle.setImageResource(R.drawable.ic_speaker_on);
        speakerText.setText(R.string.speaker);
    }

    /**
     * Highlights the speaker row and greys the other two. Like resetRouteIcons, it needs the
     * sheet's views to exist.
     */
    private void resetSpeakerUi() {
        bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_grey);
        bluetoothLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.lightgrey));

        speakerIcon.setImageResource(R.drawable.ic_speaker_red);
        speakerLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.PrimaryColor));

        phoneIcon.setImageResource(R.drawable.ic_phone_in_talk_gray_24dp);
        headsetLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.lightgrey));
    }

    /**
     * Flips the shared micEnabled flag and passes it to the Linphone core. The core is fetched
     * before the flip, so if getCore throws, micEnabled stays as it was.
     */
    private void toggleMic() {
        try {
            Core core = VoipManager.getCore();
            VoipService.micEnabled = !VoipService.micEnabled;
            core.enableMic(VoipService.micEnabled);
            // With the mic enabled the icon is ic_mic_off, the same pairing refreshInCallActions
            // uses.
            if (VoipService.micEnabled)
                micIcon.setImageResource(R.drawable.ic_mic_off);
            else
                micIcon.setImageResource(R.drawable.ic_mic_on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when no Bluetooth headset is connected. It flips speakerOn and routes to the earpiece
     * or the speaker to match; setSpeakerphoneOn is called only on the way to the speaker.
     */
    private void toggleSpeaker() {

        try {
            VoipService.speakerOn = !VoipService.speakerOn;
            if (!VoipService.speakerOn) {
                if (Engine.DEBUG) {
                    Log.d("InComingCallActivityV2 ", "Toggle speaker off, routing back to earpiece");
                }
                LogFiles.ignoreMessage("InComingCallActivityV2 " + "Toggle speaker off, routing back to earpiece");
                VoipManager.getInstance().routeToEarpiece();
                speakerToggle.setImageResource(R.drawable.ic_speaker_off);
            } else {
                VoipManager.getInstance().routeToSpeaker();
                speakerToggle.setImageResource(R.drawable.ic_speaker_on);
                VoipManager.getInstance().setSpeakerphoneOn(VoipService.speakerOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts when a drag enters a target, not when it is dropped: entering an answer target answers,
     * and entering a hang-up target declines. Returning true for every event keeps this view
     * receiving the rest of the drag.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        int action = dragEvent.getAction();

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Do nothing
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // The icon and its FAB container share this listener, so one branch handles either
                // id.
                if (view.getId() == R.id.answer_image_view_v2 || view.getId() == R.id.fab_ans_layout) {
                    showAnswerProgress();
                    // showAnsweredUi ends in answerCall, which checks VoipService.callRinging, so
                    // what happens depends on the call's state at the moment the drag enters.
                    showAnsweredUi();
                    answerDragCount++;
                } else if (view.getId() == R.id.hang_up_image_view_v2 || view.getId() == R.id.fab_hangup_layout) {
                    showHangupProgress();
                    declineFromDrag();
                    hangupDragCount++;
                }
                break;
            // Leaving a target only resets its icon; an answer or decline that already happened on
            // entry stays in effect.
            case DragEvent.ACTION_DRAG_EXITED:
                if (view.getId() == R.id.answer_image_view_v2 || view.getId() == R.id.fab_ans_layout) {
                    showAnswerButton();
                    answerDragCount--;
                } else if (view.getId() == R.id.hang_up_image_view_v2 || view.getId() == R.id.fab_hangup_layout) {
                    showHangupButton();
                    hangupDragCount--;
                }
                break;
            case DragEvent.ACTION_DROP:
                break;
            // The dragged icon was hidden when the drag began. post shows it again after this
            // event has been handled. This case falls through into default, which only breaks.
            case DragEvent.ACTION_DRAG_ENDED:
                View v = (View) dragEvent.getLocalState();
                if (v != null) {
                    // Make sure the view is visible
                    v.post(new Runnable() {
                        public void run() {
                            v.setVisibility(View.VISIBLE);
                        }
                    });
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Picks one of three outcomes from the service's static state: a ringing call is answered, an
     * active call is left alone, and otherwise the call ended before it was answered, so the
     * screen closes.
     */
    private void answerCall() {
        try {
            if(VoipService.callRinging) {
                // The call starts with speakerphone off.
                VoipManager.getInstance().setSpeakerphoneOn(false);
                // The in-call layout and callActive are set before voipService.answerCall. If
                // anything in this block throws, the catch prints it and these earlier changes
                // stay in place.
                setCallScreenMode(true);
                VoipService.callActive=true;
                LogFiles.ignoreMessage("InComingCallActivityV2 " + " answer(), call answered");
                voipService.answerCall();
            } else if(VoipService.callActive) {

            } else {
                LogFiles.ignoreMessage("InComingCallActivityV2 " + " answer(), call finished before answered");

                finish();
            }
        } catch (Exception e) {
            if (Engine.DEBUG) {
                Log.d("InComingCallActivityV2 ", "Exception " + e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Requests PermissionUtil.audioPermissions. The listener requests them again both when a
     * rationale is due and when they are denied, and onPermissionResult shows the permission
     * dialog, which is kept in permissionDialog until dismissed.
     */
    private void requestPermissions() {
        permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
            @Override
            public void handleRationale(RuntimePermissionHandler.RationaleHandler req, Activity act, int
                    requestCode, String[] perms) {
                req.launchPermissionRequest(act, requestCode, perms);
                LogFiles.ignoreMessage("InComingCallActivityV2 " + "onRationale()");
            }

            @Override
            public void onPermissionGranted(int requestCode, String[] perms) {
                LogFiles.ignoreMessage("InComingCallActivityV2 " + "onAllowed()");
            }

            @Override
            public void handleDenied(RuntimePermissionHandler.RationaleHandler req, Activity act, int requestCode, String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON denyReason) {
                req.launchPermissionRequest(act, requestCode, permissions);
                LogFiles.ignoreMessage("InComingCallActivityV2 " + "onDenied()");
            }

            @Override
            public void onPermissionResult(int requestCode, String[] perms, int[] grants) {
                LogFiles.ignoreMessage("InComingCallActivityV2 " + "onNeverAsk()");
                permissionDialog = Common.showPermissionDialog("", perms, InComingCallActivityV2.this, false, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        permissionDialog = null;
                    }
                });
            }
        };
        // The system's answer arrives in onRequestPermissionsResult, which passes it to
        // RuntimePermissionHandler along with this activity.
        RuntimePermissionHandler.requestPermissions(10000, this, permissionCallback, PermissionUtil.audioPermissions);

    }

    /**
     * Changes the UI only when BluetoothManager reports that the switch worked. It then clears
     * speakerOn and, if the service exists, has it apply its audio settings again. A failed switch
     * leaves everything unchanged.
     */
    private void switchToBluetooth() {
        if (BluetoothManager.getInstance().routeAudioToBluetooth()) {
            selectBluetoothUi();
            speakerToggle.setImageResource(R.drawable.ic_bt);
            speakerText.setText(R.string.bluetooth);
            VoipService.speakerOn = false;
            if (VoipService.getInstance() != null) {
                VoipService.getInstance().applyAudioSettings();
            }
        }
    }

    /**
     * Highlights the Bluetooth row and greys the speaker and phone rows.
     */
    private void selectBluetoothUi() {
        bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_red);
        bluetoothLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.PrimaryColor));
        speakerIcon.setImageResource(R.drawable.ic_speaker);
        speakerLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.lightgrey));
        phoneIcon.setImageResource(R.drawable.ic_phone_in_talk_gray_24dp);
        headsetLabel.setTextColor(ContextCompat.getColor(InComingCallActivityV2.this, R.color.lightgrey));
    }

    /**
     * Called from onServiceConnected and onResume. The check and finish go through runOnUiThread
     * and happen only when VoipService.callEnded is already set.
     */
    private void finishIfCallEnded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VoipService.callEnded) {
                    if (Engine.DEBUG) {
                        Log.d("InComingCallActivityV2 ", "onResume : Call ends finishing activity");
                    }
                    LogFiles.ignoreMessage("InComingCallActivityV2 " + "onResume : Call ends finishing activity");
                    finish();
                }
            }
        });
    }

    /**
     * Handles the intent that launched the screen or reached onNewIntent. It answers at once when
     * the service is connected and the intent has the inanswer action; otherwise it binds to
     * VoipService if not yet bound, or registers this screen again with the service it is already
     * bound to.
     */
    private void doAction() {
        if (Engine.DEBUG) {
            Log.d("InComingCallActivityV2 ", "Inside OnCreate doAction");
        }
        LogFiles.ignoreMessage("InComingCallActivityV2  doAction()");
        // From onCreate, voipService and serviceBound are still unset, so this is false and the
        // bind branch runs; the answered check then repeats in onServiceConnected.
        boolean answered = voipService != null &&
                launchIntent != null &&
                launchIntent.getAction() != null &&
                "com.welravo.instavoice.voip.inanswer".equals(launchIntent.getAction());
        if (answered) {
            showAnsweredUi();
        } else if (!serviceBound) {
            LogFiles.ignoreMessage("InComingCallActivityV2  doAction Service Not connected connecting");
            Intent svc = new Intent(InComingCallActivityV2.this, VoipService.class);
            // serviceBound takes bindService's result, so a failed bind leaves it false and a
            // later doAction tries again.
            serviceBound = bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE);
        } else if (voipService != null) {
            LogFiles.ignoreMessage("InComingCallActivityV2  doAction Service already runinng register");
            voipService.registerIncomingClient(this);
        }
    }


    /**
     * Sends a screen-view hit under the given name through the application's analytics Tracker.
     * Failures are printed and ignored.
     */
    protected void trackScreen(String screenName) {
        try {
            Tracker t = ((WelravoApp) getApplication()).getTracker();
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
            if (Engine.DEBUG)
                WelravoApp.getAppCore().writeLog("invokeAnalytics:: Tracker for screen ::" + screenName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears callActive, tells the service to decline, then unbinds and finishes on the UI thread.
     */
    public void declineCall() {
        VoipService.callActive = false;
        LogFiles.ignoreMessage("InComingCallActivityV2  decline(), call declined");
        voipService.declineCall();
        runOnUiThread(new Runnable() {
            public void run() {
                if (InComingCallActivityV2.this.serviceBound) {
                    InComingCallActivityV2.this.unbindService(serviceConnection);
                }
                LogFiles.ignoreMessage("InComingCallActivityV2  decline(), call declined after unbind service");
                // Clearing the flag here stops onDestroy from unbinding a second time.
                InComingCallActivityV2.this.serviceBound = false;
                InComingCallActivityV2.this.finish();
            }
        });
    }

    /**
     * The same five flags are passed as both value and mask, so they are switched on and no other
     * window flags change.
     */
    @Override
    public void onAttachedToWindow() {
        // when the screen is off and the phone call comes, this activity launches.
        // turn on the screen in that case.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }


    /**
     * Three ids hang up. The mic id toggles the microphone, the key id opens or closes the DTMF
     * pad, and the spkr id opens the route sheet when a Bluetooth headset is connected or
     * otherwise toggles the speaker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.answer_hangup:
            case R.id.hang_up_v2:
            case R.id.fab_hangup_layout:
                declineCall();
                break;
            case R.id.mic:
                toggleMic();
                break;
            case R.id.key:
                // A GONE pad counts as closed, so the tap opens it; any other visibility, or a
                // null pad, leads to showKeypad, which closes it.
                if (dtmfLayout != null && dtmfLayout.getVisibility() == View.GONE) {
                    showKeypadMode();
                } else {
                    showKeypad();
                }
                break;
            case R.id.spkr:
                if (BluetoothManager.getInstance().isBluetoothHeadsetConnected())
                    showAudioRouteSheet();
                else
                    toggleSpeaker();
                break;
        }
    }

    /**
     * Sets up the screen in order: theme, static instance, analytics, layout, views, dialpad,
     * brand logo, wallpaper, intent handling, caller details, permissions, button states, and
     * finally the quality monitors.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views use
        // it.
        Common.applyThemeByColor(this, CarrierPrefs.getCarrierThemeColor(this));
        super.onCreate(savedInstanceState);
        // instance is set before the views exist, so code that calls getInstance during onCreate
        // gets a screen whose view fields may still be null.
        instance = this;
        trackScreen("InComingCallActivityV2 ");
        setContentView(R.layout.incoming_call_screen_v4);
        LogFiles.ignoreMessage("InComingCallActivityV2 " + " onCreate() start");
        initViews();
        initDialpad();
        loadContactImage();
        setWallpaperBackground();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // launchIntent must be set before doAction, which reads its action.
        launchIntent = getIntent();
        doAction();
        LogFiles.ignoreMessage("InComingCallActivityV2 " + " onCreate() after doAction");
        // The bind started in doAction finishes later, in onServiceConnected, after onCreate has
        // returned.
        loadCallerInfo();
        requestPermissions();
        // The route sheet has not been built at this point, which is why refreshInCallActions
        // tests bluetoothLabel for null.
        refreshInCallActions();
        LogFiles.ignoreMessage("InComingCallActivityV2 " + " onCreate() end");

        // Each monitor is built from a list of rating ranges, each with min and max bounds and
        // three threshold fields. The call-quality list runs in five steps from below 2 up to 5.
        qualityThresholds = CallQualityMonitor.create("[ " +
                "{ \'min\':-99999, \'max\':2, \'poorConnectionThreshold\':-1, \'reconnectingThreshold\':-1, \'stableConnectionThreshold\':-1 }, " +
                "{ \'min\':2, \'max\':2.5, \'poorConnectionThreshold\':1, \'reconnectingThreshold\':-1, \'stableConnectionThreshold\':-1 }, " +
                "{ \'min\':2.5, \'max\':3, \'poorConnectionThreshold\':1, \'reconnectingThreshold\':-1, \'stableConnectionThreshold\':-1 }, " +
                "{ \'min\':3, \'max\':3.5, \'poorConnectionThreshold\':3, \'reconnectingThreshold\':-1, \'stableConnectionThreshold\':-1 }, " +
                "{ \'min\':3.5, \'max\':5, \'poorConnectionThreshold\':-1, \'reconnectingThreshold\':-1, \'stableConnectionThreshold\':1 } " +
                "]");

        // Download and upload use the same two-range table, split at 2.
        downloadThresholds = CallQualityMonitor.create("[ " +
                "{ \'min\':-99999, \'max\':2, \'poorConnectionThreshold\':-1, \'reconnectingThreshold\':1, \'stableConnectionThreshold\':-1 }, " +
                "{ \'min\':2, \'max\':99999, \'poorConnectionThreshold\':-1, \'reconnectingThreshold\':-1, \'stableConnectionThreshold\':1 } " +
                "]");

        uploadThresholds = CallQualityMonitor.create("[ " +
                "{ \'min\':-99999, \'max\':2, \'poorConnectionThreshold\':-1, \'reconnectingThreshold\':1, \'stableConnectionThreshold\':-1 }, " +
                "{ \'min\':2, \'max\':99999, \'poorConnectionThreshold\':-1, \'reconnectingThreshold\':-1, \'stableConnectionThreshold\':1 } " +
                "]");

        // Each monitor reports back to this activity as its listener.
        qualityThresholds.setListener(this);
        downloadThresholds.setListener(this);
        uploadThresholds.setListener(this);

    }


    /**
     * Clears the static instance if it still points here, clears the stored call id, and unbinds
     * if still bound. If the call is still ringing, it builds the incoming-call notification
     * again, and it cancels any permission dialog still on screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        AppConfig.setCallId(null);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            LogFiles.ignoreMessage("InComingCallActivityV2 " + " onDestroy(), after Unbind Service ");
        }
        if (Engine.DEBUG) {
            Log.d("InComingCallActivityV2 ", " onDestroy(),  isCallRinging : " + VoipService.callRinging + "  isCallGoingOn : " + VoipService.callActive);
        }
        LogFiles.ignoreMessage("InComingCallActivityV2 " + " onDestroy(),  isCallRinging : " + VoipService.callRinging + "  isCallGoingOn : " + VoipService.callActive);
        // Uses the same builder as onPause and onStop, but its result is not stored, because the
        // activity is going away.
        if (VoipService.callRinging) {
            ReachMeCommonUtils.buildIncomingCallNotification(VoipService.callerNumber,
                    VoipService.calleeNumber, this.getApplication(),
                    VoipService.getInstance());
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.cancel();
        }
    }


    /**
     * While ringing, either volume key stops the ringtone. The event still goes to super, so
     * normal volume handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (VoipService.callRinging &&
                (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (Engine.DEBUG) {
                Log.d("InComingCallActivityV2 ", " KeyEvent.KEYCODE_VOLUME_DOWN");
            }
            try {
                if (VoipManager.getInstance() != null) {
                    VoipManager.getInstance().stopRinging();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return super.onKeyDown(keyCode, event);
    }


    /**
     * Replaces launchIntent before doAction, so an inanswer action sent to a screen that already
     * exists is acted on at once when the service is connected.
     */
    @Override
    protected void onNewIntent(Intent newint) {
        super.onNewIntent(newint);
        launchIntent = newint;
        LogFiles.ignoreMessage("InComingCallActivityV2  onNewIntent()");
        doAction();
    }

    /**
     * While ringing, a notification is built so the call stays reachable after the screen leaves
     * the foreground. The null check limits it to one until onStart cancels it and clears the
     * field, and onStop shares the same check.
     */
    @Override
    protected void onPause() {
        if (VoipService.callRinging) {
            if (null == ongoingNotification)
                ongoingNotification = ReachMeCommonUtils.buildIncomingCallNotification(
                        VoipService.callerNumber,
                        VoipService.calleeNumber,
                        this.getApplication(),
                        VoipService.getInstance());
        }
        LogFiles.ignoreMessage("InComingCallActivityV2  onPause()");
        super.onPause();
    }

    /**
     * Both the framework and RuntimePermissionHandler receive the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RuntimePermissionHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * On every resume, hides the call stats and clears callStatsShown, then finishes if the call
     * has already ended.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callStatsShown = false;
        callStatsView.setVisibility(View.GONE);

        finishIfCallEnded();

        if (Engine.DEBUG) {
            Log.d("InComingCallActivityV2 ", "onResume : CallEnd : " + VoipService.callEnded + "  CallRinging : " + VoipService.callRinging);
        }
        LogFiles.ignoreMessage("InComingCallActivityV2 " + " onResume : CallEnd : " + VoipService.callEnded + "  CallRinging : " + VoipService.callRinging);
    }

    /**
     * Its checks run before super.onStart. While ringing it restarts the ringtone, cancels the
     * notification posted while the screen was away, and finishes if the call has already ended.
     */
    @Override
    protected void onStart() {
        if (Engine.DEBUG) {
            Log.d("InComingCallActivityV2 ", "onStart : " + VoipService.callRinging + "   " + serviceBound + "   " + voipService);
        }
        LogFiles.ignoreMessage("InComingCallActivityV2 " + "onStart(), isCallRinging : " + VoipService.callRinging + "   isConnected : " + serviceBound + "   " + voipService);
        try {
            // The ringtone is started here only below Android 10 (Q).
            if (VoipService.callRinging && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                VoipManager.getInstance().startRingtone();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while starting the ringtone closes the screen.
            finish();
        }
        // Only a notification recorded in ongoingNotification is cancelled, using the service's
        // fixed incoming id. Clearing the field lets onPause or onStop build a new one next time.
        if (ongoingNotification != null) {
            notificationManager.cancel(VoipService.INCOMING_NOTIFICATION_ID);
            ongoingNotification = null;
        }

        if (VoipService.callEnded) {
            if (Engine.DEBUG) {
                Log.d("InComingCallActivityV2 ", "onStart : Call ends finishing activity");
            }
            LogFiles.ignoreMessage("InComingCallActivityV2 " + "onStart : Call ends finishing activity");
            finish();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Engine.DEBUG) {
            Log.d("InComingCallActivityV2 ", "onStop : " + VoipService.callRinging + "   " + serviceBound);
        }
        LogFiles.ignoreMessage("InComingCallActivityV2 " + "onStop() " + VoipService.callRinging + "   " + serviceBound);

        // onPause runs first, so while ringing the notification usually exists already. This
        // builds one only if onPause did not, for example when ringing started between the two
        // callbacks.
        if (VoipService.callRinging && ongoingNotification == null) {
            ongoingNotification = ReachMeCommonUtils.buildIncomingCallNotification(
                    VoipService.callerNumber,
                    VoipService.calleeNumber,
                    this.getApplication(),
                    VoipService.getInstance());
        }
    }

    /**
     * Brings the speaker and mic buttons in line with the current audio state. A Bluetooth route
     * shows the Bluetooth icon; otherwise speakerOn picks speaker on or off.
     */
    public void refreshInCallActions() {
        if (Engine.DEBUG) {
            Log.d("InComingCallActivityV2 ", " refreshInCallActions : BluetoothManager : " + BluetoothManager.getInstance().isUsingBluetoothAudioRoute()
                    + "  isUsingBluetoothAudioRoute " + BluetoothManager.getInstance().isUsingBluetoothAudioRoute());
        }
        LogFiles.ignoreMessage("InComingCallActivityV2 " + " refreshInCallActions : BluetoothManager : " + BluetoothManager.getInstance().isUsingBluetoothAudioRoute()
                + "  isUsingBluetoothAudioRoute " + BluetoothManager.getInstance().isUsingBluetoothAudioRoute());
        if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
            // bluetoothLabel belongs to the route sheet and is null until the sheet has been shown
            // once.
            if (null != bluetoothLabel)
                bluetoothLabel.setVisibility(View.VISIBLE);
            speakerToggle.setImageResource(R.drawable.ic_bt);
        } else {
            if (VoipService.speakerOn)
                speakerToggle.setImageResource(R.drawable.ic_speaker_on);
            else
                speakerToggle.setImageResource(R.drawable.ic_speaker_off);
        }

        // With a core whose mic is enabled the icon becomes ic_mic_off, and with no core it
        // becomes ic_mic_on. A core with the mic disabled leaves the icon as it was.
        if (VoipManager.getCoreIfAvailable() != null) {
            if (VoipManager.getCore().micEnabled()) {
                micIcon.setImageResource(R.drawable.ic_mic_off);
            }
        } else {
            micIcon.setImageResource(R.drawable.ic_mic_on);
        }
    }


    //Answer

    public void showAnsweredUi() {
        // Shows the pressed answer icon and the call timer, left-aligns the callAt line, and then
        // runs answerCall. It is reached from a drag onto the answer target and from the inanswer
        // intent action.
        answerV2Icon.setVisibility(View.VISIBLE);
        answerImageView.setVisibility(View.INVISIBLE);
        callTimeText.setVisibility(View.VISIBLE);
        alignCallTimeLeft();

        answerCall();
    }

    /**
     * Only the icon swap from showAnsweredUi; onDrag calls it just before showAnsweredUi, which
     * swaps the icons again.
     */
    public void showAnswerProgress() {
        answerV2Icon.setVisibility(View.VISIBLE);
        answerImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the pressed hang-up icon, then declines through declineCall, which unbinds and
     * finishes the screen.
     */
    public void declineFromDrag() {
        hangUpImageView.setVisibility(View.INVISIBLE);
        hangUpV2Icon.setVisibility(View.VISIBLE);

        declineCall();
    }

    /**
     * Icon swap only, with no call action; onDrag follows it with declineFromDrag.
     */
    public void showHangupProgress() {
        hangUpImageView.setVisibility(View.INVISIBLE);
        hangUpV2Icon.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a key label: the digit in black at normal size, followed by the letters in red at
     * half size with a BaselineShiftSpan over them. For example, ("2", "  ABC") gives "2  ABC",
     * and DigitKeyListener later reads only its first character.
     */
    private static SpannableStringBuilder styledDigitSpan(String digit, String letters) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString digitSpan = new SpannableString(digit);
        digitSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, digit.length(), 0);
        digitSpan.setSpan(new RelativeSizeSpan(1.0f), 0, digit.length(), 0);
        sb.append(digitSpan);
        SpannableString lettersSpan = new SpannableString(letters);
        lettersSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, letters.length(), 0);
        lettersSpan.setSpan(new RelativeSizeSpan(0.5f), 0, letters.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lettersSpan.setSpan(new BaselineShiftSpan(), 0, lettersSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(lettersSpan);
        return sb;
    }

    /**
     * When active, shows the in-call controls and the timer; otherwise shows the ringing controls
     * and hides the timer.
     */
    private void setCallScreenMode(boolean active) {
        if (active) {
            middleLayout.setVisibility(View.INVISIBLE);
            afterReceiveLayout.setVisibility(View.VISIBLE);
            callTimeText.setVisibility(View.VISIBLE);
        } else {
            middleLayout.setVisibility(View.VISIBLE);
            afterReceiveLayout.setVisibility(View.INVISIBLE);
            callTimeText.setVisibility(View.INVISIBLE);
        }

        // This reads VoipService.callActive, not the argument. answerCall sets the flag only after
        // calling this, so at that point the alignment comes from showAnsweredUi instead.
        if (VoipService.callActive) {
            alignCallTimeLeft();
        }
    }

    /**
     * Closes the screen through runOnUiThread, so the service can call it from any thread.
     */
    @Override
    public void dismiss() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (Engine.DEBUG) {
                    Log.d("InComingCallActivityV2 ", "callEnd runOnUiThread");
                }
                LogFiles.ignoreMessage("InComingCallActivityV2 " + " callEnd()");
                if (InComingCallActivityV2.this != null) {
                    InComingCallActivityV2.this.finish();
                }
            }
        });
    }

    /**
     * Receives the formatted call time and sets it on the timer text on the UI thread.
     */
    @Override
    public void updateTimerText(String time) {
        runOnUiThread(new Runnable() {
            public void run() {
                LogFiles.ignoreMessage("InComingCallActivityV2 " + " onUpdate(), timer Update " + time);
                InComingCallActivityV2.this.callTimeText.setText(time);
            }
        });
    }

    /**
     * Turns a key tap into one DTMF character. The 1 key is recognised by its layout id; every
     * other key by the first character of its label.
     */
    class DigitKeyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String keyCode = "0";
            // digit1Layout is a LinearLayout, not a text view, so its character is set directly.
            if (v.getId() == R.id.digit1Layout) {
                keyCode = "1";
                if (Engine.DEBUG) {
                    Log.d("InComingCallActivityV2 ", " Pressed KeyCode : "
                    + "digit1Layout" +" : "+ keyCode + "  " + keyCode.charAt(0));
                }
                LogFiles.ignoreMessage("InComingCallActivityV2 " + " Pressed KeyCode : "
                        + "digit1Layout" +" : "+ keyCode + "  " + keyCode.charAt(0));
            } else {
                // The cast holds because every other view given this listener in initDialpad is an
                // AppCompatTextView.
                AppCompatTextView label = (AppCompatTextView) v;
                keyCode = label.getText().toString();
            }

            if (Engine.DEBUG) {
                Log.d("InComingCallActivityV2 ", " Pressed KeyCode : " + keyCode + "  " + keyCode.charAt(0));
            }
            LogFiles.ignoreMessage("InComingCallActivityV2 " + " Pressed KeyCode : " + keyCode + "  " + keyCode.charAt(0));
            // For example, tapping 7, whose label is "7  PQRS", adds '7' to the shown digits and
            // sends '7'. The star and hash labels are the bare symbol.
            enteredDigits = enteredDigits +  keyCode.charAt(0);
            numberText.setText(enteredDigits);
            sendDtmfDigit(keyCode.charAt(0));
        }
    }

    /**
     * Returns the given symbol in red with no letters part.
     */
    private static SpannableStringBuilder styledPlainSpan(String label, String digit) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString digitSpan = new SpannableString(digit);
        digitSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, digit.length(), 0);
        sb.append(digitSpan);
        return sb;
    }

    @Override
    public void onCallStateChanged(Call.State state) {

    }

    @Override
    public void onRingStarted() {

    }

    /**
     * Shows the first quality banner while the network is rated poor and removes it otherwise.
     */
    @Override
    public void onPoorNetworkChanged(boolean isPoorNetwork) {
        if (isPoorNetwork) {
            callQualityStatus1.setVisibility(View.VISIBLE);
        } else {
            callQualityStatus1.setVisibility(View.GONE);
        }
    }

    /**
     * On entering the reconnecting state, plays a tone, asks the service to reconnect the call and
     * shows the second banner. On leaving it, stops the tone and hides the banner.
     */
    @Override
    public void onReconnectingChanged(boolean isReconnecting) {
        if (isReconnecting) {
            VoipManager.getInstance().playReconnectingTone();
            VoipService.getInstance().reconnectCall();
            callQualityStatus2.setVisibility(View.VISIBLE);
        } else {
            VoipManager.getInstance().stopReconnectingTone();
            callQualityStatus2.setVisibility(View.GONE);
        }
    }

    /**
     * Passes each stats update to the three monitors: the call's current quality, then the
     * download bandwidth, then the upload bandwidth. The monitors report changes through the two
     * handlers above.
     */
    @Override
    public void onCallStatsUpdated(Call call, CallStats stats) {
        if (Engine.DEBUG) Log.d("InComingCallActivityV2 ", "callStatsUpdate() called with: " +
                "call = [" + call + "], stats = [" + stats.getJitterBufferSizeMs() + "]");
        qualityThresholds.notifyRating(call.getCurrentQuality());
        downloadThresholds.notifyRating(stats.getDownloadBandwidth());
        uploadThresholds.notifyRating(stats.getUploadBandwidth());
    }

    /**
     * Sends the digit on the core's current call, then plays its local tone if VoipManager has
     * tones enabled. The tone comes after sendDtmf, so any exception there is printed and the tone
     * is skipped.
     */
    private void sendDtmfDigit(char digit) {
        try {
            Call call = VoipManager.getCore().getCurrentCall();
            call.sendDtmf(digit);
            VoipManager.getInstance().playDtmfIfEnabled(WelravoApp.getAppContext().getContentResolver(), digit);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
