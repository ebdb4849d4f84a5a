/*
 * Grid adapter over the MessageTextFormatter singleton. The cell count and each cell's content
 * come from the formatter for the category fixed at construction. Each cell is either large text
 * or an image resource, depending on whether the formatter is text based.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.utility.MessageTextFormatter;

public class ImageGridAdapter extends CrashSafeAdapter {
    private Context context = null;
    MessageTextFormatter provider;
    private int category = 0;

    public ImageGridAdapter(Context context, int category) {
        this.context = context;
        this.category = category;
        provider = MessageTextFormatter.getInstance();
    }

    @Override
    public int getCount() {
        return provider.getCount(category);
    }

    public Object getItem(int i) {
        // Item and id are both just the position, because createView looks the content up from the
        // formatter by position.
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View createView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        // Each call builds a new cell rather than reusing convertView. The cell is either a
        // TextView at size 30 holding the formatter's text, or an inflated row_customgrid layout
        // whose image shows the formatter's resource for this category and position.
        if (provider.isTextBased()) {
            TextView textView = new TextView(context);
            itemView = textView;
            textView.setTextSize(30);
            textView.append(provider.getText(category,position));
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = new View(context);
            itemView=inflater.inflate(R.layout.row_customgrid, null);
            ImageView imageView = itemView.findViewById(R.id.grid_item_image);
            imageView.setImageResource(provider.getImageResource(category,position));
        }
        return itemView;
    }
}
