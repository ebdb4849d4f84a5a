/*
 * Renders the header row of one country group in the expandable plan list, filling in the flag,
 * dialling code and country name from a VirtualNumSubsBean. It also turns the arrow icon when the
 * group opens or closes. The base class calls expand and collapse, and each starts a 300 ms
 * rotation about the icon's centre. Fill-after keeps the icon at its final angle once the
 * animation ends.
 */
package com.welravo.instavoice.numplan;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.VirtualNumSubsBean;
import com.welravo.instavoice.expandable.viewholder.ExpandableGroupViewHolder;

public class CountryViewHolder extends ExpandableGroupViewHolder {

    AppCompatImageView flagImage, arrowImage;
    AppCompatTextView codeText, nameText, briefText;

    public CountryViewHolder(View itemView) {
        super(itemView);
        flagImage = itemView.findViewById(R.id.country_flag_img);
        arrowImage = itemView.findViewById(R.id.arrow_down);
        codeText = itemView.findViewById(R.id.country_code_tv);
        nameText = itemView.findViewById(R.id.country_name_tv);
        briefText = itemView.findViewById(R.id.plan_brief_tv);
    }

    private void expandArrow() {
        // Turns from 180 to 360 degrees, the reverse of collapseArrow. With fill-after the arrow
        // rests at 360 while expanded and at 180 while collapsed.
        RotateAnimation rotateArrow = new RotateAnimation(180.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateArrow.setDuration(300);
        rotateArrow.setFillAfter(true);
        arrowImage.setAnimation(rotateArrow);
    }

    private void collapseArrow() {
        RotateAnimation rotateArrow = new RotateAnimation(360.0f, 180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateArrow.setDuration(300);
        rotateArrow.setFillAfter(true);
        arrowImage.setAnimation(rotateArrow);
    }

    @Override
    public void expand() {
        expandArrow();
    }

    @Override
    public void collapse() {
        collapseArrow();
    }

    public void bind(int groupPosition, VirtualNumSubsBean virtualNumSubsBean) {
        flagImage.setImageResource(virtualNumSubsBean.getFlagResId());
        // The plus sign is added here, so the bean holds the bare number; an ISD code of 91 shows
        // as "+91".
        codeText.setText("+" + virtualNumSubsBean.getIsdCode());
        nameText.setText(virtualNumSubsBean.getCountryName());
        // The brief text shows only for ISD code 252. The else branch resets it to GONE so that a
        // recycled holder does not keep it visible for another country.
        if (virtualNumSubsBean.getIsdCode() == 252)
            briefText.setVisibility(View.VISIBLE);
        else
            briefText.setVisibility(View.GONE);
    }
}
