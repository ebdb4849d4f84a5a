/*
 * Renders the home conversation list, one row per conversation, built from that conversation's
 * latest message. getItemViewType and onCreateViewHolder both use getMessageType on the last
 * message, so every row gets a holder class that matches its type code. onBindViewHolder first
 * fills the header parts every row shares: name, time, unread badge, the close/block/leave actions
 * and the avatar. It then fills the type-specific content. The rows share a few pieces of state:
 * the items list, highlightedId (which row shows its action layout), callCount (read once when the
 * adapter is built) and the ChatsFragment listener. The listener must be set through setListener
 * before voice or voicemail rows are bound, because those rows read its handler or register their
 * voice bar with it. The context must be a HomeActivity, because those rows cast it to reach the
 * audio player.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.chat.ChatsFragment;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.views.VoiceBarComponent;
import com.welravo.instavoice.viewholder.AudioMessageViewHolder;
import com.welravo.instavoice.viewholder.BaseMessageViewHolder;
import com.welravo.instavoice.viewholder.ConversationListViewHolder;
import com.welravo.instavoice.viewholder.ConversationViewHolder;
import com.welravo.instavoice.viewholder.TextMessageViewHolder;
import com.welravo.instavoice.viewholder.VoicemailViewHolder;
import com.welravo.instavoice.viewholder.VoipCallViewHolder3;

import java.util.ArrayList;

/**
 * Every element of items is cast to ConversationBean when it is read, so the list must hold only
 * that type, or the cast fails during layout.
 */
public class ConversationAdapter2 extends RecyclerView.Adapter<BaseMessageViewHolder> {
    /**
     * Used for resources and drawables, and cast to HomeActivity when audio and voicemail rows
     * need the shared audio player.
     */
    public Context context = null;
    /**
     * Read by position in getItemViewType, onBindViewHolder and getConversation, so all three must
     * see the same list for positions to line up.
     */
    ArrayList<BaseBean> items = null;
    /**
     * Handed only to the audio and voicemail holders in onCreateViewHolder; the other holders
     * receive just the adapter.
     */
    View.OnClickListener clickListener = null;
    private MessageTextFormatter textFormatter;
    /**
     * Message id whose row shows its blockLeaverLayout. The id is compared with the last message
     * of each row, and null leaves every such layout hidden.
     */
    private Long highlightedId = null;
    /**
     * Read once in the constructor. When it is greater than zero, missed-call and VoIP rows show
     * their to/from layout. Later changes to the numbers are not picked up unless a new adapter is
     * built.
     */
    private int callCount = 0;

    /**
     * Null until setListener is called. Supplies the handler for voice bars, setVoiceBar,
     * getAdjustedPosition and clearUnread.
     */
    ChatsFragment listener;

    public ConversationAdapter2(Context context, ArrayList<BaseBean> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.textFormatter = MessageTextFormatter.getInstance();
        // Counted here rather than per bind, so every row in this adapter's lifetime uses the same
        // value.
        callCount =Common.countNonPrimaryNumbers();
    }

    /**
     * Fields rather than locals, but each bind overwrites them before reading, so no avatar
     * carries from one row to another through them.
     */
    private Bitmap cachedBitmap;
    private Drawable cachedDrawable;

    /**
     * The holder passed in was created for the code getMessageType returns for this same position.
     * That is what makes the casts in each switch case line up.
     */
    @Override
    public void onBindViewHolder(BaseMessageViewHolder mholder, int pos) {

        ConversationBean convo = (ConversationBean) this.items.get(pos);
        ProfileBean profile = convo.profile;
        MessageBean msg = convo.getLastMsgBean();
        boolean bDefalutImg = false;

        // The stored display name is used only when the phone number is non-empty, matches
        // Common.isMatchingPattern and dispName is not null. Every other case shows the normalized
        // phone number.
        if (profile != null && !TextUtils.isEmpty(profile.phoneNumber)
                && Common.isMatchingPattern(profile.phoneNumber)
                && profile.dispName != null) {
            mholder.userNameText.setText(profile.dispName);
        }else {
            mholder.userNameText.setText(Common.normalizePhoneNumber(profile.phoneNumber));
        }
        // The time label is built from the last message's date via the two-day transition
        // formatter, so the row shows when the conversation was last active.
        mholder.timeText.setText(DateTimeUtils
                .getTimeStringWith2DaysTransition(this.context, msg.messageDate));
        // An unseen received message (messageSeen 0, flow "r") makes the time bold and black. Both
        // branches reset typeface and color because holders are recycled and would otherwise keep
        // the previous row's style.
        if (msg.messageSeen == 0 && "r".equalsIgnoreCase(msg.messageFlow)) {
            mholder.timeText.setTypeface(null, Typeface.BOLD);
            mholder.timeText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            mholder.timeText.setTypeface(null, Typeface.NORMAL);
            mholder.timeText.setTextColor(context.getResources().getColor(R.color.list_text_color));
        }

        // The badge shows counts from 1 to 99 as-is and caps larger values, so 150 becomes "99+".
        // A zero or negative counter hides the badge entirely.
        if(msg.conversationTileCounter > 0){

            mholder.chatCountText.setVisibility(View.VISIBLE);
            if(msg.conversationTileCounter <= 99){
                mholder.chatCountText.setText(""+msg.conversationTileCounter);
            }else{
                mholder.chatCountText.setText("99+");
            }
        } else{
            mholder.chatCountText.setVisibility(View.GONE);
        }

        // Conversations with contactId -1 or -2 never show action buttons. Every other row starts
        // with close and block visible, and group rows may then change the block button to leave
        // or hide it.
        if (profile.contactId != -1
                && profile.contactId != -2) {
            mholder.withdrawCloseButton.setVisibility(View.VISIBLE);
            mholder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
            mholder.separatorView.setVisibility(View.VISIBLE);
            mholder.withdrawCloseButton.setCompoundDrawablesWithIntrinsicBounds(
                    DrawableUtils.getDrawable(R.drawable.home_close_icon, context), null, null,
                    null);
            mholder.deleteLeaveBlockButton.setCompoundDrawablesWithIntrinsicBounds(
                    DrawableUtils.getDrawable(R.drawable.home_block_icon, context), null, null,
                    null);

            mholder.withdrawCloseButton.setText(context.getResources().
                    getText(R.string.closeDrawer));
            mholder.deleteLeaveBlockButton.setText(context.getResources().
                    getText(R.string.chats_block));

            // Group details and this user's role are both looked up by the conversation's
            // receiverId. The group bean is dereferenced directly, so the store has to know that
            // group.
            if ("g".equals(msg.conversationType)) {
                GroupInfoBean groupInfoBean = Engine.getInstance().getGroupDetailsStore().getGroupMemberData(convo.receiverId);
                final String myRole =
                        Engine.getInstance().getGroupDetailsStore().getLeaveGroupStatus(convo.receiverId);
                // offer leaving only for role "a" in a group that is not closed
                if ( !groupInfoBean.closed &&
                        !TextUtils.isEmpty(myRole)
                        && "a".equals(myRole)) {
                    mholder.deleteLeaveBlockButton.setCompoundDrawablesWithIntrinsicBounds(
                            DrawableUtils.getDrawable(R.drawable.home_leave_icon, context), null, null,
                            null);
                    mholder.deleteLeaveBlockButton.setText(context.getResources().
                            getText(R.string.leave));
                }else {
                    // The separator is hidden together with the button because no second action is
                    // left to separate from close.
                    mholder.deleteLeaveBlockButton.setVisibility(View.GONE);
                    mholder.separatorView.setVisibility(View.GONE);
                }

            }
            // Long.equals compares the boxed id by value. Only the row whose last message id
            // matches the highlighted id opens its action layout, and all others are forced
            // closed.
            if (null != highlightedId
                    && highlightedId.equals(msg.messageId)) {
                mholder.blockLeaverLayout.setVisibility(View.VISIBLE);
            } else {
                mholder.blockLeaverLayout.setVisibility(View.GONE);
            }
        } else {
            // Rows without actions always hide the layout, even if their message id matches
            // highlightedId.
            mholder.blockLeaverLayout.setVisibility(View.GONE);
        }

        // Each case casts the holder to the class onCreateViewHolder made for that code. Code -1
        // falls to default, so such rows get only the shared header filled in above.
        switch (getMessageType(msg)) {
            case 1: {
                //Text Messages

                TextMessageViewHolder msgholder = (TextMessageViewHolder) mholder;
                String content = null;
                // A subtype starting with "loc" shows the location icon and locationName instead
                // of messageContent. An empty location name hides the message text, and in that
                // branch the sender label is left as it was.
                if (null != msg.messageSubType
                        && msg.messageSubType.startsWith("loc")) {
                    msgholder.textIcon.setImageDrawable(DrawableUtils.getDrawable(
                            R.drawable.location, context));
                    content = msg.locationName;
                    if (!TextUtils.isEmpty(content)) {
                        msgholder.messageText.setVisibility(View.VISIBLE);
                        // The sender label is shown only for received group messages, and the text
                        // then gets a ": " prefix so it reads after the name. Sent messages and
                        // one-to-one chats hide the label.
                        if ("s".equalsIgnoreCase(msg.messageFlow)
                                || !"g".equals(msg.conversationType)) {
                            msgholder.lastSenderNameText.setVisibility(View.GONE);
                            msgholder.messageText.setText(content);
                        } else {
                            msgholder.lastSenderNameText.setVisibility(View.VISIBLE);
                            content = ": " + content;
                            if (!TextUtils.isEmpty(msg.messageSenderId)) {
                                msgholder.lastSenderNameText
                                        .setText(pickDisplayName(msg.groupMemberName, msg.messageSenderId));
                            }
                            msgholder.messageText.setText(content);
                        }
                    } else {
                        msgholder.messageText.setVisibility(View.GONE);
                    }
                } else {
                    // Ordinary text uses messageContent. Group event messages are excluded from
                    // the sender label even when received in a group.
                    content = msg.messageContent;
                    if (!"s".equalsIgnoreCase(msg.messageFlow)
                            && "g".equals(msg.conversationType) && !"group_event".equals(msg.messageSubType)) {
                        msgholder.lastSenderNameText.setVisibility(View.VISIBLE);
                        content = ": " + content;
                        if (!TextUtils.isEmpty(msg.messageSenderId)) {
                            String name = pickDisplayName(msg.groupMemberName, msg.messageSenderId);
                            // Names longer than 20 characters are cut to their first 20 and get
                            // "..." appended, so a 25-character name shows as 23 characters.
                            if(name.length() > 20){
                                StringBuilder sb=new StringBuilder(name);
                                sb = new StringBuilder(sb.substring(0,20));
                                sb.append("...");
                                msgholder.lastSenderNameText
                                        .setText(sb.toString());
                            }else{
                                msgholder.lastSenderNameText
                                        .setText(name);
                            }

                        }
                    } else {
                        msgholder.lastSenderNameText.setVisibility(View.GONE);
                    }
                    // Content is capped at 100 characters before formatting. A null content is
                    // passed on unchanged.
                    if (null != content
                            && content.length() > 100) {
                        content = content.substring(0,
                                100);
                    }
                    // The formatter receives the message as well as the text, so the content shown
                    // can depend on the message fields and not only on the string.
                    textFormatter.setFormattedText(msgholder.messageText, content,
                            this.context, msg);
                    msgholder.textIcon.setImageDrawable(DrawableUtils.getDrawable(
                            R.drawable.chat, context));
                }
                /*
                 * If the msg is sent show the status of the sent msg
				 */
                if (msg.messageFlow.equalsIgnoreCase("s") && !"group_event".equals(msg.messageSubType)) {
                    // Sent-message status: state 0 shows a gray single tick when nothing is read
                    // or the chat is a group, otherwise a green double tick. A state of 1000 or
                    // more hides the icon, and any other non-zero state shows the timer.
                    msgholder.deliverIcon.setVisibility(View.VISIBLE);
                    if (msg.messageState == 0) {
                        if (msg.messageReadCount == 0 || msg.conversationType.equals("g")) {
                            msgholder.deliverIcon
                                    .setImageResource(R.drawable.ic_single_tick_gray);
                        } else {
                            msgholder.deliverIcon
                                    .setImageResource(R.drawable.ic_double_tick_green);
                        }
                    } else {
                        if((msg.messageState >= 1000)){
                            msgholder.deliverIcon.setVisibility(View.GONE);
                        }else {
                            msgholder.deliverIcon.setImageResource(R.drawable.ic_timer);
                        }
                    }
                } else {
                    msgholder.deliverIcon.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                // img messages
                String content = null;
                ConversationListViewHolder msgholder = (ConversationListViewHolder) mholder;
                // A caption that is blank after trimming counts as absent, and the generic image
                // label is used instead. chatText is made visible only in the caption branch.
                if (!TextUtils.isEmpty(msg.annotation)
                        && msg.annotation.trim().length() != 0) {
                    content = msg.annotation;
                    msgholder.chatText.setVisibility(View.VISIBLE);
                } else {
                    content = context.getResources().getString(R.string.image_mesg);
                }
                // Same sender-label rule as text rows: only received group images show the name,
                // with ": " put before the caption.
                if ("s".equalsIgnoreCase(msg.messageFlow)
                        || !"g".equals(msg.conversationType)) {
                    msgholder.lastSenderNameText.setVisibility(View.GONE);
                } else {
                    msgholder.lastSenderNameText.setVisibility(View.VISIBLE);
                    content = ": " + content;
                    if (!TextUtils.isEmpty(msg.messageSenderId)) {
                        String name = pickDisplayName(msg.groupMemberName, msg.messageSenderId);
                        if(name.length() > 20){
                            StringBuilder sb=new StringBuilder(name);
                            sb = new StringBuilder(sb.substring(0,20));
                            sb.append("...");
                            msgholder.lastSenderNameText
                                    .setText(sb.toString());
                        }else{
                            msgholder.lastSenderNameText
                                    .setText(name);
                        }
                    }
                }
                msgholder.chatText.setText(content);
                // For images any non-zero state shows the timer; unlike text rows, there is no
                // case that hides the icon for large states.
                if (msg.messageFlow.equalsIgnoreCase("s")) {
                    msgholder.deliverIcon.setVisibility(View.VISIBLE);
                    if (msg.messageState == 0) {
                        if (msg.messageReadCount == 0 || msg.conversationType.equals("g")) {
                            setIconResource(msgholder.deliverIcon, R.drawable.ic_single_tick_gray);

                        } else {
                            setIconResource(msgholder.deliverIcon, R.drawable.ic_double_tick_green);
                        }
                    } else {
                        setIconResource(msgholder.deliverIcon, R.drawable.ic_timer);

                    }
                } else {
                    msgholder.deliverIcon.setVisibility(View.GONE);
                }
                msgholder.imageIcon.setImageDrawable(DrawableUtils.getDrawable(
                        R.drawable.image, context));
                break;
            }
            case 3: {
                //Voice Attachment Message

                AudioMessageViewHolder voiceholder = (AudioMessageViewHolder) mholder;

                // Builds the state code for updateState from flow, conversation type and read
                // count, starting at 7. Sent non-"tel" messages give 0 when unread and 9 when
                // read. "tel" messages in either direction give 8 once read and stay 7 otherwise.
                // Received celebrity messages give 5 or 6, and other received messages give 1 or
                // 2.
                int newMsg_Played = 7;
                if (msg.messageFlow.equalsIgnoreCase("s")) {
                    if (!"tel".equals(msg.conversationType)) {
                        if (msg.messageReadCount == 0)
                            newMsg_Played = 0;
                        else
                            newMsg_Played = 9;
                    } else if (msg.messageReadCount != 0) {
                        newMsg_Played = 8;
                    }
                } else {
                    if ("tel".equals(msg.conversationType)) {
                        if (msg.messageReadCount != 0)
                            newMsg_Played = 8;
                    } else {
                        if ("celebrity".equals(msg.messageType)) {
                            if (msg.messageReadCount == 0)
                                newMsg_Played = 5;
                            else
                                newMsg_Played = 6;
                        } else {
                            if (msg.messageReadCount == 0)
                                newMsg_Played = 1;
                            else
                                newMsg_Played = 2;
                        }
                    }
                }

                // While the shared player is playing, rows for other messages are reset. The
                // playing message's row copies voicePlayDuration from
                // VoiceBarComponent.playingMessage and rebinds, so it shows the current progress.
                // When nothing is playing, only the total duration is set.
                if (((HomeActivity) context).getAudioPlayer().isPlaying()) {
                    if (!VoiceBarComponent.isMessagePlaying(msg.messageId)) {
                        voiceholder.voiceBar.resetForMessage(listener.handler, msg);
                    } else {
                        msg.voicePlayDuration = VoiceBarComponent.playingMessage.voicePlayDuration;
                        voiceholder.voiceBar.bindMessage(msg,listener.handler);
                    }

                } else {
                    voiceholder.voiceBar.setTotalPlayDuration(msg.duration);


                }
                voiceholder.voiceBar.updateState(newMsg_Played, msg);

                // The adapter position is written as a tag on each interactive view on every bind.
                // Recycled holders would otherwise keep the position of the row they showed
                // before.
                voiceholder.rootView.setTag(pos);
                voiceholder.userNameText.setTag(pos);
                voiceholder.timeText.setTag(pos);
                voiceholder.contactImage.setTag(pos);
                voiceholder.voiceBar.setTag(pos);

                voiceholder.voiceBar.playPauseButton.setTag(pos);
                voiceholder.chatCountText.setTag(pos);

                voiceholder.chatAudioCountLayout.setTag(pos);
                voiceholder.audioIcon.setTag(pos);
                voiceholder.withdrawCloseButton.setTag(pos);
                voiceholder.deleteLeaveBlockButton.setTag(pos);
                voiceholder.blockLeaverLayout.setTag(pos);


                // The voice bar shows a sender name only for received group messages, shortened
                // past 20 characters like the text rows. Passing null clears the name on recycled
                // bars.
                if ("s".equalsIgnoreCase(msg.messageFlow)
                        || !"g".equals(msg.conversationType)) {
                    voiceholder.voiceBar
                            .setGroupMemberNameInAudioBar(null);
                } else {
                    if (!TextUtils.isEmpty(msg.messageSenderId)) {
                        String content = pickDisplayName(msg.groupMemberName, msg.messageSenderId);
                        if (content.length() > 20) {
                            StringBuilder sb = new StringBuilder(content);
                            sb = new StringBuilder(sb.substring(0, 20));
                            sb.append("...");
                            voiceholder.voiceBar
                                    .setGroupMemberNameInAudioBar(sb.toString());
                        } else {
                            voiceholder.voiceBar
                                    .setGroupMemberNameInAudioBar(content);
                        }
                    }
                }

                // The delivery icon follows the image-row rule: any non-zero state shows the
                // timer.
                if (msg.messageFlow.equalsIgnoreCase("s")) {
                    voiceholder.deliverIcon.setVisibility(View.VISIBLE);
                    if (msg.messageState == 0) {
                        if (msg.messageReadCount == 0 || msg.conversationType.equals("g")) {
                            setIconResource(voiceholder.deliverIcon, R.drawable.ic_single_tick_gray);
                        } else {
                            setIconResource(voiceholder.deliverIcon, R.drawable.ic_double_tick_green);
                        }
                    } else {
                        setIconResource(voiceholder.deliverIcon, R.drawable.ic_timer);
                    }
                } else {
                    voiceholder.deliverIcon.setVisibility(View.GONE);
                }
                setIconResource(voiceholder.audioIcon, R.drawable.chat_mic);
                break;
            }
            case 4: {
                // flag is set for missed-call rows, as opposed to ring rows. Those rows choose
                // their own title color, so the later bold/normal styling is skipped for them, and
                // setSenderLabels uses flag for its unread coloring.
                boolean flag = false;
                ConversationViewHolder callHolder = (ConversationViewHolder) mholder;
                callHolder.toMsgLayout.setVisibility(View.GONE);

                // Sent calls hide the status icon. A "ring" subtype shows the sender ring icon
                // with messageContent as the title; anything else is an outgoing missed call.
                if (msg.messageFlow.equalsIgnoreCase("s")) {
                    callHolder.statusIcon.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(msg.messageSubType)
                            && msg.messageSubType.equals("ring")) {
                        setIconResource(callHolder.missedCallIcon,
                                R.drawable.ring_sender_icon_home);
                        callHolder.missedCallTitle.setText(msg.messageContent);

                    } else {
                        callHolder.missedCallIcon
                                .setImageResource(R.drawable.ic_missedcall_out_icon);
                        callHolder.missedCallTitle.setText(context.getResources()
                                .getString(R.string.missed_call_text));
                        callHolder
                                .missedCallTitle
                                .setTextColor(ContextCompat.getColor(context,R.color.black_with_fifty_four_opacity));
                        flag = true;
                    }


                } else {
                    // A received ring always uses the plural string with quantity 1 and the format
                    // argument 1.
                    if (!TextUtils.isEmpty(msg.messageSubType)
                            && msg.messageSubType.equals("ring")) {
                        setIconResource(callHolder.missedCallIcon,
                                R.drawable.ring_receiver_icon_home);
                        callHolder.missedCallTitle
                                .setText(context.getResources()
                                        .getQuantityString(R.plurals.ring_call_success, 1, 1));
                    } else {
                        callHolder.statusIcon
                                .setVisibility(View.INVISIBLE);
                        callHolder.missedCallIcon
                                .setImageResource(R.drawable.ic_missedcall_in_icon);
                        callHolder.missedCallTitle.setText(context.getResources()
                                .getString(R.string.missed_call_text));
                        // An unread incoming missed call is shown in the primary color; once read,
                        // it drops to the muted color.
                        if (msg.messageReadCount == 0) {
                            callHolder
                                    .missedCallTitle
                                    .setTextColor(ContextCompat.getColor(context,R.color.PrimaryColor));
                        } else {
                            callHolder
                                    .missedCallTitle
                                    .setTextColor(ContextCompat.getColor(context,R.color.black_with_fifty_four_opacity));
                        }
                        flag = true;
                    }
                }

                // The to/from layout appears only when callCount is positive; setSenderLabels then
                // fills it from the message direction.
                if (callCount > 0) {
                    callHolder.toMsgLayout.setVisibility(View.VISIBLE);
                    setSenderLabels(callHolder.toText, callHolder.toPhoneNumText, flag, msg);
                } else {
                    callHolder.toMsgLayout.setVisibility(View.GONE);
                }
                // Only ring rows reach this styling. Unread received rings are bold black, and all
                // others are normal weight and muted.
                if (!flag) {
                    if (msg.messageReadCount == 0
                            && msg.messageFlow.equalsIgnoreCase("r")) {
                        callHolder.missedCallTitle
                                .setTypeface(null, Typeface.BOLD);
                        callHolder
                                .missedCallTitle
                                .setTextColor(ContextCompat.getColor(context,R.color.black));
                    } else {
                        callHolder.missedCallTitle
                                .setTypeface(null, Typeface.NORMAL);
                        callHolder
                                .missedCallTitle
                                .setTextColor(ContextCompat.getColor(context,R.color.black_with_fifty_four_opacity));
                    }
                }
                // For calls, states 0, 7 and 8 count as settled and show ticks by read count, with
                // no group check. Every other state shows the timer.
                if (msg.messageFlow.equalsIgnoreCase("s")) {
                    callHolder.deliverIcon.setVisibility(View.VISIBLE);
                    if (msg.messageState == 0
                            || msg.messageState == 7
                            || msg.messageState == 8) {
                        if (msg.messageReadCount == 0) {
                            setIconResource(callHolder.deliverIcon, R.drawable.ic_single_tick_gray);
                        } else {
                            setIconResource(callHolder.deliverIcon, R.drawable.ic_double_tick_green);
                        }
                    } else {
                        setIconResource(callHolder.deliverIcon, R.drawable.ic_timer);
                    }
                } else {
                    callHolder.deliverIcon.setVisibility(View.GONE);
                }

                break;
            }
            case 5: {
                // Voice Mail
                VoicemailViewHolder holder = (VoicemailViewHolder) mholder;

                // Duration text comes from msg.duration through Common.formatDuration. The
                // show/hide layout starts collapsed on every bind.
                holder.durationText.setText(Common.formatDuration(msg.duration));
                holder.showHideLayout.setVisibility(View.GONE);

                if ("r".equalsIgnoreCase(msg.messageFlow))
                    holder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_in_icon);
                else
                    holder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_out_icon);

                // Both branches set white text, so only the typeface differs: bold for an unread
                // received voicemail.
                if (msg.messageReadCount == 0
                        && "r".equalsIgnoreCase(msg.messageFlow)) {
                    holder.durationText.setTypeface(null, Typeface.BOLD);
                    holder.durationText
                            .setTextColor(ContextCompat.getColor(context,R.color.white));
                } else {
                    holder.durationText
                            .setTypeface(null, Typeface.NORMAL);
                    holder.durationText
                            .setTextColor(ContextCompat.getColor(context,R.color.white));
                }

                // Same playing check as audio rows. When nothing is playing, this bar is also
                // handed to the listener through setVoiceBar, so every voicemail bind needs the
                // listener set.
                if (((HomeActivity) context).getAudioPlayer().isPlaying()) {
                    if (!VoiceBarComponent.isMessagePlaying(msg.messageId)) {
                        holder.voiceBar.resetForMessage(listener.handler, msg);

                    } else {
                        msg.voicePlayDuration = VoiceBarComponent.playingMessage.voicePlayDuration;
                        holder.voiceBar.bindMessage(msg,listener.handler);

                    }


                } else {
                    holder.voiceBar.setTotalPlayDuration(msg.duration);
                    this.listener.setVoiceBar(holder.voiceBar);

                }
                // updateState gets 4 while the voicemail is unread and 3 once it has a read count.
                if (msg.messageReadCount == 0) {
                    holder.voiceBar
                            .updateState(4,msg);
                } else {
                    holder.voiceBar
                            .updateState(3,msg);

                }

                if (msg.messageFlow.equalsIgnoreCase("s")) {
                    holder.deliverIcon.setVisibility(View.VISIBLE);
                    if (msg.messageState == 0) {
                        if (msg.messageReadCount == 0 || msg.conversationType.equals("g")) {
                            setIconResource(holder.deliverIcon, R.drawable.ic_single_tick_gray);
                        } else {
                            setIconResource(holder.deliverIcon, R.drawable.ic_double_tick_green);
                        }
                    } else {
                        setIconResource(holder.deliverIcon, R.drawable.ic_timer);
                    }
                } else {
                    holder.deliverIcon.setVisibility(View.GONE);
                }

                // Positions are stored on every voicemail child view, including the seek bar and
                // the content layout, for the same recycling reason as the audio rows.
                holder.voiceBar.setTag(pos);
                holder.contactImage.setTag(pos);
                holder.timeText.setTag(pos);
                holder.voiceBar.setTag(pos);
                holder.voiceBar.playPauseButton.setTag(pos);

                holder.voiceBar.seekBar.setTag(pos);
                holder.rootView.setTag(pos);
                holder.showHideLayout.setTag(pos);
                holder.durationText.setTag(pos);
                holder.userNameText.setTag(pos);
                holder.chatCountText.setTag(pos);
                holder.missedCallIcon.setTag(pos);
                holder.withdrawCloseButton.setTag(pos);
                holder.deleteLeaveBlockButton.setTag(pos);
                holder.blockLeaverLayout.setTag(pos);
                holder.contentLayout.setTag(pos);
                break;
            }
            case 6: {

                // VoIP rows reset title and time to normal muted styling on every bind. They show
                // both action buttons without a separator, overriding the header logic above.
                VoipCallViewHolder3 callHolder = (VoipCallViewHolder3) mholder;
                callHolder.toMsgLayout.setVisibility(View.GONE);

                callHolder.timeText.setTypeface(null, Typeface.NORMAL);
                callHolder
                        .timeText
                        .setTextColor(ContextCompat.getColor(context,R.color.black_with_fifty_four_opacity));
                callHolder.voipCallTitle.setTypeface(null, Typeface.NORMAL);
                callHolder
                        .voipCallTitle
                        .setTextColor(ContextCompat.getColor(context,R.color.black_with_fifty_four_opacity));
                callHolder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
                callHolder.separatorView.setVisibility(View.GONE);
                callHolder.withdrawCloseButton.setVisibility(View.VISIBLE);
                // The receiver number is written before the callCount check, so the text is
                // already set even when its layout stays hidden.
                callHolder.toPhoneNumText.setText(msg.receiverNumber);

                if (callCount > 0) {
                    callHolder.toMsgLayout.setVisibility(View.VISIBLE);
                    callHolder.toPhoneNumText.setText(msg.receiverNumber);

                } else {
                    callHolder.toMsgLayout.setVisibility(View.GONE);

                }

                break;
            }
            default:
                break;
        }
        // Avatar selection: contactId -1 always gets the help logo. Other rows try the local
        // picture at Common.getMessageFile(name) + separator + name, first from the bitmap cache.
        // An OutOfMemoryError there is treated as a cache miss, and the file is then decoded
        // scaled to 100 by 100.
        mholder.contactImage.setVisibility(View.VISIBLE);
        if (profile.contactId != -1) {
            if (!TextUtils.isEmpty(profile.picLoaclPath)) {
                String profPicFileName = profile.picLoaclPath;
                String picpath = Common.getMessageFile(profPicFileName)
                        + java.io.File.separator + profPicFileName;
                java.io.File file = new java.io.File(picpath);
                if (file.exists()) {
                    try {
                        // Check the cache

                        cachedBitmap = DrawableUtils.getCachedBitmap(profile.picLoaclPath);
                    } catch (OutOfMemoryError error) {
                        cachedBitmap = null;
                        error.printStackTrace();
                    }
                    if (cachedBitmap != null) {
                        mholder.contactImage.setImageBitmap(cachedBitmap);

                    } else {

                        cachedDrawable = DrawableUtils.decodeScaledDrawable(picpath,
                                100, 100);

                        if (null != cachedDrawable) {
                            mholder.contactImage.setImageDrawable(cachedDrawable);
                        } else {
                            bDefalutImg = true;
                        }
                    }
                } else {
                    bDefalutImg = true;
                }
            } else {
                // A missing path, a missing file or a failed decode all fall through to the
                // default avatar below. This includes contactId -2 rows without a picture.
                bDefalutImg = true;
            }
        } else {

            mholder.contactImage.setImageResource(R.drawable.help_logo);
        }
        // The default avatar is the group icon when the conversation type is "g", compared without
        // regard to case here, and the single-user icon otherwise.
        if (bDefalutImg) {
            if ("g".equalsIgnoreCase(msg.conversationType)) {
                mholder.contactImage.setImageDrawable(
                        DrawableUtils.getDrawable(R.drawable.group_user, context));
            } else
                mholder.contactImage
                        .setImageDrawable(DrawableUtils.getDrawable(
                                R.drawable.single_user, context));
        }
        // The time tag is set for every type, so it is present even for rows whose case sets no
        // tags.
        mholder.timeText.setTag(pos);
    }

    @Override
    public int getItemCount() {
        // Reads the current list's size, so a list swapped in through setItems changes the count
        // right away.
        return items.size();
    }

    /**
     * Uses the same getMessageType as onBindViewHolder, so the holder made for a position always
     * matches the cast its bind case performs.
     */
    @Override
    public int getItemViewType(int position) {
        ConversationBean convo = (ConversationBean) this.items.get(position);
        return getMessageType(convo.getLastMsgBean());
    }

    /**
     * Casts without a check, relying on the same rule that items holds only ConversationBean.
     */
    public ConversationBean getConversation(int position) {
        return (ConversationBean) items.get(position);
    }

    /**
     * The default label sits on case 1, so code -1 and any other unknown value get a text holder.
     * Their bind still skips the text case, because the switch there has no case for -1.
     */
    @Override
    public BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseMessageViewHolder holder = null;
        View v = null;
        switch (viewType) {
            default:
            case 1:
                // Inflating with a null root drops the LayoutParams declared on the layout's root.
                // Only the VoIP layout is inflated against the parent with attachToRoot false, so
                // only it keeps them.
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.home_chat_textmsg, null);
                holder = new TextMessageViewHolder(v,this);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.home_chat_imagemsg, null);
                holder = new ConversationListViewHolder(v,this);
                break;
            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.home_voip_callmsg_holder, parent, false);

                holder = new VoipCallViewHolder3(v,this);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.home_chat_audiomsg, null);
                // Audio and voicemail holders are the only ones given the outside click listener,
                // along with the adapter.
                holder = new AudioMessageViewHolder(v, this, clickListener);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.home_chat_misscallmsg, null);
                holder = new ConversationViewHolder(v,this);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.home_chat_voicemailmsg, null);
                holder = new VoicemailViewHolder(v,this, clickListener);
                break;


        }
        return holder;
    }


    /**
     * Fills the to/from pair of a call row. Received messages get the "to" label with
     * receiverNumber, in the primary color when flag is set and nothing is read. Sent messages get
     * the "from" label with groupMemberName, always muted.
     */
    public void setSenderLabels(TextView textViewLabel, TextView
            textViewValue, boolean flag, MessageBean message) {
        if ("r".equalsIgnoreCase(message.messageFlow)) {
            String txt = context.getResources().getString(R.string.to_with_colon);
            textViewLabel.setText(txt);
            textViewValue.setText(message.receiverNumber);
            if (flag && message.messageReadCount == 0) {
                textViewLabel
                        .setTextColor(ContextCompat.getColor(context,R.color.PrimaryColor));
                textViewValue
                        .setTextColor(ContextCompat.getColor(context,R.color.PrimaryColor));
            } else {
                textViewLabel
                        .setTextColor(ContextCompat.getColor(context,R.color.black_with_fifty_four_opacity));
                textViewValue
                        .setTextColor(ContextCompat.getColor(context,R.color.black_with_fifty_four_opacity));
            }
        } else {
            String txt = context.getResources().getString(R.string.from_with_colon);
            textViewLabel.setText(txt);
            textViewValue.setText(message.groupMemberName);
            textViewLabel
                    .setTextColor(ContextCompat.getColor(context,R.color.black_with_fifty_four_opacity));
            textViewValue
                    .setTextColor(ContextCompat.getColor(context,R.color.black_with_fifty_four_opacity));
        }
    }

    /**
     * Maps the last message to a view code. Content "t" gives 4 for "mc", 6 for "voip"
     * (case-insensitive) and 1 otherwise. "i" gives 2. "a" gives 5 for "vsms" and 3 otherwise.
     * Anything else gives -1. messageContentType must not be null, since equals is called on it.
     */
    public static int getMessageType(MessageBean msg) {
        int viewType;
        if (msg.messageContentType.equals("t")) {
            if ("mc".equals(msg.messageType)) {
                viewType = 4;
            } else if ("voip".equalsIgnoreCase(msg.messageType)) {
                viewType =  6;
            }
            else {
                viewType = 1;
            }
        } else if (msg.messageContentType.equals("i")) {
            viewType = 2;
        } else if (msg.messageContentType.equals("a")) {
            if ("vsms".equalsIgnoreCase(msg.messageType)) {
                viewType = 5;
            } else {
                viewType = 3;
            }
        }
        else {
            viewType = -1;
        }
        return viewType;
    }

    /**
     * Both position hooks have empty bodies, so calling them changes nothing.
     */
    public void onPositionShown(int pos) {

    }

    public void onPositionHidden(int pos) {

    }

    /**
     * Returns -1 while no listener is set; otherwise returns whatever position the fragment maps
     * pos to.
     */
    public int getSectionPosition(int pos) {
        int goToPos = -1;
        if (null != this.listener) {
            goToPos = this.listener.getAdjustedPosition(pos);
        }
        return goToPos;
    }

    public void setListener(ChatsFragment
                                    listener) {
        this.listener = listener;
    }

    /**
     * Only the reference is replaced; no notify call is made, so rows already on screen stay as
     * they were until the RecyclerView is notified.
     */
    public void setItems(ArrayList<BaseBean> items) {
        this.items = items;
    }

    /**
     * Returns primary only when fallback matches Common.isMatchingPattern and primary is
     * non-empty. A sender id that does not match the pattern is shown as-is, even when a member
     * name exists.
     */
    private String pickDisplayName(String primary, String fallback) {
        if (Common.isMatchingPattern(fallback)
                && !TextUtils.isEmpty(primary)) {
            return primary;
        }
        return fallback;
    }

    /**
     * Takes effect on the next bind of each row; passing null closes every action layout from then
     * on.
     */
    public void setHighlightedId(Long highlightedId) {
        this.highlightedId = highlightedId;
    }


    /**
     * Delegates clearing the unread state to the fragment, so the listener must already be set.
     */
    public void onConversationSelected(ConversationBean convoBean) {
        this.listener.clearUnread(convoBean);
    }

    /**
     * Loads the icon through DrawableUtils with this adapter's context, rather than by resource id
     * on the view, as the other icon updates in this class do.
     */
    private void setIconResource(ImageView view, int resourceId) {
        view.setImageDrawable(DrawableUtils.getDrawable(resourceId, context));
    }
}
