/*
 * Supplies list rows that each show one image, decoded from a file path in imageList, in one of
 * two layouts chosen by mode. The constructor stores the list, the click and long-click listeners,
 * mode and tagPosition. createView then inflates or reuses a row, decodes the image and wires the
 * listeners. In mode 1 the remove button is shown, and both the image and the button carry the row
 * position as tag, so the shared clickListener can tell which entry was hit. In mode 2 the button
 * is hidden, the image tag becomes tagPosition, and touching an image records its index in
 * Common.selectedIndex.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;

import java.util.ArrayList;

import app.logging.FileLogger;

public class ConversationMultiImageAdapter extends CrashSafeAdapter
{
    private Context context = null;
    private ArrayList<String> imageList = null;
    private LayoutInflater inflater = null;
    /**
     * 1 selects the editable layout with a visible remove button and 2 the display-only layout.
     * Any other value inflates the display layout and skips both mode branches in createView.
     */
    private int mode = -1;
    private View.OnClickListener 		clickListener 	= null ;
    private View.OnLongClickListener	longClickListener	= null ;
    /**
     * In mode 2 this tag replaces the row position on the image, so the long-click listener
     * receives this value rather than the index; the touch listener supplies the index separately.
     */
    private int tagPosition = -1;

    private FileLogger      logger    = null;
    private String TAG = "ConversationMultiImageAdapter";

    public ConversationMultiImageAdapter(Context context, ArrayList<String> imageList,View.OnClickListener listener, View.OnLongClickListener longClickListener, int mode, int tagPosition)
    {
        logger = new FileLogger();
        if(Engine.loggingEnabled)
        logger.setTag( TAG );

        this.context = context;
        this.imageList 			= imageList;
        this.clickListener 		= listener;
        this.longClickListener 	= longClickListener;
        this.mode				= mode;
        this.tagPosition = tagPosition;
        // The list is kept by reference, and a null list is allowed here: getCount then reports
        // zero rows.
        if(this.imageList != null) {
            if(Engine.loggingEnabled)
            logger.debug("ConversationMultiImageAdapter() : imageList size is " + this.imageList.size());
        }
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent)
    {
        ConversationImageHolder holder = null;

        // With no recycled row, inflate the layout for the mode and cache both image views in a
        // holder stored as the view's tag, so reused rows skip findViewById.
        if (convertView == null)
        {
            holder = new ConversationImageHolder();
            // mode 1 shows images with a remove button, mode 2 only displays them
            if(mode == 1)
              convertView = inflater.inflate(R.layout.conv_multi_image_list, null);
            else
                convertView = inflater.inflate(R.layout.disp_multi_image_list, null);
            holder.image = (ImageView)convertView.findViewById(R.id.conversation_multi_image_gallery_show_image);

            holder.clearButton = (ImageView)convertView.findViewById(R.id.conversation_multi_image_iv_gallery_clear_image);
            convertView.setTag(holder);
        }
        else
        {
            holder =  (ConversationImageHolder) convertView.getTag();
        }

        try {
            // Decoding a large file can run out of memory; the row is then returned as it is,
            // skipping the listener and mode setup below.
            holder.image.setImageBitmap(Common.decodeFileWithRetry(imageList.get(position)));
        }
        catch(OutOfMemoryError e) {

            return convertView;
        }
        // Both views are tagged with the row position, e.g. the third image gets 2, so the shared
        // listener knows which entry to open or remove.
        if(clickListener != null)
        {
            holder.image.setOnClickListener(clickListener);
            holder.clearButton.setOnClickListener(clickListener);
            holder.image.setTag(position);
            holder.clearButton.setTag(position);
        }

        if ( mode == 1) {

            holder.clearButton.setVisibility(View.VISIBLE);

            holder.clearButton.setImageDrawable(DrawableUtils.getDrawable(R.drawable.texm_msg_keypad_cancel, context.getApplicationContext()));
        }
        else if ( mode == 2){
            holder.clearButton.setVisibility(View.GONE);
            holder.image.setOnLongClickListener(longClickListener);
            // This overwrites the position tag set above, so in mode 2 clicks and long clicks on
            // the image see tagPosition, not the index.
            holder.image.setTag(tagPosition);
            // Returning false lets the touch go on to the click and long-click listeners; this
            // listener only records the touched index in the static Common.selectedIndex.
            holder.image.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Common.selectedIndex = position;
                    return false;
                }
            });
        }
        return convertView;
    }

    @Override
    public int getCount()
    {
        // A null list, which the constructor accepts, counts as empty.
        if(imageList != null)
        {
            return imageList.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Caches the row's two image views so a recycled row does not look them up again.
     */
    private class ConversationImageHolder
    {
        ImageView image;
        ImageView clearButton;
    }
}
