/*
 * Binds each conversation in a RecyclerView to a voicemail row with a selection highlight, avatar,
 * name, time, read styling, direction-specific icons and a voice bar. Every item is cast to
 * ConversationBean, and onBindViewHolder reads its profile and last message, so both must be
 * present. The context must be a HomeActivity, whose audio player decides how the voice bar is
 * bound. While that player is connected, the bar uses the handler of the VoiceMailFragment given
 * to setHost, so setHost must come before such binds. Each clickable view gets the row position as
 * an Integer tag, and getItem turns such a position back into its ConversationBean.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.FileLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.constants.StringSets;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.viewholder.VoicemailViewHolder;
import com.welravo.instavoice.views.VoiceBarComponent;

import java.util.ArrayList;

public class VoiceMailAdapter extends RecyclerView.Adapter<VoicemailViewHolder> {
    public Context context = null;
    private ArrayList<BaseBean> items = null;
    private View.OnClickListener clickListener;
    /**
     * Set through setHost; its handler is passed to the voice bar while the audio player is
     * connected.
     */
    VoiceMailFragment conversationHost;
    private FileLogger logger = null;
    private VoicemailViewHolder lastHolder;

    public VoiceMailAdapter(Context context, ArrayList<BaseBean> items, View.OnClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        logger = new FileLogger();
        logger.setTag("VoiceMailAdapter");
    }

    @Override
    public VoicemailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the view itself. The
        // holder also receives this adapter and the shared click listener.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_chat_voicemailmsg, viewGroup, false);
        lastHolder = new VoicemailViewHolder(view, VoiceMailAdapter.this, clickListener);
        return lastHolder;
    }

    @Override
    public void onBindViewHolder(VoicemailViewHolder holder, int position) {
        ConversationBean cb = (ConversationBean) items.get(position);
        ProfileBean pb = cb.profile;
        MessageBean mb = cb.getLastMsgBean();


        // The highlight follows membership in the fragment's static selectedConversations, so it
        // is recomputed on every bind rather than stored in the holder.
        if (VoiceMailFragment.selectedConversations.contains(cb)) {
            holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.list_item_selected_state));
        } else {
            holder.contentLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.list_item_normal_state));
        }

        if (holder.callIcon != null) {
            // The call button is hidden when the last message's sender phone is in
            // StringSets.firstSet.
            String buttonFor = cb.lastMsgBean.fromPhone;
            if (StringSets.firstSet.contains(buttonFor)) {
                holder.callIcon.setVisibility(View.GONE);
            } else {
                holder.callIcon.setVisibility(View.VISIBLE);
            }

        }

        holder.contactImage.setVisibility(View.VISIBLE);
        // Avatar sources are tried in order: first the remote path through Glide with the default
        // request options, then picUri through Glide, and otherwise the single-user drawable.
        boolean hasRemotePic = !TextUtils.isEmpty(pb.picRemotePath);

        if (Engine.loggingEnabled) {
            Log.d("PICPATH","VoiceMail Adapter"+ "------------> " + pb.picLoaclPath + "  " + "-------> RemotePath -------->    " + pb.picRemotePath);
        }
        if (hasRemotePic) {
            if (Engine.loggingEnabled) {
                Log.d("PICPATH","------------> Loading image with Glide " + pb.picRemotePath + "  " + "-------> LocalPath -------->    " + pb.picLoaclPath);
            }
            RequestBuilder<Drawable> mRequestBuilder;

            mRequestBuilder= Glide.with(context)
                    .load(pb.picRemotePath);
            // Both callbacks return false, so Glide still delivers the result or error to the
            // target itself; the failure callback only logs.
            mRequestBuilder.listener(new RequestListener<Drawable>() {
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
                    mRequestBuilder.apply(com.welravo.instavoice.utility.Common.getDefaultRequestOptions());
                    mRequestBuilder.into(holder.contactImage);

        } else if (!TextUtils.isEmpty(pb.picUri)) {

            Glide.with(context)
                    .load(pb.picUri)
                    .into(holder.contactImage);

        } else {

            holder.contactImage.setImageDrawable(DrawableUtils.getDrawable(R.drawable.single_user, context));
        }

        // A display name matching Common.isMatchingPattern is replaced by displayFormattedNumber
        // when that is set. Otherwise the name goes through Common.normalizePhoneNumber.
        if (pb != null
                && !TextUtils.isEmpty(pb.dispName)
                && Common.isMatchingPattern(pb.dispName)
                && pb.displayFormattedNumber != null) {
            holder.userNameText.setText(pb.displayFormattedNumber);
        } else {
            holder.userNameText.setText(Common.normalizePhoneNumber(pb.dispName));
        }


        holder.timeText.setText(DateTimeUtils.getTimeStringWith2DaysTransition(context, mb.messageDate));
        // Only a received message (flow r, any case) with read count 0 gets bold black time text.
        // The duration text turns bold too but keeps the same colour in both cases.
        if (mb.messageReadCount == 0 && "r".equalsIgnoreCase(mb.messageFlow)) {
            holder.timeText.setTypeface(null, Typeface.BOLD);
            holder.timeText.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.durationText.setTypeface(null, Typeface.BOLD);
            holder.durationText.setTextColor(ContextCompat.getColor(context,R.color.dur_txt_color_whitish));
        } else {
            holder.timeText.setTypeface(null, Typeface.NORMAL);
            holder.timeText.setTextColor(ContextCompat.getColor(context,R.color.list_text_color));
            holder.durationText.setTypeface(null, Typeface.NORMAL);
            holder.durationText.setTextColor(ContextCompat.getColor(context,R.color.dur_txt_color_whitish));
        }


        // Received rows show the incoming missed-call icon with no delivery tick or separator.
        // Sent rows pick the tick from messageState and read count: state 0 with count 0 gives the
        // single gray tick, state 0 with a higher count the double green tick, and any other state
        // the timer.
        if ("r".equalsIgnoreCase(mb.messageFlow)) {
            holder.deliverIcon.setVisibility(View.GONE);
            holder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_in_icon);
            holder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.INVISIBLE);
            holder.withdrawCloseButton.setVisibility(View.INVISIBLE);
        } else {
            holder.deliverIcon.setVisibility(View.VISIBLE);
            if (mb.messageState == 0) {
                if (mb.messageReadCount == 0) {
                    setTickIcon(holder.deliverIcon, R.drawable.ic_single_tick_gray);
                } else {
                    setTickIcon(holder.deliverIcon, R.drawable.ic_double_tick_green);
                }
            } else {
                setTickIcon(holder.deliverIcon, R.drawable.ic_timer);
            }

            holder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_out_icon);
            holder.deleteLeaveBlockButton.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.VISIBLE);
            holder.withdrawCloseButton.setVisibility(View.VISIBLE);
        }


        // When connected, a message that is currently playing copies the playing message's
        // voicePlayDuration, so the bar resumes at its progress; other messages are reset. When
        // not connected, only the total duration is set.
        if (((HomeActivity) context).getAudioPlayer().isConnected()) {

            if(VoiceBarComponent.isMessagePlaying(mb.messageId)){
                mb.voicePlayDuration = VoiceBarComponent.playingMessage.voicePlayDuration;
                holder.voiceBar.bindMessage(mb,conversationHost.handler);
            }else{
                holder.voiceBar.resetForMessage(conversationHost.handler,mb);
            }
        }else {
            holder.voiceBar.setTotalPlayDuration(mb.duration);
        }
        int barState;
        // Example: flow R with read count 0 gives state 4, while a sent message, or a received one
        // already read, gives 3.
        if ("r".equalsIgnoreCase(mb.messageFlow)
                && mb.messageReadCount == 0) {
            barState = 4;        // received and unread
        } else {
            barState = 3;
        }

        holder.voiceBar.updateState(barState,mb);

        // Each bind rewrites these position tags because a recycled holder may now show another
        // position; getItem maps a tag back to its conversation.
        holder.timeText.setTag(Integer.valueOf(position));
        holder.voiceBar.setTag(Integer.valueOf(position));
        holder.voiceBar.playPauseButton.setTag(Integer.valueOf(position));
        holder.voiceBar.transcriptButton.setTag(Integer.valueOf(position));
        holder.showHideLayout.setTag(Integer.valueOf(position));
        holder.callIcon.setImageResource(R.drawable.ic_call_grey);
        holder.callIcon.setTag(Integer.valueOf(position));
        holder.itemView.setTag(Integer.valueOf(position));
        holder.userNameText.setTag(Integer.valueOf(position));
        holder.chatCountText.setTag(Integer.valueOf(position));
        holder.missedCallIcon.setTag(Integer.valueOf(position));
        holder.separatorView.setTag(Integer.valueOf(position));
        holder.deleteLeaveBlockButton.setTag(Integer.valueOf(position));
        holder.blockLeaverLayout.setTag(Integer.valueOf(position));
        holder.rootView.setTag(Integer.valueOf(position));
    }

    public void setHost(VoiceMailFragment conversationHost) {
        this.conversationHost = conversationHost;
    }

    /**
     * Casts to ConversationBean just as onBindViewHolder does.
     */
    public ConversationBean getItem(int position) {
        return (ConversationBean) items.get(position);
    }



    public void onItemSelected(int position){

    }

    public void onItemDeselected(int position){

    }



    /**
     * Loads the tick drawable through DrawableUtils with the adapter's context.
     */
    private void setTickIcon(ImageView iv, int res) {
        iv.setImageDrawable(DrawableUtils.getDrawable(res,context));
    }


    /**
     * Replaces the list reference only; no notification is sent here.
     */
    public void setItems(ArrayList<BaseBean> newObj){
        items = newObj;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public void onLastUpdated(Long time) {

    }
}
