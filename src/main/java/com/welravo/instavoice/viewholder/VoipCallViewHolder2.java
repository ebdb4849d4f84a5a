/*
 * Binds one row of the VoIP call list and handles its taps and long presses: calling the contact,
 * withdrawing or deleting the last message, opening the conversation, or toggling multi-select.
 * The holder treats its adapter as a ConversationAdapter throughout and casts it wherever it reads
 * a conversation, a context or a selection. Multi-select uses MissedCallFragment's static
 * actionMode, ignoreUpdates and conversationList, which every holder shares. A long press starts
 * the mode, later taps call updateSelection, and onDestroyActionMode resets that state. Message
 * actions go through Engine's chat message controller after an online check.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.ConversationAdapter;
import com.welravo.instavoice.adapter.ConversationAdapter2;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The holder is the listener for the call icon, the row and both action buttons, and each handler
 * tells them apart by view id.
 */
public class VoipCallViewHolder2 extends BaseMessageViewHolder implements View.OnClickListener,
        View.OnLongClickListener {
    public TextView voipCallTitle;
    public ImageView voipCallIcon;
    public ImageView voipCallStateIcon;
    private Menu menu;
    /**
     * updateSelection and onLongClick copy this from the adapter. The action mode callback reads
     * it when a menu item is tapped.
     */
    private Context context = null;
    private RecyclerView.Adapter adapter;

    public AppCompatImageView callTagImage;
    public TextView toText;
    public TextView toPhoneNumText;
    public RelativeLayout toMsgLayout;


    /**
     * Looks up the row views once and fills the inherited BaseMessageViewHolder fields as well as
     * this class's own. The call icon and the row get both listeners, while the two buttons get
     * only the click listener.
     */
    public VoipCallViewHolder2(View v, RecyclerView.Adapter adapter) {
        super(v);
        this.adapter = adapter;
        userNameText = (TextView) v.findViewById(R.id.caller_name);
        timeText = (TextView) v.findViewById(R.id.messgTime);
        contactImage = (CircleImageView) v.findViewById(R.id.contact_image);
        voipCallTitle = v.findViewById(R.id.voipcalltitle);
        callTagImage = v.findViewById(R.id.call_tag_img);
        voipCallIcon = v.findViewById(R.id.voipcall_iv);
        voipCallStateIcon = v.findViewById(R.id.voip_call_icon);
        ImageView deliverIcon = v.findViewById(R.id.iv_voipcall_deliver);

        toMsgLayout = v.findViewById(R.id.to_msg_lyt);
        toText = v.findViewById(R.id.to_tv);

        voipCallIcon.setOnClickListener(this);
        v.setOnClickListener(this);
        withdrawCloseButton = (Button) v.findViewById(R.id.withdrawCloseBT);
        deleteLeaveBlockButton = (Button) v.findViewById(R.id.deleteLeaveBlockBT);
        blockLeaverLayout = (RelativeLayout) v.findViewById(R.id.withdrawDeleteRL);
        separatorView = v.findViewById(R.id.view_separater);
        voipCallIcon.setOnLongClickListener(this);
        v.setOnLongClickListener(this);
        withdrawCloseButton.setOnClickListener(this);
        deleteLeaveBlockButton.setOnClickListener(this);
        chatCountText = (TextView) v.findViewById(R.id.no_of_chat_voipcalls);
        toPhoneNumText = v.findViewById(R.id.to_phone_num_tv);
        contentLayout = (LinearLayout) v.findViewById(R.id.ll_listitem);
    }


    /**
     * Toggles the conversation at the given position in the multi-select list
     * and refreshes the action mode title and withdraw item.
     */
    public void updateSelection(int position) {
        // Nothing happens unless an action mode is currently showing.
        if (MissedCallFragment.actionMode != null) {
            ConversationBean conversation = null;
            try {
                // Both the context and the bean come from the adapter cast to ConversationAdapter.
                // Any exception is printed, and the title update below still runs on the existing
                // list.
                Context adapterContext = ((ConversationAdapter) adapter).context;
                conversation = ((ConversationAdapter) adapter).getConversation(position);
                context = adapterContext;
                // This is a toggle: a second tap on a selected conversation removes it. Both
                // contains and remove depend on the bean's equals.
                if (MissedCallFragment.conversationList.contains(conversation))
                    MissedCallFragment.conversationList.remove(conversation);
                else
                    MissedCallFragment.conversationList.add(conversation);

                ((ConversationAdapter) adapter).notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The title shows the selection count. Withdraw is offered only when exactly one
            // conversation is selected and its last message has flow "s"; the message type is not
            // checked. For example, one such selection gives "1" with withdraw shown, and two
            // selections give "2" with withdraw hidden.
            if (MissedCallFragment.conversationList.size() > 0 && MissedCallFragment.actionMode != null) {
                int count = MissedCallFragment.conversationList.size();
                MissedCallFragment.actionMode.setTitle(count + "");
                MessageBean messageBean = MissedCallFragment.conversationList.get(count - 1).lastMsgBean;

                if (count == 1 && conversation != null && "s".equals(messageBean.messageFlow)) {
                    MenuItem item = MissedCallFragment.actionMode.getMenu().findItem(R.id.action_withdraw);
                    item.setIcon(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_withdraw_new, null));
                    item.setVisible(true);
                } else
                    MissedCallFragment.actionMode.getMenu().findItem(R.id.action_withdraw).setVisible(false);
            } else {
                // An empty selection ends the mode, and onDestroyActionMode then resets the shared
                // state.
                MissedCallFragment.actionMode.setTitle("");
                MissedCallFragment.actionMode.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A negative adapter position means the holder is not bound to an item at the moment, so
        // the tap is ignored.
        if (getAdapterPosition() < 0)
            return;
        // The bean is read before the mode check, so it is looked up even when the tap only
        // toggles the selection.
        ConversationBean currentConversationBean =
                ((ConversationAdapter) adapter).getConversation(
                        getAdapterPosition());
        if (MissedCallFragment.ignoreUpdates) {
            updateSelection(getAdapterPosition());
        } else {
            try {
                // This local shadows the field, so taps outside multi-select leave the field
                // unchanged.
                Context context = ((ConversationAdapter) adapter).context;

                if (v.getId() == voipCallIcon.getId()) {
                    ProfileBean pb = Common.getProfileBean(currentConversationBean);
                    boolean isSelf = ProfileUtil.isLoggedInUser(currentConversationBean.receiverId);
                    // The contact's profile is called through HomeActivity, which requires context
                    // to be a HomeActivity. The logged-in user's own id gets a short toast
                    // instead.
                    if (!isSelf) {
                        ((HomeActivity) context).callProfile(pb);
                    } else {
                        Toast.makeText(WelravoApp.getAppContext(),
                                R.string.cannot_call_own_number, Toast.LENGTH_SHORT).show();
                    }
                } else if (v.getId() == withdrawCloseButton.getId()) {
                    // Withdraw and delete both act on the conversation's last message through
                    // performAction.
                    performAction(context.getString(R.string.with_draw),
                            currentConversationBean, context);
                } else if (v.getId() == deleteLeaveBlockButton.getId()) {
                    performAction(context.getString(R.string.group_button_delete),
                            currentConversationBean, context);
                } else {
                    // Any other tap opens the conversation screen on tab 1, with the receiver id,
                    // the last message's tile counter as BADGE_COUNT, and the row's
                    // getSelectionType under firstVisiblePositionKey.
                    Intent convIntent = new Intent(context, ConversationActivity.class);
                    convIntent.putExtra("IV_USER_ID", currentConversationBean.receiverId);
                    convIntent.putExtra("BADGE_COUNT", currentConversationBean.lastMsgBean.conversationTileCounter);
                    convIntent.putExtra("selectedTab", 1);
                    convIntent.putExtra(Common.firstVisiblePositionKey, ((ConversationAdapter)adapter).getSelectionType(getAdapterPosition()));
                    context.startActivity(convIntent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Any long press enters multi-select: the shared flag is set, an action mode is started
        // unless one is already showing, and then the row is toggled.
        if (!MissedCallFragment.ignoreUpdates) {
            MissedCallFragment.ignoreUpdates = true;

            if (MissedCallFragment.actionMode == null) {

                MissedCallFragment.actionMode = v.startActionMode(actionModeCallback);
            }
        }
        updateSelection(getAdapterPosition());
        // A holder with no position still returns true, so the long press is consumed.
        if (getAdapterPosition() < 0)
            return true;

        if (MissedCallFragment.ignoreUpdates) {
            // The last message's id marks the row as selected, and the adapter dismisses this
            // position before it redraws.
            Long messageId = ((ConversationAdapter) adapter).getConversation(getAdapterPosition()).getLastMsgBean().messageId;
            context = ((ConversationAdapter) adapter).context;
            ((ConversationAdapter) adapter).setSelectedMessageId(messageId);
            ((ConversationAdapter) adapter).onItemDismissed(getAdapterPosition());
            ((ConversationAdapter) adapter).notifyDataSetChanged();
        } else {
            // When the flag is off, the button bar is hidden and any selected or highlighted id is
            // cleared for either adapter type.
            blockLeaverLayout.setVisibility(View.GONE);
            if(adapter instanceof ConversationAdapter) {
                ((ConversationAdapter) adapter).setSelectedMessageId(null);
            } else if (adapter instanceof ConversationAdapter2) {
                ((ConversationAdapter2) adapter).setHighlightedId(null);
            }
        }
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

    /**
     * Each holder has one callback, used only when this holder starts the action mode, so it reads
     * this holder's context field.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed during prepare.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode am, Menu menu) {
            // inflate contextual menu
            MenuInflater inflater = am.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, menu);
            VoipCallViewHolder2.this.menu = menu;
            // Returning true lets the action mode start; a false value would make startActionMode
            // return null.
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode am, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete: {
                    // Delete and withdraw apply to every conversation in the shared list.
                    // Finishing the mode afterwards resets the selection through
                    // onDestroyActionMode.
                    performBulkAction(context.getString(R.string.button_delete), MissedCallFragment.conversationList, context);
                    am.finish();
                }
                break;
                case R.id.action_withdraw: {
                    performBulkAction(context.getString(R.string.group_button_withdraw), MissedCallFragment.conversationList, context);
                    am.finish();
                }
                break;
                default:
                    return false;
            }
            return false;
        }

        /**
         * Called when the user exits the action mode
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A fresh list replaces the old one instead of clearing it, so the object already
            // passed to performBulkAction keeps its entries. The adapter then redraws without the
            // selection marks.
            MissedCallFragment.actionMode = null;
            MissedCallFragment.ignoreUpdates = false;
            MissedCallFragment.conversationList = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }
    };

    private void performAction(String action, ConversationBean conversation, Context context) {
        // When offline, a network-status toast is shown through BaseActivity and nothing is sent.
        if (!Common.isDeviceOnline(context)) {
            ((BaseActivity) context).showToast(
                    com.welravo.instavoice.utility.Common.getNetworkStatusText(context),
                    49, false, 0);
            return;
        }
        // The action targets the last message and is tagged with the "Home" source.
        MessageBean msgBean = conversation.getLastMsgBean();
        Engine.getInstance().getChatMessageController().performAction(action, context, msgBean, "Home");
    }

    private void performBulkAction(String action, ArrayList<ConversationBean> conversations, Context context) {
        // Uses the same online check, then passes the whole selection to the controller with the
        // "Home" and "Call" tags.
        if(!Common.isDeviceOnline(context)) {
            ((BaseActivity)context).showToast(Common.getNetworkStatusText(context), 49, false, 0);
            return;
        }
        Engine.getInstance().getChatMessageController().performBulkAction(action, context, conversations, "Home", "Call");
    }
}
