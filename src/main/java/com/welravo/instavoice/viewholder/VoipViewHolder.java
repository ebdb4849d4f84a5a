/*
 * Holds the widgets of a VoIP call item, such as the answered state, from and to numbers, call
 * duration and the call and summary-info buttons, found by id in bindViews when the holder is
 * built.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.welravo.instavoice.R;

public class VoipViewHolder extends ViewHolderBase {

    public RelativeLayout voipLayout;
    public TextView answeredText;
    public TextView fromPhoneText;
    public TextView toPhoneText;
    public  TextView callDurationText;
    public  AppCompatImageButton callIconButton;
    public AppCompatImageButton callSummaryInfoButton;

    public VoipViewHolder(FrameLayout baseRecievedItem, Context iCont) {
        super(iCont);
        bindViews(baseRecievedItem);
    }

    private void bindViews(FrameLayout item){
        voipLayout = item.findViewById(R.id.conversation_sender_voip);
        callDurationText = item.findViewById(R.id.voip_call_duration);
        answeredText = item.findViewById(R.id.voip_answered_tv);
        fromPhoneText=  item.findViewById(R.id.conv_from_voip_phone_tv);
        toPhoneText = item.findViewById(R.id.conv_to_voip_hone_tv);
        primaryText=  (TextView)item.findViewById(R.id.conversation_RTtextDate);
        callIconButton = item.findViewById(R.id.call_icon_btn);
        callSummaryInfoButton = item.findViewById(R.id.call_summary_info_btn);
    }

    /**
     * Does nothing, so a reused holder keeps all texts, tags and visibility from its previous item
     * until the binding code sets them again.
     */
    @Override
    public void reset(){
    }
}
