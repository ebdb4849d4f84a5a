/*
 * Feeds a country picker list. Each row shows a country's dial code with a leading plus, its name,
 * and a flag looked up by country code, and rows are recycled through a view holder. The adapter
 * also acts as a SectionIndexer over the letters A to Z, so a fast-scroll index can jump to the
 * first country after the fifth row whose name starts with a chosen letter. The row that carries a
 * separator is fixed at construction from the login state, and it is shown only when the picker
 * activity's static flag is set. setCountries only replaces the list reference, and nothing here
 * notifies the list of the change.
 */
package com.welravo.instavoice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.SelectCountryActivity;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.StringMatcher;

import java.util.ArrayList;

public class CountryCodeAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Read by getView, getItem and the section lookup, and replaced wholesale by setCountries.
     */
    ArrayList<CountryBean> countries = null;
    /**
     * Static, so every instance uses the inflater taken from the activity of the most recently
     * constructed adapter.
     */
    private static LayoutInflater inflater = null;
    private Activity activity = null;
    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Row index that gets the separator: 5 normally, or 6 when the constructor finds a user logged
     * in.
     */
    private int sectionStart = 5;
    
    public CountryCodeAdapter(Activity activity, Resources resource, ArrayList<CountryBean> result) {
        this.activity = activity;
        countries = result;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Engine.getInstance().isLoggedIn()) {
        	sectionStart = 6;
		}
    }

    public void setCountries(ArrayList<CountryBean> countries) {
        this.countries = countries;
    }

    /**
     * Reports 1 for an empty list, so the list has a row to lay out even with no countries.
     */
    public int getCount() {
    	if (countries.size() <= 0)
    		return 1;
    	return countries.size();
    }

    public Object getItem(int position) {
    	if (countries != null)
    		return countries.get(position);
    	else
    		return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Walks the letters from the requested section back toward 'A'. For each letter it scans the
     * countries in order and returns the first index above 4 whose name's first character
     * prefix-matches that letter. Example: for section 2 ('C'), if no country after index 4 starts
     * with C, it falls back to 'B' and then 'A', and returns 0 if none match.
     */
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                String name = countries.get(j).getCountryName();
                if (name != null && StringMatcher.matchesPrefix(String.valueOf(name.charAt(0)), String.valueOf(alphabet.charAt(i)))) {
                	// Indices 0 to 4 are never returned, so the leading rows are skipped even when
                	// they match.
                	if(j > 4)
                		return j;
                }
            }
        }
        return 0;
    }

    /**
     * Always 0, so every position reports the first section.
     */
    public int getSectionForPosition(int arg0) {
        return 0;
    }

    public Object[] getSections() {
        String[] sections = new String[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++) {
            sections[i] = String.valueOf(alphabet.charAt(i));
        }
        return sections;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        CountryBean cb = countries.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customcountrylist, null);
            holder = new CountryViewHolder();
            holder.dialCodeView = (TextView) convertView.findViewById(R.id.code);
            holder.countryNameView = (TextView) convertView.findViewById(R.id.country);
            holder.flagView = (ImageView) convertView.findViewById(R.id.countryimage);
            holder.separatorLayout = (LinearLayout) convertView.findViewById(R.id.ll_sep);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }
        // Only the row at sectionStart shows the separator. Every other row hides it explicitly,
        // because holders are reused and could still show it from an earlier bind.
        if (SelectCountryActivity.showSectionSeparator && position == sectionStart) {
        	holder.separatorLayout.setVisibility(View.VISIBLE);
		} else {
			holder.separatorLayout.setVisibility(View.GONE);
		}
        holder.dialCodeView.setText("+" + cb.countryIsdCode);
        holder.countryNameView.setText(cb.getCountryName());
        Common.setIconByName(cb.getCountryCode(), holder.flagView);
        return convertView;
    }

    public static class CountryViewHolder {
        public TextView dialCodeView;
        public TextView countryNameView;
        public ImageView flagView;
        LinearLayout separatorLayout;
    }
	
}
