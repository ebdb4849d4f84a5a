/*
 * A plain holder caching one group-member row's views; GroupMembersListAdapter fills it when
 * inflating and reads it back from the view's tag.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class GroupMemberViewHolder {

  ImageView photoView;

  TextView nameView;

  TextView numberView;

  TextView numberTypeView;

  LinearLayout mobileIconLayout;

  ImageView mobileIconView;

  ImageView appBadgeView;

  TextView ownerLabel;

  LinearLayout wrapperLayout;

}
