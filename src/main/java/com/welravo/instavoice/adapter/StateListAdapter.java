/*
 * Lists state names in single-text rows, reusing the country_list layout with its code text and
 * flag hidden. It implements SectionIndexer over the letters A to Z for fast scrolling. Each entry
 * of the BaseBean list is cast to StatesBean when read, so the list must hold only StatesBean
 * objects.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TableRow;
import android.widget.TextView;

import app.logging.FileLogger;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.StatesBean;
import com.welravo.instavoice.utility.StringMatcher;

import java.util.ArrayList;

public class StateListAdapter extends CrashSafeAdapter implements SectionIndexer {

    private Context context = null;
    private ArrayList<BaseBean> states = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    /**
     * The section letters. Index i in getSections is the same index i that getPositionForSection
     * reads.
     */
    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private String logTag="StateListAdapter";

    public StateListAdapter(Context context, ArrayList<BaseBean> states){
        this.context = context;
        this.states = states;
        logger = new FileLogger();
        logger.setTag(logTag);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() { return states.size();}

    @Override
    public Object getItem(int position) {
        return states.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A newly inflated row stores its views in a ListRowHolder tag, so a recycled row skips the
     * lookups and only its name text is rebound. When the list is null or empty, this logs if
     * Engine.loggingEnabled is set and returns null.
     */
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {

        ListRowHolder rowHolder = null;
        if (states != null && states.size() > 0) {
            View v = null;

            if (convertView == null) {
                rowHolder = new ListRowHolder();
                v = inflater.inflate(R.layout.country_list, null);

                rowHolder.secondaryText = (TextView) v.findViewById(R.id.tv_countrycode);
                rowHolder.secondaryText.setVisibility(View.GONE);

                rowHolder.primaryText = (TextView) v.findViewById(R.id.tv_countryname);
                rowHolder.iconView = (ImageView) v.findViewById(R.id.iv_flag);

                // A weight of 1 with MATCH_PARENT width lets the name take the row's free width
                // now that the flag is hidden.
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1);

                rowHolder.primaryText.setLayoutParams(params);

                rowHolder.iconView.setVisibility(View.GONE);
                rowHolder.primaryText.setVisibility(View.VISIBLE);
                rowHolder.secondaryText.setVisibility(View.GONE);
                rowHolder.secondaryText.setGravity(Gravity.LEFT);

                v.setTag(rowHolder);
            } else {
                v = convertView;
                rowHolder = (ListRowHolder) v.getTag();
            }

            StatesBean state = (StatesBean) states.get(position);
            rowHolder.primaryText.setText(state.getStateName());

            return v;
        } else {
            if (Engine.loggingEnabled) {
                logger.error("getView() : state list is null");
            }

        }
        return null;
    }

    /**
     * Starts at the requested letter and steps back toward A, scanning the names for the first
     * index that matches by StringMatcher.matchesPrefix. For example, asking for section 2 (C)
     * with C names only at positions 2 and 3 finds nothing above 4, so it tries B and then A. It
     * returns 0 when nothing qualifies.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                StatesBean item = (StatesBean) getItem(j);
                if (item != null && item.getStateName() != null && StringMatcher.matchesPrefix(
                        String.valueOf(item.getStateName().charAt(0)),
                        String.valueOf(alphabet.charAt(i)))) {
                    // the first five positions are never reported as a section start
                    if (j > 4) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Every position reports section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Builds a new array of 26 one-letter strings on each call.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++) {
            sections[i] = String.valueOf(alphabet.charAt(i));
        }
        return sections;
    }
}
