/*
 * Static helpers that turn Context resources into display values: the theme's primary color, pixel
 * sizes from dp, a dimmed black color and a minutes and seconds string. No state is kept; each
 * call reads only the Context passed in.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.welravo.instavoice.R;

import java.util.concurrent.TimeUnit;

public abstract class ViewUtils {
    public static int getPrimaryColor(
            Context context) {
        TypedValue typedValue = new TypedValue();

        // A new TypedValue's data is 0, so colorPrimary is resolved from the context's theme; if
        // it is missing, getColor returns the default 0.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary });
        int color = a.getColor(0, 0);
        // The TypedArray must be recycled once the color is read.
        a.recycle();
        return color;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds the scaled value; for example, 10 dp at density 2.0 gives 20 px.
        return Math.round( TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float getDensityUnit(Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return 10 * scale;
    }

    public static int getDimmedBlackColor(Context context) {
        return ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity);
    }

    public static String formatDuration(Context context, final long millis) {
        // For example, 3725000 ms gives minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5, so the
        // hours are dropped.
        return context.getString(R.string._02d_02d, TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
}
