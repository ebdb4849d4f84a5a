/*
 * Lists a user's contact numbers. Each row shows the number through LocalizedStringCache, its
 * network name, either a verify button or a verified icon, and a delete icon. Rows are recycled
 * through the GroupMemberViewHolder2 kept in each view's tag. Verify and delete taps both go to
 * the click listener passed in, and the row position is stored as the tapped view's tag.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.LocalizedStringCache;

import java.util.ArrayList;

import app.logging.FileLogger;

public class GroupMembersListAdapter2 extends CrashSafeAdapter{
	private LayoutInflater inflater = null;
	private Context context = null;
	private FileLogger logger = null;
	private String logTag = "GroupMembersListAdapter";
	private ArrayList<UserContactNumbersBean>items = null;
	private View.OnClickListener clickListener = null; 
	
	/**
	 * The single click listener is shared by every row's verify and delete controls, so it has to
	 * tell them apart by the view it receives.
	 */
	public GroupMembersListAdapter2(Context context, ArrayList<UserContactNumbersBean> items, View.OnClickListener clickListener){
		this.context = context;
		logger = new FileLogger();
		logger.setTag(logTag);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.MATCH_PARENT, 0.7f);
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		android.content.res.Resources res = this.context.getResources();
		int selectedBorderColorId = res.getColor(R.color.blue2);
		this.clickListener = clickListener;
	}

	@Override
	public View createView(final  int position, View convertView, ViewGroup parent) {
		View view = null;
		
		GroupMemberViewHolder2 holder = null;
		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// stored in their tag.
		if(convertView == null){
			 	holder = new GroupMemberViewHolder2();
			view =  inflater.inflate(R.layout.secondary_number_list, null);
			holder.phoneText = (TextView) view.findViewById(R.id.secondary_phone_number);
			holder.verifiedIcon = (ImageView) view.findViewById(R.id.secondary_number_verified);
			holder.verifyButton = (Button) view.findViewById(R.id.verify_secondary_number);
			holder.deleteIcon = (ImageView) view.findViewById(R.id.delete_secondary_number);
			holder.carrierText = (TextView) view.findViewById(R.id.secondary_number_selected_carrier);

			view.setTag(holder);
		}else{

			view = convertView;
			holder = (GroupMemberViewHolder2) view.getTag();

		}
		
		UserContactNumbersBean uBean = items.get(position);
		holder.phoneText.setText(LocalizedStringCache.getLocalizedString(context,uBean.contactNumber,uBean.contactNumber));
		// Delete is shown again on every bind, so a recycled row that was hidden for the primary
		// number is restored.
		holder.deleteIcon.setVisibility(View.VISIBLE);
		// Unverified numbers show the verify button. Verified numbers show the icon and hide the
		// button with INVISIBLE, which keeps its space in the row.
		if(uBean.isVerified == false) {
			holder.verifyButton.setVisibility(Button.VISIBLE);
			holder.verifiedIcon.setVisibility(ImageView.GONE);
		} else {
			holder.verifiedIcon.setVisibility(ImageView.VISIBLE);
			holder.verifyButton.setVisibility(Button.INVISIBLE);
		}

		// The user's own primary number cannot be deleted
		if(Engine.getInstance().getConfigurationReader().getPrimaryNumber().equals(uBean.contactNumber))
			holder.deleteIcon.setVisibility(View.INVISIBLE);

		// Position tags are reset on every bind; otherwise a recycled view would keep an old
		// position and a tap would point at the wrong number.
		holder.verifyButton.setTag(position);
		holder.verifyButton.setOnClickListener(clickListener);
		holder.deleteIcon.setTag(position);
		holder.deleteIcon.setOnClickListener(clickListener);
		// The carrier label is derived from the number itself on each bind.
		holder.carrierText.setText(Common.getNetworkName(uBean.contactNumber));
		
		return view;
	}

	@Override
	public int getCount() {
		if(items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
