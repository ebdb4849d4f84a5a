/*
 * Binds one row of the conversation list and turns taps and long presses on it into actions:
 * calling the contact, opening the conversation, withdrawing, deleting, hiding, or selecting it.
 * The holder works with either ConversationAdapter or ConversationAdapter2, branches on the
 * adapter type at almost every step, and reads the conversation bean and the Context from that
 * adapter. Multi-select state lives in static fields of MissedCallFragment (actionMode,
 * ignoreUpdates, conversationList), and every holder shares them. A long press sets the flag and
 * starts the action mode, later taps toggle entries through updateSelection, and
 * onDestroyActionMode resets all three. Message actions go through Engine's chat message
 * controller, and only after an online check.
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
import com.welravo.instavoice.appcore.ChatTilesDataManager;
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
 * The holder is its own click and long-click listener, so one onClick and one onLongClick serve
 * the row, the status icon and both action buttons, and each handler tells them apart by view id.
 */
public class ConversationViewHolder extends BaseMessageViewHolder implements View.OnClickListener,
        View.OnLongClickListener {
    public TextView missedCallTitle;
    public ImageView deliverIcon;
    private Menu menu;
    /**
     * This field stays null until a tap, long press or selection copies it from the adapter. The
     * action mode callback reads it when a menu item is tapped, so it depends on the
     * updateSelection call made by the long press that started the mode.
     */
    private Context context = null;
    /**
     * This is either a ConversationAdapter or a ConversationAdapter2. Each branch casts it to the
     * matching type, so for any other adapter type most branches do nothing.
     */
    private RecyclerView.Adapter adapter;
    public AppCompatImageView missedCallIcon;


    public TextView toText;
    public TextView toPhoneNumText;
    public AppCompatImageView reachMeTagImage;
    public RelativeLayout toMsgLayout;



    /**
     * Looks up every row view once and fills both the inherited BaseMessageViewHolder fields and
     * this class's own fields. The status icon and the whole row get both listeners, while the two
     * buttons get only the click listener.
     */
    public ConversationViewHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;
        userNameText = (TextView) itemView.findViewById(R.id.caller_name);
        timeText = (TextView) itemView.findViewById(R.id.messgTime);
        contactImage = (CircleImageView) itemView.findViewById(R.id.contact_image);
        missedCallTitle = itemView.findViewById(R.id.misscalltitle);
        statusIcon = (ImageView) itemView.findViewById(R.id.missedcall_iv_call);
        missedCallIcon = itemView.findViewById(R.id.missedcall_iv_misscall);
        deliverIcon = itemView.findViewById(R.id.iv_misscall_deliver);
        statusIcon.setOnClickListener(this);
        itemView.setOnClickListener(this);
        withdrawCloseButton = (Button) itemView.findViewById(R.id.withdrawCloseBT);
        deleteLeaveBlockButton = (Button) itemView.findViewById(R.id.deleteLeaveBlockBT);
        blockLeaverLayout = (RelativeLayout) itemView.findViewById(R.id.withdrawDeleteRL);
        separatorView = itemView.findViewById(R.id.view_separater);
        statusIcon.setOnLongClickListener(this);
        itemView.setOnLongClickListener(this);
        withdrawCloseButton.setOnClickListener(this);
        deleteLeaveBlockButton.setOnClickListener(this);
        chatCountText = (TextView) itemView.findViewById(R.id.no_of_chat_miscal);
        toMsgLayout = itemView.findViewById(R.id.to_msg_lyt);
        toText = itemView.findViewById(R.id.to_tv);
        toPhoneNumText = itemView.findViewById(R.id.to_phone_num_tv);
        reachMeTagImage = itemView.findViewById(R.id.reach_me_tag_img);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_listitem);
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
                if (adapter instanceof ConversationAdapter) {
                    conversation = ((ConversationAdapter) adapter).getConversation(position);
                    context = ((ConversationAdapter) adapter).context;
                    // This is a toggle: tapping an already selected conversation removes it. Both
                    // contains and remove depend on the bean's equals.
                    if (MissedCallFragment.conversationList.contains(conversation))
                        MissedCallFragment.conversationList.remove(conversation);
                    else
                        MissedCallFragment.conversationList.add(conversation);
                    ((ConversationAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof ConversationAdapter2) {
                    // For ConversationAdapter2, only the bean and the Context are read, and the
                    // shared selection list is left as it was. The title below therefore reflects
                    // only earlier selections.
                    conversation = ((ConversationAdapter2) adapter).getConversation(position);
                    context = ((ConversationAdapter2) adapter).context;
                }

            } catch (Exception e) {
                // Any exception from the lookup is printed, and the menu update below still runs
                // against whatever the shared list already holds.
                e.printStackTrace();
            }


            // The title shows the selection count. The withdraw item is offered only for a single
            // selection whose last message has flow "s" and type "mc". For example, selecting one
            // such conversation gives the title "1" and shows withdraw; selecting a second gives
            // "2" and hides it.
            if (MissedCallFragment.conversationList.size() > 0 && MissedCallFragment.actionMode != null) {
                int count = MissedCallFragment.conversationList.size();
                MissedCallFragment.actionMode.setTitle(count + "");
                // count - 1 is the most recently added entry, and when count is 1 it is the only
                // entry.
                MessageBean messageBean = MissedCallFragment.conversationList.get(count - 1).lastMsgBean;

                if (count == 1 && conversation != null && "s".equals(messageBean.messageFlow) && "mc".equals(messageBean.messageType)) {
                    MenuItem item = MissedCallFragment.actionMode.getMenu().findItem(R.id.action_withdraw);
                    item.setIcon(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_withdraw_new, null));
                    item.setVisible(true);
                } else
                    MissedCallFragment.actionMode.getMenu().findItem(R.id.action_withdraw).setVisible(false);
            } else {
                // An empty selection ends the mode. Finishing the mode leads to
                // onDestroyActionMode, which resets the shared flags and the list.
                MissedCallFragment.actionMode.setTitle("");
                MissedCallFragment.actionMode.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A negative adapter position means the holder is not bound to an item at the moment, for
        // example while the item is being removed, so the tap is ignored.
        if (getAdapterPosition() < 0)
            return;

        // While multi-select is on, a tap on the row or either button only toggles the selection.
        if (MissedCallFragment.ignoreUpdates) {
            updateSelection(getAdapterPosition());
        } else {

            try {
                ConversationBean currentConversationBean = null;
                if (adapter instanceof ConversationAdapter) {
                    currentConversationBean = ((ConversationAdapter) adapter).getConversation(
                            getAdapterPosition());
                    context = ((ConversationAdapter) adapter).context;
                } else if (adapter instanceof ConversationAdapter2) {
                    currentConversationBean = ((ConversationAdapter2) adapter).getConversation(
                            getAdapterPosition());
                    context = ((ConversationAdapter2) adapter).context;
                }

                // Because the handler is shared, the id of the tapped view picks the action.
                if (v.getId() == statusIcon.getId()) {
                    ProfileBean pb = Common.getProfileBean(currentConversationBean);
                    boolean isSelf = ProfileUtil.isLoggedInUser(currentConversationBean.receiverId);
                    if (!isSelf) {
                        // When the last message has flow "r" (in any case), the number to call
                        // comes from that message's sender fields instead of the profile's own
                        // numbers.
                        if (currentConversationBean.lastMsgBean != null && currentConversationBean.lastMsgBean.messageFlow.equalsIgnoreCase("r")) {
                            pb.displayFormattedNumber = currentConversationBean.lastMsgBean.fromPhoneNumberNew;
                            pb.dataNumber = currentConversationBean.lastMsgBean.fromPhoneNumberNew;
                            pb.phoneNumber = currentConversationBean.lastMsgBean.fromPhone;
                        }
                        ((HomeActivity) context).callProfile(pb);
                    } else {
                        // The logged-in user's own id cannot be called, so a short toast built on
                        // the application context is shown instead.
                        Toast.makeText(WelravoApp.getAppContext(),
                                R.string.cannot_call_own_number, Toast.LENGTH_SHORT).show();
                    }
                } else if (v.getId() == withdrawCloseButton.getId()) {
                    if(adapter instanceof ConversationAdapter) {
                        performAction(context.getString(R.string.with_draw),
                                currentConversationBean, context);
                    } else if (adapter instanceof ConversationAdapter2) {
                        // With ConversationAdapter2, this button hides the contact through
                        // ChatTilesDataManager instead of withdrawing a message.
                        ChatTilesDataManager.getInstance().hideUser(currentConversationBean.receiverId);
                    }
                } else if (v.getId() == deleteLeaveBlockButton.getId()) {
                    // With ConversationAdapter, the button deletes the last message; with
                    // ConversationAdapter2, it hands the conversation to the adapter's
                    // onConversationSelected instead.
                    if(adapter instanceof ConversationAdapter) {
                        performAction(context.getString(R.string.group_button_delete),
                                currentConversationBean, context);
                    } else if (adapter instanceof ConversationAdapter2) {
                        ((ConversationAdapter2)adapter).onConversationSelected(currentConversationBean);
                    }
                } else {
                    // Any other tap opens the conversation screen with the receiver id, and with
                    // the last message's tile counter as BADGE_COUNT. If lastMsgBean is null, the
                    // resulting exception is caught and nothing opens.
                    Intent convIntent = new Intent(context, ConversationActivity.class);
                    convIntent.putExtra("IV_USER_ID", currentConversationBean.receiverId);
                    convIntent.putExtra("BADGE_COUNT", currentConversationBean.lastMsgBean.conversationTileCounter);
                    if (adapter instanceof ConversationAdapter) {
                        // selectedTab is 1 for ConversationAdapter and 2 for ConversationAdapter2.
                        // The firstVisiblePositionKey extra carries this row's getSelectionType or
                        // getSectionPosition, respectively.
                        convIntent.putExtra("selectedTab", 1);
                        convIntent.putExtra(Common.firstVisiblePositionKey, ((ConversationAdapter)adapter).getSelectionType(getAdapterPosition()));
                    } else if (adapter instanceof ConversationAdapter2) {
                        convIntent.putExtra("selectedTab", 2);
                        convIntent.putExtra(Common.firstVisiblePositionKey, ((ConversationAdapter2)adapter).getSectionPosition(getAdapterPosition()));
                    }
                    context.startActivity(convIntent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only adapters other than ConversationAdapter2 enter multi-select here. The first long
        // press sets ignoreUpdates and starts an action mode unless one is already showing, and
        // then the pressed row is toggled.
        if(!(adapter instanceof ConversationAdapter2)) {
            if (!MissedCallFragment.ignoreUpdates) {
                MissedCallFragment.ignoreUpdates = true;

                if (MissedCallFragment.actionMode == null) {

                    MissedCallFragment.actionMode = v.startActionMode(actionModeCallback);
                }
            }
            updateSelection(getAdapterPosition());
        }
        // The position check comes after the selection update. A holder with no position still
        // returns true, so the long press is consumed.
        if (getAdapterPosition() < 0)
            return true;

        // With the flag on, the adapter is told which last message is selected and which position
        // to dismiss or hide, and then it redraws.
        if (MissedCallFragment.ignoreUpdates) {
            MessageBean msgBean = null;
            if(adapter instanceof ConversationAdapter) {
                msgBean = ((ConversationAdapter) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
            } else if (adapter instanceof ConversationAdapter2) {
                msgBean = ((ConversationAdapter2) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
            }
            Long messageId = msgBean.messageId;
            if(adapter instanceof ConversationAdapter) {
                context = ((ConversationAdapter) adapter).context;
                ((ConversationAdapter) adapter).setSelectedMessageId(messageId);
                ((ConversationAdapter) adapter).onItemDismissed(getAdapterPosition());
                ((ConversationAdapter) adapter).notifyDataSetChanged();
            } else if (adapter instanceof ConversationAdapter2) {
                context = ((ConversationAdapter2) adapter).context;
                // For ConversationAdapter2, the buttons are relabelled as close and block, or as
                // close and leave when the last message's receiverType is "g".
                withdrawCloseButton.setText(context.getResources().getText(R.string.closeDrawer));
                deleteLeaveBlockButton.setText(context.getResources().getText(R.string.chats_block));
                if ("g".equals(msgBean.receiverType))
                    deleteLeaveBlockButton.setText(context.getResources().getText(R.string.leave));
                ((ConversationAdapter2) adapter).setHighlightedId(messageId);
                ((ConversationAdapter2) adapter).onPositionHidden(getAdapterPosition());
                ((ConversationAdapter2) adapter).notifyDataSetChanged();
            }

        } else {
            // When the flag is off, the button bar is hidden and any selected or highlighted
            // message id is cleared.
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
     * Each holder has one callback, used only when this holder starts the action mode. The context
     * it reads is therefore this holder's field.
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
            ConversationViewHolder.this.menu = menu;
            // Returning true lets the action mode start; a false value here would make
            // startActionMode return null.
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode am, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete: {
                    // Delete and withdraw both apply to every conversation in the shared selection
                    // list. Afterwards the mode is finished, which clears the selection through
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
            // Resets all shared multi-select state. A new empty list replaces the old one rather
            // than clearing it, so the list object already passed to performBulkAction keeps its
            // entries. The adapter then redraws to drop the selection marks.
            MissedCallFragment.actionMode = null;
            MissedCallFragment.ignoreUpdates = false;
            MissedCallFragment.conversationList = new ArrayList<ConversationBean>();
            adapter.notifyDataSetChanged();
        }
    };

    private void performAction(String action, ConversationBean conversation, Context context) {
        // When offline, a network-status toast is shown through BaseActivity and nothing is sent.
        // This path therefore needs context to be a BaseActivity.
        if (!Common.isDeviceOnline(context)) {
            ((BaseActivity) context).showToast(
                    com.welravo.instavoice.utility.Common.getNetworkStatusText(context),
                    49, false, 0);
            return;
        }
        // The action targets the conversation's last message and is tagged with the "Home" source.
        MessageBean msgBean = conversation.getLastMsgBean();
        Engine.getInstance().getChatMessageController().performAction(action, context, msgBean, "Home");
    }

    private void performBulkAction(String action, ArrayList<ConversationBean> conversations, Context context) {
        // Uses the same online check as performAction, then hands the whole selection list to the
        // controller with the "Home" and "Call" tags.
        if(!Common.isDeviceOnline(context)) {
            ((BaseActivity)context).showToast(Common.getNetworkStatusText(context), 49, false, 0);
            return;
        }
        Engine.getInstance().getChatMessageController().performBulkAction(action, context, conversations, "Home", "Call");
    }


}
