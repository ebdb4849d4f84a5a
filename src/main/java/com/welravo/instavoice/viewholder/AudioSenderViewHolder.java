/*
 * Holds the audio-message widgets of a sent conversation item so a list can fill them without
 * searching the view tree each time. The constructor hands the Context to ViewHolderBase and then
 * runs bindViews, so every field is looked up once from the given FrameLayout before the holder is
 * used. reset then clears the voice bar and date text and hides the transcript, rating and
 * location views, so a reused holder shows nothing of its previous message until it is bound
 * again.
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

/**
 * @brief This will be all the audio specific widgets of conversation sender list item.
 */
public class AudioSenderViewHolder extends ViewHolderBase {

    public RelativeLayout senderAudioLayout;

    public ConvVoiceBarComponent voiceBar;
    public TextView voiceBarText;    // The voice bar time textview.

    public TextView audioLocText = null;

    /**
     * @brief Vsms text to display.
     */
    public TextView vsmsToText;

    public TextView vsmsDateText;   //The date of vsms.

    public LinearLayout vsmsNumLayout;
    public LinearLayout fromVsmsDateLayout;
    public TextView fromVsmsDateText;   //The date of vsms. i.e. from.
    public LinearLayout fromVsmsNumLayout;

    public CustomTextview transcriptBody = null;
    public
    LinearLayout transcriptDropdown = null;
    public AppCompatImageButton transcriptButton = null;
    public LinearLayout transRateLayout = null;
    public TextView transcriptRating = null;
    public View playerBaseView = null;
    public ImageButton playPauseButton = null;
    public ImageButton skipBackButton = null;
    public ImageButton skipForwardButton = null;
    public AppCompatImageButton callIconButton = null;
    public TextView transcriptConfidence = null;

    public TextView transRespStateText = null;

    /**
     * Defaults to false, and neither bindViews nor reset changes it, so its value carries over
     * when the holder is reused.
     */
    public boolean transcriptExpanded;

    public View playerFrame = null;
    /**
     *@brief The border view of the audio player.
     */
    public View playerBorder = null;

    public AudioSenderViewHolder(FrameLayout baseRecievedItem, Context iCont) {
        super(iCont);
        bindViews(baseRecievedItem);
    }

    private void bindViews(FrameLayout item){

        senderAudioLayout = item.findViewById(R.id.conversation_senderAudio);

        voiceBar = item.findViewById(R.id.audiobar);
        playerBorder = item.findViewById(R.id.audio_player_border);

        // Taken from the voice bar component rather than looked up by id, so the layout must
        // contain the audiobar view; if findViewById returned null, this line would throw inside
        // the constructor.
        voiceBarText = voiceBar.progressTimeView;

        primaryText = item
                .findViewById(R.id.conversation_SAtextDate);
        // secondaryText, inherited from ViewHolderBase, and audioLocText below are found by the
        // same id, so both point at one view; hiding audioLocText in reset also hides what
        // secondaryText shows.
        secondaryText = item.findViewById(R.id.conv_sender_audio_loc);
        vsmsNumLayout = item.findViewById(R.id.conversation_senderVsmsNum);
        audioLocText = item.findViewById(R.id.conv_sender_audio_loc);
        vsmsToText = item.findViewById(R.id.conversation_SAVsmsto);
        vsmsDateText = item.findViewById(R.id.conversation_SAVsmstextDate);
        fromVsmsDateLayout = item
                .findViewById(R.id.conversation_fromSenderVsmsDate);
        fromVsmsDateText = item
                .findViewById(R.id.conversation_fromSTVsmstextDate);

        fromVsmsNumLayout = item
                .findViewById(R.id.conversation_fromSenderVsmsNum);

        transcriptBody = item.findViewById(R.id.voice_bar_transcript_body);
        transcriptDropdown = item.findViewById(R.id.voice_bar_transcript_dropdown);
        playerBaseView = item.findViewById(R.id.audio_player_base_view);
        transcriptButton = item.findViewById(R.id.transcript_button);
        transRateLayout = item.findViewById(R.id.trans_rate_option_lyt);
        transcriptRating = item.findViewById(R.id.voice_bar_transcript_rating);
        playPauseButton = item.findViewById(R.id.audio_player_controller_play_pause);
        skipBackButton = item.findViewById(R.id.audio_player_controller_skipback);
        skipForwardButton = item.findViewById(R.id.audio_player_controller_skipfront);
        callIconButton = item.findViewById(R.id.call_icon_btn);
        transcriptConfidence = item.findViewById(R.id.voice_bar_transcript_confidence);
        transRespStateText = item.findViewById(R.id.trans_resp_state_tv);
    }

    /**
     * Every step is null-checked because findViewById returns null when an id is absent from the
     * inflated layout. The body is wrapped in a catch of Throwable, so a failure is printed and
     * the steps after it are skipped rather than thrown to the caller. Views set to GONE here stay
     * hidden until the binding code makes them visible again.
     */
    @Override
    public void reset() {
        try {
            if (voiceBar != null) {
                voiceBar.clearIcons();
                voiceBar.setTag(null);
            }
            if (null != primaryText) {
                primaryText.setText(null);
                primaryText.setTag(null);
            }
            if (null != transcriptButton) {
                transcriptButton.setVisibility(View.GONE);
            }
            if (null != transcriptDropdown) {
                transcriptDropdown.setVisibility(View.GONE);
            }
            if (null != transRateLayout) {
                transRateLayout.setVisibility(View.GONE);
            }

            if (null != playerBaseView) {
                // Resource id 0 removes the background rather than setting one, so a background
                // chosen for one message does not show on the next.
                playerBaseView.setBackgroundResource(0);
            }
            if (null != audioLocText) {
                audioLocText.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
