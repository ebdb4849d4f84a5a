/*
 * Holds the widgets of a sent text message item: the message text, like and expand icons, the
 * missed-call list with its expand text, the phone-number header, a share wrapper and a call
 * button. bindViews runs once from the constructor, looks each view up in the inflated FrameLayout
 * and gives both expand icons their starting drawable. reset clears texts, tags and drawables and
 * hides the header and phone views before reuse; when a step throws an Exception it logs through
 * Engine's logger, if logging is on, instead of passing the exception on.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.views.CustomTextview;

/**
 * @brief This viewHolder contains the views that would be part of the sending text messages.
 *
 * The views included in this viewHolder are
 *
 * like text Image
 * expand collapse icon
 *
 * The textMsg
 */

public class TextSenderViewHolder extends ViewHolderBase {

    public RelativeLayout textMsgLayout;
    public LinearLayout textMsgWrapper;
    /**
     * Not touched by reset, so its state carries over when the holder is reused.
     */
    public AppCompatImageButton callIconButton; //The call icon.
    //The like image icon.
    public ImageView likeImage;
    //The miss call expand icon.
    public ImageView missCallExpandIcon;

    //Share image wrapper.
    public LinearLayout shareImageWrapper;

    //The expand collapse image.
    public ImageView expandCollapseIcon;

    //The text message.
    public CustomTextview textMsg;
    //The miss call list.
    public TextView missCallList;

    //The expandCollapseText.
    public TextView expandCollapseText;

    public LinearLayout headerLayout;
    //This is basically containing the ownFrom text.
    public TextView ownFromTo;
    //The own phone number.
    public TextView ownPhoneNumber;

    //The friend phone number.
    public TextView friendPhoneNumber;


    public TextSenderViewHolder(FrameLayout iInflatedView, Context iCont) {
        super(iCont);
        bindViews(iInflatedView);
    }

    /**
     * Only Exception is caught, so an Error still reaches the caller; once a step throws, the
     * remaining steps are skipped, and nothing is recorded unless Engine.loggingEnabled is set.
     */
    @Override
    public void reset(){
        try {

            if (null != likeImage) {
                likeImage.setImageDrawable(null);
            }

            // The drawable removed here is the icon_expand image bindViews set, and bindViews runs
            // only from the constructor, so after reset this icon stays empty and hidden until a
            // new drawable is set.
            if (null != missCallExpandIcon) {
                missCallExpandIcon.setImageDrawable(null);
                missCallExpandIcon.setVisibility(View.GONE);
            }

            // Unlike the missed-call icon, this one is emptied but keeps its visibility.
            if (null != expandCollapseIcon) {
                expandCollapseIcon.setImageDrawable(null);
            }

            if (null != textMsg) {
                textMsg.setText(null);
                textMsg.setTag(null);
            }

            if (null != missCallList) {
                missCallList.setText(null);
                missCallList.setTag(null);
            }


            if (null != expandCollapseText) {
                expandCollapseText.setText(null);
                expandCollapseText.setTag(null);
            }

            if (null != primaryText) {
                primaryText.setText(null);
                primaryText.setTag(null);
            }

            // The to and from views

            if (null != friendPhoneNumber){

                friendPhoneNumber.setText(null);
                friendPhoneNumber.setTag(null);
            }
            // The own number is cleared and hidden, while the friend's number above is only
            // cleared.
            if (null != ownPhoneNumber){
                ownPhoneNumber.setText(null);
                ownPhoneNumber.setTag(null);
                ownPhoneNumber.setVisibility(View.GONE);
            }
            if (null != headerLayout){
                headerLayout.setVisibility(View.GONE);
            }

            if (null != ownFromTo){
                ownFromTo.setVisibility(View.GONE);
            }
        } catch (Exception e){
            if (Engine.loggingEnabled){
                Engine.getInstance().getAppLogger().log("Exception in sender text view holder init " + e.toString());
            }
        }
    }

    private void bindViews (FrameLayout iInflatedView){
        textMsgLayout = iInflatedView.findViewById(R.id.conv_sender_textMsgLayout);
        textMsgWrapper = iInflatedView.findViewById(R.id.conv_sender_textMsgWrapper);

        likeImage = iInflatedView.findViewById(R.id.conv_sender_likeImage);
        missCallExpandIcon = iInflatedView.findViewById(R.id.conv_sender_missCallExpand);
        // setIconDrawable is not defined in this class and is called right after each lookup so
        // both icons begin with icon_expand.
        setIconDrawable(missCallExpandIcon,R.drawable.icon_expand);
        expandCollapseIcon = iInflatedView.findViewById(R.id.conv_sender_expandCollapseIcon);
        setIconDrawable(expandCollapseIcon,R.drawable.icon_expand);
        textMsg = iInflatedView.findViewById(R.id.conv_sender_textMsg);

        missCallList = iInflatedView.findViewById(R.id.conv_sender_missCallList);
        expandCollapseText = iInflatedView.findViewById(R.id.conv_sender_expandCollapseText);


        TextView friendFrom = iInflatedView.findViewById(R.id.conv_sender_friendFromTo);
        friendPhoneNumber = iInflatedView.findViewById(R.id.conv_sender_friendPhNum);
        ownFromTo = iInflatedView.findViewById(R.id.conv_sender_ownFromTo);
        ownPhoneNumber = iInflatedView.findViewById(R.id.conv_sender_ownPhNum);

        shareImageWrapper = iInflatedView.findViewById(R.id.conv_sender_shareImageWrapper);
        headerLayout = iInflatedView.findViewById(R.id.conv_sender_headerLayout);
        LinearLayout fallBackWrapper = iInflatedView.findViewById(R.id.conv_sender_footerLayout);

        callIconButton = iInflatedView.findViewById(R.id.call_icon_btn);
        // primaryText is inherited; here it is the message date view of this layout, cleared in
        // reset along with the other texts.
        primaryText = (TextView) iInflatedView.findViewById(R.id.conv_sender_msgDate);

    }
}
