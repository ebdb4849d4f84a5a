/*
 * Caches the detail text, type text and tick icon of one invite row.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class FriendViewHolder {
    TextView detailsText, typeText;
    ImageView iconView;
}
