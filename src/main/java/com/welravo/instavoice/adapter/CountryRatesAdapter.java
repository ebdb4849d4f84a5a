/*
 * Feeds a country list into a ListView, showing each country's name, flag and call-rate range,
 * with A–Z fast-scroll sections. A separator appears on one fixed row, and only while
 * CallRatesActivity.separatorNeeded is true. That row is 6 when Engine reports a login at
 * construction, and 5 otherwise. An empty rate, or one equal to the localized "not supported"
 * text, is shown as that text in a muted colour; any other rate is shown in black.
 */
package com.welravo.instavoice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravo.instavoice.CallRatesActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.StringMatcher;

import java.util.ArrayList;

public class CountryRatesAdapter extends BaseAdapter implements SectionIndexer {

    private static final String TAG = CountryRatesAdapter.class.getSimpleName();
    /**
     * Static, so every instance shares one inflater, and each constructor replaces it with one
     * from its own activity.
     */
    private static LayoutInflater inflater=null;

    /**
     * The contextual activity of this object.
     */
    private android.app.Activity activity;

    ArrayList<CountryBean> countries;

    private  String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    /**
     * Read once from the login state in the constructor; a later login or logout does not move the
     * separator, and setCountries keeps it.
     */
    private int highlightPosition = 5;

    /**
     * Creates a new CountryRatesAdapter
     *
     * @param activity The activity to use.
     */
    public CountryRatesAdapter(Activity activity, Resources resources,ArrayList<CountryBean>  countryList) {

        this.activity = activity;
        countries  = countryList;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (Engine.getInstance().isLoggedIn()) {
            highlightPosition = 6;
        } else {
            highlightPosition = 5;
        }

    }


    public void setCountries(ArrayList<CountryBean> countries) {
        this.countries = countries;
    }


    /* (non-Javadoc)
 * @see android.widget.Adapter#getCount()
 */
    @Override
    public int getCount() {

        // An empty list still reports one row.
        if (countries.size() <= 0)
            return 1;

        return countries.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        if (countries != null)
            return countries.get(position);
        else
            return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    /**
     * Works like the carrier search but over every country: from the requested letter back toward
     * "A", the first row past index 4 whose name starts with that letter wins. Example: asking for
     * "D" when names starting with "D" appear only at index 3 falls back to "C", then "B" and "A",
     * and finally returns 0.
     */
    public int getPositionForSection(int section) {
        for (int j = section; j >= 0; j--) {
             for (int i = 0; i < getCount(); i++) {
                 String c = countries.get(i).getCountryName();
                 if (c != null && StringMatcher.matchesPrefix(String.valueOf(c.charAt(0)), String.valueOf(alphabet.charAt(j)))){
                     if(i > 4) // the first five rows are skipped
                         return i;
                 }
             }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++)
            sections[i] = String.valueOf(alphabet.charAt(i));
        return sections;
    }


    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryBean bean=countries.get(position);

        CountryViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.call_rates_adapter_row, null);
            holder = new CountryViewHolder();
            holder.countryName = (TextView) convertView.findViewById(R.id.country);
            holder.rates = (TextView) convertView.findViewById(R.id.call_rates);
            holder.flag = (ImageView) convertView.findViewById(R.id.countryimage);
            holder.separator = (LinearLayout) convertView.findViewById(R.id.ll_sep);


            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }

        // Visibility is set both ways on each bind, since recycled rows may carry a visible
        // separator.
        if (CallRatesActivity.separatorNeeded && position == highlightPosition) {
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        holder.countryName.setText(bean.getCountryName());

        // Common.setIconByName picks the flag from the country code.
        Common.setIconByName(bean.getCountryCode(), holder.flag);

        if(Engine.loggingEnabled){
            Log.d(TAG, "getView : bean.countryISDCode : "+bean.countryIsdCode+"    "+bean.getRange() );
        }

        String rate = bean.getRange();
        // Looked up from the application context, so the comparison below uses the same localized
        // text that is displayed.
        String notSupportedS = WelravoApp.getAppContext().getString(R.string.not_support);

        // The comparison ignores case, so a range already equal to that text is shown the same way
        // as a missing one.
        if ((TextUtils.isEmpty(rate)) || (rate.equalsIgnoreCase(notSupportedS))) {
            holder.rates.setText(notSupportedS);
            holder.rates.setTextColor(ContextCompat.getColor(activity, R.color.manatee));
        }
        else {
            rate = bean.getRange();
            holder.rates.setText(rate);
            holder.rates.setTextColor(ContextCompat.getColor(activity, R.color.black));
        }

        return convertView;
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    public static class CountryViewHolder {
        public TextView countryName;
        public TextView rates;
        public ImageView flag;
        public LinearLayout separator;
    }
}
