/*
 * Shows a contact list for inviting friends. Each row is a ProfileBean with a picture, a name or
 * number, a type label and a selection tick, and the list has a letter index for fast scrolling.
 * createView inflates a row or reuses one through InviteViewHolder, then sets its views from the
 * bean. Later blocks override the visibility set by earlier ones, so their order decides what
 * shows. Sections come from Common.sectionLetters, with section 0 holding names that start with a
 * digit; findSectionPosition falls back to earlier sections when a letter has no names.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.logging.FileLogger;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.StringMatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InviteFriendAdapter3 extends CrashSafeAdapter implements
		SectionIndexer   {

	private Context context = null;
	/**
	 * Elements must be ProfileBean instances, because createView and findSectionPosition cast them
	 * to that type.
	 */
	private ArrayList<BaseBean> items = null;
	private FileLogger logger = null;
	private String tag = "InviteFrndAdapter";


	/**
	 * Read once in the constructor and applied to the name text each time a row is inflated.
	 */
	int headerColor = 0;

	public InviteFriendAdapter3(Context context, ArrayList<BaseBean> items,
			boolean showHeaderBand) {
		this.context = context;
		this.items = items;

		logger = new FileLogger();
		logger.setTag(tag);
		headerColor = this.context.getResources().getColor(R.color.list_header_text_color);


	}


	private class InviteViewHolder {
		ImageView picView;
		ImageView checkView;
		ImageView fbLogoView;
		TextView instaIdView;
		TextView subtypeView;
		TextView nameView;
		TextView contactView;
		LinearLayout instavoiceLayout;
		LinearLayout phoneEmailLayout;
		ImageView fbImageView;



	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			// With no list, the position itself is returned; findSectionPosition returns early in
			// that case, so its cast never sees this value.
			return position;
		} else {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (Engine.loggingEnabled) {
			logger.debug("getView() : inside grid view");
		}

		// An empty or missing list makes this method return null instead of a row.
		if (items == null || items.size() <= 0) {
			if (Engine.loggingEnabled) {
				logger.error("getView() : conversation is null or  size is zero");
			}
			return null;
		}

		// Engine.getInstance().init() runs on every row bind.
		Engine.getInstance().init();
		ProfileBean bean = (ProfileBean) items.get(position);
		InviteViewHolder inviteViewHolder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.invitefrnd_list, null);
			inviteViewHolder = new InviteViewHolder();
			inviteViewHolder.picView = (ImageView) convertView
					.findViewById(R.id.invitefrndlist_iv_friend_image);
			inviteViewHolder.subtypeView = (TextView) convertView
					.findViewById(R.id.invitefrndlist_tv_subtype);

			inviteViewHolder.nameView = (TextView) convertView
					.findViewById(R.id.invitefrndlist_tv_friend_name);

			inviteViewHolder.nameView.setTextColor(headerColor);


			inviteViewHolder.checkView = (ImageView) convertView
					.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
			// The tag records the tick state as "grey" or "green", and is updated with the
			// selection below.
			inviteViewHolder.checkView.setTag("grey");
			



			inviteViewHolder.instavoiceLayout = (LinearLayout) convertView.findViewById(R.id.invitefrndlist_ll_instavoice);
			inviteViewHolder.instavoiceLayout.setVisibility(View.GONE);

			inviteViewHolder.phoneEmailLayout = (LinearLayout) convertView.findViewById(R.id.invitefrndlist_ll_phoneemail);
			inviteViewHolder.phoneEmailLayout.setVisibility(View.VISIBLE);

			inviteViewHolder.contactView = (TextView) convertView.findViewById(R.id.invitefrndlist_tv_contact_email_phone);

			inviteViewHolder.instaIdView = (TextView) convertView.findViewById(R.id.invitefrndlist_tv_insta_id);

			inviteViewHolder.fbLogoView = (ImageView) convertView.findViewById(R.id.invitefrndlist_iv_fb_logo);

			inviteViewHolder.fbImageView = (ImageView) convertView.findViewById(R.id.invitefrndlist_iv_fb_imageiv);
			convertView.setTag(inviteViewHolder);



		} else {
			inviteViewHolder = (InviteViewHolder) convertView.getTag();
		}
		// With no stored path, the default single_user image is used. With a path, the picture is
		// loaded from Common.getMessageFile(path) joined with the path only when
		// Common.deleteFileByName(path) returns true; otherwise the default image is shown.
		String filePicPath = "";
		if (bean.picLoaclPath != null)
			filePicPath = bean.getPicLoaclPath();
		if (!TextUtils.isEmpty(filePicPath)) {
			if (Common.deleteFileByName(filePicPath)) {
				String filePicLocalPath = Common.getMessageFile(filePicPath)
						+ File.separator + filePicPath;
				inviteViewHolder.picView.setImageDrawable(DrawableUtils
						.fromFile(filePicLocalPath, context));
			} else {
				inviteViewHolder.picView.setImageDrawable(DrawableUtils
						.fromResource(
								R.drawable.single_user, context));
			}
		} else {
			inviteViewHolder.picView.setImageDrawable(DrawableUtils.fromResource(
					R.drawable.single_user, context));
		}
		Log.d("setAll list", "userpicpath setAllList call");
		Log.d("setAll list", "userpicpath setAllList call");
		
		List<ProfileContactInfo> displayName = bean.getContactInfo();
        // Each contact entry overwrites the name, so the last entry's formatted number stays, or
        // the normalized display name when that entry has no formatted number. The contact line is
        // hidden whenever the normalized display name is not null.
        if (displayName != null && Common.isMatchingPattern(bean.getDispName())) {
			
		for (ProfileContactInfo proflecon : displayName) {
			
			if(proflecon!=null&&proflecon.formattedNumber!=null) {
				inviteViewHolder.nameView.setText(proflecon.formattedNumber);
			}else {
				inviteViewHolder.nameView.setText(Common.normalizePhoneNumber(bean.getDispName()));

			}
			
			if(Common.normalizePhoneNumber(bean.getDispName())!=null) {
				inviteViewHolder.contactView.setVisibility(View.GONE);
			}
		}
		}else {
			// When the display name does not match the pattern, or there is no contact list, the
			// normalized display name is shown and the contact line stays visible.
			inviteViewHolder.nameView.setText(Common.normalizePhoneNumber(bean.getDispName()));
			inviteViewHolder.contactView.setVisibility(View.VISIBLE);
		}
		// A null extraText clears the label, so a recycled row does not show a previous contact's
		// type.
		String extraText = bean.extraText;
		if (extraText != null) {
			inviteViewHolder.subtypeView
			.setText(Common.getPhoneTypeLabel(extraText));
		} else {
			inviteViewHolder.subtypeView.setText("");
		}

		inviteViewHolder.subtypeView.setVisibility(View.VISIBLE);
		// Runs when the first contact entry has an id. The Facebook image is hidden, and each
		// entry writes the contact line in turn, so the last entry's value stays. An e-mail value
		// makes the line visible. Otherwise the line is cleared and the Facebook image is shown.
		if(bean.getContactInfo()!=null&&!bean.getContactInfo().isEmpty()&&bean.getContactInfo().get(0)!=null&&bean.getContactInfo().get(0).getContactId()!=null) {
			inviteViewHolder.fbImageView.setVisibility(View.GONE);

			List<ProfileContactInfo> conts = bean.getContactInfo();

			String extraDispNum ="";

			for (ProfileContactInfo prof : conts) {
				if (prof != null && prof.formattedNumber != null) {
					if (prof.formattedNumber.startsWith("+")) {
						extraDispNum = prof.formattedNumber;
					} else {
						extraDispNum = prof.formattedNumber;
					}
				} else {
					extraDispNum = Common.normalizePhoneNumber(bean.getContactInfo().get(0).getContactId());
				}

				if (Common.isValidEmail(extraDispNum)) {
					inviteViewHolder.contactView.setVisibility(View.VISIBLE);

				}
				inviteViewHolder.contactView.setText(extraDispNum);
			}

		}else{
				inviteViewHolder.contactView.setText("");
			inviteViewHolder.fbImageView.setVisibility(View.VISIBLE);
		}


		// The tick's drawable and tag follow the bean's selected flag; setSelected writes the same
		// value back to the bean.
		if (!bean.getSelected()) {
			Log.d("Contact Adapter", "Adapter 1 ");
			inviteViewHolder.checkView.setTag("grey");
			bean.setSelected(false);

			inviteViewHolder.checkView.setBackgroundDrawable(null);
			inviteViewHolder.instavoiceLayout.setVisibility(View.GONE);
			inviteViewHolder.phoneEmailLayout.setVisibility(View.VISIBLE);
		} else {
			Log.d("Contact Adapter", "Adapter 2");
			inviteViewHolder.checkView.setTag("green");
			bean.setSelected(true);

			inviteViewHolder.checkView
					.setBackgroundResource(R.drawable.invite_green_tick);
			inviteViewHolder.instavoiceLayout.setVisibility(View.GONE);
			inviteViewHolder.phoneEmailLayout.setVisibility(View.VISIBLE);
		}



		// Invited contacts show the tick and swap the phone/e-mail area for the InstaVoice area.
		if ( bean.isInvited == 1) {
			Log.d("Contact Adapter", "Adapter isinvited true "+ bean.contactId +" " + bean.dispName);
			inviteViewHolder.checkView.setVisibility(View.VISIBLE);
			inviteViewHolder.instavoiceLayout.setVisibility(View.VISIBLE);
			inviteViewHolder.phoneEmailLayout.setVisibility(View.GONE);

		}else if ( bean.isInvited == 1){
			Log.d("Contact Adapter", "Adapter isinvited false");
			inviteViewHolder.checkView.setVisibility(View.VISIBLE);
		}


		// Facebook contacts show the InstaVoice area and the Facebook image with no contact text.
		// The logo and id lines are shown only when the contact is invited.
		if("fb".equals(bean.contactType)){
			inviteViewHolder.instavoiceLayout.setVisibility(View.VISIBLE);
			inviteViewHolder.contactView.setText("");
			inviteViewHolder.fbImageView.setVisibility(View.VISIBLE);
			inviteViewHolder.fbLogoView.setVisibility(View.GONE);
			inviteViewHolder.instaIdView.setVisibility(View.GONE);
			if (bean.isInvited == 1) {
				inviteViewHolder.fbLogoView.setVisibility(View.VISIBLE);
				inviteViewHolder.instaIdView.setVisibility(View.VISIBLE);
			}
		}

		// Has the final say on the logo and id lines for every row, the Facebook branch above
		// included: they are visible exactly when isInvited is 1.
		if (bean.isInvited == 1) {
			inviteViewHolder.fbLogoView.setVisibility(View.VISIBLE);
			inviteViewHolder.instaIdView.setVisibility(View.VISIBLE);
		} else {
			inviteViewHolder.fbLogoView.setVisibility(View.GONE);
			inviteViewHolder.instaIdView.setVisibility(View.GONE);
		}


		return convertView;

	}

	public void setItems(ArrayList<BaseBean> items,
			int curContactSelectStatus, boolean showHeaderBand) {
		this.items = items;
	}

	@Override
	public int getSectionForPosition(int position) {
	
		// Every position reports section 0.
		return 0;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		Log.d("getposition for selection", "Adapter 268");

		return findSectionPosition(sectionIndex);
	}

	@Override
	public Object[] getSections() {
		Log.d("getposition for selection", "Adapter 313");

		return Common.sectionLetters;
	}

	/**
	 * Starting at the requested section, scans all rows for the first display name that fits, then
	 * steps back one section at a time. Section 0 matches a leading digit; other sections match
	 * Common.sectionLetters[j] through StringMatcher.matchesPrefix. Example: section 3 with no
	 * names for that letter tries 2, then 1, then digits, and returns 0 if nothing matches.
	 */
	private int findSectionPosition(int section) {
		
		Log.d("getposition for selection", "Adapter 278");
		if (items == null) {
			return 0;
		}
		
		int count = items.size();
		for (int j = section; j >= 0; j--) {
			for (int i = 0; i < count; i++) {
				Log.d("Contact Adapter", "Adapter 283");
				ProfileBean bean = (ProfileBean) getItem(i);
				// Rows with no bean or an empty display name cannot be placed in a section and are
				// skipped.
				if (bean == null || bean.dispName == null || bean.dispName.isEmpty()) {
					continue;
				}
				Log.d("Contact Adapter", "Adapter 287");
				String CONST_CHAR = bean.dispName.substring(0, 1);
			
				// section 0 collects names starting with a digit
				if (j == 0) {
					if ("0123456789".contains(CONST_CHAR)) {
						
						return i;
					}
				} else {
					if (StringMatcher.matchesPrefix(CONST_CHAR,
							Common.sectionLetters[j])) {
						return i;
					}
				}
			}
		}
		return 0;
	}
}
