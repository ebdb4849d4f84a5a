/*
 * Binds one row of a conversation list and turns taps on the row and its two action buttons into
 * actions on the ConversationBean at the holder's adapter position. The one holder instance is the
 * click and long-click listener for both buttons and the whole row, and onClick tells them apart
 * by view id. A long press while the action layout is hidden labels the buttons by conversation
 * kind, records the last message id as highlighted and asks the adapter to refresh; a long press
 * while it is visible hides it and clears the highlight.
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

public class ConversationListViewHolder extends BaseMessageViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public ImageView deliverIcon;
    public TextView lastSenderNameText;
    public TextView chatText;
    public ImageView imageIcon;
    /**
     * Kept with the general adapter type but cast to ConversationAdapter2 at every use, so the
     * holder works only with that adapter; any other adapter causes a ClassCastException on the
     * first click.
     */
    private RecyclerView.Adapter adapter;

    public ConversationListViewHolder(View view, RecyclerView.Adapter adapter) {
        super(view);
        this.adapter = adapter;
        userNameText = (TextView) view.findViewById(R.id.chat_userName);
        timeText = (TextView) view.findViewById(R.id.chat_time);
        contactImage = (CircleImageView) view.findViewById(R.id.contact_image);

        deliverIcon = view.findViewById(R.id.iv_image_deliver);
        lastSenderNameText = view.findViewById(R.id.tv_lastsendername_image);
        chatText = view.findViewById(R.id.chat_text_TV);
        chatCountText = (TextView) view.findViewById(R.id.number_tv);
        imageIcon = view.findViewById(R.id.image_icon);

        withdrawCloseButton = (Button) view.findViewById(R.id.withdrawCloseBT);
        deleteLeaveBlockButton = (Button) view.findViewById(R.id.deleteLeaveBlockBT);
        blockLeaverLayout = (RelativeLayout) view.findViewById(R.id.blockLeaverRL);
        separatorView = view.findViewById(R.id.view_separater);

        withdrawCloseButton.setOnClickListener(this);
        deleteLeaveBlockButton.setOnClickListener(this);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The click is ignored when getAdapterPosition() is negative. The same value indexes the conversation
        // below.
        if (getAdapterPosition() < 0)
            return;
        // Fetched before branching because every branch uses it, and the position is read at click
        // time so it matches the row's current place in the adapter.
        ConversationBean conversationBean = ((ConversationAdapter2)adapter).getConversation(getAdapterPosition());
        if (v.getId() == withdrawCloseButton.getId()) {

            ChatTilesDataManager.getInstance().hideUser(conversationBean.receiverId);

        } else if (v.getId() == deleteLeaveBlockButton.getId()) {

            ((ConversationAdapter2)adapter).onConversationSelected(conversationBean);

        }else {
            // Opens the conversation screen with the receiver id, the badge counter of the last
            // message, a fixed tab index and the section position the adapter maps this row to.
            Intent intent = new Intent(((ConversationAdapter2)adapter).context, ConversationActivity.class);
            intent.putExtra("IV_USER_ID", conversationBean.receiverId);
            intent.putExtra("BADGE_COUNT", conversationBean.lastMsgBean.conversationTileCounter);
            intent.putExtra("selectedTab", 2);
            intent.putExtra(Common.firstVisiblePositionKey, ((ConversationAdapter2)adapter).getSectionPosition(getAdapterPosition()));
            ((ConversationAdapter2)adapter).context.startActivity(intent);

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // When getAdapterPosition() is negative, the long press is consumed without doing anything.
        if (getAdapterPosition() < 0)
            return true;
        if (blockLeaverLayout.getVisibility() != View.VISIBLE) {
            ConversationBean conversationBean = ((ConversationAdapter2)adapter).getConversation(getAdapterPosition());
            MessageBean messageBean = conversationBean.getLastMsgBean();
            Long messageId = messageBean.messageId;
            Context mContext = ((ConversationAdapter2)adapter).context;
            // A receiver type of "g" gets the leave label on the second button and any other type
            // gets the block label; the first button gets the same close label either way.
            if ("g".equals(messageBean.receiverType)) {
                withdrawCloseButton.setText(mContext.getResources().getText(R.string.closeDrawer));
                deleteLeaveBlockButton.setText(mContext.getResources().getText(R.string.leave));
            } else {
                withdrawCloseButton.setText(mContext.getResources().getText(R.string.closeDrawer));
                deleteLeaveBlockButton.setText(mContext.getResources().getText(R.string.chats_block));
            }

            ((ConversationAdapter2)adapter).setHighlightedId(messageId);
            ((ConversationAdapter2)adapter).onPositionHidden(getAdapterPosition());
            ((ConversationAdapter2)adapter).notifyDataSetChanged();
        } else {
            // Hides the action layout and clears the highlight; the cast gives null the Long type
            // the call is written for.
            blockLeaverLayout.setVisibility(View.GONE);
            ((ConversationAdapter2)adapter).setHighlightedId((Long)null);
        }
        // Returning true in every path marks the long press as handled, so the framework does not
        // also deliver it as a click.
        return true;
    }
}
