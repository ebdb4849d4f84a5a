/*
 * Turns a list of ProfileContactInfo entries into rows that each show one contact id, its phone
 * type label and one of two avatar backgrounds. createView, the hook declared by CrashSafeAdapter,
 * inflates a row once and keeps its views in a ContactDialogViewHolder stored as the row tag. On
 * every call it then rebinds all three views from the entry at that position. The list is held by
 * reference, so the count and the items follow whatever the caller's list holds.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.FileLogger;

import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

/**
 * This class will be used to show friends and contacts list in Contact Dialog.
 */

public class ContactDialogListAdapter extends CrashSafeAdapter {
	private Context context = null;
	private ArrayList<ProfileContactInfo> contacts = null;
	private LayoutInflater inflater = null;
	private FileLogger logger = null;
	private String logTag = "" + ContactDialogListAdapter.class.getSimpleName();

	/**
	 * The contacts list is kept by reference, not copied; a null list gives a count of 0.
	 */
	public ContactDialogListAdapter(Context context,
			ArrayList<ProfileContactInfo> contacts) {
		this.context = context;
		logger = new FileLogger();
		logger.setTag(logTag);
		this.contacts = contacts;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public View createView(int position, View row, ViewGroup arg2) {
		ContactDialogViewHolder holder = null;

		// Views are looked up only when a row is first inflated. Recycled rows reuse the holder
		// from the tag, so every view must be rewritten below.
		if (row == null) {
			holder = new ContactDialogViewHolder();
			row = inflater.inflate(R.layout.contact_dialog_friends_list, null);
			holder.nameView = (TextView) row.findViewById(R.id.tv_contact_ids);
			holder.typeView = (TextView) row
					.findViewById(R.id.tv_contact_type);
			holder.typeView.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.avatarView = (ImageView) row
					.findViewById(R.id.contact_dialog_imageview);
			holder.avatarView.setVisibility(View.VISIBLE);
			row.setTag(holder);
		} else {
			holder = (ContactDialogViewHolder) row.getTag();
		}
		ProfileContactInfo contactInfo = contacts.get(position);
		String subtype = contactInfo.subType;
		String nameText = contactInfo.contactId;

		// Email ids are shown as they are. Other ids use the stored formatted number, falling back
		// to formatting the id itself. With an empty contactId, the name and type views are
		// cleared.
		if (!TextUtils.isEmpty(nameText)) {
			String formattedNum = contactInfo.formattedNumber;
			if (TextUtils.isEmpty(formattedNum)) {
				formattedNum = Common.normalizePhoneNumber(context, nameText, nameText);
			}
			nameText = Common.isValidEmail(nameText) ? nameText : formattedNum;
			holder.nameView.setText(nameText);
			String typeText = "";
			// An empty subtype still sets an empty label, so a recycled row never keeps the
			// previous entry's type.
			if (!TextUtils.isEmpty(subtype)) {
				typeText = Common.getPhoneTypeLabel(subtype);
			}
			holder.typeView.setText(typeText);
		} else {
			holder.nameView.setText("");
			holder.typeView.setText("");
		}

		// An ivUserId of 0 gives the insta_grey background, and any other value gives insta_blue.
		if (contactInfo.getIvUserId() == 0) {
			holder.avatarView.setBackgroundResource(R.drawable.insta_grey);
		} else
			holder.avatarView.setBackgroundResource(R.drawable.insta_blue);

		return row;
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	/**
	 * The id is the position itself, so ids shift when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
