/*
 * Keeps a static list of FrameLayouts that clearCache empties; prepare returns at once, and
 * nothing in this class adds to the list.
 */
package com.welravo.instavoice.viewholder;

import android.widget.FrameLayout;

import java.util.ArrayList;

public class LayoutCache {

    private static ArrayList<FrameLayout> cache = new ArrayList<FrameLayout>(0);

    public static void prepare(){
        return;
    }

    public static void clearCache(){
        if (cache != null){

            cache.clear();
        }
    }
}
