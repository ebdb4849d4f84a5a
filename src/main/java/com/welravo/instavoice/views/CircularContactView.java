/*
 * Shows a contact as a round-backed image or as round-backed text, using ViewSwitcher to flip
 * between an ImageView child and a TextView child. showText and showImage clear both children,
 * flip to the wanted child and store the colour and content. updateDrawable then draws at
 * contentSize by contentSize and clears the stored fields again, so only the children keep what
 * was shown.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.welravo.instavoice.R;

public class CircularContactView extends ViewSwitcher {
    private ImageView imageView;
    private Bitmap image;
    private int backgroundColor = 0;
    private int placeholderResId = 0;

    private TextView textView;
    private CharSequence text;
    private int contentSize;

    /**
     * The image child is added first and the text child second, so showNext alternates between the
     * two.
     */
    public CircularContactView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageView = new ImageView(context);
        addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        textView = new TextView(context);
        addView(textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        textView.setGravity(Gravity.CENTER);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            textView.setAllCaps(true);
        }
        contentSize = getResources().getDimensionPixelSize(
                R.dimen.list_item__contact_imageview_size);

        // In the layout editor it shows empty text on a fixed colour, so the view is visible in
        // previews.
        if (isInEditMode()) {
            showText("", 0xFFFF0000);
        }
    }

    /**
     * Draws one kind of content, in priority order: placeholder, then text, then image. A zero
     * backgroundColor means no oval is drawn behind it.
     */
    private void updateDrawable(int width, int height) {
        ShapeDrawable drawable = null;
        if (backgroundColor != 0) {
            drawable = new ShapeDrawable(new OvalShape());
            drawable.getPaint().setColor(backgroundColor);
            drawable.setIntrinsicHeight(height);
            drawable.setIntrinsicWidth(width);
            drawable.setBounds(new Rect(0, 0, width, height));
        }

        if (placeholderResId != 0) {
            imageView.setBackgroundDrawable(drawable);
            imageView.setImageResource(placeholderResId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (text != null) {
            textView.setText(text);
            textView.setBackgroundDrawable(drawable);
            // The text size is half the height in pixels, using integer division: with a height of
            // 96 it is 48px, and with 95 it is 47px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2);
        } else if (image != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundDrawable(drawable);
            // A non-square bitmap is centre-cropped to width by height, so the rounding below
            // works on a square.
            if (image.getWidth() != image.getHeight()) {
                image = ThumbnailUtils.extractThumbnail(image, width, height);
            }

            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(getResources(), image);
            // The radius is the sum of both sides divided by 4, which is half of one side for a
            // square and so gives a circle: 96 by 96 gives (96+96)/4 = 48.
            roundedBitmapDrawable.setCornerRadius((image.getWidth() + image.getHeight()) / 4);
            imageView.setImageDrawable(roundedBitmapDrawable);
        }
        // Only the stored fields are cleared; the drawn content stays on the children.
        resetContent(false);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Takes effect on the next showText or showImage call.
     */
    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    /**
     * Passes colour 0, so no oval background is drawn.
     */
    public void setImageBitmap(Bitmap image) {
        showImage(image, 0);
    }

    public void showText(CharSequence text, int backgroundColor) {
        resetContent(true);
        // Flips until the text child is current; with two children this takes at most one step.
        while (getCurrentView() != textView) {
            showNext();
        }
        this.backgroundColor = backgroundColor;
        this.text = text;
        updateDrawable(contentSize, contentSize);
    }

    public void showImage(Bitmap image, int backgroundColor) {
        resetContent(true);
        while (getCurrentView() != imageView) {
            showNext();
        }
        this.backgroundColor = backgroundColor;
        this.image = image;
        updateDrawable(contentSize, contentSize);
    }

    /**
     * Resets the internal state of this view.
     * @param resetAll if set to <code>true</code>, also clears the child views
     */
    private void resetContent(boolean resetAll) {
        placeholderResId = 0;
        backgroundColor = 0;
        image = null;
        text = null;
        if (resetAll) {
            textView.setText(null);
            textView.setBackgroundDrawable(null);
            imageView.setImageBitmap(null);
            imageView.setBackgroundDrawable(null);
        }
    }
}
