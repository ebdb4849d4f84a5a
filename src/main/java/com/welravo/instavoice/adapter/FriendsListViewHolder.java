/*
 * Caches a friends row's details text view in the row's tag.
 */
package com.welravo.instavoice.adapter;

import android.widget.TextView;

class FriendsListViewHolder {
	TextView detailsText;
	
}
