/*
 * List adapter that shows each string from items as a row and highlights the row matching the
 * recording time stored in a UserSettingsBean. Rows are recycled through a view holder kept in the
 * view's tag. The matching row, compared ignoring case, gets the receiverAudioMsg colour and a
 * visible check icon. Every other row gets gray text and a hidden icon.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.UserSettingsBean;

import java.util.ArrayList;

public class SettingsListAdapter extends CrashSafeAdapter{
	
	private ArrayList<String> items = null;
	private Context context = null;
	private UserSettingsBean settings = null;
	
	
	public SettingsListAdapter(Context context,ArrayList<String> items, UserSettingsBean settings){
		this.context = context;
		this.items = items;
		this.settings = settings;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		SettingsViewHolder holder = null;
		View vi=convertView;
		// Views are inflated and looked up only for a new row, while reused rows carry their
		// holder in the tag.
		if(convertView==null){
			holder = new SettingsViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi=inflater.inflate(R.layout.settings_list,null);
			holder.label=(TextView)vi.findViewById(R.id.settings_list_listview);
			holder.checkIcon = (ImageView) vi.findViewById(R.id.settings_list_iv_selected);
			vi.setTag(holder);
		}else{
			holder = (SettingsViewHolder)vi.getTag();
		}
		holder.label.setText(items.get(position));
		// With null settings, the colour and icon calls are skipped entirely.
		if(settings != null){
			// Example: a stored record time of "abc" matches an item "ABC", because case is
			// ignored.
			if(items.get(position).equalsIgnoreCase(settings.getRecordTime())){
				holder.label.setTextColor(context.getResources().getColor(R.color.receiverAudioMsg));
				holder.checkIcon.setVisibility(View.VISIBLE);
			}else{
				holder.label.setTextColor(context.getResources().getColor(R.color.gray));
				holder.checkIcon.setVisibility(View.GONE);
			}
		}
		return vi;
	}
	
	private class SettingsViewHolder {
		TextView label;
		ImageView checkIcon;
	}

}
