/*
 * Caches the avatar, name and type views of one contact dialog row.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ContactDialogViewHolder {
	ImageView avatarView;
	TextView nameView;
	TextView typeView;
}
