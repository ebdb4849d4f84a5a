/*
 * Builds rows for a country picker and gives an A to Z fast-scroll index over them. Each row shows
 * the country's flag and name, plus its dialing prefix for list types 0 and 9; list type 15 hides
 * the prefix and widens the name column. Rows at positions 0 and 5 show a separator.
 * getPositionForSection ignores matches in the first five entries, so those entries never become a
 * scroll target.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableRow;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.StringMatcher;

import java.util.ArrayList;

import app.logging.FileLogger;

public class CountryListAdapter extends CrashSafeAdapter implements SectionIndexer
{
	    private Context context = null;
	 /**
	  * Section letters: getSections returns them in this order, and getPositionForSection relies
	  * on section i being alphabet.charAt(i).
	  */
	 private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	    private ArrayList<BaseBean> countries  = null;
	    private LayoutInflater inflater        = null;
	    private FileLogger logger              = null; 
	    private String TAG                     = "CountryListAdapter";
	    private int listType = -1;
	    
	    /**
	     * If list is null the constructor returns early, leaving countries, listType and inflater
	     * unset, and createView then returns null for every row.
	     */
	    public CountryListAdapter(Context context,ArrayList<BaseBean> list,int listType)
    	{
    	    this.context = context;
    	    logger = new FileLogger();
    		logger.setTag(TAG);
    	    	    
  		    if(list == null)
  		    {
  		    	if(Engine.loggingEnabled)
  		    	logger.error("CountryListAdapter() : country list is null.");
  		    	return;
  		    }
  		    
  		    this.countries = list;
  		    this.listType = listType;
		    inflater = LayoutInflater.from(this.context);
    	}
    
		@Override
		public View createView(int position, View convertView, ViewGroup parent) 
		{
			// A null or empty list yields no row view.
			if(countries == null || countries.size() <= 0)
			{
				if(Engine.loggingEnabled)
				logger.error("getView() : country list is null.");
				return null;
			}
			
			// Entries are cast to CountryBean, so despite its BaseBean type the list must hold
			// only CountryBean objects.
			CountryBean bean = (CountryBean)countries.get(position);
			
			String name = null;
			String countryCode = null;
			int countryISDCode_int = 0;
			if(bean != null)
			{
				// parseInt throws NumberFormatException unless the ISD code is a plain integer,
				// e.g. "44" parses but "1-264" does not.
				countryISDCode_int = Integer.parseInt(bean.getCountryISDCode());
				name 			= bean.getCountryName();
				countryCode 	= bean.getCountryCode();			
			}
			
			CountryViewHolder holder = null;
			View rowView = null;
			  // New rows get a holder saved as the tag; recycled rows reuse theirs, along with
			  // whatever visibility and layout the previous binding left.
			  if(convertView == null)
			   {
				 holder = new CountryViewHolder();
				 rowView      = inflater.inflate(R.layout.country_list, null);
				 holder.countryCode = (TextView)rowView.findViewById(R.id.tv_countrycode);
				 holder.countryCode.setVisibility(View.VISIBLE);
				 holder.countryName = (TextView)rowView.findViewById(R.id.tv_countryname);
				 holder.countryName.setVisibility(View.VISIBLE);
				 holder.flag = (ImageView)rowView.findViewById(R.id.iv_flag);
				 holder.separator = (LinearLayout) rowView.findViewById(R.id.ll_sep);
			     rowView.setTag(holder);
			   }
			   else
			   {	   
			        holder = (CountryViewHolder) convertView.getTag();
			        rowView = convertView;
			    }

		    // Type 15 hides the code and gives the name zero width with weight 0.93 in a TableRow,
		    // so it takes most of the row. Types 0 and 9 show "+" followed by the code, e.g.
		    // "+91".
		    if(listType == 15)
			{
				holder.countryCode.setVisibility(View.GONE);
				holder.countryName.setPadding((int)context.getResources().getDimension(R.dimen.m05dp),0, 0, 0);
				TableRow.LayoutParams lparams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.93f);
				holder.countryName.setLayoutParams(lparams);			 
			}
		    else if(listType == 0 || listType == 9)		 
			{
				holder.countryCode.setVisibility(View.VISIBLE);
				holder.countryCode.setText("+" + bean.getCountryISDCode());
			}
			int topd = 0;
			// Only positions 0 and 5 show the separator; hiding it everywhere else also resets
			// recycled rows.
			if (position  == topd || position  == 5) {
				holder.separator.setVisibility(View.VISIBLE);
			}
			else {
		    holder.separator.setVisibility(View.GONE);
			}

			// The flag image is picked from the country code.
			Common.setIconByName(bean.getCountryCode(), holder.flag);
			holder.countryName.setText(name);
			return rowView;
		}
		
		@Override
		public int getCount() 
		{
			return countries.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return countries.get(position);
		}
	
		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Walks from the requested letter back towards A. For each letter it scans the whole list
		 * and returns the first index above 4 whose name's first character matches that letter
		 * through StringMatcher.matchesPrefix. For example, if section 2 (C) has no match past
		 * index 4, B is tried and then A, and 0 is returned if nothing matches. A call can take up
		 * to 26 full scans.
		 */
		@Override
		public int getPositionForSection(int arg0) {
			for(int i = arg0;i>=0;i--) {
				for(int j = 0;j<getCount();j++) {
					CountryBean countryBean = ((CountryBean) getItem(j));
					if(countryBean !=null && countryBean.getCountryName() != null) {
						if(StringMatcher.matchesPrefix(String.valueOf(countryBean.getCountryName().charAt(0)),String.valueOf(alphabet.charAt(i)))) {
						   if(j > 4 ) {
							   return j;
						   }
					}
					}
				}
			}
			return 0;
		}

		/**
		 * Positions are not mapped back to letters; every position reports section 0.
		 */
		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}

		/**
		 * Builds one single-letter string per alphabet character, 26 in all.
		 */
		@Override
		public Object[] getSections() {
			String[] sections = new String[alphabet.length()];
			for(int i = 0;i< alphabet.length();i++) {
				sections[i] = String.valueOf(alphabet.charAt(i));
			}
			return sections;
		}
}
