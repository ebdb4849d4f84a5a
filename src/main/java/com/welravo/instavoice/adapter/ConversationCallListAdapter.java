/*
 * Binds each ProfileContactInfo of a ProfileBean (phone numbers and e-mail addresses) to a row.
 * Every clickable view in a row shares the click listener passed to the constructor and carries
 * the row position as its tag, so the listener can fetch the entry with getItem. Entries that are
 * not primary get an add button. The add button opens the platform show-or-create-contact screen
 * for that number or address through the stored activity, then dismisses the stored dialog. The
 * contacts list is read from the profile once, in the constructor.
 */
package com.welravo.instavoice.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.logging.FileLogger;

import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.utility.Common;

import java.util.List;

/**
 * Adapter listing the phone numbers and e-mail addresses of a profile
 */

public class ConversationCallListAdapter extends CrashSafeAdapter {

	private Context context = null;
	private List<ProfileContactInfo> contacts = null;
	private LayoutInflater inflater = null;
	private FileLogger logger = null;
	private String tag = "ConversationCallListAdapter";
	ProfileBean profile;
	RelativeLayout.LayoutParams rowParams = null;
	private View.OnClickListener clickListener = null;
	Dialog dialog;
	private String selectedId;

	/**
	 * selectedId must not be null: each row with data calls equalsIgnoreCase on it to decide
	 * whether to hide the badge.
	 */
	public ConversationCallListAdapter(Activity activity, Context context,
			ProfileBean profile, ContentResolver resolver, Dialog dialog,String selectedId,
			View.OnClickListener clickListener) {
		this.context = context;
		logger = new FileLogger();
		logger.setTag(tag);

		this.contacts = profile.getContactInfo();
		inflater = LayoutInflater.from(this.context);
		this.profile = profile;
		Engine.getInstance();
		this.activity = activity;
		this.dialog = dialog;
		this.context.getResources()
				.getColor(R.color.alert_noniv);
		this.context.getResources().getColor(R.color.blue2);
		// This first rowParams serves only as a template for width (MATCH_PARENT) and height
		// (view_profile_row_ht); each bind creates new params from it.
		rowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) this.context
						.getResources().getDimension(
								R.dimen.view_profile_row_ht));
		this.selectedId = selectedId;
		this.clickListener = clickListener;

	}

	@Override
	public int getCount() {
		// A profile with no contact list gives an empty adapter instead of failing.
		if (contacts != null) {
			return contacts.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Has no null guard; the add-contact click handler relies on it to re-read the entry at
		// click time.
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View createView(final int position, View convertView,
			ViewGroup parent) {

		InviteRowViewHolder singleRowHolder;

		// The holder caches every lookup, so a recycled row skips findViewById for these views.
		if (convertView == null) {
			singleRowHolder = new InviteRowViewHolder();

			convertView = inflater
					.inflate(R.layout.inside_conversation_call_list, null);

			singleRowHolder.titleText = (TextView) convertView
					.findViewById(R.id.inside_conversation_call_list_mobilenumber);
			singleRowHolder.subtitleText = (TextView) convertView
					.findViewById(R.id.inside_conversation_call_list_mobile_icon);
			singleRowHolder.iconView = (ImageView) convertView
					.findViewById(R.id.inside_conversation_call_list_iv_icon);

			singleRowHolder.leftContainer = (LinearLayout) convertView
					.findViewById(R.id.inside_conversation_call_list_mobile_layout);

			singleRowHolder.rightContainer = (LinearLayout) convertView
					.findViewById(R.id.inside_conversation_call_list_call_talk);

			singleRowHolder.avatarImage = (AppCompatImageView) convertView
					.findViewById(R.id.inside_conversation_call_list_call_talk_call);

			singleRowHolder.badgeIcon = (ImageView) convertView
					.findViewById(R.id.inside_conversation_call_list_call_talk_talk);

			singleRowHolder.bottomContainer = (LinearLayout) convertView
					.findViewById(R.id.inside_conversation_call_list_call_talk_talk_outer);

			singleRowHolder.dividerView = convertView
					.findViewById(R.id.inside_conversation_call_list_seperator_non_list);

			singleRowHolder.footerContainer = (LinearLayout) convertView
					.findViewById(R.id.inside_conversation_call_list_ll_invite_conversation);

			singleRowHolder.closeIcon = (ImageView) convertView
					.findViewById(R.id.inside_conversation_call_list_invite_conv_btn);

			convertView.setTag(singleRowHolder);
		} else {

			singleRowHolder = (InviteRowViewHolder) convertView.getTag();
		}

		// Listeners and position tags are set again on each bind, because a recycled row still
		// carries the tag of its previous position.
		singleRowHolder.leftContainer.setOnClickListener(clickListener);
		singleRowHolder.bottomContainer.setOnClickListener(clickListener);
		// Resets the badge to visible and blue before the per-entry logic below may turn it grey
		// or hide it, so a recycled row does not keep an earlier state.
		singleRowHolder.badgeIcon.setVisibility(View.VISIBLE);
		singleRowHolder.badgeIcon
				.setImageResource(R.drawable.insta_blue);
		singleRowHolder.dividerView.setVisibility(View.VISIBLE);
		singleRowHolder.leftContainer.setTag(Integer.valueOf(position));
		singleRowHolder.bottomContainer.setTag(Integer.valueOf(position));
		singleRowHolder.closeIcon.setOnClickListener(clickListener);
		singleRowHolder.footerContainer.setOnClickListener(clickListener);
		singleRowHolder.avatarImage.setOnClickListener(clickListener);
		singleRowHolder.avatarImage.setTag(Integer.valueOf(position));
		singleRowHolder.closeIcon.setTag(Integer.valueOf(position));
		singleRowHolder.footerContainer.setTag(Integer.valueOf(position));

		// Guards against a position beyond the list, for example when the list has shrunk since
		// the row was requested.
		if (contacts != null && contacts.size() > position) {
			ProfileContactInfo contactInfo = contacts.get(position);
			String contact = contactInfo.contactId;
			String formattedPhoneNumbers = contactInfo
					.getFormattedNumber();
			// Fallback order: the stored formatted number, then Common.normalizePhoneNumber, then
			// PhoneNumberUtils on the normalized contact.
			if (formattedPhoneNumbers == null) {
				// Uses the three-argument normalizer first; the PhoneNumberUtils formatting is
				// reached only when that result is empty.
				formattedPhoneNumbers = Common.normalizePhoneNumber(context,
						contact, contact);
				if (TextUtils.isEmpty(formattedPhoneNumbers)) {
					formattedPhoneNumbers = PhoneNumberUtils
							.formatNumber(Common.normalizePhoneNumber(contact));
				}
			}

			singleRowHolder.titleText.setText(formattedPhoneNumbers);
			// The call button is shown for phone numbers and hidden for e-mail addresses;
			// INVISIBLE keeps its space so rows stay aligned.
			if (!Common.isValidEmail(contact)) {
				singleRowHolder.avatarImage.setVisibility(View.VISIBLE);
			} else {
				singleRowHolder.avatarImage
						.setVisibility(View.INVISIBLE);
			}
			// Hides the separator under the last row; with 3 contacts, only position 2 has none.
			if (position != contacts.size() - 1) {
				singleRowHolder.dividerView.setVisibility(View.VISIBLE);
			} else {
				singleRowHolder.dividerView
						.setVisibility(View.INVISIBLE);
			}

			// An ivUserId above 0 marks a registered user. The badge is hidden when selectedId
			// equals that id written in decimal. Otherwise the badge turns grey and is hidden when
			// selectedId equals contactId. The footer is hidden in both branches.
			if (contactInfo.ivUserId > 0) {
				if(selectedId.equalsIgnoreCase(""+contactInfo.ivUserId)) {
					singleRowHolder.badgeIcon.setVisibility(View.GONE);
				}
				singleRowHolder.iconView.setVisibility(View.VISIBLE);
				singleRowHolder.footerContainer.setVisibility(View.GONE);
			} else {
				singleRowHolder.iconView.setVisibility(View.GONE);

				singleRowHolder.badgeIcon.setImageResource(
						R.drawable.insta_grey);

				if(selectedId.equalsIgnoreCase(""+contactInfo.contactId)) {
					singleRowHolder.badgeIcon.setVisibility(View.GONE);
				}
				singleRowHolder.footerContainer.setVisibility(View.GONE);
			}

			String type = contactInfo.type;
			String subType = contactInfo.subType;

			// A type label appears for "tel" entries that have both a contact and a subtype, and
			// for any e-mail contact. Every other entry hides the label.
			if (("tel".equalsIgnoreCase(type) && !TextUtils
					.isEmpty(contact) && !TextUtils.isEmpty(subType))
					|| Common.isValidEmail(contact)) {
				singleRowHolder.subtitleText.setText(Common
						.getPhoneTypeLabel(subType));
				singleRowHolder.subtitleText.setVisibility(View.VISIBLE);
			} else {
				singleRowHolder.subtitleText.setVisibility(View.GONE);
			}

			// These two views are not cached in the holder, so they are looked up on every bind.
			final ImageView addImage = (ImageView) convertView
					.findViewById(R.id.inside_conversation_call_list_iv_add_img);
			final LinearLayout addLayout = (LinearLayout) convertView
					.findViewById(R.id.inside_conversation_call_list_ll_add);
			// Non-primary entries show the add controls and hide the badge. They get the wider
			// "add" right margin on the left container, which leaves room for the add button.
			if (contactInfo.primary == false) {
				addImage.setVisibility(View.VISIBLE);
				addLayout.setVisibility(View.VISIBLE);
				singleRowHolder.badgeIcon.setVisibility(View.GONE);
				// Each bind sets a new rowParams object on the row, with its own right margin.
				rowParams = new RelativeLayout.LayoutParams(rowParams.width,
						rowParams.height);
				rowParams.rightMargin = (int) this.context
						.getResources()
						.getDimension(
								R.dimen.view_profile_row_margin_rignt_add);
				singleRowHolder.leftContainer
						.setLayoutParams(rowParams);

				singleRowHolder.rightContainer
						.setVisibility(View.VISIBLE);
				View.OnClickListener addContactClickListener;
				// Captures the final position, so the click acts on the entry at that index when
				// the click happens.
				addContactClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Engine.loggingEnabled) {
							logger.debug("ConversationCallListAdapter::itemClickListenerOnCallDialog() : Enter"
									+ position);
						}
						ProfileContactInfo contactInfo = (ProfileContactInfo) getItem(position);

						Uri uri;

						boolean isEmail = Common.isValidEmail(contactInfo.contactId);

						// E-mail entries get a mailto: URI built from contactId; phone entries get
						// a tel: URI built from the formattedNumber field.
						uri = isEmail ? Uri.parse(String.format(
								"mailto:%s", contactInfo.contactId))
								: Uri.parse(String.format("tel:%s",
										contactInfo.formattedNumber));

						String action = ContactsContract.Intents.SHOW_OR_CREATE_CONTACT;
						Intent intent = new Intent(action, uri);

						String name;
						if (isEmail) {
							name = contactInfo.contactId;
							intent.putExtra(
									ContactsContract.Intents.Insert.EMAIL,
									name);
						} else {
							String phoneNumber;
							// The phone extra is "+" followed by the formatted number when one is
							// stored. Otherwise, or if reading it throws, it is contactId run
							// through Common.normalizePhoneNumber.
							try {
								String formattedNumber = contactInfo
										.getFormattedNumber();
								if (formattedNumber != null) {
									phoneNumber = "+"
											+ formattedNumber;

								} else {
									phoneNumber = Common
											.normalizePhoneNumber(contactInfo.contactId);
								}

							} catch (Exception e) {
								e.printStackTrace();
								phoneNumber = Common.normalizePhoneNumber(contactInfo.contactId);
							}
							intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
						}
						// Strips every '+' from the display name. If what remains is all digits,
						// the NAME extra is left empty so the number is not saved as a name;
						// otherwise the unmodified dispName is used. Example: "+15551234" becomes
						// "15551234", which is all digits, so NAME is "".
						name = profile.dispName;
						if(name!=null&&name.startsWith("+")){
							name = name.replace("+","");
						}
						if(name!=null&&TextUtils.isDigitsOnly(name)){
							intent.putExtra(ContactsContract.Intents.Insert.NAME, "");
						}else {
							intent.putExtra(ContactsContract.Intents.Insert.NAME, profile.dispName);
						}

						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Starts the screen only if some activity can handle the intent, using the
						// row position as the request code. It then clears
						// ConversationActivity.refreshOnResume and closes the dialog if it is
						// showing.
						if (intent.resolveActivity(context
								.getPackageManager()) != null) {
							activity.startActivityForResult(
									intent, position);
							ConversationActivity.refreshOnResume = false;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
				};

				addImage.setOnClickListener(addContactClickListener);
				addLayout
						.setOnClickListener(addContactClickListener);

			} else {
				// Primary entries hide the add controls and use the standard right margin.
				addLayout.setVisibility(View.GONE);
				addImage.setVisibility(View.GONE);

				rowParams = new RelativeLayout.LayoutParams(rowParams.width,
						rowParams.height);
				rowParams.rightMargin = (int) this.context
						.getResources()
						.getDimension(
								R.dimen.view_profile_row_margin_rignt);
				singleRowHolder.leftContainer
						.setLayoutParams(rowParams);

				singleRowHolder.rightContainer
						.setVisibility(View.VISIBLE);
			}

		}

		return convertView;
	}

	/**
	 * Set in the constructor and used only to start the add-contact screen for a result.
	 */
	private Activity activity;
}
