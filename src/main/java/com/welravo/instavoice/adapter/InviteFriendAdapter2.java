/*
 * Builds recycled list rows for picking contacts and groups to invite. Each row has an avatar, a
 * name or number, a secondary contact line, a phone-type label, a selection tick and a small
 * indicator icon. createView reuses an InviteViewHolder stored in the view's tag and rebinds every
 * field on each call, because rows are recycled. The SectionIndexer methods map "#" and A–Z to the
 * first matching row so the list can be fast-scrolled. updateItems replaces the backing list.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.StringMatcher;

import app.logging.FileLogger;

import java.io.File;
import java.util.ArrayList;

public class InviteFriendAdapter2 extends CrashSafeAdapter implements
        SectionIndexer {

    /**
     * Index 0, "#", stands for names that start with a digit. Indexes 1 to 26 are A to Z, so
     * getSections returns 27 entries.
     */
    private String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Context context = null;
    private ArrayList<BaseBean> items = null;
    private FileLogger logger = null;
    private String logTag = "InviteFrndAdapter";
    /**
     * Applied to every row's name on each bind.
     */
    int nameColor = 0;

    public InviteFriendAdapter2(Context context, ArrayList<BaseBean> items,
                                ArrayList<GroupBean> groups, boolean isSuggestedUsingDataNumber) {

        this.context = context;
        this.items = items;

        logger = new FileLogger();
        logger.setTag(logTag);
        nameColor = context.getResources().getColor(R.color.blue2);

    }

    /**
     * Caches the looked-up views of one inflated row. Some fields are only hidden once here and
     * never bound again.
     */
    private class InviteViewHolder {
        ImageView avatar;
        TextView nameText;
        LinearLayout sharePhoneTypeLayout;
        TextView shareTypeText;
        TextView shareContactText;
        LinearLayout phoneEmailLayout;
        TextView contactText;
        LinearLayout instavoiceLayout;
        ImageView checkIcon;
        ImageView smallImage;

    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {

        if (Engine.loggingEnabled) {
            logger.debug("getView() : inside grid view");
        }

        // An empty or null list gives a null row.
        if (items == null || items.size() <= 0) {
            if (Engine.loggingEnabled) {
                logger.error("getView() : conversation is null or  size is zero");
            }
            return null;
        }
        InviteViewHolder holder = null;
        // The cast requires every item to be a ProfileBean, including group entries.
        ProfileBean contact = (ProfileBean) items.get(position);


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.invitefrnd_list, null);

            holder = new InviteViewHolder();

            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.invitefrndlist_iv_friend_image);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.invitefrndlist_tv_friend_name);
            holder.sharePhoneTypeLayout = (LinearLayout) convertView.findViewById(R.id.invitefrndlist_ll_share_ph_type);
            holder.shareContactText = (TextView) convertView
                    .findViewById(R.id.invitefrndlist_tv_share_contact);
            holder.shareTypeText = (TextView) convertView
                    .findViewById(R.id.invitefrndlist_tv_share_type);
            holder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
            // The tag mirrors the selection state as "grey" or "green", and it is set again on
            // every bind below.
            holder.checkIcon.setTag("grey");
            holder.instavoiceLayout = (LinearLayout) convertView
                    .findViewById(R.id.invitefrndlist_ll_instavoice);
            holder.instavoiceLayout.setVisibility(View.GONE);
            holder.phoneEmailLayout = (LinearLayout) convertView.findViewById(R.id.invitefrndlist_ll_phoneemail);
            holder.phoneEmailLayout.setVisibility(View.GONE);

            holder.contactText = (TextView) convertView
                    .findViewById(R.id.invitefrndlist_tv_contact_email_phone);
            // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            holder.contactText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.m24sp));
            TextView instaIdText = (TextView) convertView
                    .findViewById(R.id.invitefrndlist_tv_insta_id);
            ImageView fbImage = (ImageView) convertView
                    .findViewById(R.id.invitefrndlist_iv_fb_logo);
            holder.smallImage = (ImageView) convertView
                    .findViewById(R.id.invitefrndlist_ivimage_small);
            convertView.setTag(holder);

        } else {
            holder = (InviteViewHolder) convertView.getTag();
        }
        String picPath = "";


        holder.nameText.setTextColor(nameColor);


        // A null picLoaclPath leaves picPath empty, which selects a placeholder avatar below.
        if (contact.picLoaclPath != null) {
            picPath = contact.getPicLoaclPath();
        }
        // A local picture is used only when the path is non-empty and
        // Common.deleteFileByName(picPath) returns true. It is then loaded from the directory from
        // Common.getMessageFile followed by the file name. Otherwise, type "g" gets group_user and
        // everything else gets single_user.
        if (!TextUtils.isEmpty(picPath) && Common.deleteFileByName(picPath)) {
            picPath = Common.getMessageFile(picPath) + File.separator + picPath;
            Drawable d = DrawableUtils.getDrawableFromPath(picPath,
                    context);
            holder.avatar.setImageDrawable(d);
        } else {
            if ("g".equals(contact.contactType)) {

                Drawable drawable = DrawableUtils.getDrawableFromResource(R.drawable.group_user,  context);
                holder.avatar.setImageDrawable(drawable);
            } else {
                Drawable drawable = DrawableUtils.getDrawableFromResource(R.drawable.single_user, context);
                holder.avatar.setImageDrawable(drawable);
            }
        }

        String fNum = contact.displayFormattedNumber;

        holder.sharePhoneTypeLayout.setVisibility(View.VISIBLE);
        String formatedNumber = null;
        String name = contact.getDispName();

        // One leading '+' is removed only for the pattern check, so "+14155550100" is tested as
        // "14155550100".
        if(!TextUtils.isEmpty(name) && name.startsWith("+"))
            name=name.substring(1);

        // The title shows displayFormattedNumber when the name matches the pattern and that number
        // exists. Otherwise it shows the normalised original display name, including any '+'.
        if (Common.isMatchingPattern(name) && fNum != null) {
            formatedNumber = fNum;
        } else {
            formatedNumber = Common.normalizePhoneNumber(contact.getDispName());
        }

        holder.nameText.setText(formatedNumber);

        // extraText2, after its leading '+' is dropped, is shown as it is if it is a valid email
        // address. Otherwise the line shows displayFormattedNumber, or, when that is null,
        // extraText2 normalised. fNum is reused to hold whichever is chosen.
        if (!TextUtils.isEmpty(contact.extraText2)) {
            String contactText =contact.extraText2;
            if(contactText.startsWith("+"))
                contactText=contactText.substring(1);
            if (Common.isValidEmail(contactText)) {
                fNum = contactText;
            } else {
                if (fNum == null)
                    fNum = Common.normalizePhoneNumber(contactText);
            }
            holder.shareContactText.setText(fNum);

        } else {
            holder.shareContactText.setText("");
        }
        // The secondary line is hidden for groups, and for names that match the pattern because
        // the title already shows the number.
        if ("g".equals(contact.contactType)) {
            holder.shareContactText.setVisibility(View.GONE);
        } else if (Common.isMatchingPattern(name)) {
            holder.shareContactText.setVisibility(View.GONE);
        } else {
            holder.shareContactText.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(contact.extraText) ) {
            String displayType =contact.extraText;
            holder.shareTypeText.setText(Common.getPhoneTypeLabel(displayType.trim()));
        }else
            holder.shareTypeText.setText("");

        // The tick and the tag follow getSelected(). The setSelected calls write back the same
        // value that was read.
        if (contact.getSelected() == true) {
            holder.checkIcon.setTag("green");
            contact.setSelected(true);
            holder.checkIcon
                    .setBackgroundResource(R.drawable.invite_green_tick);
            holder.instavoiceLayout.setVisibility(View.GONE);
        } else {
            holder.checkIcon.setTag("grey");
            contact.setSelected(false);
            holder.checkIcon.setBackgroundDrawable(null);
            holder.instavoiceLayout.setVisibility(View.GONE);
        }
        // The small image is shown for contacts with an ivUserId above 0, or for type "g"; it is
        // hidden otherwise.
        if (contact.ivUserId <= 0 && !"g".equals(contact.contactType)) {
            holder.smallImage.setVisibility(View.GONE);
        } else {
            holder.smallImage.setVisibility(View.VISIBLE);
        }



        return convertView;
    }

    @Override
    public int getCount() {

        return this.items.size();
    }

    @Override
    public Object getItem(int position) {

        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public Object[] getSections() {

        // Splits sectionLetters into one-character strings, so index i here matches index i in
        // findSectionPosition.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++)
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        return findSectionPosition(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {

        return 0;
    }

    /**
     * Searches from section i down to 0 and returns the first item, in list order, whose display
     * name's first character matches. Section 0 tests the digits 0 to 9, and other sections test
     * sectionLetters.charAt(s). For example, i = 3 looks for "C", then "B", then "A", then a
     * digit, and returns 0 if none is found. Unlike ContactListAdapter, it does not filter on
     * ivUserId.
     */
    private int findSectionPosition(int i) {


        int size = getCount();

        for (int s = i; s >= 0; s--) {


            for (int e = 0; e < size; e++) {

                ProfileBean data = (ProfileBean) getItem(e);

                if (data != null && data.getDispName() != null) {

                    if (s == 0) {
                        for (int x = 0; x <= 9; x++) {
                            // charAt(0) is read for each digit tried. An empty, non-null display
                            // name would reach this line.
                            String nameChar = String.valueOf(data.getDispName().charAt(0));
                            if (StringMatcher.matchesPrefix(nameChar, String.valueOf(x))) {
                                return e;
                            }
                        }


                    } else {
                        String nameChar = String.valueOf(data.getDispName().charAt(0));
                        String sectionChar = String.valueOf(sectionLetters.charAt(s));
                        if (StringMatcher.matchesPrefix(nameChar, sectionChar)) {

                            return e;
                        }
                    }
                }
            }

        }


        return 0;
    }

    /**
     * Only the list reference is replaced; the groups, position and flag arguments are not stored.
     * The method does not call any notify method itself.
     */
    public void updateItems(ArrayList<BaseBean> items, ArrayList<GroupBean> groups, int position, boolean isSuggestedUsingDataNumber) {

        this.items = items;
    }

}
