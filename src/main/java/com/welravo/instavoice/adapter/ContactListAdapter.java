/*
 * Builds recycled list rows for contacts of several numeric contact types, and supplies section
 * positions for fast scrolling through the SectionIndexer methods. createView inflates or reuses a
 * row, then stores its views in a ConversationRowViews holder. For types 0, 1 and 5 it hands the
 * row to bindBean, which sets the avatar, title, colours and invite state, and then fills in the
 * secondary labels. bindBean and setDisplayName choose what the title shows. findSectionPosition
 * and getSections both index into Common.sectionLetters, so the two must agree.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.StringMatcher;
import com.welravo.instavoice.viewholder.ConversationRowViews;

import app.logging.FileLogger;

import java.io.File;
import java.util.ArrayList;

public class ContactListAdapter extends CrashSafeAdapter implements SectionIndexer {

    private Context context = null;
    private ArrayList<BaseBean> contacts = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    private int contactType = -1;
    private String logTag = "ContactListAdapter";
    private View.OnClickListener itemClickListener = null;
    /**
     * Title colour used only for contacts whose ivUserId is 0 and whose rank is 1.
     */
    int nameColor = 0;
    /**
     * Taken from the first row ever inflated and restored on every bind. Without it, a recycled
     * row would keep the highlight colour from a previous contact.
     */
    private ColorStateList defaultTitleColors = null;


    LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams contactInfoParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

    LinearLayout.LayoutParams secondaryParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams tertiaryParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

    public ContactListAdapter(Context context, ArrayList<BaseBean> contacts,
                              int contactType, View.OnClickListener clickListener) {
        int sdkVersion = Build.VERSION.SDK_INT;
        this.context = context;

        int blueColor = context.getResources().getColor(R.color.blue2);
        int listTextColor = context.getResources().getColor(R.color.list_main_text);
        nameColor = ResourcesCompat.getColor(
                context.getResources(), R.color.contacts_name_color, null);

        this.contacts = contacts;
        this.contactType = contactType;
        inflater = LayoutInflater.from(this.context);
        logger = new FileLogger();
        logger.setTag(logTag);

        // A null listener is not stored. It is only logged when Engine.loggingEnabled is set, and
        // rows are then bound with a null click listener.
        if (null != clickListener) {
            this.itemClickListener = clickListener;
        } else if (Engine.loggingEnabled) {
            logger.info("Listener is null");
        }

        // Setting those weights

        int widthPixels = this.context.getResources().getDisplayMetrics().widthPixels;

        // getDimension returns a pixel value, which the cast truncates.
        int widthDP = (int) this.context.getResources().getDimension(R.dimen.friends_image_dimensions);
        int heightDP = (int) this.context.getResources().getDimension(R.dimen.friends_image_dimensions);
        LinearLayout.LayoutParams contactImageParam = new LinearLayout.LayoutParams(widthDP, heightDP);

        // The weights come in pairs: name 0.80 with phone 0.20, email 0.63 with type 0.37, and
        // secondary 0.62 with tertiary 0.38. Each pair adds up to 1.0.
        avatarParams.weight = 0.85f;
        contactInfoParams.weight = 0.70f;

        nameParams.weight = 0.80f;
        phoneParams.weight = 0.20f;

        emailParams.weight = 0.63f;
        typeParams.weight = 0.37f;

        secondaryParams.weight = 0.62f;
        tertiaryParams.weight = 0.38f;

    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {

        // A null or empty list gives a null row instead of a view.
        if (this.contacts == null || this.contacts.size() <= 0) {
            return null;
        }
        ConversationRowViews holder = null;
        BaseBean contact = this.contacts.get(position);

        if (convertView == null) {
            holder = new ConversationRowViews();
            // Inflating with a null root means the layout parameters on the XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.friends_list, null);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.friends_list_tv_friend_name);
            TextView phoneEmailTextView = (TextView) convertView
                    .findViewById(R.id.friends_list_tv_phone_email);
            holder.avatarIcon = (ImageView) convertView
                    .findViewById(R.id.friends_list_iv_friend_image);
            holder.durationText = (TextView) convertView
                    .findViewById(R.id.friends_list_iv_phone_number);
            holder.labelText = (TextView) convertView
                    .findViewById(R.id.friends_list_iv_phone_number_type);
            holder.statusIcon = (ImageView) convertView
                    .findViewById(R.id.friends_list_iv_insta_frnd_not);
            holder.actionButton = (Button) convertView.findViewById(R.id.suggested_contact_to_invite);
            holder.thumbnailIcon = (ImageView) convertView
                    .findViewById(R.id.friends_list_iv_phone_email);
            holder.headerLayout = (LinearLayout) convertView
                    .findViewById(R.id.friends_list_ll_layout);
            holder.bodyLayout = (LinearLayout) convertView
                    .findViewById(R.id.friends_list_ll_friend_name);
            // This uses the same view id as headerLayout, so the click listener and the position
            // tag end up on that one layout.
            holder.footerLayout = (LinearLayout) convertView
                    .findViewById(R.id.friends_list_ll_layout);
            holder.captionText = (TextView) convertView
                    .findViewById(R.id.friends_list_tv_new_joined);
            holder.badgeIcon = (ImageView) convertView
                    .findViewById(R.id.friends_list_iv_logo);
            TextView contactstatusTextView = (TextView) convertView
                    .findViewById(R.id.friends_list_tv_oninstavoice);
            // The row layout and the invite button share one listener. That listener tells rows
            // apart by the Integer position tag set below.
            holder.footerLayout.setOnClickListener(this.itemClickListener);
            holder.actionButton.setOnClickListener(this.itemClickListener);
            if (defaultTitleColors == null) {
                defaultTitleColors = holder.titleText.getTextColors();
            }
            convertView.setTag(holder);
        } else {
            holder = (ConversationRowViews) convertView.getTag();
        }
        // The position is set on every call, not only when the view is inflated, because
        // convertView may previously have shown a different row.
        holder.footerLayout.setTag(Integer.valueOf(position));

        holder.avatarIcon.setTag(null);

        // Only contact types 0, 1 and 5 are bound. For any other type, the inflated or recycled
        // view is returned without its contents being updated.
        if (contactType == 0
                || contactType == 1
                || contactType == 5) {

            if (Engine.loggingEnabled) {
                logger.debug("getView() : contactType is Addressbook.  : " + ((ProfileBean) contact).getDispName());
            }

            bindBean(contact, holder);

            ProfileBean localContact = (ProfileBean) contact;
            convertView.setBackgroundResource(R.color.white);
            holder.statusIcon.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.labelText.setVisibility(View.GONE);

            if (null != localContact) {
                ArrayList<ProfileContactInfo> infos = localContact
                        .getContactInfo();

                String id = "";
                String type = "";

                if (infos != null && infos.size() > 0) {
                    // Keeps the contactId and subType of the last non-null entry, so an entry
                    // later in the list overrides earlier ones.
                    for (ProfileContactInfo info : infos) {

                        if (info != null) {
                            id = info.contactId;
                            type = info.subType;

                        }
                    }
                }

                // Both branches set the "suggested friend" text. The phone-type label is filled in
                // only when both the id and the subType are non-empty.
                if (!TextUtils.isEmpty(id)) {
                    holder.durationText.setText(context
                            .getString(R.string.suggested_friend));

                    if (!TextUtils.isEmpty(type)) {
                        holder.labelText
                                .setText(Common.getPhoneTypeLabel(type));
                    } else {
                        holder.labelText.setText("");
                    }
                } else {
                    holder.labelText.setText("");
                    holder.durationText.setText(context
                            .getString(R.string.suggested_friend));
                }
                long userId = localContact.getContactId();
                // A contact id of -1 or -2 clears both texts, and this overrides whatever was set
                // above.
                if (userId == -1 || userId == -2) {
                    holder.labelText.setText("");
                    holder.durationText.setText("");
                }
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {

        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Uses the position as the stable id.
        return position;
    }

    @Override
    public Object[] getSections() {

        // getPositionForSection receives indexes into this same array.
        return Common.sectionLetters;
    }

    private void bindBean(BaseBean bean, ConversationRowViews holder) {

        ProfileBean contact = (ProfileBean) bean;
        String picPath = contact.picLoaclPath;
        String displayName = contact.dispName;

        // resetNumbers runs once for each time visible is set, and the flag is then cleared so
        // that later binds skip it.
        if (contact.visible) {
            contact.resetNumbers();
            contact.visible = false;
        }

        // The picture path is used only when it is non-empty and Common.deleteFileByName(picPath)
        // returns true. In that case it is expanded to the directory from Common.getMessageFile
        // followed by the file name. Otherwise the single_user drawable is shown.
        if (!TextUtils.isEmpty(picPath) && Common.deleteFileByName(picPath)) {
            picPath = Common.getMessageFile(picPath) + File.separator + picPath;
            Drawable drawable = DrawableUtils.getDrawableFromPath(
                    picPath, context);
            holder.avatarIcon.setImageDrawable(drawable);
        } else {
            Drawable drawable = DrawableUtils.getDrawableFromResource(R.drawable.single_user, context);
            holder.avatarIcon.setImageDrawable(drawable);
        }

        String name = null;

        if (!TextUtils.isEmpty(contact.dispName)) {
            // Trimming and then removing every space turns " +1 555 0100 " into "+15550100" before
            // the pattern check.
            name = contact.dispName.trim().replaceAll(" ", "");
        }

        // When the stripped name matches the pattern, a number is shown instead of the name. The
        // order is: displayFormattedNumber, then the first contactInfo's formattedNumber, then
        // that entry's contactId normalised, then dataNumber normalised. If contactInfo is empty,
        // the stripped name itself is shown.
        if (!TextUtils.isEmpty(name) && Common.isMatchingPattern(name)) {
            if (!TextUtils.isEmpty(contact.displayFormattedNumber)) {
                holder.titleText
                        .setText(contact.displayFormattedNumber);
            } else {

                ArrayList<ProfileContactInfo> infos = contact.contactInfo;
                if (infos != null && infos.size() > 0) {
                    name = contact.contactInfo.get(0).formattedNumber;
                    if (TextUtils.isEmpty(name)) {
                        name = contact.contactInfo.get(0).contactId;
                        if (name != null) {
                            name = Common.normalizePhoneNumber(context, name,
                                    name);
                        } else {
                            name = contact.dataNumber;
                            if (name != null) {
                                name = Common.normalizePhoneNumber(context, name, name);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(name)) {
                    holder.titleText
                            .setText(name);
                }
            }
        } else {
            setDisplayName(contact, holder);
        }

        // The status background and the title colour are reset before the conditional highlight
        // below. Without this, recycled rows would keep the styling of an earlier contact.
        holder.statusIcon.setBackgroundResource(0);
        holder.titleText.setTextColor(defaultTitleColors);

        // Contacts with ivUserId 0 that are not of type "g" hide the thumbnail and status icons
        // and show the invite button. Rank 1 among these also gets nameColor and the invite image.
        if (contact.getIvUserId() == 0 && !"g".equals(contact.contactType)) {
            holder.thumbnailIcon.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);

            if (contact.rank == 1) {
                holder.titleText.setTextColor(nameColor);
                holder.statusIcon.setImageResource(R.drawable.invite);
            }
        }
        holder.headerLayout.setVisibility(View.VISIBLE);
    }

    // Clips the name to 15 characters, falling back to the formatted data number

    private void setDisplayName(ProfileBean contact, ConversationRowViews holder) {
        String dispName;

        // A phoneNumber longer than 15 characters is cut to its first 15 characters with "..."
        // added. For example, an 18-character number is shown as 15 characters plus "...", which
        // is 18 characters in all. An empty phoneNumber falls through to the international format
        // of dataNumber.
        if (contact.phoneNumber.length() > 15) {
            dispName = contact.phoneNumber.substring(0, 15)
                    + "...";
        } else {
            dispName = contact.phoneNumber;
        }

        if (!TextUtils.isEmpty(dispName))
            holder.titleText.setText(dispName);
        else
            holder.titleText
                    .setText(Common.getInternationalFormatNumberIfPossible(WelravoApp
                                    .getAppContext(), contact.dataNumber,
                            contact.dataNumber, false));
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        return findSectionPosition(contactType, sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {

        // Always reports section 0, whatever the position.
        return 0;
    }

    /**
     * Only type 5 is searched, and every other type returns 0. The search starts at sectionIndex
     * and steps down to 0, returning the first item, in list order, whose display name's first
     * character matches. Section 0 matches a single digit, and other sections use StringMatcher
     * against Common.sectionLetters[i]. Contacts with a non-zero ivUserId are skipped. If
     * sectionIndex 4 finds no match, sections 3, 2 and 1 are tried in turn, then digits, and 0 is
     * returned if nothing matches at all. The cost is up to sections × items lookups.
     */
    private int findSectionPosition(int type, int sectionIndex) {
        if (type == 5) {
            int itemsIndex = getCount();
            for (int i = sectionIndex; i >= 0; i--) {
                for (int j = 0; j < itemsIndex; j++) {
                    ProfileBean contact = (ProfileBean) getItem(j);
                    if (contact != null) {
                        String name = contact.dispName;
                        if (!TextUtils.isEmpty(name) && contact.getIvUserId() == 0) {
                            name = name.substring(0, 1);

                            if (i == 0) {
                                if ("0123456789".contains(name)) {
                                    return j;
                                }
                            } else {
                                if (StringMatcher.matchesPrefix(name,
                                        Common.sectionLetters[i])) {
                                    return j;
                                }
                            }
                        }
                    }
                }

            }

        }

        return 0;
    }


}
