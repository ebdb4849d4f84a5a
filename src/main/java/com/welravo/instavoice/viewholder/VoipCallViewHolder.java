/*
 * Holds the views of a VoIP call item inside a frame: duration, answered state, both phone
 * numbers, a call button and the date, all bound by id in the constructor.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.welravo.instavoice.R;

public class VoipCallViewHolder extends ViewHolderBase {

    public TextView callDurationText;
    public TextView answeredText;
    public TextView fromPhoneText;
    public TextView toPhoneText;
    public AppCompatImageButton callButton;
    public RelativeLayout voipContainer;

    public VoipCallViewHolder(FrameLayout base, Context cx) {
        super(cx);
        bindViews(base);
    }

    /**
     * Resets nothing, so every view keeps the text and visibility of the item it showed last.
     */
    public void clearViews(){

    }

    private void bindViews(FrameLayout base){
        voipContainer = base.findViewById(R.id.conversation_receiver_voip);
        callDurationText = base.findViewById(R.id.voip_call_duration);
        answeredText = base.findViewById(R.id.voip_answered_tv);
        fromPhoneText = base.findViewById(R.id.conv_from_voip_phone_tv);
        toPhoneText = base.findViewById(R.id.conv_to_voip_hone_tv);
        // Uses the same date id as the received text item and stores it in primaryText from
        // ViewHolderBase.
        primaryText = (TextView) base.findViewById(R.id.conversation_RTtextDate);
        callButton = base.findViewById(R.id.call_icon_btn);
    }
}
