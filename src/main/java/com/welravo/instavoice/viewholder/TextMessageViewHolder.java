/*
 * Holds the views of one text-message row in a RecyclerView list of conversations and handles its
 * clicks itself. A tap on the close button hides the conversation's user through
 * ChatTilesDataManager. A tap on the block/leave button hands the conversation to the adapter, and
 * a tap elsewhere on the row opens ConversationActivity. A long click labels the action buttons
 * and highlights the last message, or hides an open action row. Both handlers cast the adapter to
 * ConversationAdapter2 and look up the conversation by adapter position.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.ConversationAdapter2;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.utility.Common;

import de.hdodenhof.circleimageview.CircleImageView;

public class TextMessageViewHolder extends BaseMessageViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public TextView messageText;
    public ImageView textIcon;
    public TextView lastSenderNameText;
    public ImageView deliverIcon;
    /**
     * Must be a ConversationAdapter2, because every handler casts it.
     */
    private RecyclerView.Adapter adapter;

    public TextMessageViewHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;

        userNameText = (TextView) itemView.findViewById(R.id.chat_userName);
        timeText = (TextView) itemView.findViewById(R.id.chat_time);
        contactImage = (CircleImageView) itemView.findViewById(R.id.contact_image);
        messageText = itemView.findViewById(R.id.chat_text);
        chatCountText = (TextView) itemView.findViewById(R.id.number_tv);

        deliverIcon = itemView.findViewById(R.id.iv_text_deliver);
        lastSenderNameText = itemView.findViewById(R.id.tv_lastsendername_text);
        textIcon = itemView.findViewById(R.id.text_icon);

        withdrawCloseButton = (Button) itemView.findViewById(R.id.withdrawCloseBT);
        deleteLeaveBlockButton = (Button) itemView.findViewById(R.id.deleteLeaveBlockBT);
        blockLeaverLayout = (RelativeLayout) itemView.findViewById(R.id.blockLeaverRL);
        separatorView = itemView.findViewById(R.id.view_separater);

        // Only the two action buttons and the whole row listen; other child views have no listener
        // of their own here.
        withdrawCloseButton.setOnClickListener(this);
        deleteLeaveBlockButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        // Runs the override below, so messageText is cleared too; this call must stay after the
        // lookups, since a field not yet assigned would be null and skipped.
        clearContent();
    }

    @Override
    public void clearContent() {
        super.clearContent();

        if (messageText != null) messageText.setText(null);
    }

    @Override
    public void onClick(View v) {
        // A negative getAdapterPosition() makes the tap a no-op.
        if (getAdapterPosition() < 0) {
            return;
        }
        ConversationBean conversationBean = ((ConversationAdapter2) adapter).getConversation(getAdapterPosition());
        // Views are told apart by id; any view other than the two buttons, which here can only be
        // the row itself, falls through to opening the conversation.
        if (v.getId() == withdrawCloseButton.getId()) {
            // Keyed by the conversation's receiverId, not by the message id used for highlighting.
            ChatTilesDataManager.getInstance().hideUser(conversationBean.receiverId);
        } else if (v.getId() == deleteLeaveBlockButton.getId()) {
            ((ConversationAdapter2) adapter).onConversationSelected(conversationBean);
        } else {
            // Opens the conversation on tab 0, passing the receiver id, the last message's tile
            // counter as BADGE_COUNT and the section position for getAdapterPosition().
            Intent i = new Intent(((ConversationAdapter2) adapter).context, ConversationActivity.class);
            i.putExtra("IV_USER_ID", conversationBean.receiverId);
            i.putExtra("BADGE_COUNT", conversationBean.lastMsgBean.conversationTileCounter);
            i.putExtra("selectedTab", 0);
            i.putExtra(Common.firstVisiblePositionKey, ((ConversationAdapter2) adapter).getSectionPosition(getAdapterPosition()));
            ((ConversationAdapter2) adapter).context.startActivity(i);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // A negative position also consumes the long press and leaves the row and the adapter
        // untouched.
        if (getAdapterPosition() < 0) {
            return true;
        }
        // Shows the block/leave action row, or hides it when it is already visible
        if (blockLeaverLayout.getVisibility() != View.VISIBLE) {

            // With receiverType "g" the second button reads leave; any other value, null included,
            // gives chats_block, and the first button always reads closeDrawer.
            MessageBean messageBean = ((ConversationAdapter2) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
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
            // Hiding changes only this row and clears the highlight without notifying the adapter,
            // while showing goes through the adapter and a full rebind.
            blockLeaverLayout.setVisibility(View.GONE);
            ((ConversationAdapter2) adapter).setHighlightedId(null);
        }

        return true;
    }
}
