/*
 * Feeds a carrier list into a ListView and supports A–Z fast scrolling. getView shows each
 * carrier's network name, a check mark on the row whose name matches the selected network, and a
 * bold divider at one cached position found while binding. getPositionForSection maps a letter to
 * a row by scanning only carriers with display order 999. setCarriers swaps the list and clears
 * the cached divider position, so the divider is found again for the new data.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.utility.StringMatcher;

import java.util.ArrayList;

public class CarrierAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater inflater;
    ArrayList<CarrierResp> carriers = null;
    /**
     * Letters double as section indexes: section 0 is "A" and section 25 is "Z", both in
     * getSections and in getPositionForSection.
     */
    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private String selectedNetwork;

    private int previousDisplayOrder = -1;
    /**
     * -1 means no divider row has been found yet; getView sets it at most once per list, and only
     * setCarriers resets it.
     */
    private int boldDividerPosition = -1;

    public CarrierAdapter(Context ctx, ArrayList<CarrierResp> carriersList, String selectedNetworkName) {
        inflater = LayoutInflater.from(ctx);
        carriers = carriersList;
        selectedNetwork = selectedNetworkName;

    }

    /**
     * Both caches go back to -1 here; without the reset the divider would stay at an index taken
     * from the old list. The method itself does not notify the list view of the change.
     */
    public void setCarriers(ArrayList<CarrierResp> carriers) {
        this.boldDividerPosition = -1;
        this.previousDisplayOrder = -1;
        this.carriers = carriers;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        if (carriers != null)
            return carriers.size();

        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {

        if (carriers != null)
            return carriers.get(position);
        else
            return null;
    }
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Walks from the requested letter back toward "A". For each letter it scans all rows from the
     * top and returns the first index above 4 whose carrier has order 999 and a name starting with
     * that letter. Example: asking for "C" when no such carrier sits past index 4 falls back to
     * "B", then "A", and finally returns 0.
     */
    public int getPositionForSection(int section) {
        for (int j = section; j >= 0; j--) {
            for (int i = 0; i < getCount(); i++) {

                CarrierResp carrierResp = (CarrierResp) getItem(i);

                // Rows with any display order other than 999 are never section targets.
                if (carrierResp.getDisplay_order() == 999 && carrierResp != null && carrierResp.getNetwork_name() != null && StringMatcher.matchesPrefix(String.valueOf(carrierResp.getNetwork_name().charAt(0)), String.valueOf(alphabet.charAt(j)))) {
                    if (i > 4) // the first five rows are skipped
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

        CarrierResp carrierResp = carriers.get(position);

        CarrierViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.carrier_selector, null);
            holder = new CarrierViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.carrier_name);
            holder.dividerView = convertView.findViewById(R.id.bold_divider);
            holder.checkView = (AppCompatImageView) convertView.findViewById(R.id.carrier_check_iv);

            convertView.setTag(holder);
        } else {
            holder = (CarrierViewHolder) convertView.getTag();
        }

        // The divider is found lazily while binding. It goes on the first bound row with order 999
        // whose preceding row in the list is not 999. With orders [1, 2, 999, 999], it
        // lands on position 2. It then stays fixed until setCarriers, whatever the
        // bind order.
        if (this.boldDividerPosition == -1 ) {
            if (position == 0 || carriers.get(position - 1).getDisplay_order() != 999) {
                if (carrierResp.getDisplay_order() == 999) {
                    this.boldDividerPosition = position;
                }
            }
        }

        // Position 0 never shows the divider, even when it is the cached position; with orders
        // [999, 999] the cached position is 0 and no divider is drawn.
        if (position == boldDividerPosition && position != 0) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            // Recycled rows may carry a visible divider from another position, so every other row
            // hides it explicitly.
            holder.dividerView.setVisibility(View.GONE);
        }

        holder.nameView.setText(carrierResp.getNetwork_name());
        // Records the display order of the most recently bound row.
        previousDisplayOrder  = carrierResp.getDisplay_order();
        // This is an exact, case-sensitive match on the network name; a null selection leaves
        // every check mark hidden.
        if (selectedNetwork != null && selectedNetwork.equals(carrierResp.getNetwork_name())) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        return convertView;
    }



    /**
     * Caches the three child views in the row's tag so recycled rows skip findViewById.
     */
    private static  class CarrierViewHolder {
        TextView nameView;
        AppCompatImageView checkView;
        View dividerView;
    }
}
