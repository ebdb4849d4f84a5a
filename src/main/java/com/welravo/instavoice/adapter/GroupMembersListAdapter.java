/*
 * Fills a ListView of group members from GroupInfoBean.groupMembersList, one row per member.
 * CrashSafeAdapter.getView calls createView, which either inflates a row and caches its views in a
 * GroupMemberViewHolder stored as the view's tag, or reuses the tag of a recycled view. Each row
 * shows a display name or number, shows the signed-in user's own row as "you", and adds an owner
 * label, a photo from local storage or a default image, and an app badge. The mobile icon and its
 * layout carry the row position as a tag and share the click listener passed in, so the listener
 * can tell which member was tapped.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.LocalizedStringCache;

import app.logging.FileLogger;

import java.io.File;

public class GroupMembersListAdapter extends CrashSafeAdapter {

  private Context context = null;

  private GroupInfoBean groupInfo = null;

  private LayoutInflater inflater = null;

  /**
   * Shared across all rows; each bind overwrites them with the latest loaded photo.
   */
  private Bitmap photoBitmap = null;
  private Drawable photoDrawable = null;

  private FileLogger formatter = null;

  private String tag = "GroupMembersListAdapter";
  private LinearLayout.LayoutParams fullWidthParams = null;
  private LinearLayout.LayoutParams narrowParams = null;
  private View.OnClickListener clickListener = null;

  public GroupMembersListAdapter(Context context, GroupInfoBean groupInfo, View.OnClickListener clickListener) {

    this.context = context;

    formatter = new FileLogger();
    formatter.setTag(tag);

    // Both widths are 0, so weight alone sizes the wrapper: weight 1 normally, and 0.7 when the
    // owner label needs room beside it.
    fullWidthParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    narrowParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.7f);

    this.groupInfo = groupInfo;

    inflater = LayoutInflater.from(this.context);

    this.context.getResources().getColor(R.color.blue2);

    this.clickListener = clickListener;

  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  protected View createView(int position, View convertView, ViewGroup parent) {

    GroupMemberViewHolder viewHolder = null;
    View view = null;
    if (convertView == null) {
      viewHolder = new GroupMemberViewHolder();

      view = inflater.inflate(R.layout.inside_conversation_group_members_list, null);
      viewHolder.photoView = (ImageView) view.findViewById(R.id.inside_conversation_group_members_list_group_member_photo);
      viewHolder.nameView = (TextView) view.findViewById(R.id.inside_conversation_group_members_list_group_member_name);
      viewHolder.numberView = (TextView) view.findViewById(R.id.inside_conversation_group_members_list_group_memeber_mobile_number);
      viewHolder.numberTypeView = (TextView) view.findViewById(R.id.inside_conversation_group_members_list_mobile_number_type);
      viewHolder.mobileIconLayout = (LinearLayout) view
          .findViewById(R.id.inside_conversation_group_members_list_mobile_icon_ll);
      viewHolder.mobileIconView = (ImageView) view
          .findViewById(R.id.inside_conversation_group_members_list_mobile_icon_img);
      viewHolder.ownerLabel = (TextView) view.findViewById(R.id.inside_conversation_group_members_list_group_owner);
      viewHolder.wrapperLayout = (LinearLayout) view.findViewById(R.id.inside_conversation_group_members_list_group_wrapper);
      viewHolder.appBadgeView = (ImageView) view.findViewById(R.id.inside_conversation_group_members_list_instavoice_small);
      view.setTag(viewHolder);

    } else {
      viewHolder = (GroupMemberViewHolder) convertView.getTag();
      view = convertView;
    }


    int isAdmin = 0;
    // Starts at full width; only an owner with a name switches to the narrow params.
    LinearLayout.LayoutParams hideLayoutParams = fullWidthParams;
    GroupBean groupBean = groupInfo.groupMembersList.get(position);

    String name;
    String number;

    isAdmin = groupBean.owner;
    name = groupBean.displayName;
    number = groupBean.displayAddress;

    int showAdminSeparator = View.GONE;

    String finalDisplayName = null;
    String fmtNum = groupBean.getFormattedNumber();

    // A non-empty name is trimmed; if Common.isMatchingPattern accepts it, it is replaced by the
    // member's preformatted number or, when there is none, by formatNumber.
    if ((!TextUtils.isEmpty(name))) {

      finalDisplayName = name.trim();
      if (Common.isMatchingPattern(finalDisplayName)) {
        if (fmtNum != null) {
          finalDisplayName = fmtNum;
        }
        else {
          finalDisplayName = formatNumber(finalDisplayName);
        }
      }

      if (isAdmin == 1) {
        showAdminSeparator = View.VISIBLE;
        hideLayoutParams = narrowParams;
      }

      viewHolder.nameView.setText(finalDisplayName);
      viewHolder.wrapperLayout.setLayoutParams(hideLayoutParams);


    } else if ((!TextUtils.isEmpty(number)) && isAdmin == 1) {
      showAdminSeparator = View.VISIBLE;
    }
    else {
      viewHolder.wrapperLayout.setLayoutParams(hideLayoutParams);
    }


    viewHolder.ownerLabel.setVisibility(showAdminSeparator);

    // The number, the "you" label and the photo are set only when the member has a number;
    // otherwise they are cleared.
    if (!TextUtils.isEmpty(number)) {

      String fNumber = number.trim();

      // Only a digits-only number is reformatted: " 9876543210 " trims to digits and is replaced,
      // while "+919876543210" fails isDigitsOnly because of the plus and is shown trimmed.
      if (TextUtils.isDigitsOnly(fNumber)) {
        if (fmtNum != null) {
          fNumber = fmtNum;
        }
        else {
          fNumber = formatNumber(fNumber);
        }
      }

      viewHolder.numberView.setText(fNumber);

      // Without a name, the number also stands in as the name.
      if (TextUtils.isEmpty(name)) {
        viewHolder.nameView.setText(fNumber);
      }

      Engine engine = Engine.getInstance();

      String currentMobileNumber = engine.getConfigurationReader().getMobileNumber();

      // The signed-in user's own number, compared against the trimmed raw number, overrides any
      // name with the "you" string.
      if (currentMobileNumber.equals(number.trim())) {
        viewHolder.nameView.setText(context.getResources().getString(R.string.group_display_name_you));
      }


      // picLocalPath is a file name resolved under Common.getMessageFile. When the name or the
      // file is missing, the default profile image is shown.
      if (!TextUtils.isEmpty(groupBean.picLocalPath)) {

        String picLocalPath = groupBean.picLocalPath;

        String path = String.valueOf(Common.getMessageFile(picLocalPath));
        picLocalPath = path + File.separator + picLocalPath;

        File file = new File(picLocalPath);
        if (file.exists()) {

          try {
            // The first load uses the stored name; if that yields nothing or runs out of memory,
            // the resolved path is decoded scaled to 100 by 100.
            photoBitmap = DrawableUtils.loadBitmap(groupBean.picLocalPath);
          } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
            photoBitmap = null;
          }

          if (photoBitmap != null) {
            viewHolder.photoView.setImageBitmap(photoBitmap);
          }
          else {
            photoDrawable = DrawableUtils.loadScaledDrawable(picLocalPath, 100, 100);
            if (photoDrawable != null)
              viewHolder.photoView.setImageDrawable(photoDrawable);
          }

        }
        else {
          viewHolder.photoView.setImageDrawable(DrawableUtils.loadDrawable(R.drawable.img_profile, context));
        }

      }
      else {
        viewHolder.photoView.setImageDrawable(DrawableUtils.loadDrawable(R.drawable.img_profile, context));
      }
    }
    else {
      // Clearing these keeps a recycled row from showing the previous member's number and photo;
      // the name is cleared only if none was set above.
      viewHolder.numberView.setText("");
      if (TextUtils.isEmpty(name)) {
        viewHolder.nameView.setText("");
      }
      viewHolder.photoView.setImageDrawable(DrawableUtils.loadDrawable(R.drawable.img_profile, context));
    }

    // The number type always shows the same mobile label.
    String currentMobileNumberType = context.getResources().getString(R.string.mobile);

    viewHolder.numberTypeView.setText(currentMobileNumberType);
    viewHolder.mobileIconLayout.setOnClickListener(clickListener);
    viewHolder.mobileIconView.setOnClickListener(clickListener);

    // Position tags let the shared click listener find the tapped member.
    viewHolder.mobileIconView.setTag(position);
    viewHolder.mobileIconLayout.setTag(position);

    // The literal comes first, so a null memberRole just hides the badge.
    if ("iv".equals(groupBean.memberRole)) {
      viewHolder.appBadgeView.setVisibility(View.VISIBLE);
    }
    else {
      viewHolder.appBadgeView.setVisibility(View.GONE);
    }

    return view;

  }

  @Override
  public int getCount() {
    // A missing group or member list counts as zero rows.
    return groupInfo != null && groupInfo.groupMembersList != null ? groupInfo.groupMembersList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return groupInfo.groupMembersList.get(position);
  }

  /**
   * Returns null for null; otherwise looks the number up in LocalizedStringCache, passing it as
   * both string arguments.
   */
  private String formatNumber(String number) {
    if (number == null)
      return null;
    return LocalizedStringCache.getLocalizedString(context, number, number);
  }

}
