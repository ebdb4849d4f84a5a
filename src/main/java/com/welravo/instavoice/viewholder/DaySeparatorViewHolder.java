/*
 * Looks up the single text view with id day_sticker_tv inside the given frame, after passing the
 * context to ViewHolderBase.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravo.instavoice.R;

public class DaySeparatorViewHolder extends ViewHolderBase{

    public TextView daySeparatorText = null;

    public DaySeparatorViewHolder(FrameLayout base, Context cx) {
        super(cx);
        this.daySeparatorText = base.findViewById(R.id.day_sticker_tv);
    }
}
