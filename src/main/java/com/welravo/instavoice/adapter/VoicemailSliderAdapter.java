/*
 * Supplies the pages of a voicemail setup slider, inflating one layout per position and adding it
 * to the pager's container. Positions 0 and 1 always get layouts, and the third layout is used
 * only when pageCount is 3.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.welravo.instavoice.R;

public class VoicemailSliderAdapter extends PagerAdapter {

    private Context context;
    private View currentView;
    private int pageCount;

    public VoicemailSliderAdapter(Context context, int pageCount)
    {
        this.context = context;
        this.pageCount = pageCount;
    }


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page roots are cast to RelativeLayout here and in destroyItem, so each slider layout's
        // root must be one.
        return view == (RelativeLayout) object;
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if(position == 0)
            currentView = LayoutInflater.from(context).inflate(R.layout.enable_voicemail_slider_one,container, false);
        if(position == 1)
            currentView = LayoutInflater.from(context).inflate(R.layout.enable_voicemail_slider_two,container, false);
        // With pageCount 2 the pager asks only for positions 0 and 1.
        if(position == 2 && pageCount == 3)
            currentView = LayoutInflater.from(context).inflate(R.layout.enable_voicemail_slider_three,container, false);

        container.addView(currentView);
        return currentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout)object);
    }


}
