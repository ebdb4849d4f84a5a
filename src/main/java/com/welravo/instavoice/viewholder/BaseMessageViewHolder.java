/*
 * Shared base for conversation-list rows: it declares the view fields that subclasses fill in
 * their constructors and a method that blanks the common text and image content.
 */
package com.welravo.instavoice.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

public class BaseMessageViewHolder extends RecyclerView.ViewHolder {

    public TextView userNameText;
    public TextView timeText;
    public CircleImageView contactImage;
    public TextView chatCountText;

    public RelativeLayout blockLeaverLayout;
    public Button withdrawCloseButton;
    public Button deleteLeaveBlockButton;

    public View separatorView;
    public TextView secondaryText;
    public ImageView statusIcon;
    public LinearLayout contentLayout;

    public BaseMessageViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Each field is null-checked because subclasses fill only some of them; neither row holder
     * here assigns secondaryText, so it is skipped for them.
     */
    public void clearContent() {
        if (userNameText != null) userNameText.setText(null);
        if (timeText != null) timeText.setText(null);
        if (contactImage != null) contactImage.setImageDrawable(null);
        if (secondaryText != null) secondaryText.setText(null);
        if (chatCountText != null) chatCountText.setText(null);
    }
}
