/*
 * Keeps the title text and icon of an invite row, looked up by id in the constructor after the
 * base holder is built from the same view.
 */
package com.welravo.instavoice.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.R;

public class InviteViewHolder extends BaseMessageViewHolder {
    public TextView inviteTitle;
    public ImageView inviteIcon;

    public InviteViewHolder(View view) {
        super(view);
        inviteTitle = view.findViewById(R.id.invite_titleTV);
        inviteIcon = view.findViewById(R.id.iconIV);

    }
}
