/*
 * Runs the screen for a call the user places: it reads the callee, caller-ID number and call type
 * from the launching intent, fills in the caller details, and binds to VoipService. Once bound, it
 * registers itself as the service's outgoing client and asks it to send the invite unless a call
 * is already active. The service then drives the screen through the CallUiCallback methods (timer
 * text, stats updates, dismiss). Per-call stats feed three CallQualityMonitor instances whose
 * callbacks show or hide two quality banners. Audio route, mic and speaker state are shared with
 * VoipService and VoipManager through their static fields and singletons, and the screen re-syncs
 * its icons from them on create and resume.
 */
package com.welravo.reachme.activity;

import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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

public class OutgoingCallActivity extends AppCompatActivity
        implements View.OnClickListener, VoipService.CallUiCallback, CallQualityCallback {
    /**
     * True while this screen holds a binding to VoipService; set from bindService's result and
     * again on connect, and cleared by the unbind in onDestroy or dismiss so the service is never
     * unbound twice.
     */
    boolean isBound = false;
    /**
     * Static so the service connection callback can read the callee after onCreate; a new intent
     * only overwrites it when its extra is non-empty, so an empty extra keeps the previous call's
     * number.
     */
    public static String remoteNumber = "";
    /**
     * Caller-ID number chosen for the call; when empty, the "calling via" label falls back to the
     * profile's registered number.
     */
    public static String fromNumber = "";
    VoipService voipService;
    private String callType = "";
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this instance, so a
     * newer screen keeps its reference.
     */
    private static OutgoingCallActivity currentActivity;
    private AppCompatImageView brandIcon;
    private AppCompatImageView keyIcon;
    private AppCompatImageView speakerButtonIcon;
    private TextView speakerText;
    private AppCompatImageView micIcon;
    private AppCompatTextView callTimeView;
    private AppCompatTextView callerNameView;
    private AppCompatTextView callerNumberView;
    private AppCompatTextView callAtView;
    private AppCompatTextView callTypeView;
    private CircleImageView contactPicView;
    private AppCompatImageView answerHangupIcon;

    private AppCompatTextView headsetLabel;
    private AppCompatTextView bluetoothLabel;
    private AppCompatTextView speakerLabel;
    private AppCompatImageView phoneOptionIcon;
    private AppCompatImageView bluetoothOptionIcon;
    private AppCompatImageView speakerOptionIcon;
    private TextView dtmfDisplayView;
    private LinearLayout dtmfLayout;
    private TextView callStatsView;
    private TextView qualityStatusView1, qualityStatusView2;

    private AppCompatTextView digit1View, digit2View, digit3View, digit4View, digit5View,
            digit6View, digit7View, digit8View, digit9View, digitStarView, digit0View, digitHashView;
    private RelativeLayout topLayout;
    private LinearLayout upperLine;
    private RelativeLayout recipLayout;
    /**
     * Saved Y positions of the name, number and timer views; 0 means not saved yet, which
     * adjustLayoutForDialpad and restoreInitialPositions use as their test.
     */
    private float callerNameInitialY;
    private float callerNumberInitialY;
    private float callTimeInitialY;
    private TextView keypadLabel;
    private boolean isIvCall;
    private long ivId;
    private boolean keypadRestorePending = false; // whether the call stats view is shown again when the keypad hides

    /**
     * One monitor rates overall call quality and two rate download and upload bandwidth; this
     * activity is the listener of all three, so the banner callbacks cannot tell which monitor
     * fired.
     */
    private CallQualityMonitor qualityMonitor, downloadMonitor, uploadMonitor;
    /**
     * Rebuilt on each open by showAudioRouteSheet; refreshInCallActions dismisses it if it is
     * still showing.
     */
    private BottomSheetDialog audioRouteSheet;

    /**
     * Handle the {@link ServiceConnection} class Where will get the Service
     * object and register the Client.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Runs after bindService connects; registering as the outgoing client lets the service
            // push timer, stats and dismiss events to this screen.
            LogFiles.ignoreMessage("OutgoingCallActivity onServiceConnected()");
            isBound = true;
            VoipService.LocalBinder binder = (VoipService.LocalBinder) iBinder;
            voipService = binder.getService();
            voipService.registerOutgoingClient(OutgoingCallActivity.this);
            // Bluetooth routing is only attempted when a core already exists.
            if (VoipManager.getCoreIfAvailable() != null) {
                VoipManager.getInstance().routeAudioToBluetooth();
            }
            // Skips the invite when a call is already active, so a re-created screen reattaches to
            // the existing call instead of dialling again.
            if (!VoipService.callActive) {
                String tempCallReceiver = Common.formatE164(OutgoingCallActivity.this,
                        remoteNumber);
                if (Engine.loggingEnabled) {
                    Log.d("OutgoingCallActivity", " Going To Make Call ------ " + tempCallReceiver + "   " +
                            "FromNumber : " + fromNumber);
                }
                LogFiles.ignoreMessage("OutgoingCallActivity Going To Make Call ------ "
                        + tempCallReceiver + "   FromNumber : "
                        + fromNumber);
                // An empty formatted number sends no invite and the screen stays open with no
                // call.
                if (!TextUtils.isEmpty(tempCallReceiver)) {
                    voipService.sendOutgoingInvite(tempCallReceiver, callType, fromNumber,
                            isIvCall, ivId);
                }

            } else {
                if (Engine.loggingEnabled) {
                    Log.d("OutgoingCallActivity", "Call is Already going on");
                }
                LogFiles.ignoreMessage("OutgoingCallActivity Call is Already going on");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared here; the connection object stays set so onDestroy can
            // still unbind it.
            isBound = false;
            if (Engine.loggingEnabled) {
                Log.d("OutgoingCallActivity", "----------------------------------------------------onServiceDisconnected");
            }
            LogFiles.ignoreMessage("OutgoingCallActivity onServiceDisconnected()");
        }
    };
    /**
     * Set by updateCallerInfo: first to the contact's picture name, then to the full file path.
     */
    String picturePath;

    /**
     * Loads the profile picture into the brand icon view.
     */
    private void loadBrandIcon() {
        // Any failure while reading or decoding the profile picture is caught and the brand icon
        // keeps its layout image.
        try {
            String picPath = Engine.getInstance().getProfileModel().getPicturePath();
            if (!TextUtils.isEmpty(picPath)) {
                Bitmap bitmap = Common.decodeFileWithRetry(picPath);
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(
                            getResources(), bitmap);
                    brandIcon.setImageDrawable(drawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the callee by E.164 number; the returned array holds name, picture name and status
     * message at indexes 0, 1 and 2, any of which may be null.
     */
    private void updateCallerInfo() {
        String remoteNumberFormatted = Common.formatE164(WelravoApp.getAppContext(), remoteNumber);
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "----------------------- " + remoteNumberFormatted);
        }
        LogFiles.ignoreMessage("OutgoingCallActivity ----------------------- "
                + remoteNumberFormatted);
        String[] contact = Engine.getInstance().getProfileUtil().getNameAndPicByNumber(remoteNumberFormatted);
        String name = "";
        if (contact[0] != null) {
            name = contact[0];
        }
        // Reset before each lookup so a picture from an earlier call is not reused.
        picturePath = null;
        if (contact[1] != null) {
            picturePath = contact[1];
        }
        String statusMessage = "";
        if (contact[2] != null) {
            statusMessage = contact[2];
        }
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "Name : " + name + "  " + picturePath + "  " + statusMessage);
        }
        LogFiles.ignoreMessage("OutgoingCallActivity Name : " + name + "  " + picturePath
                + "  " + statusMessage);

        // A known name shows with the number underneath; with no name, the raw number goes in the
        // name view at size 25 and the number view turns INVISIBLE, which keeps its space so
        // positions do not shift.
        if (!TextUtils.isEmpty(name)) {
            callerNameView.setText(name);
            callerNameView.setEllipsize(TextUtils.TruncateAt.END);
            callerNumberView.setVisibility(View.VISIBLE);
        } else {
            callerNameView.setText(remoteNumber);
            callerNameView.setTextSize(25);
            callerNameView.setEllipsize(null);
            callerNumberView.setVisibility(View.INVISIBLE);
        }

        if (picturePath != null) {
            // The stored value is only a file name; its directory comes from
            // Common.getMessageFile.
            picturePath = Common.getMessageFile(picturePath) + File.separator +
                    picturePath;
            if (Engine.loggingEnabled) {
                Log.d("OutgoingCallActivity", "Full Pic Path----> " + picturePath);
            }
            File panelNoThumbNailImage = new File(picturePath);
            Bitmap bitmap = null;
            // The bitmap is only loaded if the file exists, and a failed decode leaves the default
            // contact picture.
            if (panelNoThumbNailImage.exists()) {
                try {
                    bitmap = DrawableUtils.loadBitmap(picturePath);
                } catch (Exception e) {
                    if (Engine.loggingEnabled) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    contactPicView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Called once, on the first keypad opening, so that hideKeypad can move the views back.
     */
    private void saveInitialPositions() {
        callerNameInitialY = callerNameView.getY();
        callerNumberInitialY = callerNumberView.getY();
        callTimeInitialY = callTimeView.getY();
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "callerNameInitialY : " + callerNameInitialY + "   " +
                    callerNumberInitialY + "   " + callTimeInitialY);
        }
    }

    private void setWallpaperBackground() {
        // Get the system wallpaper
        Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
        // Also used by hideKeypad to undo the solid colour that showKeypad sets.
        topLayout.setBackgroundDrawable(wallpaperDrawable);
    }

    /**
     * Packs the caller details at the top so the dialpad fits above the bottom controls.
     */
    private void adjustLayoutForDialpad() {
        // A timer Y of 0 means positions were never saved; saving only the first time keeps the
        // original layout and not a shifted one.
        if (callTimeInitialY == 0) saveInitialPositions();
        callerNameView.setY(0);
        callerNumberView.setY(callerNameView.getHeight());
        contactPicView.setVisibility(View.GONE);
        // Example: recipLayout at Y 200, name height 80 and timer height 50 put the timer at 200 +
        // 80 - 50 = 230.
        callTimeView.setY((int) recipLayout.getY() + callerNameView.getHeight() - callTimeView.getHeight());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dtmfLayout.getLayoutParams();
        int bottom_margin = (int) getResources().getDimension(R.dimen.dtmf_margin_bottom);
        // Example: upperLine at Y 1200, bottom margin 40, picture height 300 and recipLayout at Y
        // 200 give 1200 - 40 - (300 + 200) = 660 px. The picture was just set GONE, but getHeight
        // still reports its last laid-out height at this point.
        params.height = (int) this.upperLine.getY() - bottom_margin - (contactPicView.getHeight() + (int) this.recipLayout.getY());
        dtmfLayout.setLayoutParams(params);
    }

    /**
     * Removes the horizontal centring rule from the "calling via" label; before API 17 there is no
     * removeRule, so addRule with 0 clears it.
     */
    private void centerCallAtView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) callAtView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        }
        callAtView.setLayoutParams(params);
    }

    private void showKeypad() {
        // The stats view stays hidden while the keypad is open; hideKeypad only shows it again
        // when keypadRestorePending is set.
        callStatsView.setVisibility(View.GONE); // hide call stats when keypad opens
        adjustLayoutForDialpad();
        keypadLabel.setText(R.string.keypad_hide);
        dtmfLayout.setVisibility(View.VISIBLE);
        topLayout.setBackgroundColor(getResources().getColor(R.color.dtmf_color));
        // Each opening starts with an empty digits display, so earlier digits are not shown again.
        dtmfBuffer = "";
        dtmfDisplayView.setText(dtmfBuffer);
    }

    /**
     * Reached only from the route sheet, whose views these icon fields point to;
     * resetAudioRouteIcons marks speaker as the chosen route there.
     */
    private void switchToSpeaker() {
        resetAudioRouteIcons();
        // The shared flag is set before routing because routeAudio reads it, and
        // refreshInCallActions reads it later to choose the button icon.
        VoipService.speakerOn = true;
        VoipManager.getInstance().routeAudio(VoipService.speakerOn);
        VoipManager.getInstance().routeToSpeaker();
        speakerButtonIcon.setImageResource(R.drawable.ic_speaker_on);
        speakerText.setText(R.string.speaker);
    }

    private void resetAudioRouteIcons() {
        bluetoothOptionIcon.setImageResource(R.drawable.ic_bluetooth_grey);
        bluetoothLabel.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
        speakerOptionIcon.setImageResource(R.drawable.ic_speaker_red);
        speakerLabel.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
        phoneOptionIcon.setImageResource(R.drawable.ic_phone_in_talk_gray_24dp);
        headsetLabel.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
    }

    /**
     * Flips the shared mic flag and applies it to the core; the icon shows ic_mic_off while the
     * mic is enabled, the same mapping refreshInCallActions uses.
     */
    private void toggleMic() {
        try {
            Core core = VoipManager.getCore();
            VoipService.micEnabled = !VoipService.micEnabled;
            core.enableMic(VoipService.micEnabled);
            if (VoipService.micEnabled) {
                micIcon.setImageResource(R.drawable.ic_mic_off);
            } else {
                micIcon.setImageResource(R.drawable.ic_mic_on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when Bluetooth is not supported, so the speaker button only switches between speaker
     * and earpiece, without the route sheet.
     */
    private void toggleSpeaker() {
        try {
            VoipService.speakerOn = !VoipService.speakerOn;
            if (VoipService.speakerOn) {
                VoipManager.getInstance().routeToSpeaker();
                speakerButtonIcon.setImageResource(R.drawable.ic_speaker_on);
                VoipManager.getInstance().routeAudio(VoipService.speakerOn);
            } else {
                if (Engine.loggingEnabled) {
                    Log.d("OutgoingCallActivity", "Toggle speaker off, routing back to earpiece");
                }
                LogFiles.ignoreMessage("OutgoingCallActivityToggle speaker off, routing back to earpiece");
                // Explicitly force earpiece route
                VoipManager.getInstance().routeToEarpiece();
                speakerButtonIcon.setImageResource(R.drawable.ic_speaker_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts if a Bluetooth headset is connected; otherwise the sheet has already been
     * dismissed and nothing changes.
     */
    private void selectBluetooth() {
        if (BluetoothManager.getInstance().isBluetoothHeadsetConnected()) {
            showBluetoothSelected();
            speakerButtonIcon.setImageResource(R.drawable.ic_bt);
            speakerText.setText(R.string.bluetooth);
            // Speaker is turned off so that applyAudioSettings in the service does not send audio
            // back to the speaker.
            VoipService.speakerOn = false;
            if (VoipService.getInstance() != null) {
                VoipService.getInstance().applyAudioSettings();
            }
        }
    }

    private void showBluetoothSelected() {
        bluetoothOptionIcon.setImageResource(R.drawable.ic_bluetooth_red);
        bluetoothLabel.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
        speakerOptionIcon.setImageResource(R.drawable.ic_speaker);
        speakerLabel.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
        phoneOptionIcon.setImageResource(R.drawable.ic_phone_in_talk_gray_24dp);
        headsetLabel.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
    }

    /**
     * Returns the most recently created instance. The field is set in onCreate and cleared in
     * onDestroy, so it is null when no screen is alive.
     */
    public static OutgoingCallActivity getInstance() {
        // Lets other components reach the live screen without holding their own reference.
        return currentActivity;
    }

    /**
     * Reached from the route sheet's earpiece option; the speaker label is reset because Bluetooth
     * selection may have changed it.
     */
    private void switchToEarpiece() {
        showEarpieceSelected();
        VoipService.speakerOn = false;
        VoipManager.getInstance().routeAudio(VoipService.speakerOn);
        VoipManager.getInstance().routeToEarpiece();
        speakerButtonIcon.setImageResource(R.drawable.ic_speaker_off);
        speakerText.setText(R.string.speaker);
    }

    private void showEarpieceSelected() {
        bluetoothOptionIcon.setImageResource(R.drawable.ic_bluetooth_grey);
        bluetoothLabel.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
        speakerOptionIcon.setImageResource(R.drawable.ic_speaker);
        speakerLabel.setTextColor(ContextCompat.getColor(this, R.color.lightgrey));
        phoneOptionIcon.setImageResource(R.drawable.ic_phone_in_talk_red);
        headsetLabel.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
    }

    /**
     * Puts back the wallpaper and the saved positions that showKeypad and adjustLayoutForDialpad
     * changed.
     */
    private void hideKeypad() {
        if (keypadRestorePending) {
            callStatsView.setVisibility(View.VISIBLE);
        }
        keypadLabel.setText(R.string.keypad);
        dtmfLayout.setVisibility(View.GONE);
        setWallpaperBackground();
        // Does nothing if positions were never saved, i.e. the keypad was never opened.
        restoreInitialPositions();
    }

    /**
     * Each key label starts with its digit or symbol, because DigitKeyListener sends the first
     * character of the clicked view's text.
     */
    private void initDialpad() {
        // Initialize dialpad views
        dtmfLayout = findViewById(R.id.dtmf_layout);
        dtmfDisplayView = findViewById(R.id.num_text);
        digit1View = findViewById(R.id.Digit1);
        digit1View.setText(buildDigitLabel("1", " "), TextView.BufferType.SPANNABLE);
        digit2View = findViewById(R.id.Digit2);
        digit2View.setText(buildDigitLabel("2", "  ABC"), TextView.BufferType.SPANNABLE);
        digit3View = findViewById(R.id.Digit3);
        digit3View.setText(buildDigitLabel("3", "  DEF"), TextView.BufferType.SPANNABLE);
        digit4View = findViewById(R.id.Digit4);
        digit4View.setText(buildDigitLabel("4", "  GHI"), TextView.BufferType.SPANNABLE);
        digit5View = findViewById(R.id.Digit5);
        digit5View.setText(buildDigitLabel("5", "  JKL"), TextView.BufferType.SPANNABLE);
        digit6View = findViewById(R.id.Digit6);
        digit6View.setText(buildDigitLabel("6", "  MNO"), TextView.BufferType.SPANNABLE);
        digit7View = findViewById(R.id.Digit7);
        digit7View.setText(buildDigitLabel("7", "  PQRS"), TextView.BufferType.SPANNABLE);
        digit8View = findViewById(R.id.Digit8);
        digit8View.setText(buildDigitLabel("8", "  TUV"), TextView.BufferType.SPANNABLE);
        digit9View = findViewById(R.id.Digit9);
        digit9View.setText(buildDigitLabel("9", "  WXYZ"), TextView.BufferType.SPANNABLE);
        digitStarView = findViewById(R.id.DigitStar);
        // Star and hash use buildSymbolLabel, which ignores its first argument and shows only the
        // symbol, so the first character is '*' or '#'.
        digitStarView.setText(buildSymbolLabel("", "*"), TextView.BufferType.SPANNABLE);
        digit0View = findViewById(R.id.Digit00);
        digit0View.setText(buildDigitLabel("0", "  +"), TextView.BufferType.SPANNABLE);
        digitHashView = findViewById(R.id.DigitHash);
        digitHashView.setText(buildSymbolLabel("", "#"), TextView.BufferType.SPANNABLE);
        DigitKeyListener digitKeyListener = new DigitKeyListener();
        LinearLayout digit1layout = findViewById(R.id.digit1Layout);
        // Key 1 gets its listener on its enclosing layout and not on the text view, which
        // DigitKeyListener handles by id.
        digit1layout.setOnClickListener(digitKeyListener);
        digit2View.setOnClickListener(digitKeyListener);
        digit3View.setOnClickListener(digitKeyListener);
        digit4View.setOnClickListener(digitKeyListener);
        digit5View.setOnClickListener(digitKeyListener);
        digit6View.setOnClickListener(digitKeyListener);
        digit7View.setOnClickListener(digitKeyListener);
        digit8View.setOnClickListener(digitKeyListener);
        digit9View.setOnClickListener(digitKeyListener);
        digitStarView.setOnClickListener(digitKeyListener);
        digit0View.setOnClickListener(digitKeyListener);
        digitHashView.setOnClickListener(digitKeyListener);
    }

    /**
     * Must run before initDialpad, updateCallerInfo and setWallpaperBackground, which use the
     * views found here.
     */
    private void initUiWidgets() {
        AppCompatTextView callStatusView = findViewById(R.id.call_status);
        brandIcon = findViewById(R.id.brand_icon);
        keyIcon = findViewById(R.id.key);
        speakerButtonIcon = findViewById(R.id.spkr);
        speakerText = findViewById(R.id.spkrtxt);
        micIcon = findViewById(R.id.mic);
        callTimeView = findViewById(R.id.call_time);
        callerNameView = findViewById(R.id.caller_name);
        callerNumberView = findViewById(R.id.caller_number);
        callerNumberView.setText(ReachMeCommonUtils.formatPhoneNumber(remoteNumber));
        callAtView = findViewById(R.id.call_at);
        keypadLabel = findViewById(R.id.keypad_txt);
        callStatsView = findViewById(R.id.call_stats_view);
        callTypeView = findViewById(R.id.calltype);
        qualityStatusView1 = findViewById(R.id.call_quality_status1);
        qualityStatusView2 = findViewById(R.id.call_quality_status2);
        // Only a case-insensitive "p2p" selects the P2P label; any other value, including empty,
        // shows the GSM label.
        if (callType != null && callType.equalsIgnoreCase("p2p")) {
            callTypeView.setText(R.string.outgoing_p2p_call);
        } else {
            callTypeView.setText(R.string.outgoing_gsm_call);
        }

        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "initUiWidgets : " + AppConfig.getUserId());
        }
        LogFiles.ignoreMessage("OutgoingCallActivity initUiWidgets : " + AppConfig.getUserId());
        // Prefers the caller-ID number from the intent; otherwise it shows the profile's
        // registered number.
        if (!TextUtils.isEmpty(fromNumber))
            callAtView.setText(getResources().getString(R.string.calling_via) + " "
                    + ReachMeCommonUtils.formatPhoneNumber(fromNumber));
        else
            callAtView.setText(getResources().getString(R.string.calling_via)
                    + " " + ReachMeCommonUtils.formatPhoneNumber(Engine.getInstance()
                    .getProfileModel().getRegisteredNumber()));

        contactPicView = findViewById(R.id.contact_pic);
        answerHangupIcon = findViewById(R.id.answer_hangup);

        micIcon.setOnClickListener(this);
        keyIcon.setOnClickListener(this);
        speakerButtonIcon.setOnClickListener(this);
        answerHangupIcon.setOnClickListener(this);
        callTimeView.setVisibility(View.VISIBLE);
        centerCallAtView();
        topLayout = findViewById(R.id.top_layout);
        upperLine = findViewById(R.id.upperline);
        recipLayout = findViewById(R.id.recip_layout);


    }

    /**
     * Saved positions are only restored when they exist; the contact picture comes back with them.
     */
    private void restoreInitialPositions() {
        if (callerNameInitialY != 0) {
            callerNameView.setY(callerNameInitialY);
            callerNumberView.setY(callerNumberInitialY);
            callTimeView.setY(callTimeInitialY);
            contactPicView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new bottom sheet each time and rebinds the six label and icon fields to it, so the
     * route helpers always update the sheet on screen.
     */
    private void showAudioRouteSheet() {
        audioRouteSheet = new BottomSheetDialog(OutgoingCallActivity.this);
        View layout = getLayoutInflater().inflate(R.layout.incoming_call_speaker_bottomsheet, null);
        audioRouteSheet.setContentView(layout);

        speakerLabel = layout.findViewById(R.id.speaker);
        bluetoothLabel = layout.findViewById(R.id.bluetooth);
        headsetLabel = layout.findViewById(R.id.headset);

        speakerOptionIcon = layout.findViewById(R.id.iv_speaker);
        bluetoothOptionIcon = layout.findViewById(R.id.iv_bluetooth);
        phoneOptionIcon = layout.findViewById(R.id.iv_phone);


        speakerLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The sheet is dismissed before switching; the click already runs on the UI
                // thread, so runOnUiThread runs the switch straight away.
                audioRouteSheet.dismiss();
                OutgoingCallActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        switchToSpeaker();
                    }
                });
            }
        });

        headsetLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioRouteSheet.dismiss();
                OutgoingCallActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        switchToEarpiece();
                    }
                });
            }
        });

        bluetoothLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioRouteSheet.dismiss();
                OutgoingCallActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        selectBluetooth();
                    }
                });
            }
        });

        // Initial highlight order: a connected Bluetooth headset wins, then speaker if the shared
        // speaker flag is set, otherwise the earpiece.
        if (BluetoothManager.getInstance().isBluetoothHeadsetConnected()) {
            bluetoothOptionIcon.setImageResource(R.drawable.ic_bluetooth_red);
            bluetoothLabel.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
        } else {
            if (VoipService.speakerOn) {
                speakerOptionIcon.setImageResource(R.drawable.ic_speaker_red);
                speakerLabel.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
            } else {
                phoneOptionIcon.setImageResource(R.drawable.ic_phone_in_talk_red);
                headsetLabel.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
            }
        }

        // Hides the Bluetooth option on devices without Bluetooth support.
        if (!BluetoothManager.getInstance().isBluetoothSupported()) {
            bluetoothLabel.setVisibility(View.GONE);
        }
        audioRouteSheet.show();
    }

    /**
     * Hang-up handler: finish() only schedules teardown, so the service is still bound when
     * declineCall runs below.
     */
    public void decline() {
        Log.d("OutgoingCallActivity", "Here Is Second One");
        finish();
        // Clears the shared active flag so a later connection to this screen sends a new invite
        // rather than treating the call as ongoing.
        VoipService.callActive = false;
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", " decline(), call declined isConnected " + isBound + "   " +
                    serviceConnection);
        }
        LogFiles.ignoreMessage("OutgoingCallActivity decline(), call declined isConnected "
                + isBound + "   " + serviceConnection);

        if (voipService != null) {
            voipService.declineCall();
        }

    }

    @Override
    public void onAttachedToWindow() {
        // Flags and mask are the same set, so only these bits change: show over the lock screen,
        // wake and keep the screen on, dismiss the keyguard, and go fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams
                .FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams
                .FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.answer_hangup:
                decline();
                break;
            case R.id.key:
                // The key button toggles the dialpad; a null or visible dialpad hides it.
                if (dtmfLayout != null && dtmfLayout.getVisibility() == View.GONE) {
                    showKeypad();
                } else {
                    hideKeypad();
                }
                break;
            case R.id.spkr:
                // With Bluetooth support there are three routes, so a sheet is offered; otherwise
                // speaker and earpiece are just toggled.
                if (BluetoothManager.getInstance().isBluetoothSupported()) {
                    showAudioRouteSheet();
                } else {
                    toggleSpeaker();
                }
                break;
            case R.id.mic:
                toggleMic();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The carrier theme is applied before super.onCreate so it is in effect when the layout is
        // inflated.
        String themeColor = CarrierPrefs.getCarrierThemeColor(this);
        Common.applyThemeByColor(this, themeColor);
        super.onCreate(savedInstanceState);
        Handler handler = new Handler();
        final Intent intent = getIntent();

        if (intent != null) {
            // Each extra only overrides the stored value when non-empty; is_iv defaults to false
            // and iv_id to 0.
            if (!TextUtils.isEmpty(intent.getStringExtra("EXTRA_RESULT_FORMATTED"))) {
                remoteNumber = intent.getStringExtra("EXTRA_RESULT_FORMATTED");
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("EXTRA_RESULT_FROM_NUMBER"))) {
                fromNumber = intent.getStringExtra("EXTRA_RESULT_FROM_NUMBER");
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("EXTRA_RESULT_CALL_TYPE"))) {
                callType = intent.getStringExtra("EXTRA_RESULT_CALL_TYPE");
            }
            isIvCall = intent.getBooleanExtra("is_iv", false);
            ivId = intent.getLongExtra("iv_id", 0L);
        }
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "onCreate : " + remoteNumber + "      " + callType);
        }
        LogFiles.ignoreMessage("OutgoingCallActivity onCreate() start" + remoteNumber +
                "      " + callType);

        // Published before any views exist, so getInstance callers may see a screen that is not
        // fully set up during onCreate.
        currentActivity = this;

        trackScreen("OutgoingCallActivity");

        setContentView(R.layout.out_going_call_layout);
        initUiWidgets();
        initDialpad();
        loadBrandIcon();
        setWallpaperBackground();

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent i = getIntent();

        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "Check timing : " + System.currentTimeMillis());
        }
        LogFiles.ignoreMessage("OutgoingCallActivityCheck timing : " +
                System.currentTimeMillis());
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "Check timing 2 : " + System.currentTimeMillis());
        }
        LogFiles.ignoreMessage("OutgoingCallActivityCheck timing : " +
                System.currentTimeMillis());
        // Runs after initUiWidgets because it writes into the name, number and picture views found
        // there.
        updateCallerInfo();
        if (VoipManager.getCoreIfAvailable() != null) {
            VoipManager.getInstance().routeAudioToBluetooth();
        }
        // Syncs the speaker and mic icons from the shared audio state, in case a call is already
        // in progress.
        refreshInCallActions();
        LogFiles.ignoreMessage("OutgoingCallActivity onCreate() end");
        // Five quality bands cover scores from far below 0 up to 5, each with its own thresholds
        // for the poor, reconnecting and stable states; a threshold of -1 leaves that state unset
        // for the band.
        String qualityRules = "[ " +
                "{ 'min':-99999, 'max':2, 'poorConnectionThreshold':-1, " +
                "'reconnectingThreshold':-1, 'stableConnectionThreshold':-1 }, " +
                "{ 'min':2, 'max':2.5, 'poorConnectionThreshold':1, " +
                "'reconnectingThreshold':-1, 'stableConnectionThreshold':-1 }, " +
                "{ 'min':2.5, 'max':3, 'poorConnectionThreshold':1, " +
                "'reconnectingThreshold':-1, 'stableConnectionThreshold':-1 }, " +
                "{ 'min':3, 'max':3.5, 'poorConnectionThreshold':3, " +
                "'reconnectingThreshold':-1, 'stableConnectionThreshold':-1 }, " +
                "{ 'min':3.5, 'max':5, 'poorConnectionThreshold':-1, " +
                "'reconnectingThreshold':-1, 'stableConnectionThreshold':1 } ]";
        qualityMonitor = CallQualityMonitor.create(qualityRules);

        // Two bandwidth bands split at 2: the lower band sets a reconnecting threshold and the
        // upper one a stable threshold. The download and upload monitors share this table.
        String bandwidthQualityMonitor = "[ " +
                "{ 'min':-99999, 'max':2, 'poorConnectionThreshold':-1, " +
                "'reconnectingThreshold':1, 'stableConnectionThreshold':-1 }, " +
                "{ 'min':2, 'max':99999, 'poorConnectionThreshold':-1, " +
                "'reconnectingThreshold':-1, 'stableConnectionThreshold':1 } ]";

        downloadMonitor = CallQualityMonitor.create(bandwidthQualityMonitor);
        uploadMonitor = CallQualityMonitor.create(bandwidthQualityMonitor);

        // All three monitors report to this activity through the CallQualityCallback methods.
        qualityMonitor.setListener(this);
        downloadMonitor.setListener(this);
        uploadMonitor.setListener(this);

        // Binding is left until the monitors exist, so stats callbacks that follow client
        // registration can use them.
        isBound = bindService(new Intent(this, VoipService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "onDestroy : " + VoipService.callRinging + "   " + isBound);
        }
        LogFiles.ignoreMessage("OutgoingCallActivityonDestroy : " + VoipService.callRinging
                + "   " + isBound);

        // Unregisters before unbinding so the service stops calling back into a destroyed screen;
        // nulling the connection stops dismiss from unbinding a second time.
        if ((serviceConnection != null) && (isBound)) {
            if (voipService != null) {
                voipService.registerOutgoingClient(null);
            }
            unbindService(serviceConnection);
            isBound = false;
            serviceConnection = null;
        }
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While ringing, either volume key silences the ring; the event still goes to the
        // superclass for normal handling.
        if (VoipService.callRinging && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode ==
                KeyEvent.KEYCODE_VOLUME_UP)) {
            if (Engine.loggingEnabled) {
                Log.d("OutgoingCallActivity", " KeyEvent.KEYCODE_VOLUME_DOWN");
            }
            LogFiles.ignoreMessage("OutgoingCallActivity KeyEvent.KEYCODE_VOLUME_DOWN");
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "onNewIntent()");
        }
        LogFiles.ignoreMessage("OutgoingCallActivity onNewIntent()");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs icons because the route or mic may have changed while paused, and hides the
        // call stats view.
        refreshInCallActions();
        keypadRestorePending = false;
        callStatsView.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "onStop : " + VoipService.callRinging + "   " + isBound);
        }
        LogFiles.ignoreMessage("OutgoingCallActivity onStop : " + VoipService.callRinging +
                "   " + isBound);
        Common.hideKeyboard(this);
    }

    /**
     * Icon priority for the speaker button: an active Bluetooth route, then the shared speaker
     * flag, then earpiece. With no core, the mic icon falls back to ic_mic_on.
     */
    public void refreshInCallActions() {
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", " refreshInCallActions : BluetoothManager : " + BluetoothManager
                    .getInstance().isUsingBluetoothAudioRoute() + "  isUsingBluetoothAudioRoute " +
                    BluetoothManager.getInstance().isUsingBluetoothAudioRoute());
        }
        LogFiles.ignoreMessage("OutgoingCallActivity refreshInCallActions : " +
                "BluetoothManager : " + BluetoothManager.getInstance().isUsingBluetoothAudioRoute
                () + "  isUsingBluetoothAudioRoute " + BluetoothManager.getInstance()
                .isUsingBluetoothAudioRoute());
        if (BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
            speakerButtonIcon.setImageResource(R.drawable.ic_bt);
        } else {
            if (VoipService.speakerOn) {
                speakerButtonIcon.setImageResource(R.drawable.ic_speaker_on);
            } else {
                speakerButtonIcon.setImageResource(R.drawable.ic_speaker_off);
            }

        }

        if (VoipManager.getCoreIfAvailable() != null) {
            if (VoipManager.getCore().micEnabled()) {
                micIcon.setImageResource(R.drawable.ic_mic_off);
            } else {
                micIcon.setImageResource(R.drawable.ic_mic_on);
            }
        } else {
            micIcon.setImageResource(R.drawable.ic_mic_on);
        }

        // An open route sheet is closed because its highlights may no longer match the route.
        if (audioRouteSheet != null && audioRouteSheet.isShowing()) {
            audioRouteSheet.dismiss();
        }
    }

    /**
     * Shows the digit in black at full size, followed by its letters in red at half size; the
     * digit must come first because the key listener reads only the first character.
     */
    private static SpannableStringBuilder buildDigitLabel(String digit, String letters) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString digitSpan = new SpannableString(digit);
        digitSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, digit.length(), 0);
        digitSpan.setSpan(new RelativeSizeSpan(1f), 0, digit.length(), 0);
        ssb.append(digitSpan);
        SpannableString spn = new SpannableString(letters);
        spn.setSpan(new ForegroundColorSpan(
                        Color.RED),
                0,
                letters.length(),
                0);
        spn.setSpan(new RelativeSizeSpan(0.5f), 0, letters.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(new BaselineShiftSpan(), 0, spn.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(spn);
        return ssb;
    }

    @Override
    public void updateTimerText(final String timerText) {
        // Posts to the UI thread so the service can call this from any thread.
        OutgoingCallActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                LogFiles.ignoreMessage("OutgoingCallActivity onUpdate(), timer Update " + timerText);
                callTimeView.setText(timerText);
            }
        });
    }

    /**
     * Sends an analytics screen view; any failure getting or using the tracker is caught so the
     * screen still opens.
     */
    protected void trackScreen(String screenName) {
        try {
            Tracker mTracker = ((WelravoApp) getApplication()).getTracker();
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().log("invokeAnalytics:: Tracker for screen ::" + screenName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the symbol is used; the digit argument is ignored, and the label is coloured red.
     */
    private static SpannableStringBuilder buildSymbolLabel(String digit, String letters) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString symbolSpan = new SpannableString(letters);
        symbolSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, letters.length(), 0);
        ssb.append(symbolSpan);
        return ssb;
    }

    /**
     * Sends the tone into the current call and then plays it locally; any exception, for example
     * with no core or call, is caught, so the digit still appears in the display.
     */
    private void sendDtmf(final char dtmf_code) {
        char strDtmfCode = dtmf_code;
        try {
            VoipManager.getCore().getCurrentCall().sendDtmf(strDtmfCode);
            VoipManager.getInstance().playDtmfIfEnabled(WelravoApp.getAppContext()
                    .getContentResolver(), dtmf_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all twelve keys. Example: pressing 5 reads the label "5  JKL", takes '5', appends
     * it to dtmfBuffer, displays the buffer and sends '5'.
     */
    class DigitKeyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            String text;
            // The key 1 click arrives from its layout, which has no text, so its character is set
            // directly.
            if (v.getId() == R.id.digit1Layout) {
                text = "1";
                if (Engine.loggingEnabled) {
                    Log.d("OutgoingCallActivity", " Pressed KeyCode : " + "digit1Layout : "
                            + text + "  " + text.charAt(0));
                }
                LogFiles.ignoreMessage("OutgoingCallActivity Pressed KeyCode : "
                        + "digit1Layout : " + text + "  " + text.charAt(0));
            } else {
                text = ((AppCompatTextView) v).getText().toString();
            }
            if (Engine.loggingEnabled) {
                Log.d("OutgoingCallActivity", " Pressed KeyCode : " + text + "  " + text.charAt(0));
            }
            LogFiles.ignoreMessage("OutgoingCallActivity Pressed KeyCode : " + text + "  " + text
                    .charAt(0));


            dtmfBuffer += text.charAt(0);
            dtmfDisplayView.setText(dtmfBuffer);
            sendDtmf(text.charAt(0));

        }
    }

    /**
     * Digits sent since the keypad last opened; showKeypad resets it to empty.
     */
    String dtmfBuffer = "";

    /**
     * Called when the call ends: unbinds, if still bound, before finishing, and nulls the
     * connection so onDestroy skips a second unbind.
     */
    @Override
    public void dismiss() {
        OutgoingCallActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                if (Engine.loggingEnabled) {
                    Log.d("OutgoingCallActivity", "callEnd");
                }
                LogFiles.ignoreMessage("OutgoingCallActivity callEnd()");
                if ((serviceConnection != null) && (isBound)) {
                    voipService.registerOutgoingClient(null);
                    unbindService(serviceConnection);
                    isBound = false;
                    serviceConnection = null;
                }

                if (OutgoingCallActivity.this != null)
                    finish();
            }
        });
    }

    @Override
    public void onPoorNetworkChanged(boolean poorNetworkAvailable) {
        if (poorNetworkAvailable) {
            qualityStatusView1.setVisibility(View.VISIBLE);
        } else {
            qualityStatusView1.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCallStateChanged(Call.State state) {
        switch (state) {
            case StreamsRunning:
                break;
            case Released:
            case End:

                break;
            default:
                break;
        }
    }

    @Override
    public void onCallStatsUpdated(Call call, CallStats stats) {
        if (Engine.loggingEnabled) {
            Log.d("OutgoingCallActivity", "callStatsUpdate() called with: call = [" + call + "], stats =" +
                    " [" + stats.getJitterBufferSizeMs() + "]");
        }
        // Give to the quality monitor the call statistics
        qualityMonitor.notifyRating(call.getCurrentQuality());
        downloadMonitor.notifyRating(stats.getDownloadBandwidth());
        uploadMonitor.notifyRating(stats.getUploadBandwidth());
    }

    @Override
    public void onReconnectingChanged(boolean reconnecting) {
        if (reconnecting) {
            VoipManager.getInstance().playReconnectingTone();
            VoipService.getInstance().reconnectCall();
            qualityStatusView2.setVisibility(View.VISIBLE);
        } else {
            VoipManager.getInstance().stopReconnectingTone();
            qualityStatusView2.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRingStarted() {

    }

}
