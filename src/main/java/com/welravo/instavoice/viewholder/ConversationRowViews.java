/*
 * Plain container of public view references for a conversation row, with no behaviour; the empty
 * constructor leaves every field null until a caller assigns it.
 */
package com.welravo.instavoice.viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConversationRowViews {
    public LinearLayout headerLayout;
    public LinearLayout bodyLayout;
    public LinearLayout footerLayout;

    public ImageView avatarIcon;
    public TextView titleText;
    public TextView labelText;
    public ImageView statusIcon;
    public TextView durationText;
    public TextView captionText;
    public ImageView thumbnailIcon;

    public ImageView badgeIcon;
    public Button actionButton;


    public ConversationRowViews(){

    }
}
