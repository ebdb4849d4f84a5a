/*
 * Binds one voicemail row of a RecyclerView and drives a multi-select contextual action mode whose
 * state lives in static fields of VoiceMailFragment (actionMode, isSelectionMode,
 * selectedConversations), so every holder shares one selection. Short taps on the row's views go
 * to the listener passed in by the owner. A long press turns on selection mode, starts the action
 * mode if none exists, and toggles the row through toggleSelection, which keeps the title count
 * and the Withdraw item in step with the list. Picking Delete or Withdraw sends the whole
 * selection to the engine's chat message controller after an online check. Closing the action mode
 * resets the shared state and redraws the adapter.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.ConversationAdapter2;
import com.welravo.instavoice.adapter.VoiceMailAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.views.VoiceBarComponent;

import java.util.ArrayList;

public class VoicemailViewHolder extends BaseMessageViewHolder
      implements View.OnLongClickListener, View.OnClickListener {

  public RelativeLayout showHideLayout;
  public TextView durationText;
  public AppCompatImageView missedCallIcon, callIcon;
  public ImageView deliverIcon;
  public VoiceBarComponent voiceBar;
  public View rootView;
  /**
   * Supplied by the owner; it receives every short tap wired in the constructor, the play button
   * included.
   */
  View.OnClickListener clickListener;
  /**
   * Expected to be a VoiceMailAdapter or a ConversationAdapter2; the methods below branch on its
   * runtime type.
   */
  private RecyclerView.Adapter adapter;
  /**
   * Set from the adapter inside toggleSelection and read by the action mode callback, so a menu
   * pick uses whatever context the last toggle captured.
   */
  private Context context = null;
  private Menu menu;

  public VoicemailViewHolder(View itemView, RecyclerView.Adapter adapter, View.OnClickListener clickListener) {
    super(itemView);
    this.adapter = adapter;
    this.rootView = itemView;
    this.clickListener = clickListener;

    userNameText = itemView.findViewById(R.id.voicemail_userName);
    timeText = itemView.findViewById(R.id.messgTime);
    contactImage = itemView.findViewById(R.id.contact_image);
    voiceBar = itemView.findViewById(R.id.audiobar);
    showHideLayout = itemView.findViewById(R.id.show_hide_home_trans_btn_lyt);
    // Taken from the voice bar itself rather than looked up in the row layout.
    durationText = voiceBar.progressTimeView;
    callIcon = itemView.findViewById(R.id.voicemail_iv_call);
    missedCallIcon = itemView.findViewById(R.id.voicemail_missedcall_iv_misscall);
    deliverIcon = itemView.findViewById(R.id.iv_voicemail_deliver);
    withdrawCloseButton = itemView.findViewById(R.id.withdrawCloseBT);
    deleteLeaveBlockButton = itemView.findViewById(R.id.deleteLeaveBlockBT);
    blockLeaverLayout = itemView.findViewById(R.id.withdrawDeleteRL);
    separatorView = itemView.findViewById(R.id.view_separater);
    contentLayout = itemView.findViewById(R.id.voicemail_root_lyt);

    voiceBar.setOnClickListener(this.clickListener);
    if (voiceBar.playPauseButton != null) {
      voiceBar.playPauseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Puts the row back to the normal list colour before forwarding, so a row highlighted by
          // a long press looks unselected once playback is toggled.
          contentLayout.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.list_item_normal_state));
          clickListener.onClick(v);
        }
      });
    }
    if (showHideLayout != null) {
      showHideLayout.setOnClickListener(this.clickListener);
    }
    if (voiceBar.transcriptButton != null) {
      voiceBar.transcriptButton.setOnClickListener(this.clickListener);
    }

    missedCallIcon.setOnClickListener(this.clickListener);
    callIcon.setOnClickListener(this.clickListener);

    userNameText.setOnClickListener(this.clickListener);
    timeText.setOnClickListener(this.clickListener);
    withdrawCloseButton.setOnClickListener(this.clickListener);
    deleteLeaveBlockButton.setOnClickListener(this.clickListener);
    itemView.setOnClickListener(this.clickListener);

    chatCountText = itemView.findViewById(R.id.no_of_chat_voicemail);
    chatCountText.setOnClickListener(this.clickListener);

    // Long presses, unlike short taps, come back to this holder, and this is how selection mode
    // begins.
    missedCallIcon.setOnLongClickListener(this);
    voiceBar.setOnLongClickListener(this);
    voiceBar.playPauseButton.setOnLongClickListener(this);
    callIcon.setOnLongClickListener(this);
    userNameText.setOnLongClickListener(this);
    timeText.setOnLongClickListener(this);
    chatCountText.setOnLongClickListener(this);
    itemView.setOnLongClickListener(this);

    // Finish an action mode that is no longer in selection mode
    if (VoiceMailFragment.actionMode != null &&!VoiceMailFragment.isSelectionMode) {
      VoiceMailFragment.actionMode.finish();
    }
  }

  // Toggles the selection of the conversation at the given position and updates the action mode
  public void toggleSelection(int pos) {
    // Does nothing until onLongClick has started the shared action mode.
    if (VoiceMailFragment.actionMode != null) {

      ConversationBean conversationBean = null;
      try {
        // Membership uses contains and remove on the bean, so it depends on ConversationBean
        // equality; toggling the same row twice adds it and then removes it.
        if (adapter instanceof VoiceMailAdapter) {
          conversationBean = ((VoiceMailAdapter) adapter).getItem(pos);
          context = ((VoiceMailAdapter) adapter).context;
          if (VoiceMailFragment.selectedConversations.contains(conversationBean)) {
            VoiceMailFragment.selectedConversations.remove(conversationBean);
          } else {
            VoiceMailFragment.selectedConversations.add(conversationBean);
          }
          ((VoiceMailAdapter) adapter).notifyDataSetChanged();
        } else if(adapter instanceof ConversationAdapter2){
          // With ConversationAdapter2 only the bean and context are read; the shared selection
          // list is left unchanged.
          conversationBean = ((ConversationAdapter2) adapter).getConversation(pos);
          context = ((ConversationAdapter2) adapter).context;
        }
      } catch (Exception ex) {
        // A failed lookup is printed and swallowed, and the title and menu update below still runs
        // on the current list.
        ex.printStackTrace();
      }
      // Example: two rows selected sets the title to "2" and hides Withdraw; deselecting one sets
      // "1" and shows Withdraw if the remaining bean's last message flow is "s". An empty list
      // clears the title and finishes the mode, which triggers onDestroyActionMode.
      if (VoiceMailFragment.selectedConversations.size() > 0 && VoiceMailFragment.actionMode != null) {
        int selectedItemCount = VoiceMailFragment.selectedConversations.size();
        VoiceMailFragment.actionMode.setTitle(selectedItemCount + "");
        // Withdraw is offered only when exactly one conversation is selected and that selected
        // bean has a last message with flow "s".
        if (selectedItemCount == 1 && VoiceMailFragment.selectedConversations.get(0) != null && "s".equals(VoiceMailFragment.selectedConversations.get(0).lastMsgBean.messageFlow)) {
          VoiceMailFragment.actionMode.getMenu().findItem(R.id.action_withdraw).setVisible(true);
        } else {
          VoiceMailFragment.actionMode.getMenu().findItem(R.id.action_withdraw).setVisible(false);
        }
      } else {
        VoiceMailFragment.actionMode.setTitle("");
        VoiceMailFragment.actionMode.finish();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // A negative getAdapterPosition() means there is no row to act on, so the click is ignored.
    if (getAdapterPosition() < 0) return;

    // NOT ANY ACTIONS WHEN ANY CONVERSATION ITEM CLICKED.
    if (VoiceMailFragment.isSelectionMode) {
      toggleSelection(getAdapterPosition());
    }
  }


  @Override
  public boolean onLongClick(View v) {
    // The first long press turns on the shared selection flag, and the action mode is started only
    // when none exists, so later long presses on any row reuse it.
    if (!VoiceMailFragment.isSelectionMode) {
      VoiceMailFragment.isSelectionMode = true;
      if (VoiceMailFragment.actionMode == null) {
        VoiceMailFragment.actionMode = v.startActionMode(actionModeCallback);
      }
    }

    // Selecting each item will toggle the state of selected
    toggleSelection(getAdapterPosition());
    // This check comes after toggleSelection, so toggleSelection can receive a negative position;
    // its catch block absorbs a failed lookup.
    if (getAdapterPosition() < 0) return true;

    if (VoiceMailFragment.isSelectionMode) {
      MessageBean messageBean = null;
      if (adapter instanceof VoiceMailAdapter) {
        // The pressed row's last message id becomes the adapter's highlighted id, and the row
        // position is passed on before a full redraw.
        messageBean = ((VoiceMailAdapter) adapter).getItem(getAdapterPosition()).getLastMsgBean();
      } else if(adapter instanceof ConversationAdapter2) {
        messageBean = ((ConversationAdapter2) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
      }
      Long selectedMessageId = messageBean.messageId;
      if (adapter instanceof VoiceMailAdapter) {
        Context context = ((VoiceMailAdapter) adapter).context;
        ((VoiceMailAdapter) adapter).onLastUpdated(selectedMessageId);
        ((VoiceMailAdapter) adapter).onItemDeselected(getAdapterPosition());
        ((VoiceMailAdapter) adapter).notifyDataSetChanged();
      } else if(adapter instanceof ConversationAdapter2) {
        Context context = ((ConversationAdapter2) adapter).context;
        // Receiver type "g" gives the Close and Leave labels; any other value gives Close and
        // Block.
        if("g".equals(messageBean.receiverType)){
          // group chat
          withdrawCloseButton.setText(context.getResources().getText(R.string.closeDrawer));
          deleteLeaveBlockButton.setText(context.getResources().getText(R.string.leave));
        }else{
          // non group chat
          withdrawCloseButton.setText(context.getResources().getText(R.string.closeDrawer));
          deleteLeaveBlockButton.setText(context.getResources().getText(R.string.chats_block));
        }
        ((ConversationAdapter2) adapter).setHighlightedId(selectedMessageId);
        ((ConversationAdapter2) adapter).onPositionHidden(getAdapterPosition());
        ((ConversationAdapter2) adapter).notifyDataSetChanged();
      } else {
        if (adapter instanceof VoiceMailAdapter) {
          ((VoiceMailAdapter) adapter).onLastUpdated(null);
        } else if(adapter instanceof ConversationAdapter2) {
          ((ConversationAdapter2) adapter).setHighlightedId(null);
        }
        blockLeaverLayout.setVisibility(View.GONE);
      }
    }
    return true;
  }


  /**
   * Inflates the multi-select menu when a mode starts; its destroy hook is where the shared
   * selection state is reset.
   */
  private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
      VoicemailViewHolder.this.menu = menu;
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Returning false reports that the menu was not changed during prepare.
      return false;
    }

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch (item.getItemId()) {
        // The bulk action gets the shared list before mode.finish() runs onDestroyActionMode. That
        // hook assigns a new list instead of clearing the old one, so the list handed over keeps
        // its items.
        case R.id.action_delete:
          performGroupAction(context.getString(R.string.button_delete), VoiceMailFragment.selectedConversations, context, "VoiceMail");
          mode.finish(); // Action picked, so close the CAB
          return false;
        case R.id.action_withdraw:
          performGroupAction(context.getString(R.string.group_button_withdraw), VoiceMailFragment.selectedConversations, context, "VoiceMail");
          mode.finish(); // Action picked, so close the CAB
          return false;

        default:
          return false;
      }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Clearing all three statics lets the next long press on any row start a fresh mode with an
      // empty selection.
      VoiceMailFragment.actionMode = null;
      VoiceMailFragment.isSelectionMode = false;
      VoiceMailFragment.selectedConversations = new ArrayList<>();
      adapter.notifyDataSetChanged();
    }
  };

  /**
   * Offline, it shows the network status toast and sends nothing; online, the selection goes to
   * performBulkAction with "Home" as the source and the given type. The context must be a
   * BaseActivity for the toast cast.
   */
  private void performGroupAction(String actionTitle, ArrayList<ConversationBean> selectedConversations, Context context, String type) {

    if (!Common.isDeviceOnline(context)) {
      ((BaseActivity) context).showToast(Common.getNetworkStatusText(context), 49, false, 0);
      return;
    }
    Engine.getInstance().getChatMessageController().performBulkAction(actionTitle, context, selectedConversations, "Home", type);
  }
}
