/*
 * Shows a RecyclerView list of conversations, each row summarizing its last message.
 * getMessageType turns that message into a view type from 1 to 4, which getItemViewType reports
 * and onCreateViewHolder uses to pick a layout and holder class. onBindViewHolder first binds what
 * all rows share: selection background, status icon, avatar, name and relative time. It then binds
 * the parts for missed calls and rings (1 and 2), calls (3) or voicemail (4). userFlag, fixed at
 * construction, decides whether rows show the to/from line, and selectedMessageId decides which
 * call or voicemail row shows its action layout.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.constants.StringSets;
import com.welravo.instavoice.receiver.ReceiverMarker;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.viewholder.BaseMessageViewHolder;
import com.welravo.instavoice.viewholder.ConversationViewHolder;
import com.welravo.instavoice.viewholder.VoipCallViewHolder2;
import com.welravo.instavoice.viewholder.VoipCallViewHolder3;

import app.logging.FileLogger;

import java.util.ArrayList;

public class ConversationAdapter extends RecyclerView.Adapter<BaseMessageViewHolder> {
    /**
     * Typed as BaseBean, yet every read casts to ConversationBean, so any other subtype in the
     * list throws ClassCastException when it is bound or queried.
     */
    private ArrayList<BaseBean> conversationItems = null;
    /**
     * Null means no row is expanded; only view types 3 and 4 compare this value with their message
     * id.
     */
    private Long selectedMessageId = null;
    /**
     * Must be set through setSelectionManager before getSelectionType is called, since that method
     * uses it without a null check.
     */
    private MissedCallFragment selectionManager;
    public Context context = null;
    /**
     * Counted once in the constructor; a positive value shows the to/from line on every row type,
     * and later changes to the count are not seen by this adapter.
     */
    private int userFlag = 0;
    private FileLogger logger = null;

    /**
     * Keeps the caller's list itself rather than a copy, so changes made to that list appear once
     * the RecyclerView is notified.
     */
    public ConversationAdapter(Context ctx, ReceiverMarker recvMark, ArrayList<BaseBean> Items) {
        conversationItems = Items;
        context = ctx;

        logger = new FileLogger();
        logger.setTag("MissedCallAdapter");
        userFlag = Common.countNonPrimaryNumbers();

    }

    public void setSelectionManager(MissedCallFragment selectionmanager) {
        this.selectionManager = selectionmanager;
    }

    /**
     * Casts without checking; an index outside the list throws, as ArrayList.get does.
     */
    public ConversationBean getConversation(int index) {
        return (ConversationBean) conversationItems.get(index);
    }

    /**
     * Delegates directly to the fragment, so the result depends entirely on
     * MissedCallFragment.getScrollPosition.
     */
    public int getSelectionType(int position) {
        return this.selectionManager.getScrollPosition(position);
    }

    @Override
    public int getItemCount() {
        return conversationItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The view type comes from the last message only, so a conversation changes layout when
        // its latest message changes kind.
        ConversationBean conversation = (ConversationBean) conversationItems.get(position);
        MessageBean message = conversation.getLastMsgBean();

        return getMessageType(message);
    }

    @Override
    public void onBindViewHolder(BaseMessageViewHolder holder, int position) {
        final ConversationBean conversation = (ConversationBean) conversationItems.get(position);
        ProfileBean profile = conversation.profile;
        MessageBean message = conversation.getLastMsgBean();
        if (holder.contentLayout != null) {
            // A row is highlighted while its conversation is in the fragment's static
            // conversationList; contains relies on ConversationBean.equals.
            if (MissedCallFragment.conversationList.contains(conversation))
                holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
            else
                holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_normal_state));
        }



        // The status icon is hidden when the last message's sender number is in
        // StringSets.firstSet, and shown otherwise.
        if (holder.statusIcon != null) {
            if (StringSets.firstSet.contains(conversation.lastMsgBean.fromPhone))
                holder.statusIcon.setVisibility(View.GONE);
            else
                holder.statusIcon.setVisibility(View.VISIBLE);
        }

        // Rows are recycled, so visibility is set again on every bind.
        holder.contactImage.setVisibility(View.VISIBLE);
        // A remote picture path wins over picUri; the row falls back to the bundled single_user
        // drawable only when both are empty.
        final boolean ispicturePath = !TextUtils.isEmpty(profile.picRemotePath);

        if (Engine.loggingEnabled)
            Log.d("PICPATH", "MissedCall Adapter------------> " + profile.picLoaclPath + "  -------> RemotePath -------->    " + profile.picRemotePath);

        if (ispicturePath) {
            if (Engine.loggingEnabled) {
                Log.d("PICPATH", "------------> Loading image with Glide " + profile.picRemotePath + " ----------> LocalPath ---------> " + profile.picLoaclPath);
            }

            RequestBuilder<Drawable> reqBuilder = Glide.with(context).load(profile.picRemotePath);
            // Both callbacks return false, so Glide still applies its own handling to the target
            // after the listener runs; the listener only logs failures.
            reqBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (e != null) {
                        Log.d("glideexeception", e.getMessage());
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });

            reqBuilder.apply(Common.getDefaultRequestOptions());
            // Glide ties the load to this image view, so a later load into the same recycled view
            // replaces this one.
            reqBuilder.into(holder.contactImage);
        } else {
            String img_uri = profile.picUri;

            if (!TextUtils.isEmpty(img_uri)) {
                Glide.with(context).load(img_uri).into(holder.contactImage);
            } else {
                holder.contactImage.setImageDrawable(DrawableUtils.getDrawable(R.drawable.single_user, context));
            }
        }

        // When dispName is non-empty and fits Common.isMatchingPattern, the preformatted number is
        // shown if present. Every other case shows dispName passed through
        // Common.normalizePhoneNumber.
        if (profile != null && !TextUtils.isEmpty(profile.dispName) && Common.isMatchingPattern(profile.dispName)) {
            if (profile.displayFormattedNumber != null)
                holder.userNameText.setText(profile.displayFormattedNumber);
            else
                holder.userNameText.setText(Common.normalizePhoneNumber(profile.dispName));
        } else {
            holder.userNameText.setText(Common.normalizePhoneNumber(profile.dispName));
        }

        holder.timeText.setText(DateTimeUtils.getRelativeDayString(context, message.messageDate));

        // Recomputed from the same message as getItemViewType, so the holder casts in each case
        // below match the class built in onCreateViewHolder.
        int messageType = getMessageType(message);

        switch (messageType) {

            // missed call / ring
            case 1:
            case 2: {
                ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
                // Bold black text marks only received ("r") rows with a read count of 0. Every
                // other row is reset to normal weight, which a recycled holder needs.
                if (message.messageReadCount == 0 && "r".equalsIgnoreCase(message.messageFlow)) {
                    viewHolder.timeText.setTypeface(null, Typeface.BOLD);
                    viewHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    viewHolder.missedCallTitle.setTypeface(null, Typeface.BOLD);
                    viewHolder.missedCallTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    viewHolder.timeText.setTypeface(null, Typeface.NORMAL);
                    viewHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.list_text_color));
                    viewHolder.missedCallTitle.setTypeface(null, Typeface.NORMAL);
                    viewHolder.missedCallTitle.setTextColor(ContextCompat.getColor(context, R.color.list_text_color));
                }

                // "s" marks an outgoing message; any other flow value is handled as incoming
                // below.
                if ("s".equalsIgnoreCase(message.messageFlow)) {
                    viewHolder.deliverIcon.setVisibility(View.VISIBLE);
                    // any other state is still pending
                    if (message.messageState == 0 ||
                            message.messageState == 7 ||
                            message.messageState == 8) {

                        // For delivered states the tick reflects the read count: 0 gives a single
                        // gray tick, and anything higher gives a green double tick.
                        if (message.messageReadCount == 0) {
                            setIconDrawable(viewHolder.deliverIcon, R.drawable.ic_single_tick_gray);
                        } else {
                            setIconDrawable(viewHolder.deliverIcon, R.drawable.ic_double_tick_green);
                        }
                    } else {
                        setIconDrawable(viewHolder.deliverIcon, R.drawable.ic_timer);
                    }

                    // For an outgoing ring, the title shows the message's own text and only the
                    // delete button stays visible.
                    if (!TextUtils.isEmpty(message.messageSubType) && message.messageSubType.equals("ring")) {
                        viewHolder.missedCallIcon.setImageResource(R.drawable.ring_sender_icon_home);
                        viewHolder.missedCallTitle.setText(message.messageContent);
                        viewHolder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
                        viewHolder.withdrawCloseButton.setVisibility(View.INVISIBLE);
                        viewHolder.separatorView.setVisibility(View.INVISIBLE);

                        if (userFlag > 0) {
                            viewHolder.toMsgLayout.setVisibility(View.VISIBLE);
                            bindPartyLabels(viewHolder.toText, viewHolder.toPhoneNumText, false, message);
                        } else {
                            viewHolder.toMsgLayout.setVisibility(View.GONE);
                        }

                    } else {
                        // For an outgoing missed call, the colour set next replaces the one set
                        // above, so the title is 54% black whether or not it was read. The
                        // withdraw button and its separator are shown too.
                        viewHolder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_out_home);
                        viewHolder.missedCallTitle.setText(context.getResources().getString(R.string.missed_call_text));
                        viewHolder.missedCallTitle.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
                        viewHolder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
                        viewHolder.separatorView.setVisibility(View.VISIBLE);
                        viewHolder.withdrawCloseButton.setVisibility(View.VISIBLE);

                        if (userFlag > 0) {
                            viewHolder.toMsgLayout.setVisibility(View.VISIBLE);
                            // bindPartyLabels uses the isInbound flag only for received flow, so
                            // for outgoing rows true and false give the same result.
                            bindPartyLabels(viewHolder.toText, viewHolder.toPhoneNumText, true, message);
                        } else {
                            viewHolder.toMsgLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    viewHolder.deliverIcon.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(message.messageSubType) && message.messageSubType.equals("ring")) {
                        // Quantity 1 with format argument 1 selects the singular form of the ring
                        // plural.
                        String message_ = context.getResources().getQuantityString(R.plurals.ring_call_success, 1, 1);
                        viewHolder.reachMeTagImage.setVisibility(View.INVISIBLE);
                        viewHolder.missedCallIcon.setImageResource(R.drawable.ring_receiver_icon_home);
                        viewHolder.missedCallTitle.setText(message_);
                        viewHolder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
                        viewHolder.withdrawCloseButton.setVisibility(View.INVISIBLE);
                        viewHolder.separatorView.setVisibility(View.INVISIBLE);
                        if (userFlag > 0) {
                            viewHolder.toMsgLayout.setVisibility(View.VISIBLE);
                            bindPartyLabels(viewHolder.toText, viewHolder.toPhoneNumText, false, message);
                        } else {
                            viewHolder.toMsgLayout.setVisibility(View.GONE);
                        }

                    } else {

                        viewHolder.reachMeTagImage.setVisibility(View.INVISIBLE);
                        viewHolder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_in_home);
                        viewHolder.missedCallTitle.setText(context.getResources().getString(R.string.missed_call_text));

                        // For an incoming missed call, unread titles use the primary colour,
                        // replacing the black set earlier; read titles are 54% black.
                        if (message.messageReadCount == 0) {
                            viewHolder.missedCallTitle.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                        } else {
                            viewHolder.missedCallTitle.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
                        }

                        viewHolder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
                        viewHolder.withdrawCloseButton.setVisibility(View.INVISIBLE);
                        viewHolder.separatorView.setVisibility(View.INVISIBLE);

                        if (userFlag > 0) {
                            viewHolder.toMsgLayout.setVisibility(View.VISIBLE);
                            bindPartyLabels(viewHolder.toText, viewHolder.toPhoneNumText, true, message);
                        } else {
                            viewHolder.toMsgLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // voip call
            case 3: {
                // Call rows start from normal weight and the list colour on every bind, since this
                // holder may come from another row.
                VoipCallViewHolder3 viewHolder = (VoipCallViewHolder3) holder;
                viewHolder.timeText.setTypeface(null, Typeface.NORMAL);
                viewHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.list_text_color));
                viewHolder.voipCallTitle.setTypeface(null, Typeface.NORMAL);
                viewHolder.voipCallTitle.setTextColor(ContextCompat.getColor(context, R.color.list_text_color));
                viewHolder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
                viewHolder.separatorView.setVisibility(View.GONE);
                viewHolder.withdrawCloseButton.setVisibility(View.GONE);

                if ("s".equalsIgnoreCase(message.messageFlow)) {
                    // Outgoing calls use reach_me_call, or reachme_out when the subtype is "gsm"
                    // in any case; incoming calls use reachme_in for "gsm".
                    String voipCallText = context.getResources().getString(R.string.reach_me_call);
                    if ("gsm".equalsIgnoreCase(message.messageSubType)) {
                        voipCallText = context.getResources().getString(R.string.reachme_out);
                    }

                    viewHolder.voipCallTitle.setText(voipCallText);
                    viewHolder.callTagIcon.setVisibility(View.GONE);
                    viewHolder.voipCallIcon.setImageResource(R.drawable.ic_call_out_home);
                    viewHolder.withdrawCloseButton.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(R.drawable.home_undo_icon, context), null, null, null);

                } else {
                    String voipCallText = context.getResources().getString(R.string.reach_me_call);
                    if ("gsm".equalsIgnoreCase(message.messageSubType)) {
                        voipCallText = context.getResources().getString(R.string.reachme_in);
                    }
                    viewHolder.voipCallTitle.setText(voipCallText);
                    viewHolder.callTagIcon.setVisibility(View.GONE);
                    viewHolder.voipCallIcon.setImageResource(R.drawable.ic_call_in_home);
                }
                if (userFlag > 0) {
                    viewHolder.toMsgLayout.setVisibility(View.VISIBLE);
                    bindPartyLabels(viewHolder.toText, viewHolder.toPhoneNumText, false, message);
                } else {
                    viewHolder.toMsgLayout.setVisibility(View.GONE);
                }
                viewHolder.deleteLeaveBlockButton.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(R.drawable.home_delete_icon, context), null, null, null);
                // The action layout opens only on the row whose message id equals
                // selectedMessageId; a null selection closes it on all rows.
                if (selectedMessageId != null && selectedMessageId.equals(message.messageId)) {

                    viewHolder.blockLeaverLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.blockLeaverLayout.setVisibility(View.GONE);
                }
                break;
            }

            // voicemail
            case 4: {
                // Voicemail rows share the call layout but use their own holder class.
                VoipCallViewHolder2 viewHolder = (VoipCallViewHolder2) holder;
                viewHolder.timeText.setTypeface(null, Typeface.NORMAL);
                viewHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.list_text_color));
                viewHolder.voipCallTitle.setTypeface(null, Typeface.NORMAL);
                viewHolder.voipCallTitle.setTextColor(ContextCompat.getColor(context, R.color.list_text_color));
                viewHolder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
                viewHolder.separatorView.setVisibility(View.GONE);
                viewHolder.withdrawCloseButton.setVisibility(View.GONE);

                if ("s".equalsIgnoreCase(message.messageFlow)) {
                    viewHolder.callTagImage.setVisibility(View.GONE);
                    viewHolder.voipCallStateIcon.setImageResource(R.drawable.ic_voicemail_outgoing_home);
                    viewHolder.withdrawCloseButton.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(R.drawable.home_undo_icon, context), null, null, null);

                } else {
                    viewHolder.callTagImage.setVisibility(View.GONE);
                    viewHolder.voipCallStateIcon.setImageResource(R.drawable.ic_voicemail_incoming_home);

                    // Unread incoming voicemail gets a primary-coloured title; outgoing voicemail
                    // keeps the list colour set above.
                    if (message.messageReadCount == 0) {
                        viewHolder.voipCallTitle.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                    } else {
                        viewHolder.voipCallTitle.setTextColor(ContextCompat.getColor(context, R.color.list_text_color));
                    }
                }

                // The title text is the same for both directions, so it is set after the branch.
                viewHolder.voipCallTitle.setText(context.getResources().getString(R.string.string_voicemail));

                if (userFlag > 0) {
                    viewHolder.toMsgLayout.setVisibility(View.VISIBLE);
                    bindPartyLabels(viewHolder.toText, viewHolder.toPhoneNumText, true, message);
                } else {
                    viewHolder.toMsgLayout.setVisibility(View.GONE);
                }

                viewHolder.deleteLeaveBlockButton.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(R.drawable.home_delete_icon, context), null, null, null);

                if (selectedMessageId != null && selectedMessageId.equals(message.messageId)) {
                    viewHolder.blockLeaverLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.blockLeaverLayout.setVisibility(View.GONE);
                }

                break;
            }
        }
    }

    @Override
    public BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 1 and 2 share the missed-call layout and holder, while 3 and 4 share the call
        // layout but get different holders. getMessageType only returns 1 to 4, so the default
        // branch is not reached through getItemViewType.
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_chat_misscallmsg, parent, false);
                return new ConversationViewHolder(view, this);

            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_chat_misscallmsg, parent, false);
                return new ConversationViewHolder(view, this);

            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_voip_callmsg_holder, parent, false);

                return new VoipCallViewHolder3(view, this);
            }

            case 4: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_voip_callmsg_holder, parent, false);

                return new VoipCallViewHolder2(view, this);
            }
            default:
                return null;
        }
    }

    /**
     * Replaces only the list reference; the caller must notify the RecyclerView for rows to
     * rebind.
     */
    public void setItems(ArrayList<BaseBean> items) {
        conversationItems = items;
    }


    /**
     * Rows already bound keep their old action layout until they are rebound.
     */
    public void setSelectedMessageId(Long messageId) {
        selectedMessageId = messageId;
    }

    /**
     * Received flow ("r", any case) shows "To:" with callToNum, coloured primary only when
     * isInbound is true and the read count is 0. Every other flow shows "From:" with
     * fromPhoneNumberNew in 54% black. Colours are set in both branches so recycled labels do not
     * keep an old colour.
     */
    public void bindPartyLabels(TextView labelView, TextView numberView, boolean isInbound, MessageBean message) {

        if ("r".equalsIgnoreCase(message.messageFlow)) {
            labelView.setText(context.getResources().getString(R.string.to_with_colon));
            numberView.setText(message.callToNum);
            if (isInbound && message.messageReadCount == 0) {
                labelView.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                numberView.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
            } else {
                labelView.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
                numberView.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
            }
        } else {
            labelView.setText(context.getResources().getString(R.string.from_with_colon));
            numberView.setText(message.fromPhoneNumberNew);
            labelView.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
            numberView.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
        }

    }

    /**
     * Loads the resource through DrawableUtils with this adapter's context.
     */
    private void setIconDrawable(ImageView imageView, int icon) {
        imageView.setImageDrawable(DrawableUtils.getDrawable(icon, context));
    }

    /**
     * "mc" gives 1, or 2 when the subtype is "ring". "vsms" gives 4. Anything else gives 3. "mc"
     * and "ring" match case-sensitively, while "vsms" ignores case.
     */
    public static int getMessageType(MessageBean messageBean) {
        // A null messageType fails both string checks and gives 3, as does any unknown type; "MC"
        // in upper case also gives 3.
        if ("mc".equals(messageBean.messageType)) {
            if ("ring".equals(messageBean.getMessageSubType())) {
                return 2;
            } else {
                return 1;
            }
        } else if ("vsms".equalsIgnoreCase(messageBean.messageType)) {
            return 4;
        } else {
            return 3;
        }
    }

    /**
     * The body is empty, so a dismissed row changes nothing in the list or the adapter.
     */
    public void onItemDismissed(int position) {
    }


}
