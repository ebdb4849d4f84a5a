/*
 * Builds rows for a list of friends to invite, each showing a contact entry and, when there is a
 * phone number, its type label. createView reuses rows through a FriendViewHolder tag and then
 * picks the text to show. An email is shown as is, a number matching Common's pattern is replaced
 * by its invite type, and any other number is converted to international format. The list is held
 * by reference, and a null list gives zero rows.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.InviteFriendBean;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

import app.logging.FileLogger;

public class FriendsListAdapter2 extends CrashSafeAdapter {
    private Context context = null;
    private ArrayList<InviteFriendBean> friends = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    private String TAG = "FriendsListAdapter";

    public FriendsListAdapter2(Context context, ArrayList<InviteFriendBean> list) {
        this.context = context;
        logger = new FileLogger();
        logger.setTag(TAG);

        this.friends = list;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder friendViewHolder = null;

        // A new row inflates the layout and caches its three views in a holder set as the view's
        // tag.
        if (convertView == null) {
            friendViewHolder = new FriendViewHolder();
            convertView = inflater.inflate(R.layout.invite_dialog_friends_list, null);

            friendViewHolder.detailsText = (TextView) convertView.findViewById(R.id.tv_contact_details);
            friendViewHolder.detailsText.setVisibility(View.VISIBLE);

            friendViewHolder.iconView = (ImageView) convertView.findViewById(R.id.dialog_imageview);
            friendViewHolder.iconView.setVisibility(View.VISIBLE);

            friendViewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_contact_details_type);

            // The icon's tag from the layout picks the tick drawable once per inflated row: grey
            // if it equals "grey" in any case, green otherwise. The icon must carry a tag, or
            // getTag().toString() throws.
            if (friendViewHolder.iconView.getTag().toString().equalsIgnoreCase("grey")) {
                friendViewHolder.iconView.setBackgroundResource(R.drawable.tick_grey_invite);
            }
            else
                friendViewHolder.iconView.setBackgroundResource(R.drawable.tick_green_invite);


            convertView.setTag(friendViewHolder);
        } else {
            friendViewHolder = (FriendViewHolder) convertView.getTag();
        }

        InviteFriendBean bean = friends.get(position);
        // Rows whose name is empty get no text updates, so a recycled row keeps what it last
        // showed.
        if (!TextUtils.isEmpty(bean.name)) {
            if (Common.isValidEmail(bean.name)) {
                friendViewHolder.detailsText.setText(bean.name);
            } else {

                String contactNumber = bean.name;
                // For the pattern check a leading + is dropped and spaces are removed, e.g. "+91
                // 98 765" becomes "9198765"; the unchanged name is what gets formatted below.
                if (bean.name.startsWith("+")) {

                    contactNumber = bean.name.substring(1).replace(" ", "");
                }
                // When the cleaned number matches and an invite type is set, the type text is
                // shown in place of the number.
                if (Common.isMatchingPattern(contactNumber) && bean.inviteType != null) {
                    friendViewHolder.detailsText.setText(bean.inviteType);
                } else {
                    String intFormatContact = Common.getInternationalFormatNumberIfPossible(WelravoApp.getAppContext(), bean.name, bean.name, false);
                    friendViewHolder.detailsText.setText(intFormatContact);
                }
            }
            // The type label is derived from the phone number; with no number the type view is
            // hidden.
            if (!TextUtils.isEmpty(bean.phoneNumber)) {
                friendViewHolder.typeText.setText(Common.getPhoneTypeLabel(bean.phoneNumber));
            } else {
                friendViewHolder.typeText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        if (friends != null) {
            return friends.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
