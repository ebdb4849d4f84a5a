/*
 * Holds the views of one audio-message row in a RecyclerView list of conversations and routes its
 * input. The constructor looks up the row's views and fills the shared fields of
 * BaseMessageViewHolder. Ordinary clicks go to the listener passed in, and long clicks come to
 * this holder. A long click reads the row's conversation from the adapter, which must be a
 * ConversationAdapter2, labels the two action buttons and highlights the last message. A long
 * click while the action row is visible hides it instead.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.ConversationAdapter2;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.views.VoiceBarComponent;

import de.hdodenhof.circleimageview.CircleImageView;

public class AudioMessageViewHolder extends BaseMessageViewHolder implements View.OnLongClickListener {

    public ImageView deliverIcon;
    public ImageView audioIcon;
    public VoiceBarComponent voiceBar;
    public LinearLayout chatAudioCountLayout;
    public RelativeLayout showHideLayout;
    public View rootView;
    /**
     * Kept only to reach ConversationAdapter2 in onLongClick; any other adapter type makes those
     * casts throw ClassCastException.
     */
    private RecyclerView.Adapter adapter;

    public AudioMessageViewHolder(View itemView, RecyclerView.Adapter adapter, View.OnClickListener listener) {
        super(itemView);
        rootView = itemView;
        this.adapter = adapter;

        userNameText = (TextView) itemView.findViewById(R.id.chat_audio_userName);
        timeText = (TextView) itemView.findViewById(R.id.messgTime);
        contactImage = (CircleImageView) itemView.findViewById(R.id.contact_image);
        showHideLayout = itemView.findViewById(R.id.show_hide_home_trans_btn_lyt);

        chatCountText = (TextView) itemView.findViewById(R.id.no_of_chat_audio);
        chatAudioCountLayout = itemView.findViewById(R.id.no_of_chat_audioLL);

        deliverIcon = itemView.findViewById(R.id.iv_audio_deliver);
        audioIcon = itemView.findViewById(R.id.audio_iconIV);

        voiceBar = itemView.findViewById(R.id.audiobar);

        withdrawCloseButton = (Button) itemView.findViewById(R.id.withdrawCloseBT);
        deleteLeaveBlockButton = (Button) itemView.findViewById(R.id.deleteLeaveBlockBT);
        blockLeaverLayout = (RelativeLayout) itemView.findViewById(R.id.blockLeaverRL);
        separatorView = itemView.findViewById(R.id.view_separater);

        // Views wired here without a null check must exist in the row layout, because findViewById
        // returns null for a missing id and the call would throw.
        withdrawCloseButton.setOnClickListener(listener);
        deleteLeaveBlockButton.setOnClickListener(listener);
        chatAudioCountLayout.setOnClickListener(listener);
        userNameText.setOnClickListener(listener);
        timeText.setOnClickListener(listener);
        // The voice bar's play/pause and transcript buttons are null-checked, so they are wired
        // only when the component exposes them.
        if (voiceBar.playPauseButton != null)
            voiceBar.playPauseButton.setOnClickListener(listener);
        if (voiceBar.transcriptButton != null)
            voiceBar.transcriptButton.setOnClickListener(listener);
        // The contact image gets the click listener only when the row layout contains
        // show_hide_home_trans_btn_lyt; its long-click listener below is set either way.
        if(showHideLayout != null)
         contactImage.setOnClickListener(listener);
        chatCountText.setOnClickListener(listener);
        audioIcon.setOnClickListener(listener);
        itemView.setOnClickListener(listener);

        // Long clicks on these seven views, the row itself included, all land in onLongClick, so
        // each one toggles the same action row.
        chatAudioCountLayout.setOnLongClickListener(this);
        userNameText.setOnLongClickListener(this);
        timeText.setOnLongClickListener(this);
        contactImage.setOnLongClickListener(this);
        chatCountText.setOnLongClickListener(this);
        audioIcon.setOnLongClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {

        // A negative getAdapterPosition() leaves everything unchanged, but the press is still consumed.
        if (getAdapterPosition() < 0) {
            return true;
        }
        // Shows the block/leave action row, or hides it when it is already visible
        if (blockLeaverLayout.getVisibility() != View.VISIBLE) {

            // Both labels come from the adapter's context. With receiverType "g" the second button
            // reads leave; with any other value, null included, it reads chats_block. The first
            // button reads closeDrawer in both cases.
            MessageBean messageBean = ((ConversationAdapter2) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
            // The message id, not the position, goes to setHighlightedId, followed by
            // onPositionHidden and a full notifyDataSetChanged; this branch never makes
            // blockLeaverLayout visible itself.
            Long id = messageBean.messageId;
            Context context = ((ConversationAdapter2) adapter).context;
            if ("g".equals(messageBean.receiverType)) {
                withdrawCloseButton.setText(context.getResources().getText(R.string.closeDrawer));
                deleteLeaveBlockButton.setText(context.getResources().getText(R.string.leave));
            } else {
                withdrawCloseButton.setText(context.getResources().getText(R.string.closeDrawer));
                deleteLeaveBlockButton.setText(context.getResources().getText(R.string.chats_block));
            }

            ((ConversationAdapter2) adapter).setHighlightedId(id);
            ((ConversationAdapter2) adapter).onPositionHidden(getAdapterPosition());
            ((ConversationAdapter2) adapter).notifyDataSetChanged();

        } else {
            // Hiding is local: only this row's layout changes, and the highlight is cleared
            // without notifying the adapter.
            blockLeaverLayout.setVisibility(View.GONE);
            ((ConversationAdapter2) adapter).setHighlightedId(null);
        }

        return true;
    }
}
