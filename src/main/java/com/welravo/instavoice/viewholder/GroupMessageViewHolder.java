/*
 * Stand-alone holder, not a ViewHolderBase, that finds one text view in the given frame when
 * constructed; clearText blanks it and does nothing if the lookup returned null.
 */
package com.welravo.instavoice.viewholder;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravo.instavoice.R;

public class GroupMessageViewHolder {
    public TextView groupMessageText;

    public GroupMessageViewHolder(FrameLayout base) {
        bindViews(base);
    }

    public void clearText() {
        if (groupMessageText != null) groupMessageText.setText(null);
    }

    private void bindViews(FrameLayout base) {
        groupMessageText = base.findViewById(R.id.conv_group_grpMsg);
    }
}
