/*
 * Holds the views of a received text item inside a frame, covering the plain message, its collapse
 * bar and the missed-call rows with a call button. The constructor binds every view by id and
 * gives the expand icon its drawable at once. clearViews only hides five of the containers, so
 * visibility starts from gone while content is left in place.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.views.CustomTextview;

public class ReceiverTextViewHolder extends ViewHolderBase {
    public ImageView likeIcon;
    public LinearLayout collapseLayout;
    public LinearLayout collapseShareLayout;
    public TextView collapseText;
    public ImageView collapseIcon;
    public LinearLayout messageWrapper;

    public CustomTextview messageBody;
    public LinearLayout fromDateLayout;
    public LinearLayout fromMissedCallLayout;
    public TextView fromMissedCallDateText;

    public LinearLayout receiverMissedCallLayout;
    public TextView missedCallDateText;
    public ImageView missedCallExpandIcon;
    public TextView missedCallListText;
    public AppCompatImageButton callButton;
    public AppCompatImageView reachMeTagIcon;
    public RelativeLayout textContainer;
    public Button withdrawInfoButton;

    public ReceiverTextViewHolder(FrameLayout base, Context cx) {
        super(cx);
        bindViews(base);
    }

    private void bindViews(FrameLayout base) {
        collapseLayout = base.findViewById(R.id.conversation_RTtextCollapseLayout);
        collapseShareLayout = base.findViewById(R.id.conversation_RTtextCollapseShare);
        collapseText = base.findViewById(R.id.conversation_RTtextCollapseText);
        collapseIcon = base.findViewById(R.id.conversation_RTtextCollapseIcon);
        likeIcon = base.findViewById(R.id.conversation_RTLikeImageReceiver);
        messageWrapper = base.findViewById(R.id.conversation_RTtextMsgWraper);
        messageBody = base.findViewById(R.id.conversation_RTtextMsg);
        // The date view is stored in primaryText from ViewHolderBase rather than in a field of
        // this class.
        primaryText = (TextView) base.findViewById(R.id.conversation_RTtextDate);
        missedCallDateText = base.findViewById(R.id.conversation_RTmissedCalltextDate);
        receiverMissedCallLayout = base.findViewById(R.id.conversation_receiverMissedCallNum);
        fromDateLayout = base.findViewById(R.id.conversation_fromDate);
        fromMissedCallLayout = base.findViewById(R.id.conversation_fromMissedCallNum);
        callButton = base.findViewById(R.id.call_icon_btn);
        reachMeTagIcon = base.findViewById(R.id.reach_me_tag_img);
        fromMissedCallDateText = base.findViewById(R.id.conversation_fromRTmissedCalltextDate);
        missedCallExpandIcon = base.findViewById(R.id.conversation_RTMCExpand);
        // setIconDrawable needs a non-null view, so the layout must contain
        // conversation_RTMCExpand or construction throws; it also stores the resource id as the
        // icon's tag.
        setIconDrawable(missedCallExpandIcon, R.drawable.icon_expand);
        missedCallListText = base.findViewById(R.id.conversation_RTmissedCallList);
        textContainer = base.findViewById(R.id.conversation_receiverText);
        withdrawInfoButton = base.findViewById(R.id.withdraw_info_btn);
    }

    /**
     * Only visibility is reset: texts, the expand icon's drawable and tag, the call button and the
     * collapse views keep what the last bind left. Throwable is caught, so even an Error here is
     * printed and swallowed, and the hides after a failing step are skipped.
     */
    public void clearViews(){
        try {
            if(receiverMissedCallLayout != null)
                receiverMissedCallLayout.setVisibility(View.GONE);
            if (missedCallExpandIcon != null)
                missedCallExpandIcon.setVisibility(View.GONE);
            if (missedCallListText != null)
                missedCallListText.setVisibility(View.GONE);
            if (fromDateLayout != null)
                fromDateLayout.setVisibility(View.GONE);
            if (withdrawInfoButton != null)
                withdrawInfoButton.setVisibility(View.GONE);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
