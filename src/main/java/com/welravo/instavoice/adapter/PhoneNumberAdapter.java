/*
 * Lists a user's contact numbers, each row showing the display-formatted number. For entries whose
 * isSelected flag is false, the row also shows a country-not-supported note taken from resources.
 * Rows are reused through a PhoneRowHolder stored as the view tag. Unlike the other adapters here,
 * this one extends BaseAdapter directly and overrides getView.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.UserContactNumbersBean;

import java.util.ArrayList;

public class PhoneNumberAdapter extends BaseAdapter
{
      private Context context = null;
	  private LayoutInflater inflater = null;
	  private ArrayList<UserContactNumbersBean> contacts = null;
	  /**
	   * Read once in the constructor so every row reuses the same string.
	   */
	  private final String countryNotSupportedText;
	  /**
	   * Caches the number and note views of one row.
	   */
	  private static class PhoneRowHolder
	   {
		     TextView numberText;
			 TextView supportText;
	   }
	  public PhoneNumberAdapter(Context context, ArrayList<UserContactNumbersBean> list)
      {
    	    this.context = context;
    	    this.contacts = list; 
    	    
		    inflater = LayoutInflater.from(this.context);
		    
		    countryNotSupportedText = context.getResources().getString(R.string.country_not_support);
				context.getResources().getString(R.string.country_support);
      }
	
		@Override
		public int getCount() 
		{
			// The list must not be null, since size() is called on it directly.
			return contacts.size();
		}
	
		@Override
		public Object getItem(int position)
		{
			return contacts.get(position);
		}
	
		@Override
		public long getItemId(int position) 
		{
			// Every row reports id 0, so ids do not tell rows apart.
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
		   	 PhoneRowHolder holder = null;
			 UserContactNumbersBean bean = contacts.get(position);
			
			  if(convertView == null)
			   {
				 convertView = inflater.inflate(R.layout.phone_row, null);
				 holder = new PhoneRowHolder();
				 holder.numberText = (TextView)convertView.findViewById(R.id.ph_item);	
				 holder.supportText = (TextView)convertView.findViewById(R.id.vm_support_tv);
			   	  
			   	 convertView.setTag(holder);	    	 
			   }
			   else
			   {	   
			        holder = (PhoneRowHolder) convertView.getTag();
			    }
			 
			holder.numberText.setText(bean.displayFormattedNumber );
			 
			 // When isSelected is false the note is shown, and when it is true the note is hidden.
			 // Setting visibility in both branches resets recycled rows.
			 if (!bean.isSelected) {
				 holder.supportText.setVisibility(View.VISIBLE);
				 holder.supportText.setText(countryNotSupportedText);
			 }
			 else {
				 holder.supportText.setVisibility(View.GONE);
			 }

			return convertView;
		}
   
}
