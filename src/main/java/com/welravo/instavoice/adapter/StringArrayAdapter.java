/*
 * Shows a String array as rows of the simple_alert_list layout. Each row's TextView is kept in an
 * ItemHolder tag, so a recycled row only has its text replaced.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravo.instavoice.R;

public class StringArrayAdapter extends CrashSafeAdapter {

    private String[] items = null;

    private LayoutInflater inflater = null;

    /**
     * The array is kept as given, not copied. getCount reads its length, so it must not be null.
     */
    public StringArrayAdapter(Context context, String[] items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_alert_list, null);
            itemHolder = new ItemHolder();
            itemHolder.label = (TextView) convertView.findViewById(R.id.simple_alert_tv_item_name);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        String item = (String) getItem(position);
        itemHolder.label.setText(item);
        return convertView;
    }


    /**
     * Caches a row's label view. It is stored as that row view's tag.
     */
    private class ItemHolder {
        TextView label;
    }

}
