/*
 * Backs a list of avatar rows from a list of strings, inflating each row once and caching its
 * initial and image views in a holder stored as the view's tag. Rows alternate by position: even
 * positions show a tinted initial badge and hide the image, and odd positions show the image and
 * hide the badge.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.R;

import java.util.ArrayList;

public class ContactAvatarAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> items;

    public ContactAvatarAdapter(Context context, ArrayList<String> items)
    {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first equal string, so duplicate strings all report the ID of
        // the first copy; with unique strings this equals the position.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AvatarHolder holder;
        // The holder tag is set only when a row is inflated, so recycled rows get their views from
        // the tag without calling findViewById again.
        if(convertView==null)
        {
            convertView = vi.inflate(R.layout.home_chat_audiomsg, null);

            holder = new AvatarHolder();

            holder.initialText = (TextView)convertView.findViewById(R.id.contact_initial);
            holder.contactImage = (ImageView)convertView.findViewById(R.id.contact_image);
            convertView.setTag(holder);

        }
        else
        {
            holder = (AvatarHolder) convertView.getTag();
        }

        if(position % 2 == 0)
        {
            holder.initialText.setVisibility(View.VISIBLE);
            // mutate() gives this row its own drawable state, so setting the color does not change
            // other views built from the same background resource.
            GradientDrawable textDrawable = (GradientDrawable) holder.initialText.getBackground().mutate();
            textDrawable.setColor(Color.rgb(122, 255, 162));
            textDrawable.invalidateSelf();

            holder.contactImage.setVisibility(View.GONE);
        }
        else
        {
            holder.contactImage.setVisibility(View.VISIBLE);
            holder.initialText.setVisibility(View.GONE);
        }


        return convertView;

    }

    private class AvatarHolder
    {
        TextView initialText;
        ImageView contactImage;
    }
}
