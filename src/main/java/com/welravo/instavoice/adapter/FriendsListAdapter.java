/*
 * Shows a list of contact name strings, one text row each. createView reuses a recycled row when
 * one is given and reads its FriendsListViewHolder from the view tag. Otherwise it inflates a new
 * row and stores a new holder in the tag. getCount treats a null list as empty, and item ids are
 * the positions.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravo.instavoice.R;

import java.util.ArrayList;

import app.logging.FileLogger;

public class FriendsListAdapter extends CrashSafeAdapter{
	private LayoutInflater inflater = null;
	private Context context = null;
	private FileLogger logger = null;
	private String logTag = "FriendsListAdapter";
	private ArrayList<String>items = null;
	
	public FriendsListAdapter(Context context, ArrayList<String> items){
		this.context = context;
		logger = new FileLogger();
		logger.setTag(logTag);
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}
	
	
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		FriendsListViewHolder holder = null;
		// Only newly inflated rows get their details text made visible; recycled rows already
		// carry that state.
		if(convertView == null){
			 	holder = new FriendsListViewHolder();
			view =  inflater.inflate(R.layout.new_flow_invite_dialog_friends_list, null);
			holder.detailsText = (TextView) view.findViewById(R.id.tv_contact_details);
			holder.detailsText.setVisibility(View.VISIBLE);

			view.setTag(holder);
		}else{

			view = convertView;
			holder = (FriendsListViewHolder) view.getTag();

		}
		String contactName = items.get(position);
		if (!TextUtils.isEmpty(contactName)) {
			holder.detailsText.setText(contactName);
		}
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
		// Returns the name string itself, which needs a non-null list and a position in range.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
