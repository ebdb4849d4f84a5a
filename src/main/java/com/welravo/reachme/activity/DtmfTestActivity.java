/*
 * Runs the full-screen screen for an incoming VoIP call and the call once it is answered. Before
 * answering, the user drags the middle icon onto the answer or hang-up target; once answered, the
 * screen offers a DTMF keypad, mic mute and an audio-route choice of speaker, earpiece or
 * Bluetooth. Call state is shared through static fields on VoipService (callRinging, callEnded,
 * callActive, speakerOn, micEnabled), which the lifecycle methods read to restart the ringtone or
 * to finish early, and which the audio controls write. onStop builds an incoming-call notification
 * while the call rings, and the next onStart cancels it. Keypad presses are collected in
 * dialedDigits, shown in numText and sent through the current call.
 */
package com.welravo.reachme.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.annotation.NonNull;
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
import com.welravo.reachme.utils.LogFiles;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.voip.BluetoothManager;
import com.welravo.reachme.voip.VoipManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.linphone.core.Core;

public class DtmfTestActivity extends AppCompatActivity  implements View.OnDragListener, View.OnClickListener {

    /**
     * Message codes for guiHandler; each maps to one UI method in its switch.
     */
    private static final int MSG_START_CALL_ANSWERED = 0;
    private static final int MSG_START_HANGUP = 1;
    private AppCompatImageView middleIcon;
    private NotificationManager notificationManager;
    /**
     * Handler bound to the looper of the thread that builds the activity, so its callbacks can
     * touch views. Codes other than the two known ones are ignored but still reported as handled
     * by returning true.
     */
    private Handler guiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "Handler : " + msg.what);
            switch (msg.what) {
                case MSG_START_CALL_ANSWERED:
                    onCallAnswered();
                    break;
                case MSG_START_HANGUP:
                    showHangupHighlight();
                    break;
            }
            return true;
        }
    });
    /**
     * Never assigned in this class, so the lifecycle logging prints null for it.
     */
    VoipService voipService;
    private AppCompatImageView hangUpImageV2, hangUpV2;
    /**
     * Only read by logging; no code in this class sets it to true.
     */
    boolean connected = false;
    private AppCompatImageView answerImageV2, answerV2;
    /**
     * Holds the file name returned by the contact lookup, then loadCallerInfo replaces it with the
     * full path built from it.
     */
    String picPath;
    private CircleImageView contactPic;
    private AppCompatTextView callTime;
    private AppCompatTextView callerName;
    private AppCompatTextView callerNumber,callAt;
    private AppCompatImageView keyIcon;
    private AppCompatImageView speakerButton;
    private AppCompatImageView micIcon;

    private RelativeLayout topLayout, recipLayout;

    private LinearLayout upperLine;

    private RelativeLayout hangupFabLayout, answerFabLayout;

    /**
     * Logging prefix used by every Log.d and LogFiles call in this class.
     */
    private String TAG = "InComingCallActivityV2 ";

    private AppCompatImageView brandIcon;
    /**
     * Non-null only between an onStop that built the ringing notification and the next onStart,
     * which cancels it and clears this field.
     */
    private Notification callNotification = null;

    private LinearLayout dtmfLayout;
    private AppCompatTextView digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9, digitStar, digit0, digitHash;
    TextView numText;
    private AppCompatImageView answerHangup;
    private TextView speakerLabel;
    private RelativeLayout afterReceiveLayout;
    private RelativeLayout middleLayout;
    /**
     * Incremented when a drag enters the answer target and decremented when it leaves, so it
     * tracks how often the dragged icon is over that target.
     */
    int answerCount = 0;
    int hangupCount = 0;
    private Dialog permissionDialog;

    private RuntimePermissionHandler.PermissionResultListener permissionCallbacks;


    private BottomSheetDialog speakerSheet;
    private AppCompatTextView speakerText, bluetoothText, headsetText;
    private AppCompatImageView speakerIcon, bluetoothIcon, phoneIcon;
    /**
     * Original Y positions of the caller text, captured before the keypad moves them; 0 means "not
     * saved yet".
     */
    private float callerNameY,callerNumberY,callTimeY;
    /**
     * Digits typed on the keypad since it was last opened; showDialpad resets it to empty.
     */
    String dialedDigits ="";

    @Override
    protected void onStart() {
        // Reads VoipService state before anything else so the log shows the values this method
        // acts on.
        if (Engine.loggingEnabled) {
            Log.d(TAG, "onStart : "+ VoipService.callRinging +"   "+connected+"   "+voipService);
        }

        LogFiles.ignoreMessage(TAG + "onStart(), isCallRinging : "+ VoipService.callRinging +"   isConnected : "+connected+"   "+voipService);

        // Restarts the ringtone when the screen comes back while the call still rings. If that
        // throws, the screen finishes instead of showing a silent ringing call.
        try {
            if ( VoipService.callRinging) {
                VoipManager.getInstance().startRingtone();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // Removes the notification onStop posted while the screen was hidden, and clears the field
        // so onStop can build a new one next time.
        if (callNotification != null) {
            notificationManager.cancel(VoipService.INCOMING_NOTIFICATION_ID);
            callNotification = null;
        }

        // Closes the screen when the call ended while it was in the background; super.onStart
        // still runs, as Activity requires.
        if ( VoipService.callEnded) {
            if (Engine.loggingEnabled) {
                Log.d(TAG, "onStart : Call ends finishing activity");
            }

            LogFiles.ignoreMessage(TAG + "onStart : Call ends finishing activity");
            finish();
        }

        super.onStart();

    }

    @Override
    public void onAttachedToWindow() {
        // Mask and flag values are the same, so all five flags are turned on. The window shows
        // over the lock screen, dismisses a non-secure keyguard, wakes the screen, keeps it on and
        // hides the status bar.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
               WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Engine.loggingEnabled) {
            Log.d(TAG, "onStop : "+ VoipService.callRinging +"   "+connected);
        }
        // The notification is built only while the call is still ringing, and only once until
        // onStart cancels it and clears the field.
        if (VoipService.callRinging &&  callNotification == null) {
            // The notification shows the caller and callee numbers from VoipService.
            callNotification = ReachMeCommonUtils.buildIncomingCallNotification( VoipService.callerNumber,  VoipService.calleeNumber, getApplication(), VoipService.getInstance());
        }
        LogFiles.ignoreMessage(TAG+"onStop() "+ VoipService.callRinging+"   "+connected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogFiles.ignoreMessage(TAG+" onPause()");
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogFiles.ignoreMessage(TAG+" onNewIntent()");
    }

    /**
     * Checks callEnded again on resume, because the call can end between onStart and onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ( VoipService.callEnded) {
            if (Engine.loggingEnabled) {
                Log.d(TAG, "onResume : Call ends finishing activity");
            }

            LogFiles.ignoreMessage(TAG+"onResume : Call ends finishing activity");
            finish();
        }

        if (Engine.loggingEnabled) {
            Log.d(TAG, "onResume : CallEnd : "+ VoipService.callEnded +"  CallRinging : "+ VoipService.callRinging);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Either volume key silences the ringtone while the call rings. The event still goes to
        // super, so the stream volume also changes.
        if (VoipService.callRinging && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (Engine.loggingEnabled) {
                Log.d(TAG, " KeyEvent.KEYCODE_VOLUME_DOWN");
            }
            try {
                // A missing VoipManager instance or a failure while stopping is tolerated, so key
                // handling never breaks.
                if (VoipManager.getInstance() != null) {
                    VoipManager.getInstance().stopRinging();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The carrier theme is applied before super.onCreate and setContentView, so the inflated
        // layout uses it.
        Common.applyThemeByColor(this, CarrierPrefs.getCarrierThemeColor(this));
        super.onCreate(savedInstanceState);
        trackScreen("InComingCallActivityV2 ");
        setContentView(R.layout.incoming_call_screen_v4);
        LogFiles.ignoreMessage(TAG+" onCreate() start");

        // initViews must run first because every later step writes to the views it looks up.
        initViews();

        //Dialpad
        initDialpad();

        LogFiles.ignoreMessage(TAG+" onCreate() after initUiWidgets");

        loadBrandLogo();
        LogFiles.ignoreMessage(TAG+" onCreate() after setHomeLogo");

        setWallpaperBackground();
        LogFiles.ignoreMessage(TAG+" onCreate() after setWallPaper");

        // Fetched before any onStop so that onStart can cancel the ringing notification.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        getIntent();
        LogFiles.ignoreMessage(TAG+" onCreate() after doAction");

        loadCallerInfo();
        LogFiles.ignoreMessage(TAG+" onCreate() after setNameNPic");

        // Asks for the audio permissions through RuntimePermissionHandler; results come back
        // through onRequestPermissionsResult.
        requestCallPermissions();
        LogFiles.ignoreMessage(TAG+" onCreate() end");

        // Syncs the speaker and mic icons with the real audio route and mic state after the views
        // exist.
        refreshInCallActions(VoipService.speakerOn, VoipService.micEnabled);


    }

    /**
     * Looks up the call-screen views, shows the plain answer and hang-up icons while hiding their
     * highlighted versions, and wires drag, touch and click listeners. It ends by choosing the
     * ringing or answered layout from VoipService.callActive.
     */
    private void initViews() {
        brandIcon = findViewById(R.id.brand_icon);
        hangupFabLayout = findViewById(R.id.fab_hangup_layout);
        answerFabLayout = findViewById(R.id.fab_ans_layout);
        hangUpV2 = findViewById(R.id.hang_up_v2);
        hangUpV2.setVisibility(View.INVISIBLE);
        hangUpImageV2 = findViewById(R.id.hang_up_image_view_v2);
        hangUpImageV2.setVisibility(View.VISIBLE);
        answerV2 = findViewById(R.id.answer_v2);
        answerV2.setVisibility(View.INVISIBLE);
        answerImageV2 = findViewById(R.id.answer_image_view_v2);
        answerImageV2.setVisibility(View.VISIBLE);
        middleIcon = findViewById(R.id.middle);
        keyIcon = findViewById(R.id.key);
        speakerButton = findViewById(R.id.spkr);
        speakerLabel=findViewById(R.id.spkrtxt);
        micIcon = findViewById(R.id.mic);
        callTime = findViewById(R.id.call_time);
        callerName = findViewById(R.id.caller_name);
        callerNumber = findViewById(R.id.caller_number);
        callAt = findViewById(R.id.call_at);

        // The "calling to" line is filled only when a callee number exists; otherwise the layout's
        // own text stays.
        if (!TextUtils.isEmpty( VoipService.calleeNumber)) {
            callAt.setText(getResources().getString(R.string.calling_to) + " "+ VoipService.calleeNumber);
        }

        answerHangup = findViewById(R.id.answer_hangup);
        contactPic = findViewById(R.id.contact_pic);
        middleLayout = findViewById(R.id.middle_layout);
        topLayout = findViewById(R.id.top_layout);
        afterReceiveLayout = findViewById(R.id.after_receive);

        final RelativeLayout footer = findViewById(R.id.upper_layout);
        upperLine = findViewById(R.id.upperline);
        final RelativeLayout layout = findViewById(R.id.after_receive);
        final RelativeLayout recipHolder = findViewById(R.id.recip_layout);
        recipLayout = recipHolder;

        // Four drop targets: the answer and hang-up images and their surrounding layouts. onDrag
        // treats each image and its layout alike.
        hangUpImageV2.setOnDragListener(this);
        answerImageV2.setOnDragListener(this);
        hangupFabLayout.setOnDragListener(this);
        answerFabLayout.setOnDragListener(this);

        middleIcon.setTag("Middle");
        // The drag carries the tag "Middle" as plain text; onDrag reads only the local state, not
        // this data.
        ClipData.Item item = new ClipData.Item((CharSequence) middleIcon.getTag());
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        final ClipData dragData = new ClipData(middleIcon.getTag().toString(), mimeTypes, item);
        // The no-argument DragShadowBuilder has no view, so no shadow image is drawn; the icon
        // simply disappears while dragged.
        final View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder();

        // Any touch on the middle icon starts a drag and hides the icon. ACTION_DRAG_ENDED in
        // onDrag makes it visible again.
        middleIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // startDragAndDrop exists from API 24; older devices use the deprecated startDrag
                // with the same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    v.startDragAndDrop(dragData, shadowBuilder, v, 0);
                } else {
                    v.startDrag(dragData, shadowBuilder, v, 0);
                }
                v.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        hangupFabLayout.setOnClickListener(this);
        hangUpV2.setOnClickListener(this);
        answerHangup.setOnClickListener(this);
        micIcon.setOnClickListener(this);
        keyIcon.setOnClickListener(this);
        speakerButton.setOnClickListener(this);


        // Reopening the screen during an active call goes straight to the answered layout.
        setAnsweredLayout( VoipService.callActive);

    }

    /**
     * Returns the answer target to its plain icon when a drag leaves it.
     */
    private void showAnswerButton() {
        answerV2.setVisibility(View.INVISIBLE);
        answerImageV2.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the hang-up target to its plain icon when a drag leaves it.
     */
    private void showHangupButton() {
        hangUpImageV2.setVisibility(View.VISIBLE);
        hangUpV2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to RuntimePermissionHandler, which calls the listener built in
        // requestCallPermissions.
        RuntimePermissionHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Undoes layoutCallerInfo. It does nothing if positions were never saved, because callerNameY
     * stays 0 until saveCallerInfoPositions runs.
     */
    private void restoreCallerInfoPositions() {
        if (callerNameY != 0) {
            callerName.setY(callerNameY);
            callerNumber.setY(callerNumberY);
            callTime.setY(callTimeY);
            contactPic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new bottom sheet on each call, which also reassigns the sheet view fields. The
     * select*Option and routeTo* helpers rely on those fields, so they may run only after this
     * method.
     */
    private void showSpeakerSheet() {
        speakerSheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.incoming_call_speaker_bottomsheet, null);
        speakerSheet.setContentView(sheetView);

        speakerText = sheetView.findViewById(R.id.speaker);
        bluetoothText = sheetView.findViewById(R.id.bluetooth);
        headsetText = sheetView.findViewById(R.id.headset);
        speakerIcon = sheetView.findViewById(R.id.iv_speaker);
        bluetoothIcon = sheetView.findViewById(R.id.iv_bluetooth);
        phoneIcon = sheetView.findViewById(R.id.iv_phone);

        // Each option closes the sheet first, then changes the route and updates both the sheet
        // and the in-call speaker button.
        speakerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakerSheet.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        routeToSpeaker();
                    }
                });
            }
        });
        headsetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakerSheet.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        routeToEarpiece();
                    }
                });
            }
        });

        bluetoothText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakerSheet.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        routeToBluetooth();
                    }
                });

            }
        });

        // Highlights the current route in the order Bluetooth, then speaker
        // (VoipService.speakerOn), then earpiece, so only one option is red.
        if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
            bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_red);
            bluetoothText.setTextColor(ContextCompat.getColor(this,R.color.PrimaryColor));
        } else {
            if ( VoipService.speakerOn) {
                speakerIcon.setImageResource(R.drawable.ic_speaker_red);
                speakerText.setTextColor(ContextCompat.getColor(this,R.color.PrimaryColor));
            } else {
                phoneIcon.setImageResource(R.drawable.ic_phone_in_talk_red);
                headsetText.setTextColor(ContextCompat.getColor(this,R.color.PrimaryColor));
            }
        }

        // The Bluetooth option is hidden when no Bluetooth device is available.
        if (!BluetoothManager.getInstance().isBluetoothAvailable()) bluetoothText.setVisibility(View.GONE);

        speakerSheet.show();
    }

    /**
     * Shows the carrier brand image from the path in the configuration. An empty path, a null
     * bitmap or any exception keeps the layout's default icon.
     */
    private void loadBrandLogo() {
        try {
            String carrierBrand = Engine.getInstance().getConfigurationReader().getCarrierBrand();

            if (!TextUtils.isEmpty(carrierBrand)) {
                Bitmap appNameBitmap = Common.decodeFileWithRetry(carrierBrand);

                if (appNameBitmap != null) {
                    final BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), appNameBitmap);
                    brandIcon.setImageDrawable(bmpDrawable);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the caller name and photo. It formats the caller number to E.164, keeps at most its
     * last 8 characters, and looks up name, photo file and formatted number by that suffix.
     */
    private void loadCallerInfo() {
        Bitmap contact_image = null;
        String number = Common.formatE164(WelravoApp.getAppContext(),  VoipService.callerNumber);

        if (Engine.loggingEnabled) {
            Log.d(TAG, "----------------------- "+ number);
        }


        // Matching on the last 8 characters makes numbers with different country prefixes find the
        // same contact. For example, "+15550001234" has 12 characters, so substring(4) gives
        // "50001234".
        if (number != null && number.length() > 8) {
            number = number.substring(number.length() - 8);
        }

        if (number != null) {
            // The lookup result is read by index: [0] name, [1] photo file name, [2] formatted
            // number; null entries fall back to empty or no photo.
            final String[] callerInfo = Engine.getInstance().getProfileUtil().getNameAndPicByLike(number);
            String contact_name = "";

            if (callerInfo[0] != null) {
                contact_name = callerInfo[0];
            }

            if (callerInfo[1] != null) {
                picPath = callerInfo[1];

            } else {
                picPath = null;
            }
            String formattedNumber = "";
            if (callerInfo[2] != null) {
                formattedNumber = callerInfo[2];
            }
            if (Engine.loggingEnabled) {
                Log.d(TAG, "Name : " + contact_name + "  "+ picPath +"  "+formattedNumber);
            }

            // Name choice: the contact name, else the raw caller number in larger 25sp text. If
            // both are empty, the layout's text stays.
            if (!TextUtils.isEmpty(contact_name)) {
                callerName.setText(contact_name);
                callerName.setEllipsize(TextUtils.TruncateAt.END);
                callerNumber.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty( VoipService.callerNumber)) {
                callerName.setText( VoipService.callerNumber);
                callerName.setTextSize(25);
                callerName.setEllipsize(null);
                callerNumber.setVisibility(View.VISIBLE);
            }

        } else {
            callerName.setText(getString(R.string.unknown));
            callerName.setTextSize(25);
            callerName.setEllipsize(null);
            callerNumber.setVisibility(View.VISIBLE);
        }

        if (picPath != null) {
            // Turns the stored file name into a full path under the directory that
            // Common.getMessageFile returns for it.
            picPath = Common.getMessageFile(picPath) +File.separator+ picPath;
            if (Engine.loggingEnabled) {
                Log.d(TAG, "Full Pic Path----> "+ picPath);
            }
            File contactImageFile = new File(picPath);

            // A missing file or a failed decode leaves the layout's default contact picture.
            if (contactImageFile.exists()) {
                try {
                    contact_image = DrawableUtils.loadBitmap(picPath);
                } catch (Exception e) {
                    if (Engine.loggingEnabled) {
                        e.printStackTrace();
                    }
                }

                if (contact_image != null) {
                    contactPic.setImageBitmap(contact_image);
                }
            }
        }
    }

    /**
     * Records where the caller text sits before layoutCallerInfo moves it, so
     * restoreCallerInfoPositions can put it back.
     */
    private void saveCallerInfoPositions() {
        callerNameY = callerName.getY();
        callerNumberY = callerNumber.getY();
        callTimeY = callTime.getY();
    }

    /**
     * Uses the device wallpaper as the top background; hideDialpad calls this again to undo the
     * solid keypad color.
     */
    private void setWallpaperBackground() {
        android.app.WallpaperManager myWallpaperManager = android.app.WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = myWallpaperManager.getDrawable();

        topLayout.setBackgroundDrawable(wallpaperDrawable);
    }

    /**
     * Squeezes the caller info to the top so the keypad fits. The name moves to Y 0, the number
     * sits right under it, the photo is hidden, and the keypad height fills the space above
     * upperLine.
     */
    private void layoutCallerInfo() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callTime.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) callerName.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) callerNumber.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) callAt.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) contactPic.getLayoutParams();

        // Saves only once, when nothing is saved yet, so repeated keypad openings keep the
        // original positions and not the shifted ones.
        if (callTimeY == 0) {
            saveCallerInfoPositions();
        }

        callerName.setY(0);
        callerNumber.setY(callerName.getHeight());
        contactPic.setVisibility(View.GONE);

        // Places the timer so its bottom lines up with the name's bottom relative to recipLayout.
        // For example, recipLayout Y 300, name height 80 and timer height 50 give 300 + 80 - 50 =
        // 330.
        callTime.setY((int) recipLayout.getY() + callerName.getHeight() - +callTime.getHeight());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dtmfLayout.getLayoutParams();
        int margin_bottom = (int) getResources().getDimension(R.dimen.dtmf_margin_bottom);
        // contactPic was just set GONE, but getHeight still returns its last laid-out size until
        // the next layout pass. For example, upperLine at 1500, a margin of 40, a photo of 200 and
        // recipLayout at 300 give a height of 1500 - 40 - 500 = 960.
        params.height = (int) upperLine.getY() - margin_bottom - (contactPic.getHeight() + (int) recipLayout.getY());

        dtmfLayout.setLayoutParams(params);

    }

    /**
     * Drops horizontal centering from the "calling to" text so it follows the answered layout's
     * other rules.
     */
    private void resetCallAtAlignment() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callAt.getLayoutParams();
        // removeRule exists from API 17; before that, adding the rule with value 0 clears it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        }

        callAt.setLayoutParams(layoutParams);
    }

    /**
     * Shows the keypad. Positions are saved and shifted first, then the background switches to the
     * keypad color and the digit line starts empty.
     */
    private void showDialpad() {
        layoutCallerInfo();
        dtmfLayout.setVisibility(View.VISIBLE);
        topLayout.setBackgroundColor(getResources().getColor(R.color.dtmf_color));
        dialedDigits="";
        numText.setText(dialedDigits);
    }

    /**
     * Speaker route chosen from the sheet: it updates the sheet, stores speakerOn, and applies
     * both the speakerphone flag and the route.
     */
    private void routeToSpeaker() {
        selectSpeakerOption();
         VoipService.speakerOn = true;
        VoipManager.getInstance().setSpeakerphoneOn( VoipService.speakerOn);
        VoipManager.getInstance().routeToSpeaker();
        speakerButton.setImageResource(R.drawable.ic_speaker_on);
        speakerLabel.setText(R.string.speaker);
    }

    /**
     * Marks speaker as the selected sheet option and greys out the other two.
     */
    private void selectSpeakerOption() {

        bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_grey);
        bluetoothText.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
        speakerIcon.setImageResource(R.drawable.ic_speaker_red);
        speakerText.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
        phoneIcon.setImageResource(R.drawable.ic_phone_in_talk_gray_24dp);
        headsetText.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
    }

    /**
     * Flips the shared mic state and applies it to the linphone Core. The icon shows ic_mic_off
     * while the mic is enabled and ic_mic_on while muted.
     */
    private void toggleMic() {
        try {
            Core core = VoipManager.getCore();
             VoipService.micEnabled = !VoipService.micEnabled;
            core.enableMic( VoipService.micEnabled);

            if ( VoipService.micEnabled)
                micIcon.setImageResource(R.drawable.ic_mic_off);
            else
                micIcon.setImageResource(R.drawable.ic_mic_on);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-way toggle used when no Bluetooth device is available. Turning the speaker on also sets
     * the speakerphone flag; turning it off only routes back to the earpiece.
     */
    private void toggleSpeaker() {
        try {
             VoipService.speakerOn = !VoipService.speakerOn;
            if ( VoipService.speakerOn) {
                VoipManager.getInstance().routeToSpeaker();
                speakerButton.setImageResource(R.drawable.ic_speaker_on);
                VoipManager.getInstance().setSpeakerphoneOn( VoipService.speakerOn);
            } else {
                if (Engine.loggingEnabled) {
                    Log.d(TAG, "Toggle speaker off, routing back to earpiece");
                }
                VoipManager.getInstance().routeToEarpiece();
                speakerButton.setImageResource(R.drawable.ic_speaker_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAnsweredState() {
        setAnsweredLayout(true);
    }

    /**
     * Requests the audio permissions with request code 10000. Rationale and denial both relaunch
     * the request, and the final result shows a permission dialog.
     */
    private void requestCallPermissions() {
        permissionCallbacks = new RuntimePermissionHandler.PermissionResultListener() {
            @Override
            public void handleRationale(@NonNull RuntimePermissionHandler.RationaleHandler request,
                                        @NonNull Activity activity, int requestCode, @NonNull String[] perms) {
                request.launchPermissionRequest(activity, requestCode, perms);
                LogFiles.ignoreMessage(TAG+"onRationale()");
            }

            @Override
            public void onPermissionGranted (final int requestCode, @NonNull final String[] perms) {
                LogFiles.ignoreMessage(TAG+"onAllowed()");
            }


            @Override
            public void handleDenied (@NonNull RuntimePermissionHandler.RationaleHandler request,
                                      @NonNull Activity activity, int requestCode, @NonNull String[] perms,
                                      @NonNull int[] grantResults, RuntimePermissionHandler.DENIED_REASON reason) {
                request.launchPermissionRequest(activity, requestCode, perms);
                LogFiles.ignoreMessage(TAG+"onDenied()");
            }

            @Override
            public void onPermissionResult (final int requestCode, @NonNull final String[] perms,
                                            @NonNull final int[] grantResults) {
                LogFiles.ignoreMessage(TAG+"onNeverAsk()");
                // The dialog reference is kept while it is shown and cleared by its dismiss
                // listener.
                permissionDialog = Common.showPermissionDialog("", perms, DtmfTestActivity.this,
                        false, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                permissionDialog = null;
                            }
                        });
            }
        };

        RuntimePermissionHandler.requestPermissions(10000,
                DtmfTestActivity.this, permissionCallbacks, PermissionUtil.audioPermissions);
    }

    /**
     * Changes the UI only when BluetoothManager reports the route switch worked. Clearing
     * speakerOn means the next toggleSpeaker turns the speaker on.
     */
    private void routeToBluetooth() {
        if (BluetoothManager.getInstance().routeAudioToBluetooth()) {
            selectBluetoothOption();
            speakerButton.setImageResource(R.drawable.ic_bt);
            speakerLabel.setText(R.string.bluetooth);
             VoipService.speakerOn=false;
        }
    }

    /**
     * Marks Bluetooth as the selected sheet option and greys out speaker and earpiece.
     */
    private void selectBluetoothOption() {

        bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_red);
        bluetoothText.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
        speakerIcon.setImageResource(R.drawable.ic_speaker);
        speakerText.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
        phoneIcon.setImageResource(R.drawable.ic_phone_in_talk_gray_24dp);
        headsetText.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
    }

    /**
     * Earpiece route chosen from the sheet: it clears speakerOn, turns the speakerphone flag off
     * and routes to the earpiece. The label goes back to "speaker" in case Bluetooth had replaced
     * it.
     */
    private void routeToEarpiece() {
        selectEarpieceOption();

        VoipService.speakerOn = false;
        VoipManager.getInstance().setSpeakerphoneOn( VoipService.speakerOn);
        VoipManager.getInstance().routeToEarpiece();
        speakerButton.setImageResource(R.drawable.ic_speaker_off);
        speakerLabel.setText(R.string.speaker);
    }

    /**
     * Marks the earpiece as the selected sheet option and greys out the other two.
     */
    private void selectEarpieceOption() {
        bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_grey);
        bluetoothText.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
        speakerIcon.setImageResource(R.drawable.ic_speaker);
        speakerText.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
        phoneIcon.setImageResource(R.drawable.ic_phone_in_talk_red);
        headsetText.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
    }

    /**
     * Reverses showDialpad: hides the keypad, restores the wallpaper, and puts the caller text and
     * photo back if positions were saved.
     */
    private void hideDialpad() {
        dtmfLayout.setVisibility(View.GONE);
        setWallpaperBackground();
        restoreCallerInfoPositions();

    }

    /**
     * Gives each key a spannable label whose first character is the key's own symbol.
     * DigitClickListener sends that first character, so each label must start with it.
     */
    private void initDialpad() {
        dtmfLayout = findViewById(R.id.dtmf_layout);
        numText = findViewById(R.id.num_text);

        digit1 = findViewById(R.id.Digit1);
        // Key 1 has a single space instead of letters, so its text is "1 " and the first character
        // is still '1'.
        digit1.setText(buildDigitLabel("1", " "), BufferType.SPANNABLE);

        digit2 = findViewById(R.id.Digit2);
        digit2.setText(buildDigitLabel("2", "  ABC"), BufferType.SPANNABLE);

        digit3 = findViewById(R.id.Digit3);
        digit3.setText(buildDigitLabel("3", "  DEF"), BufferType.SPANNABLE);

        digit4 = findViewById(R.id.Digit4);
        digit4.setText(buildDigitLabel("4", "  GHI"), BufferType.SPANNABLE);

        digit5 = findViewById(R.id.Digit5);
        digit5.setText(buildDigitLabel("5", "  JKL"), BufferType.SPANNABLE);

        digit6 = findViewById(R.id.Digit6);
        digit6.setText(buildDigitLabel("6", "  MNO"), BufferType.SPANNABLE);

        digit7 = findViewById(R.id.Digit7);
        digit7.setText(buildDigitLabel("7", "  PQRS"), BufferType.SPANNABLE);

        digit8 = findViewById(R.id.Digit8);
        digit8.setText(buildDigitLabel("8", "  TUV"), BufferType.SPANNABLE);

        digit9 = findViewById(R.id.Digit9);
        digit9.setText(buildDigitLabel("9", "  WXYZ"), BufferType.SPANNABLE);

        digitStar = findViewById(R.id.DigitStar);
        // Star and hash labels are just the red symbol, so the first character is '*' or '#'.
        digitStar.setText(buildStarHashLabel("", "*"), BufferType.SPANNABLE);

        digit0 = findViewById(R.id.Digit00);
        digit0.setText(buildDigitLabel("0", "  +"), BufferType.SPANNABLE);
        digitHash = findViewById(R.id.DigitHash);
        digitHash.setText(buildStarHashLabel("", "#"), BufferType.SPANNABLE);

        //button click listeners
        DigitClickListener listener = new DigitClickListener();
        digit1.setOnClickListener(listener);
        digit2.setOnClickListener(listener);
        digit3.setOnClickListener(listener);
        digit4.setOnClickListener(listener);
        digit5.setOnClickListener(listener);
        digit6.setOnClickListener(listener);
        digit7.setOnClickListener(listener);
        digit8.setOnClickListener(listener);
        digit9.setOnClickListener(listener);
        digitStar.setOnClickListener(listener);
        digit0.setOnClickListener(listener);
        digitHash.setOnClickListener(listener);

    }

    /**
     * Sends a screen-view hit to the app's analytics tracker. Failures, such as a missing tracker,
     * are printed and ignored so they cannot block the call screen.
     */
    protected void trackScreen(final String screenName) {
        try {
            Tracker mTracker = ((WelravoApp) getApplication())
                    .getTracker();
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().writeLog("invokeAnalytics:: Tracker for screen ::"
                        + screenName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen to its answered state: highlighted answer icon, visible timer,
     * left-aligned "calling to" line and the answered layout. It runs from guiHandler and from a
     * drag entering the answer target.
     */
    public void onCallAnswered() {

        answerV2.setVisibility(View.VISIBLE);
        answerImageV2.setVisibility(View.INVISIBLE);
        callTime.setVisibility(View.VISIBLE);
        resetCallAtAlignment();
        showAnsweredState();

    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view ID; the keypad digits use DigitClickListener instead.
        switch (view.getId()) {
            // The hang-up area and the answered layout's hang-up button end the call and close the screen
            case R.id.answer_hangup:
            case R.id.hang_up_v2:
            case R.id.fab_hangup_layout:
                // Declines the call through the service, then closes the screen.
                VoipService.getInstance().declineCall();
                finish();
                break;
            case R.id.key:
                // A GONE keypad opens, and any other state closes it, so repeated taps alternate.
                if (dtmfLayout != null && dtmfLayout.getVisibility() == View.GONE) {
                    showDialpad();
                } else {
                    hideDialpad();
                }

                break;
            case R.id.mic:
                toggleMic();
                break;
            case R.id.spkr:
                // With Bluetooth available there are three routes, so the sheet is offered;
                // otherwise the button toggles between speaker and earpiece.
                if (BluetoothManager.getInstance().isBluetoothAvailable()) {
                    showSpeakerSheet();
                    return;
                }
                toggleSpeaker();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        int action = dragEvent.getAction();

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                if (Engine.loggingEnabled) {
                    Log.d(TAG, "DragEvent.ACTION_DRAG_STARTED");
                }
                break;

            case DragEvent.ACTION_DRAG_ENTERED:

                // Reaching the answer target answers as soon as the icon enters it; a drop is not
                // needed.
                if (view.getId() == R.id.answer_image_view_v2 || view.getId() == R.id.fab_ans_layout) {
                    if (Engine.loggingEnabled) {
                        Log.d(TAG, "DragEvent.ACTION_DRAG_ENTERED Its answer_v2");
                    }
                    showAnswerHighlight();
                    onCallAnswered();
                    answerCount++;
                    return true;
                } else if (view.getId() == R.id.hang_up_image_view_v2 || view.getId() == R.id.fab_hangup_layout) {
                    if (Engine.loggingEnabled) {
                        Log.d(TAG, "DragEvent.ACTION_DRAG_ENTERED Its hangup_v2");
                    }
                    showHangupHighlightAgain();
                    showHangupHighlight();
                    hangupCount++;
                    return true;
                }

                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Leaving a target brings back its plain icon and undoes the matching counter
                // increment.
                if (view.getId() == R.id.answer_image_view_v2 || view.getId() == R.id.fab_ans_layout) {
                    if (Engine.loggingEnabled) {
                        Log.d(TAG, "DragEvent.ACTION_DRAG_EXITED Its answer");
                    }
                    showAnswerButton();
                    answerCount--;
                    return true;
                } else if (view.getId() == R.id.hang_up_image_view_v2 || view.getId() == R.id.fab_hangup_layout) {
                    if (Engine.loggingEnabled) {
                        Log.d(TAG, "DragEvent.ACTION_DRAG_ENTERED Its hangup_v2");
                    }
                    showHangupButton();
                    hangupCount--;
                    return true;
                }

                break;
            case DragEvent.ACTION_DROP:
                if (Engine.loggingEnabled) {
                    Log.d(TAG, "DragEvent.ACTION_DROP");
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // The local state is the middle icon passed to startDrag; it is made visible again
                // on its next frame so it returns whether or not the drop landed.
                final View dragView = (View) dragEvent.getLocalState();
                dragView.post(new Runnable() {
                    @Override
                    public void run() {
                        dragView.setVisibility(View.VISIBLE);
                    }
                });
            default:
                break;
        }

        return true;
    }

    public void showAnswerHighlight() {
        answerV2.setVisibility(View.VISIBLE);
        answerImageV2.setVisibility(View.INVISIBLE);
    }

    public void showHangupHighlight() {
        hangUpImageV2.setVisibility(View.INVISIBLE);
        hangUpV2.setVisibility(View.VISIBLE);
    }

    public void showHangupHighlightAgain() {
        hangUpImageV2.setVisibility(View.INVISIBLE);
        hangUpV2.setVisibility(View.VISIBLE);
    }

    /**
     * Animates the view up from one view-height below its place to its place over 500 ms.
     * setFillAfter keeps it at the end position.
     */
    public void slideUp(View v) {
        v.setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(
                0.0f, 0.0f,
                v.getHeight(), 0.0f);
        anim.setDuration(500);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    /**
     * Builds "digit + letters" text: the digit in black at normal size, and the letters in red at
     * half size with a BaselineShiftSpan. For example, ("2", "  ABC") gives "2  ABC" with the span
     * split after the first character.
     */
    private static SpannableStringBuilder buildDigitLabel(String digit, String letters) {

        SpannableStringBuilder tvSS = new SpannableStringBuilder();

        SpannableString digitSS = new SpannableString(digit);
        digitSS.setSpan(new ForegroundColorSpan(Color.BLACK), 0, digit.length(), 0); // set color
        digitSS.setSpan(new RelativeSizeSpan(1f), 0, digit.length(), 0); // set size
        tvSS.append(digitSS);

        SpannableString lettersSS = new SpannableString(letters);
        lettersSS.setSpan(new ForegroundColorSpan(Color.RED), 0, letters.length(), 0); // set color
        lettersSS.setSpan(new RelativeSizeSpan(0.5f), 0, letters.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lettersSS.setSpan(new BaselineShiftSpan(), 0, lettersSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSS.append(lettersSS);

        return tvSS;
    }

    /**
     * true shows the answered layout (controls and keypad area) and hides the drag area; false
     * does the reverse. The timer is visible in both.
     */
    private void setAnsweredLayout(boolean flag) {
        if (flag) {
            middleLayout.setVisibility(View.INVISIBLE);
            afterReceiveLayout.setVisibility(View.VISIBLE);
            callTime.setVisibility(View.VISIBLE);
        } else {
            middleLayout.setVisibility(View.VISIBLE);
            afterReceiveLayout.setVisibility(View.INVISIBLE);
            callTime.setVisibility(View.VISIBLE);
        }

        // The "calling to" alignment follows the service's callActive state, not the flag passed
        // in.
        if ( VoipService.callActive) {

            resetCallAtAlignment();
        }

    }

    /**
     * Sets the speaker and mic icons from the live audio state in BluetoothManager, VoipManager
     * and the linphone Core, not from VoipService fields.
     */
    public void refreshInCallActions(boolean isSpeakerChanged, boolean isMicChanged) {
        if (Engine.loggingEnabled) {
            Log.d(TAG, " refreshInCallActions : BluetoothManager : " + BluetoothManager.getInstance().isUsingBluetoothAudioRoute() +
                    "  isUsingBluetoothAudioRoute " + BluetoothManager.getInstance().isUsingBluetoothAudioRoute());
        }

        if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {

            // bluetoothText exists only after the speaker sheet has been shown once, hence the
            // null check.
            if (bluetoothText != null) {
                bluetoothText.setVisibility(View.VISIBLE);
            }
            speakerButton.setImageResource(R.drawable.ic_bt);
        } else {
            if (VoipManager.getInstance().isSpeakerphoneOn()) {
                speakerButton.setImageResource(R.drawable.ic_speaker_on);
            } else {
                speakerButton.setImageResource(R.drawable.ic_speaker_off);
            }
        }
        if (VoipManager.getCore().micEnabled()) {
            micIcon.setImageResource(R.drawable.ic_mic_off);
        } else {
            micIcon.setImageResource(R.drawable.ic_mic_on);
        }
    }

    /**
     * Returns only the red hint symbol; the label argument is not added to the text.
     */
    private static SpannableStringBuilder buildStarHashLabel(String label, String hint) {

        SpannableStringBuilder tvSS = new SpannableStringBuilder();

        SpannableString digitSS = new SpannableString(hint);
        digitSS.setSpan(new ForegroundColorSpan(Color.RED), 0, hint.length(), 0); // set color
        tvSS.append(digitSS);

        return tvSS;
    }


    /**
     * Handles all twelve keypad keys. It takes the first character of the pressed key's label,
     * adds it to dialedDigits, shows the updated string and sends the digit.
     */
    class DigitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String key = ((AppCompatTextView) view).getText().toString();
            if (Engine.loggingEnabled) {
                Log.d(TAG," Pressed KeyCode : "+key+"  "+ key.charAt(0));
            }

            // For a label like "5  JKL", charAt(0) is '5'. The digit is recorded and shown before
            // sending, so it appears even if sending fails.
            dialedDigits += key.charAt(0);
            numText.setText(dialedDigits);

            sendDtmfDigit(key.charAt(0));

        }
    }

    /**
     * Sends the digit through the current linphone call, then plays the local key tone if
     * VoipManager has that enabled. Any failure, such as no current call, is printed and the tone
     * is skipped.
     */
    private void sendDtmfDigit(char dtmfDigit) {
        try {
           VoipManager.getCore().getCurrentCall().sendDtmf(dtmfDigit);

            VoipManager.getInstance().playDtmfIfEnabled(WelravoApp.getAppContext().getContentResolver(), dtmfDigit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
