/*
 * Turns a list of BaseBean items into contact rows and lets a fast-scroll index jump to them.
 * createView reuses a ConversationRowViews holder kept in the row tag and applies shared weighted
 * LayoutParams chosen by contactType. Only for contactType 5, it casts the item to ProfileBean,
 * fills avatar, title and status through bindContactRow, and then sets background, visibility,
 * number and label itself. getSections exposes Common.sectionLetters, and getPositionForSection
 * maps a section index to a row through findSectionPosition. contactType, set in the constructor
 * or by setContactType, therefore decides both the column widths and whether rows are bound and
 * sections resolved at all.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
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

import app.logging.FileLogger;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.StringMatcher;
import com.welravo.instavoice.viewholder.ConversationRowViews;

import java.io.File;
import java.util.ArrayList;

public class ContactListAdapter3 extends CrashSafeAdapter implements SectionIndexer {

    private Context context = null;


    /**
     * For contactType 5 each item is cast to ProfileBean, both when binding and when searching
     * sections, so the list must hold only ProfileBean entries in that mode.
     */
    private ArrayList<BaseBean> items = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    /**
     * Starts at -1, which matches no binding branch; until a real type is given, only the column
     * params for types other than 5 apply.
     */
    private int contactType = -1;
    private String logTag = "ContactListAdapter";


    /**
     * Resolved from R.color.contacts_name_color in the constructor and applied to the title text
     * in both branches of bindContactRow.
     */
    int nameColor = 0;
    /**
     * One LayoutParams object per role is shared by every row of this adapter, so changing a
     * weight here changes all rows at once.
     */
    LinearLayout.LayoutParams nameParams ;
    LinearLayout.LayoutParams phoneParams ;
    LinearLayout.LayoutParams emailParams  ;
    LinearLayout.LayoutParams avatarParams ;
    LinearLayout.LayoutParams rowPrimaryParams ;
    LinearLayout.LayoutParams rowSecondaryParams ;
    LinearLayout.LayoutParams rowTertiaryParams ;
    LinearLayout.LayoutParams rowQuaternaryParams ;

    {
       int sdkversion = Build.VERSION.SDK_INT;
        nameParams     = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        phoneParams    = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        emailParams    = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        avatarParams   = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        rowPrimaryParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        rowSecondaryParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        rowTertiaryParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        rowQuaternaryParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public ContactListAdapter3(Context context, ArrayList<BaseBean> items,int contactType,
                               View.OnClickListener listener) {

        this.context = context;
        nameColor = ResourcesCompat.getColor(context.getResources(), R.color.contacts_name_color, null);
        int blueColor = ResourcesCompat.getColor(context.getResources(), R.color.list_main_text, null);
        this.items = items;
        this.contactType = contactType;
        this.inflater = LayoutInflater.from(this.context);
        logger = new FileLogger();
        logger.setTag(logTag);
        if (listener == null)
        {
            if (Engine.loggingEnabled)
            logger.info("Listener is null");
        }
        int width = this.context.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams profileImgLayoutParams = new LinearLayout.LayoutParams(
                (int) this.context.getResources()
                        .getDimension(R.dimen.friends_image_dimensions),
                (int) this.context.getResources()
                        .getDimension(R.dimen.friends_image_dimensions));


        // Sibling weights are read relative to each other. For type 5 the body and header get 0.63
        // and 0.37, and for other types 0.62 and 0.38.
        nameParams.weight = 0.85f;

        phoneParams.weight = 0.7f;

        emailParams.weight = 0.80f;

        avatarParams.weight = 0.20f;

        rowPrimaryParams.weight = 0.63f;
        rowSecondaryParams.weight = 0.37f;

        rowTertiaryParams.weight = 0.62f;
        rowQuaternaryParams.weight = 0.38f;

    }

    /**
     * Swaps the list reference only; no change notification is sent from here.
     */
    public void setItems(ArrayList<BaseBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View createView(int position, View v, ViewGroup arg2) {
        // With a null or empty list the incoming view is returned untouched, which can be null.
        if (items != null && items.size() > 0) {
            BaseBean itemDb = items.get(position);
            ConversationRowViews holder = null;
            if (v == null) {
                holder = new ConversationRowViews();
                v = inflater.inflate(R.layout.friends_list, null);
                holder.bodyLayout = (LinearLayout) v.findViewById(R.id.friends_list_ll_friend_name);
                holder.headerLayout = (LinearLayout) v.findViewById(R.id.friends_list_ll_layout);

                holder.titleText = (TextView) v.findViewById(R.id.friends_list_tv_friend_name);

                holder.durationText = (TextView) v
                        .findViewById(R.id.friends_list_iv_phone_number);
                holder.labelText = (TextView) v.findViewById(R.id.friends_list_iv_phone_number_type);

                TextView emailText = (TextView) v
                        .findViewById(R.id.friends_list_tv_phone_email);



                holder.avatarIcon = (ImageView) v
                        .findViewById(R.id.friends_list_iv_friend_image);

                holder.statusIcon = (ImageView) v
                        .findViewById(R.id.friends_list_iv_insta_frnd_not);

                holder.actionButton = (Button) v
                        .findViewById(R.id.suggested_contact_to_invite);


                holder.thumbnailIcon = (ImageView) v
                        .findViewById(R.id.friends_list_iv_phone_email);


                holder.captionText = (TextView) v
                        .findViewById(R.id.friends_list_tv_new_joined);

                holder.footerLayout = (LinearLayout) v.findViewById(R.id.friends_list_ll_layout);

                holder.badgeIcon = (ImageView) v.findViewById(R.id.friends_list_iv_logo);

                TextView bodyText = (TextView) v
                        .findViewById(R.id.friends_list_tv_oninstavoice);

                v.setTag(holder);
            } else {
                holder = (ConversationRowViews) v.getTag();
            }
            // Clears any tag that a previous binding left on the recycled avatar view.
            holder.avatarIcon.setTag(null);
                // Layout params are reapplied on every bind, so a contactType change through
                // setContactType takes effect on rows bound afterwards.
                applyColumnParams(contactType, holder);


                // address book contacts
                if (contactType == 5) {
                    if (Engine.loggingEnabled) {
                        logger.debug("getView() : contactType is Addressbook.  : " + ((ProfileBean) itemDb).getDispName());
                    }
                    // bindContactRow fills avatar, title and icons. The steps below add
                    // background, number and label, and may hide the status icon again for blocked
                    // contacts.
                    bindContactRow(itemDb, holder);
                    ProfileBean pb = (ProfileBean) itemDb;
                    // Order matters: the new-joined check below runs after this one and also sets
                    // friends_block_blue. A new-joined contact therefore gets that colour whether
                    // blocked or not, and only blocked 0 with new-joined 0 gives white.
                    if (pb.isBlocked() == 1){
                        v.setBackgroundResource(R.color.friends_block_blue);
                        holder.statusIcon.setVisibility(View.GONE);
                    }else {
                        v.setBackgroundResource(R.color.white);
                    }

                    if (pb.getIsNewJoined() == 1){
                        holder.captionText.setVisibility(View.VISIBLE);
                        v.setBackgroundResource(R.color.friends_block_blue);
                        holder.labelText.setVisibility(View.GONE);
                        holder.durationText.setVisibility(View.GONE);
                    }else{
                        // INVISIBLE hides the number view of a type g contact while keeping its
                        // space in the layout.
                        if ("g".equals(pb.contactType)){
                            holder.durationText.setVisibility(View.INVISIBLE);
                            holder.captionText.setVisibility(View.GONE);
                        }else {
                            holder.captionText.setVisibility(View.GONE);
                            holder.durationText.setVisibility(View.VISIBLE);
                            holder.labelText.setVisibility(View.VISIBLE);

                        }
                    }
                    if (pb != null) {
                        String number = "";



                        String label = "";
                        long ivUserId = 0;
                        // Until an entry with a positive ivUserId is seen, every non-null entry
                        // overwrites number and label; that entry is the last one taken. Example:
                        // entries with ivUserId 0, 7, 0 give the second entry's values, while
                        // entries 0, 0 give the last one. The number is formattedNumber, or
                        // contactId when that is null.
                        ArrayList<ProfileContactInfo> nums = pb
                                        .getContactInfo();

                        if (nums != null && nums.size() > 0) {
                            for (ProfileContactInfo num : nums) {
                                if (num != null && !(ivUserId > 0)) {
                                    if (num.ivUserId > 0) {
                                        ivUserId = num.ivUserId;
                                        label = (num.subType != null) ? num.subType
                                                : "";
                                    }
                                    number = (num.formattedNumber != null) ? num.formattedNumber
                                            : num.contactId;
                                    label = (num.subType != null) ? num.subType
                                            : "";
                                }
                            }
                        }

                        // A blank number clears both the number and label text, so a recycled row
                        // shows none of the previous contact's values.
                        if (!TextUtils.isEmpty(number.trim()))
                        {
                            holder.durationText
                                    .setText(Common.isValidEmail(number) ? number
                                            : number);
                            if (!TextUtils.isEmpty(label)) {
                                holder.labelText
                                        .setText(Common.getPhoneTypeLabel(label));
                            } else {
                                holder.labelText.setText("");
                            }
                        } else {
                            holder.labelText.setText("");
                            holder.durationText.setText("");
                        }

                        // For a name matching Common.isMatchingPattern, bindContactRow has already
                        // put the contact's number in the title, so the separate number line is
                        // hidden.
                        if (Common.isMatchingPattern(pb.dispName)) {
                            holder.durationText.setVisibility(View.GONE);
                        }

                        long c_idVal = pb
                                .getContactId();
                        // Contact ids -1 and -2 always end with empty number and label text,
                        // whatever the loop found.
                        if (c_idVal == -1 || c_idVal == -2) {
                            holder.labelText.setText("");
                            holder.durationText.setText("");
                        }
                    }
                }
            }

        return v;
    }

    /**
     * Only the body and header params depend on contactType; the title gets phoneParams in both
     * branches.
     */
    private void applyColumnParams(int contactType, ConversationRowViews holder) {

        LinearLayout.LayoutParams bodyParams;
        LinearLayout.LayoutParams headerParams;
        LinearLayout.LayoutParams textParams;

        if (contactType != 5) {
            bodyParams = rowTertiaryParams;
            headerParams = rowQuaternaryParams;
            textParams = phoneParams;
        } else {
            bodyParams = rowPrimaryParams;
            headerParams = rowSecondaryParams;
            textParams = phoneParams;
        }


            holder.bodyLayout
                    .setLayoutParams(bodyParams);
            holder.headerLayout
                    .setLayoutParams(headerParams);
            holder.titleText
                    .setLayoutParams(textParams);

    }

    private void bindContactRow(BaseBean item,
                                ConversationRowViews holder) {
        ProfileBean p = (ProfileBean) item;

        String picPath = p.picLoaclPath;
        String userName = p.dispName;


        // When the visible flag is set, resetNumbers runs once and the flag is cleared, so later
        // binds of the same bean skip it.
        if (p.visible) {
            p.resetNumbers();
            p.visible = false;
        }


        // The avatar is loaded from picPath inside the folder that Common.getMessageFile returns,
        // but only when picPath is non-empty and Common.deleteFileByName(picPath) returns true.
        // Otherwise type g contacts get the group drawable and all others the single-user
        // drawable.
        if (picPath != null && !TextUtils.isEmpty(picPath) && Common.deleteFileByName(picPath)) {
            String folderName = Common.getMessageFile(picPath).getPath();
            String imagePath = folderName + File.separator + picPath;
            holder.avatarIcon.setImageDrawable(DrawableUtils.getDrawableFromPath(imagePath,context));
        }else if ("g".equals(p.contactType)){
            holder.avatarIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.group_user,context));
        } else {
            holder.avatarIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.single_user,context));
        }

        // For a numeric name, each entry overwrites the title, so the last entry wins. A null
        // entry or a null formatted number falls back to phoneNumber. This branch is taken only
        // when getContactInfo is non-null.
        if (Common.isMatchingPattern(p.dispName) && p.getContactInfo() != null) {
            ArrayList<ProfileContactInfo> contacts = p.getContactInfo();
            for (ProfileContactInfo contact : contacts) {
                String number = "";
                if (contact != null) {
                    number = contact.formattedNumber;
                } else {
                    number = p.phoneNumber;
                }
                if (number != null) {
                    holder.titleText.setText(number);
                } else {
                    holder.titleText.setText(p.phoneNumber);
                }
            }
        } else {
            holder.titleText.setText(p.phoneNumber);
        }

        // Clearing the status background and hiding the action button first means a recycled row
        // starts without the previous contact's icon or button.
        holder.statusIcon.setBackgroundResource(0);
        holder.actionButton.setVisibility(View.GONE);

        final TextView userTextView = holder.titleText;

        // A contact with ivUserId 0 that is not type g hides the status and badge icons. Every
        // other contact shows both, and type g uses the group icon as the status background.
        if (p.getIvUserId() == 0 && !"g".equals(p.contactType)) {
            holder.thumbnailIcon.setVisibility(View.INVISIBLE);
            holder.statusIcon.setVisibility(View.GONE);
            holder.badgeIcon.setVisibility(View.GONE);
            userTextView.setTextColor(nameColor);

        } else {

            holder.thumbnailIcon.setVisibility(View.INVISIBLE);

            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundDrawable(null);
            if ("g".equals(p.contactType)){
                holder.statusIcon.setBackgroundDrawable(DrawableUtils.getDrawable(R.drawable.group_icon,context));
            }
            userTextView.setTextColor(nameColor);
            holder.badgeIcon.setVisibility(View.VISIBLE);
        }

        // Checked after the branch above so that vobolo 1 overrides its visibility, hiding the
        // status icon while keeping its space.
        if (p.vobolo == 1) {
            holder.statusIcon.setVisibility(View.INVISIBLE);
        }
        holder.headerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Section indexes are positions in Common.sectionLetters, as returned by getSections.
     */
    @Override
    public int getPositionForSection(int section) {
        return findSectionPosition(this.contactType, section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return Common.sectionLetters;
    }

    /**
     * Affects both the column params and the section lookup from the next bind or query on.
     */
    public void setContactType(int contactType) {
        this.contactType = contactType;

    }

    // Finds the first non-InstaVoice address book contact whose name starts with the given section,
    // falling back to earlier sections; section 0 stands for digits.
    private int findSectionPosition(int contactType, int position) {
        int position_ = 0;
        if (contactType == 5) {
            // Scans from the requested section down to 0, and for each section over every item, so
            // the cost grows with sections times items. Example: if nothing matches section 3 but
            // the item at index 12 matches section 2, the result is 12. If no section down to 0
            // matches, or contactType is not 5, the result is 0.
            for (int i = position; i >= 0; i--) {
                int total = getCount();
                for (int id = 0; id < total; id++) {

                    ProfileBean pb = (ProfileBean) getItem(id);
                    if ( pb != null ) {
                        if (!TextUtils.isEmpty(pb.dispName)) {


                            // Items with a nonzero ivUserId never count as a section start.
                            if ((pb.getIvUserId() != 0)) {
                                continue;
                            }
                            // Only the first character is compared. Section 0 matches any digit,
                            // and other sections go through StringMatcher.matchesPrefix against
                            // sectionLetters[i]; the empty check above keeps substring in range.
                            String temp = pb.dispName.substring(0, 1);
                            if (i == 0) {
                                if ("0123456789".contains("" + temp)) {
                                    position_ = id;
                                    return position_;
                                }
                            } else {
                                if (StringMatcher.matchesPrefix(temp,
                                        com.welravo.instavoice.utility.Common.sectionLetters[i])) {
                                    position_ = id;
                                    return position_;
                                }
                            }
                        }
                    }
                }
            }
        }
        return position_;
    }

}
