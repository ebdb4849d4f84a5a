/*
 * Binds one call row for either of two adapters. With ConversationAdapter, short taps call,
 * withdraw, delete or open the conversation, and long presses start a multi-select action mode.
 * With ConversationAdapter2, long presses reveal per-row Close and Block or Leave buttons instead.
 * Selection state is shared through static fields of MissedCallFragment (actionMode,
 * ignoreUpdates, conversationList), and ignoreUpdates also serves as the selection-mode flag that
 * sends short taps to toggleSelection. Bulk actions from the action mode and single actions from
 * the row buttons both check connectivity first, then go to the engine's chat message controller
 * with the "Home" source.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.ConversationAdapter;
import com.welravo.instavoice.adapter.ConversationAdapter2;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;

import java.util.ArrayList;

public class VoipCallViewHolder3 extends BaseMessageViewHolder implements View.OnClickListener, View.OnLongClickListener{

    public TextView voipCallTitle;
    public AppCompatImageView callTagIcon;
    public ImageView voipCallButton,voipCallIcon;
    public RelativeLayout toMsgLayout;
    public TextView toText, toPhoneNumText;

    private RecyclerView.Adapter adapter;
    /**
     * Captured from the adapter in onClick, onLongClick or toggleSelection; the action mode
     * callback and the withdraw icon lookup read the latest value.
     */
    private Context context = null;
    private Menu actionMenu;

    public VoipCallViewHolder3(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;

        userNameText = itemView.findViewById(R.id.caller_name);
        timeText = itemView.findViewById(R.id.messgTime);
        contactImage = itemView.findViewById(R.id.contact_image);
        voipCallTitle = itemView.findViewById(R.id.voipcalltitle);
        callTagIcon = itemView.findViewById(R.id.call_tag_img);
        voipCallButton = itemView.findViewById(R.id.voipcall_iv);
        voipCallIcon = itemView.findViewById(R.id.voip_call_icon);
        ImageView deliverIcon = itemView.findViewById(R.id.iv_voipcall_deliver);
        toMsgLayout = itemView.findViewById(R.id.to_msg_lyt);
        toText = itemView.findViewById(R.id.to_tv);
        // Taps and long presses come back to this holder itself; chatCountText, toPhoneNumText and
        // contentLayout get no listeners here.
        voipCallButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        withdrawCloseButton = itemView.findViewById(R.id.withdrawCloseBT);
        deleteLeaveBlockButton = itemView.findViewById(R.id.deleteLeaveBlockBT);
        blockLeaverLayout = itemView.findViewById(R.id.withdrawDeleteRL);
        separatorView = itemView.findViewById(R.id.view_separater);
        voipCallButton.setOnLongClickListener(this);
        itemView.setOnLongClickListener(this);
        withdrawCloseButton.setOnClickListener(this);
        deleteLeaveBlockButton.setOnClickListener(this);
        chatCountText = itemView.findViewById(R.id.no_of_chat_voipcalls);
        toPhoneNumText=itemView.findViewById(R.id.to_phone_num_tv);
        contentLayout = itemView.findViewById(R.id.ll_listitem);
    }

    // Toggles the selection of the conversation at the given position and updates the action mode
    public void toggleSelection(int pos) {


        // Does nothing unless the shared action mode is active.
        if (MissedCallFragment.actionMode != null) {

            ConversationBean conversationBean = null;
            try {
                if (adapter instanceof ConversationAdapter) {
                    conversationBean = ((ConversationAdapter) adapter).getConversation(pos);
                    context = ((ConversationAdapter) adapter).context;
                    // Toggling relies on ConversationBean equality: the first call adds the bean,
                    // a second call on the same row removes it.
                    if (MissedCallFragment.conversationList.contains(conversationBean)) {
                        MissedCallFragment.conversationList.remove(conversationBean);
                    } else {
                        MissedCallFragment.conversationList.add(conversationBean);
                    }
                    ((ConversationAdapter) adapter).notifyDataSetChanged();
                } else if(adapter instanceof com.welravo.instavoice.adapter.ConversationAdapter2){
                    // With ConversationAdapter2 only the bean and context are read; the shared
                    // list is not changed.
                    conversationBean = ((ConversationAdapter2) adapter).getConversation(pos);
                    context = ((ConversationAdapter2) adapter).context;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (MissedCallFragment.conversationList.size() > 0 && MissedCallFragment.actionMode != null) {
                int selectedItemCount = MissedCallFragment.conversationList.size();
                MissedCallFragment.actionMode.setTitle(selectedItemCount + "");
                // Reads the most recently added entry, which is index 0 when exactly one is
                // selected. Example: selecting A then B gives count 2 and hides Withdraw;
                // deselecting B leaves count 1, and Withdraw shows only if A's last message has
                // flow "s" and type "mc" and this call found a bean.
                MessageBean lastMessageBean = MissedCallFragment.conversationList.get(selectedItemCount-1).lastMsgBean;
                if (selectedItemCount == 1 && conversationBean != null && "s".equals(lastMessageBean.messageFlow) && "mc".equals(lastMessageBean.messageType)) {
                    MenuItem withdrawItem= MissedCallFragment.actionMode.getMenu().findItem(R.id.action_withdraw);
                    // The withdraw icon is rebuilt as a vector drawable with no theme each time
                    // the item is shown.
                    withdrawItem.setIcon(androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_withdraw_new, null));
                    withdrawItem.setVisible(true);
                } else {
                    MissedCallFragment.actionMode.getMenu().findItem(R.id.action_withdraw).setVisible(false);
                }
            } else {
                // An empty selection clears the title and finishes the mode, which runs
                // onDestroyActionMode.
                MissedCallFragment.actionMode.setTitle("");
                MissedCallFragment.actionMode.finish();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // A negative adapter position means the row is not bound to an item, so the tap is
        // dropped.
        if (getAdapterPosition() < 0) return;

        // While ignoreUpdates is false, taps act on the row; while it is true, they only toggle
        // the row's selection.
        if (!MissedCallFragment.ignoreUpdates) {
            try {
                ConversationBean conversationBean = null;
                Context context =null;
                if(adapter instanceof ConversationAdapter) {
                    conversationBean =  ((ConversationAdapter)adapter).getConversation(getAdapterPosition());
                    context = ((ConversationAdapter)adapter).context;
                    this.context = context;
                } else if(adapter instanceof com.welravo.instavoice.adapter.ConversationAdapter2){
                    conversationBean =  ((ConversationAdapter2)adapter).getConversation(getAdapterPosition());
                    context = ((ConversationAdapter2)adapter).context;
                    this.context = context;
                }
                // The branch is chosen by the tapped view's id: the call button, the withdraw or
                // close button, the delete or block button, or anything else, which opens the
                // conversation.
                if (v.getId() == voipCallButton.getId()) {
                    ProfileBean profileBen = Common.getProfileBean(conversationBean);
                    // A call to the user's own number is refused with a toast; otherwise the
                    // context must be a HomeActivity for callProfile.
                    if (ProfileUtil.isLoggedInUser(conversationBean.receiverId)) {
                        Toast.makeText(WelravoApp.getAppContext(), R.string.cannot_call_own_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((HomeActivity) context).callProfile(profileBen);
                } else  if (v.getId() == withdrawCloseButton.getId()) {
                     // With ConversationAdapter this button withdraws the last message; with
                     // ConversationAdapter2 it acts as Close and hides the user through
                     // ChatTilesDataManager.
                     if(adapter instanceof ConversationAdapter) {
                        performSingleAction(context.getString(R.string.with_draw), conversationBean, context);
                    } else if(adapter instanceof com.welravo.instavoice.adapter.ConversationAdapter2){
                        ChatTilesDataManager.getInstance().hideUser(conversationBean.receiverId);
                    }
                } else if (v.getId() == deleteLeaveBlockButton.getId()) {
                    // With ConversationAdapter this deletes through performSingleAction; with
                    // ConversationAdapter2 the conversation is passed back to that adapter.
                    if(adapter instanceof ConversationAdapter) {
                        performSingleAction(context.getString(R.string.group_button_delete), conversationBean, context);
                    } else if(adapter instanceof com.welravo.instavoice.adapter.ConversationAdapter2){
                        ((ConversationAdapter2) adapter).onConversationSelected(conversationBean);
                    }
                } else {
                    // The extras carry the user id, the badge count, tab 1 or 2 by adapter type,
                    // and a position value from the adapter under firstVisiblePositionKey.
                    Intent intent = new Intent(context, ConversationActivity.class);
                    intent.putExtra("IV_USER_ID", conversationBean.receiverId);
                    intent.putExtra("BADGE_COUNT", conversationBean.lastMsgBean.conversationTileCounter);
                    if(adapter instanceof ConversationAdapter) {
                        intent.putExtra("selectedTab", 1);
                        intent.putExtra(Common.firstVisiblePositionKey, ((ConversationAdapter)adapter).getSelectionType(getAdapterPosition()));
                    } else if(adapter instanceof com.welravo.instavoice.adapter.ConversationAdapter2){
                        intent.putExtra("selectedTab", 2);
                        intent.putExtra(Common.firstVisiblePositionKey, ((ConversationAdapter2)adapter).getSectionPosition(getAdapterPosition()));
                    }
                    context.startActivity(intent);
                }

            } catch (Exception ex) {
                // Any failure, such as a missing bean or a context of the wrong type, is printed
                // and the tap has no further effect.
                ex.printStackTrace();
            }
        } else {
            toggleSelection(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // ConversationAdapter2 rows skip the action mode and the shared selection entirely.
        if(!(adapter instanceof com.welravo.instavoice.adapter.ConversationAdapter2)) {
            if (!MissedCallFragment.ignoreUpdates) {
                MissedCallFragment.ignoreUpdates = true;
                if (MissedCallFragment.actionMode == null) {
                    MissedCallFragment.actionMode = v.startActionMode(actionModeCallback);
                }
            }
            toggleSelection(getAdapterPosition());
        }
        // This check comes after toggleSelection, so a negative position can still reach it.
        if (getAdapterPosition() < 0) return true;
        // For ConversationAdapter2 this branch runs only if ignoreUpdates was already true;
        // otherwise the button layout is hidden and the highlight cleared.
        if (MissedCallFragment.ignoreUpdates) {
            MessageBean messageBean = null;
            if (adapter instanceof ConversationAdapter) {
                messageBean = ((ConversationAdapter) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
            } else if(adapter instanceof ConversationAdapter2){
                messageBean = ((ConversationAdapter2) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
            }
            Long selectedMessageId = messageBean.messageId;
            if (adapter instanceof ConversationAdapter) {
                // The pressed row's last message id becomes the selected id, the position is
                // reported as dismissed, and the list redraws.
                context = ((ConversationAdapter) adapter).context;
                ((ConversationAdapter) adapter).setSelectedMessageId(selectedMessageId);
                ((ConversationAdapter) adapter).onItemDismissed(getAdapterPosition());
                ((ConversationAdapter) adapter).notifyDataSetChanged();
            } else if(adapter instanceof ConversationAdapter2){
                context = ((ConversationAdapter2) adapter).context;
                // Labels default to Close and Block, and receiver type "g" switches the second
                // button to Leave.
                withdrawCloseButton.setText(context.getResources().getText(R.string.closeDrawer));
                deleteLeaveBlockButton.setText(context.getResources().getText(R.string.chats_block));
                if("g".equals(messageBean.receiverType)){
                    // group chat
                    deleteLeaveBlockButton.setText(context.getResources().getText(R.string.leave));
                }
                ((ConversationAdapter2) adapter).setHighlightedId(selectedMessageId);
                ((ConversationAdapter2) adapter).onPositionHidden(getAdapterPosition());
                ((ConversationAdapter2) adapter).notifyDataSetChanged();
            }
        } else {
            blockLeaverLayout.setVisibility(View.GONE);
            if (adapter instanceof ConversationAdapter) {
                ((ConversationAdapter) adapter).setSelectedMessageId(null);
            } else if(adapter instanceof ConversationAdapter2){
                ((ConversationAdapter2) adapter).setHighlightedId(null);
            }
        }
        return true;
    }

    /**
     * Inflates the shared multi-select menu when a mode starts, and its destroy hook resets the
     * MissedCallFragment selection state.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            actionMenu = menu;
            return true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed during prepare.
            return false;
        }

        @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Uses the context captured during selection. finish() then runs
                    // onDestroyActionMode, which replaces the list rather than clearing it, so the
                    // list already passed keeps its items.
                    performGroupAction(context.getString(R.string.button_delete), MissedCallFragment.conversationList, context);
                    mode.finish(); // Action picked, so close the CAB
                    return false;
                case R.id.action_withdraw:
                    performGroupAction(context.getString(R.string.group_button_withdraw), MissedCallFragment.conversationList, context);
                    mode.finish(); // Action picked, so close the CAB
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting all three statics lets the next long press start a fresh mode with an
            // empty selection.
            MissedCallFragment.actionMode = null;
            MissedCallFragment.ignoreUpdates = false;
            MissedCallFragment.conversationList = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Same online gate as performSingleAction; the bulk call is tagged with "Home" as the source
     * and "Call" as the type.
     */
    private void performGroupAction(String actionTitle, ArrayList<ConversationBean> selectedConversations, Context context) {

        if (!Common.isDeviceOnline(context)) {
            ((BaseActivity) context).showToast(Common.getNetworkStatusText(context), 49, false, 0);
            return;
        }
        Engine.getInstance().getChatMessageController().performBulkAction(actionTitle, context, selectedConversations, "Home", "Call");
    }

    /**
     * Acts only on the conversation's last message. Offline, it shows the network status toast and
     * stops, and the context must be a BaseActivity for that cast.
     */
    private void performSingleAction(String actionTitle, ConversationBean conversationBean, Context context) {
        if (!Common.isDeviceOnline(context)) {
            ((BaseActivity) context).showToast(Common.getNetworkStatusText(context), 49, false, 0);
            return;
        }
        MessageBean selectedMsgBean = conversationBean.getLastMsgBean();
        Engine.getInstance().getChatMessageController().performAction(actionTitle, context, selectedMsgBean, "Home");

    }

}
