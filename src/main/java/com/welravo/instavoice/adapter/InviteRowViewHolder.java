/*
 * Caches the views of one invite row: title and subtitle texts, a divider, icon, badge, close and
 * avatar images, and four layout containers.
 */
package com.welravo.instavoice.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

class InviteRowViewHolder {
	TextView titleText;
	TextView subtitleText;
	View dividerView;
	ImageView iconView;
    LinearLayout rightContainer;
    LinearLayout leftContainer;
    LinearLayout bottomContainer;
	LinearLayout footerContainer;
	ImageView badgeIcon;
	ImageView closeIcon;
	AppCompatImageView avatarImage;
}
