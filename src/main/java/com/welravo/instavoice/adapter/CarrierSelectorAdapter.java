/*
 * Supplies a list of carrier names to a list view, together with an A–Z section index for fast
 * scrolling. getView inflates a row or reuses one through CarrierViewHolder. It puts a check icon
 * on the row whose name equals the carrier passed to the constructor. It shows the bold divider on
 * the selectedPosition row, except when that row is row 0. setItems replaces the backing list and
 * resets selectedPosition to -1, so no row keeps a divider from the old list.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.utility.StringMatcher;

import java.util.ArrayList;

public class CarrierSelectorAdapter extends BaseAdapter implements
        SectionIndexer {
    private LayoutInflater inflater;
    ArrayList<String> items = null;
    /**
     * The 26 capital letters are the sections; section index j stands for alphabet.charAt(j).
     */
    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * A value of -1 means no row is selected, so no divider is shown.
     */
    private int selectedPosition = -1;
    /**
     * Rows whose text equals this value get the check icon; when it is null, no row is checked.
     */
    private String selectedValue;

    public CarrierSelectorAdapter(Context context, ArrayList<String> items, String carrierName) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        selectedValue = carrierName;
    }

    public void setItems(ArrayList<String> items) {
        selectedPosition = -1;
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns section 0 for every position, whatever the row holds.
        return 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Starts at the requested letter and steps back toward 'A'. For each letter it scans every
        // row for a name whose first character matches through StringMatcher.matchesPrefix. A
        // match at index 0 to 4 is passed over and the scan goes on, so only a match past index 4
        // is returned. For example, sectionIndex 2 ('C') with no 'C' names after index 4 falls
        // back to 'B', then to 'A', and then to 0.
        for (int j = sectionIndex; j >= 0; j--) {
            for (int i = 0; i < getCount(); i++) {
                String carrierName = (String) getItem(i);
                if (!TextUtils.isEmpty(carrierName)) {
                    String CONST_CHAR = String.valueOf(carrierName.charAt(0));
                    if (StringMatcher.matchesPrefix(CONST_CHAR, String.valueOf(alphabet.charAt(j)))) {
                        if (i > 4)
                            return i;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds a new array of single-letter strings on each call.
        Object[] temp = new String[alphabet.length()];
        for (int i = 0; i < alphabet.length(); ++i) {
            temp[i] = String.valueOf(alphabet.charAt(i));
        }
        return temp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getCount and getItem, this line reads items without a null check.
        String carrierName = items.get(position);

        CarrierViewHolder carrierViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.carrier_selector, null);
            carrierViewHolder = new CarrierViewHolder();
            carrierViewHolder.nameView = (TextView) convertView.findViewById(R.id.carrier_name);
            carrierViewHolder.divider = convertView.findViewById(R.id.bold_divider);
            carrierViewHolder.checkView = convertView.findViewById(R.id.carrier_check_iv);
            convertView.setTag(carrierViewHolder);
        } else {
            carrierViewHolder = (CarrierViewHolder) convertView.getTag();
        }

        if (position == selectedPosition && position != 0) {
            carrierViewHolder.divider.setVisibility(View.VISIBLE);
        } else
            carrierViewHolder.divider.setVisibility(View.GONE);

        carrierViewHolder.nameView.setText(carrierName);

        if (selectedValue != null && selectedValue.equals(carrierName)) {
            carrierViewHolder.checkView.setVisibility(View.VISIBLE);
        } else
            carrierViewHolder.checkView.setVisibility(View.GONE);
        return convertView;
    }

    private static class CarrierViewHolder {
        TextView nameView;
        View divider;
        AppCompatImageView checkView;
    }
}
