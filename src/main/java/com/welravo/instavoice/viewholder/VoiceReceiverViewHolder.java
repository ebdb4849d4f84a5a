/*
 * Holds the views of a received voice item inside a frame: a voice bar component with play, skip
 * and duration views, number and date rows, a call button and transcript controls. The constructor
 * binds them all by id and takes the duration text from the voice bar itself. clearViews returns
 * the bar, the date text and the optional rows to an empty, hidden state before reuse.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.welravo.instavoice.R;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import com.welravo.instavoice.views.CustomTextview;

public class VoiceReceiverViewHolder extends ViewHolderBase {
    public TextView receiverDateText;

    public ConvVoiceBarComponent voiceBar;
    /**
     * Player and transcript fields start as null and stay null when the layout lacks their ids.
     */
    public ImageButton playPauseButton = null;
    public ImageButton skipBackButton = null;
    public ImageButton skipFrontButton = null;
    public View playerBorder;
    public TextView voiceBarDurationText;

    public AppCompatImageButton callButton = null;
    public LinearLayout receiverNumLayout;
    public LinearLayout fromNumLayout;
    public LinearLayout fromDateLayout;
    public TextView fromDateText;

    public CustomTextview transcriptBody = null;
    public View playerBaseView = null;
    public LinearLayout transcriptDropdown = null;
    public LinearLayout rateOptionLayout = null;
    public TextView transcriptRatingText = null;
    public TextView transcriptConfidenceText = null;
    public TextView transcriptStateText = null;
    public AppCompatImageButton transcriptButton = null;
    public View spacerView = null;

    public boolean flagged;

    public VoiceReceiverViewHolder(FrameLayout base, Context cx) {
        super(cx);
        bindViews(base);
    }

    private void bindViews(FrameLayout base) {
        RelativeLayout convReceiverAudioContainer = base.findViewById(R.id.conversation_receiverAudio);
        voiceBar = base.findViewById(R.id.audiobar);
        playerBorder = base.findViewById(R.id.audio_player_border);
        // Read from the voice bar instead of the frame, so voiceBar must have been found on the
        // line above, or this throws NullPointerException.
        voiceBarDurationText = voiceBar.progressTimeView;
        playPauseButton = base.findViewById(R.id.audio_player_controller_play_pause);
        skipBackButton = base.findViewById(R.id.audio_player_controller_skipback);
        skipFrontButton = base.findViewById(R.id.audio_player_controller_skipfront);
        receiverDateText = base.findViewById(R.id.conversation_RAVsmstextDate);
        fromDateLayout = base.findViewById(R.id.conversation_fromVsmsDate);
        fromNumLayout = base.findViewById(R.id.conversation_fromVsmsNum);
        callButton = base.findViewById(R.id.call_icon_btn);
        fromDateText = base.findViewById(R.id.conversation_fromRTVsmstextDate);
        receiverNumLayout = base.findViewById(R.id.conversation_receiverVsmsNum);
        // The date and location views are stored in primaryText and secondaryText from
        // ViewHolderBase.
        primaryText = (TextView) base.findViewById(R.id.conversation_RAtextDate);
        secondaryText = (TextView) base.findViewById(R.id.conv_receiver_audio_loc);
        final ImageButton iv1 = base.findViewById(R.id.call_icon_btn);

        transcriptBody = base.findViewById(R.id.voice_bar_transcript_body);
        transcriptDropdown = base.findViewById(R.id.voice_bar_transcript_dropdown);
        playerBaseView = base.findViewById(R.id.audio_player_base_view);
        rateOptionLayout = base.findViewById(R.id.trans_rate_option_lyt);
        transcriptButton = base.findViewById(R.id.transcript_button);
        transcriptRatingText = base.findViewById(R.id.voice_bar_transcript_rating);
        transcriptConfidenceText = base.findViewById(R.id.voice_bar_transcript_confidence);
        transcriptStateText = base.findViewById(R.id.trans_resp_state_tv);
    }

    /**
     * The whole reset sits inside one try block, so a failure part-way is printed and skips the
     * remaining steps. The transcript texts, the play and skip buttons and fromNumLayout keep what
     * the last bind left.
     */
    public void clearViews() {
        try {
            if (voiceBar != null) {
                voiceBar.clearIcons();
                // The bar's tag is cleared, like primaryText's below, so a value stored by an
                // earlier bind cannot be read for the new item.
                voiceBar.setTag(null);
                voiceBar.setDownloadProgressBarVisibility(View.GONE);
            }
            if (primaryText != null) {
                primaryText.setText(null);
                primaryText.setTag(null);
            }

            if (transcriptButton != null) {
                transcriptButton.setVisibility(View.GONE);
            }
            if (transcriptDropdown != null) {
                transcriptDropdown.setVisibility(View.GONE);
            }
            if (rateOptionLayout != null) {
                rateOptionLayout.setVisibility(View.GONE);
            }
            if (playerBaseView != null) {
                // Resource id 0 removes the player base's background.
                playerBaseView.setBackgroundResource(0);
            }

            // The number, from-date and location rows start hidden, so any bind that needs them
            // has to make them visible again.
            if (receiverNumLayout != null)
                receiverNumLayout.setVisibility(View.GONE);
            if (fromDateLayout != null)
                fromDateLayout.setVisibility(View.GONE);
            if (secondaryText != null)
                secondaryText.setVisibility(View.GONE);


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
