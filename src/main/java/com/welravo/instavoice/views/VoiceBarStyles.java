/*
 * A lazily created singleton that loads voice bar colors, drawables and drawable resource ids
 * once, from the Context given to the first getInstance call. createStyle then builds a new
 * BarStyle from these cached values for an integer bar type. Inside the conversation window it
 * fills the Drawable fields; outside it fills backgroundRes with a resource id, and callers read
 * whichever set was filled. Every style also gets dateColor. The public static trolleyGray is
 * written by the constructor, so it reads 0 until getInstance has run once.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.welravo.instavoice.R;

public class VoiceBarStyles {
    /**
     * Set in the constructor, so it is 0 until the first getInstance call.
     */
    public static int trolleyGray;
    /**
     * Later getInstance calls return this object, whatever Context they pass.
     */
    private static VoiceBarStyles instance;
    /**
     * Kept for the singleton's lifetime; the constructor reads two colors through it and the rest
     * through context_in, which is the same object.
     */
    private Context context=null;
    private int kellyGreen=0;
    private int grannySmithApple=0;
    private int richElectricBlue=0;
    private int columbiaBlue=0;
    private int vermilion=0;
    private int lightSalmonPink=0;
    private int carrotOrange=0;
    /**
     * Resolved color ints; createStyle uses these for text, icon and stroke colors.
     */
    private int manatee=0, darkGray=0, lightGray=0, dateColor=0;

    /**
     * Hold the same colors as grannySmithApple, columbiaBlue and vermilion; they are used only as
     * accentColor inside the conversation window.
     */
    private int senderBarColor, receiverBarColor, vmBarColor;

    /**
     * Resource ids, not Drawables; outside the conversation window they go into backgroundRes.
     */
    private int homeBarBgRes,altHomeBarBgRes ;


    private int voicemailAudioBarRes;
    private int celebAudioBarRes;
    private int nonIvAudioBarRes;

    /**
     * Each is loaded once, and the same instance goes into every BarStyle that picks it, so a
     * change made to it through one style shows in every other.
     */
    private Drawable senderBarBorder,receiverBarBorder,voicemailConvBarBg,playPauseReadBg,playPauseBg,homePlayPauseReadBg,homePlayPauseBg,celebConvBarBg;

    private Drawable nonIvConvBarBg,nonIvSenderContentBg,playPauseAudioReadBg,playPauseAudioUnreadBg,playPauseAudioBg;
    private Drawable senderContentBg, receiverContentBg, vmContentBg,senderDummyViewBg, vmDummyViewBg, receiverDummyViewBg,nonIvVmDummyViewBg,nonIvSenderButtonBg;
    private int homeButtonBgRes,homeButtonAltRes,homeButtonAltRes2;
    private Drawable senderButtonBg, receiverButtonBg, vmButtonBg;
    private Drawable seekbar, senderSeekbar, receiverSeekbar, receiverSeekbarAlt;


    /**
     * Private, so instances are made only by getInstance. Resources are resolved eagerly, so a
     * later change of theme or configuration is not reflected.
     */
    private VoiceBarStyles(Context context_in) {

        context = context_in;

        kellyGreen = ContextCompat.getColor(context, R.color.kelly_green);
        grannySmithApple = ContextCompat.getColor(context, R.color.granny_smith_apple);
        richElectricBlue = ContextCompat.getColor(context_in, R.color.rich_electric_blue);
        columbiaBlue = ContextCompat.getColor(context_in, R.color.columbia_blue);
        vermilion = ContextCompat.getColor(context_in, R.color.vermilion);
        lightSalmonPink = ContextCompat.getColor(context_in, R.color.light_salmon_pink);
        carrotOrange = ContextCompat.getColor(context_in, R.color.carrot_orange);
        int buff = ContextCompat.getColor(context_in, R.color.buff);
        manatee = ContextCompat.getColor(context_in, R.color.manatee);
        darkGray = ContextCompat.getColor(context_in, R.color.dark_gray);
        lightGray = ContextCompat.getColor(context_in, R.color.light_gray);
        // This assignment is the only write to the static field.
        trolleyGray = ContextCompat.getColor(context_in, R.color.trolley_gray);
        dateColor = ContextCompat.getColor(context_in, R.color.date);


        // Both fields hold the same drawable id, so the home-screen sender and receiver bars share
        // one background.
        homeBarBgRes                    = R.drawable.voice_bar_home_baseview;
        altHomeBarBgRes                 = R.drawable.voice_bar_home_baseview;
        voicemailAudioBarRes            = R.drawable.voicemail_audio_msg_audiobar_bg;
        celebAudioBarRes                = R.drawable.celeb_audio_msg_audiobar_bg;
        nonIvAudioBarRes                = R.drawable.non_iv_audio_msg_audiobar_bg;


        senderBarBorder                 = ContextCompat.getDrawable(context_in,R.drawable.voice_bar_sender_border);
        receiverBarBorder               = ContextCompat.getDrawable(context_in,R.drawable.voice_bar_receiver_border);
        voicemailConvBarBg              = ContextCompat.getDrawable(context_in, R.drawable.voicemail_conv_audio_msg_audiobar_bg);
        playPauseReadBg                 = ContextCompat.getDrawable(context_in, R.drawable.voicebar_play_pause_lyt_bg_read);
        playPauseBg                     = ContextCompat.getDrawable(context_in, R.drawable.voicebar_play_pause_lyt_bg);
        homePlayPauseReadBg             = ContextCompat.getDrawable(context_in, R.drawable.home_voicebar_play_pause_lyt_bg_read);
        homePlayPauseBg                 = ContextCompat.getDrawable(context_in, R.drawable.home_voicebar_play_pause_lyt_bg);
        celebConvBarBg                  = ContextCompat.getDrawable(context_in, R.drawable.celeb_conv_audio_msg_audiobar_bg);
        nonIvConvBarBg                  = ContextCompat.getDrawable(context_in, R.drawable.non_iv_conv_audio_msg_audiobar_bg);


        homeButtonBgRes                 = R.drawable.trans_home_btn_lyt_bg;
        homeButtonAltRes                = R.drawable.trans_home_btn_lyt_bg;
        homeButtonAltRes2                = R.drawable.trans_home_btn_lyt_bg;

        senderButtonBg                  = ContextCompat.getDrawable(context_in, R.drawable.trans_sender_btn_lyt_bg);
        receiverButtonBg                = ContextCompat.getDrawable(context_in, R.drawable.trans_receiver_btn_lyt_bg);
        vmButtonBg                      = ContextCompat.getDrawable(context_in, R.drawable.trans_vm_btn_lyt_bg);

        senderContentBg                 = ContextCompat.getDrawable(context_in, R.drawable.tran_sender_content_lyt_bg);
        receiverContentBg               = ContextCompat.getDrawable(context_in, R.drawable.tran_receiver_content_lyt_bg);
        vmContentBg                     = ContextCompat.getDrawable(context_in, R.drawable.tran_vm_content_lyt_bg);

        senderDummyViewBg               = ContextCompat.getDrawable(context_in, R.drawable.sender_dummy_view_bg);
        receiverDummyViewBg             = ContextCompat.getDrawable(context_in, R.drawable.receiver_dummy_view_bg);
        vmDummyViewBg                   = ContextCompat.getDrawable(context_in, R.drawable.vm_dummy_view_bg);
        nonIvVmDummyViewBg              = ContextCompat.getDrawable(context_in, R.drawable.non_iv_vm_dummy_view_bg);

        Drawable nonIvReceiverContentBg            = ContextCompat.getDrawable(context_in, R.drawable.tran_non_iv_receiver_content_lyt_bg);
        nonIvSenderContentBg            = ContextCompat.getDrawable(context_in, R.drawable.tran_non_iv_sender_content_lyt_bg);
        nonIvSenderButtonBg             = ContextCompat.getDrawable(context_in, R.drawable.trans_non_iv_sender_btn_lyt_bg);

        playPauseAudioReadBg            = ContextCompat.getDrawable(context_in, R.drawable.voicebar_play_pause_audio_lyt_bg_read);
        playPauseAudioUnreadBg          = ContextCompat.getDrawable(context_in, R.drawable.voicebar_play_pause_audio_lyt_bg_unread);
        playPauseAudioBg                = ContextCompat.getDrawable(context_in, R.drawable.voicebar_play_pause_audio_lyt_bg);

        // receiverSeekbar and receiverSeekbarAlt come from the same resource; case 1 uses the
        // first and case 2 the second.
        receiverSeekbar                 = ContextCompat.getDrawable(context_in, R.drawable.voice_bar_seekbar_receiver);
        seekbar                         = ContextCompat.getDrawable(context_in, R.drawable.voice_bar_seekbar);
        receiverSeekbarAlt              = ContextCompat.getDrawable(context_in, R.drawable.voice_bar_seekbar_receiver);
        senderSeekbar                   = ContextCompat.getDrawable(context_in, R.drawable.voice_bar_seekbar_sender);

        // These reread colors already held by grannySmithApple, columbiaBlue and vermilion.
        senderBarColor                  = ContextCompat.getColor(context_in, R.color.granny_smith_apple);
        vmBarColor                      = ContextCompat.getColor(context_in, R.color.columbia_blue);
        receiverBarColor                = ContextCompat.getColor(context_in, R.color.vermilion);

    }

    /**
     * Mutable holder filled by createStyle. Any field a branch does not set keeps 0 or null, so
     * callers must expect, for example, a null seekbarDrawable for types 5 to 9.
     */
    public static class BarStyle {

        public int backgroundRes, textColor, iconColor, strokeColor, accentColor, dateColor;
        public Drawable borderDrawable;
        public Drawable buttonDrawable;
        public Drawable contentDrawable;
        public Drawable playPauseDrawable;
        public Drawable seekbarDrawable;

        public BarStyle(){

        }
    }

    /**
     * The Context of the first call is held for as long as the singleton lives.
     */
    public static VoiceBarStyles getInstance(Context context) {
        if (instance == null) {

            instance = new VoiceBarStyles(context);
        }
        return instance;
    }

    // Builds the colors and backgrounds of a voice bar for the given bar type;
    // the drawables are used in the conversation window, the resource ids elsewhere.
    public BarStyle createStyle(int callerId, boolean isInConversationWindow) {
        // A new holder is made on each call, but its Drawable fields point at the shared cached
        // instances.
        BarStyle barStyle = new BarStyle();

        // Each case sets either Drawables or backgroundRes by window, then the colors; dateColor
        // is added after the switch.
        switch (callerId){
            // Types 7 and 8 share a style with no playPause, seekbar or accent; their text and
            // icons are manatee on a lightGray stroke.
            case 7:
            case 8:
                if (isInConversationWindow) {
                    barStyle.borderDrawable = nonIvConvBarBg;
                    barStyle.buttonDrawable = nonIvSenderButtonBg;
                    barStyle.contentDrawable = nonIvSenderContentBg;
                } else {
                    barStyle.backgroundRes = nonIvAudioBarRes;
                }
                // The chained assignment gives icon and text the same manatee color.
                barStyle.iconColor  = barStyle.textColor = manatee;

                barStyle.strokeColor = lightGray;
                break;


            // Type 2 differs from type 1 only in the read play and pause background, the darkGray
            // text and receiverSeekbarAlt; the backgrounds and columbiaBlue stroke are the same.
            case 2:
                if (isInConversationWindow) {
                    barStyle.borderDrawable = receiverBarBorder;
                    barStyle.buttonDrawable = receiverButtonBg;
                    barStyle.contentDrawable = receiverContentBg;
                    barStyle.playPauseDrawable = playPauseAudioReadBg;
                    // vmBarColor resolves to columbia blue, the same as the stroke.
                    barStyle.accentColor = vmBarColor;
                } else {
                    barStyle.backgroundRes = altHomeBarBgRes;
                }
                barStyle.textColor = darkGray;
                barStyle.seekbarDrawable = receiverSeekbarAlt;
                barStyle.iconColor = barStyle.textColor;
                barStyle.strokeColor = columbiaBlue;
                break;
            // Type 1 takes the unread play and pause background and richElectricBlue text, so type
            // 1 and type 2 bars can be told apart.
            case 1:
                if (isInConversationWindow) {
                    barStyle.borderDrawable = receiverBarBorder;
                    barStyle.buttonDrawable = receiverButtonBg;
                    barStyle.contentDrawable = receiverContentBg;
                    barStyle.playPauseDrawable = playPauseAudioUnreadBg;
                    barStyle.accentColor = vmBarColor;
                } else {
                    barStyle.backgroundRes = altHomeBarBgRes;
                }
                barStyle.textColor = richElectricBlue;
                barStyle.seekbarDrawable = receiverSeekbar;
                barStyle.iconColor = barStyle.textColor;
                barStyle.strokeColor = columbiaBlue;
                break;
            // Type 0 uses the sender drawables, with kellyGreen for text, icon and stroke, and the
            // granny smith accent.
            case 0:
                if (isInConversationWindow) {
                    barStyle.borderDrawable = senderBarBorder;
                    barStyle.buttonDrawable = senderButtonBg;
                    barStyle.contentDrawable = senderContentBg;
                    barStyle.playPauseDrawable = playPauseAudioBg;
                    barStyle.accentColor = senderBarColor;
                } else {
                    barStyle.backgroundRes = homeBarBgRes;
                }
                barStyle.textColor = kellyGreen;
                barStyle.seekbarDrawable = senderSeekbar;
                barStyle.iconColor = barStyle.textColor;
                barStyle.strokeColor = kellyGreen;
                break;

            // Type 9 uses the sender backgrounds like type 0 but sets no playPause, seekbar or
            // accent; it has darkGray text and a grannySmithApple stroke.
            case 9:

                if (isInConversationWindow) {
                    barStyle.borderDrawable = senderBarBorder;
                    barStyle.buttonDrawable = senderButtonBg;
                    barStyle.contentDrawable = senderContentBg;
                } else {
                    barStyle.backgroundRes = homeBarBgRes;
                }
                barStyle.textColor = darkGray;
                barStyle.iconColor = barStyle.textColor;
                barStyle.strokeColor = grannySmithApple;
                break;

            // Types 3 and 4 are the only ones that set playPauseDrawable outside the conversation
            // window, choosing the home variant alongside backgroundRes.
            case 3:

                if (isInConversationWindow) {
                    barStyle.borderDrawable = voicemailConvBarBg;
                    barStyle.playPauseDrawable = playPauseReadBg;
                    barStyle.buttonDrawable = vmButtonBg;
                    barStyle.contentDrawable = vmContentBg;
                    // receiverBarColor resolves to vermilion, so the accent of type 3 and type 4
                    // bars is vermilion.
                    barStyle.accentColor = receiverBarColor;
                } else {
                    barStyle.playPauseDrawable = homePlayPauseReadBg;
                    barStyle.backgroundRes = voicemailAudioBarRes;
                }
                barStyle.textColor = darkGray;
                barStyle.seekbarDrawable = seekbar;
                barStyle.iconColor = barStyle.textColor;
                barStyle.strokeColor = lightSalmonPink;
                break;
            // Type 4 mirrors type 3 but with unread play and pause backgrounds and vermilion text;
            // both use lightSalmonPink strokes and the plain seekbar.
            case 4:

                if (isInConversationWindow) {
                    barStyle.borderDrawable = voicemailConvBarBg;
                    barStyle.playPauseDrawable = playPauseBg;
                    barStyle.buttonDrawable = vmButtonBg;
                    barStyle.contentDrawable = vmContentBg;
                    barStyle.accentColor = receiverBarColor;
                } else {
                    barStyle.playPauseDrawable = homePlayPauseBg;
                    barStyle.backgroundRes = voicemailAudioBarRes;
                }
                barStyle.textColor = vermilion;
                barStyle.strokeColor = lightSalmonPink;
                barStyle.iconColor = barStyle.textColor;
                barStyle.seekbarDrawable = seekbar;

                break;
            // Types 5 and 6 build identical styles: celebrity backgrounds, sender button and
            // content inside the window, and carrotOrange for text, icon and stroke.
            case 5:

                if (isInConversationWindow) {
                    barStyle.borderDrawable = celebConvBarBg;
                    barStyle.buttonDrawable = senderButtonBg;
                    barStyle.contentDrawable = senderContentBg;
                } else {
                    barStyle.backgroundRes = celebAudioBarRes;
                }
                barStyle.textColor = carrotOrange;
                barStyle.iconColor = barStyle.textColor;
                barStyle.strokeColor = carrotOrange;
                break;
            case 6:

                if (isInConversationWindow) {
                    barStyle.borderDrawable = celebConvBarBg;
                    barStyle.buttonDrawable = senderButtonBg;
                    barStyle.contentDrawable = senderContentBg;
                } else {
                    barStyle.backgroundRes = celebAudioBarRes;
                }
                barStyle.textColor = carrotOrange;
                barStyle.iconColor = barStyle.textColor;
                barStyle.strokeColor = carrotOrange;
                break;
            // Any other value, including negatives, gets only the sender border inside the window,
            // or homeBarBgRes outside, plus kellyGreen text and senderSeekbar.
            default:
                if (isInConversationWindow) {
                    barStyle.borderDrawable = senderBarBorder;
                } else {
                    barStyle.backgroundRes = homeBarBgRes;
                }
                barStyle.textColor = kellyGreen;
                barStyle.iconColor = barStyle.textColor;
                barStyle.strokeColor = grannySmithApple;
                barStyle.seekbarDrawable = senderSeekbar;
                break;
        }
        // Set after the switch so every branch, the default included, carries the same date color.
        barStyle.dateColor = dateColor;
        return barStyle;
    }
}
