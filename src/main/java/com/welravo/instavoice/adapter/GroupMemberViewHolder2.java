/*
 * Holds one number row's views; GroupMembersListAdapter2 keeps it in the row's tag.
 */
package com.welravo.instavoice.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class GroupMemberViewHolder2 {
    Button verifyButton;
	TextView phoneText;
	ImageView verifiedIcon;
	ImageView deleteIcon;
	TextView carrierText;
}
