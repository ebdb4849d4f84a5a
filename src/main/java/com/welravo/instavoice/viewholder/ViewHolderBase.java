package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.utility.DrawableUtils;

/**
 * Base for message holders that are plain objects, not RecyclerView holders. It keeps the context
 * used to load drawables.
 */
public class ViewHolderBase {
    private Context context;
    public TextView primaryText;
    public TextView secondaryText;

    ViewHolderBase(Context cx){
        context = cx;
    }

    /**
     * Returns a recycled holder's views to their unbound state before the row is bound again.
     * Holders whose views keep state from an earlier message override it.
     */
    public void reset() {
    }

    protected void setIconDrawable(ImageView imgView, int id) {
        imgView.setImageDrawable(DrawableUtils.getDrawable(id, context));
        // Storing the resource id as the tag lets the shown drawable be read back from the view.
        imgView.setTag(Integer.valueOf(id));
    }
}
