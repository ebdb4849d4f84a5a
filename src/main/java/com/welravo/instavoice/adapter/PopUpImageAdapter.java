/*
 * Pages through image file paths in a full-screen ViewPager, one page per path. instantiateItem
 * inflates a page and starts an ImageCompressTask that loads the image into the page's
 * TouchImageView off the main thread. It then adds the page to the container, and destroyItem
 * removes it. isViewFromObject matches by identity because instantiateItem returns the page view
 * itself as the key.
 */
package com.welravo.instavoice.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welravo.instavoice.R;
import com.welravo.instavoice.TouchImageView;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

public class PopUpImageAdapter extends PagerAdapter
{
    Activity activity = null;
    ArrayList<String> imageList = new ArrayList<String>();
    private LayoutInflater inflater = null;
    /**
     * Holds only the most recently instantiated page's view; each task gets its own view reference
     * when it is created.
     */
    private TouchImageView imageView = null;

    public PopUpImageAdapter(Activity activity, ArrayList<String> imageList) {
        this.activity = activity;
        this.imageList = imageList;

    }

    @Override
    public int getCount() {
        return imageList.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false because the page is added to the ViewPager explicitly
        // below.
        View itemView = inflater.inflate(R.layout.popup_fullscreen, container, false);

        imageView = itemView.findViewById(R.id.popup_fullscreen_imgDisplay);
        try {

            AsyncTask<Void , Void, Void> task = new ImageCompressTask(imageView,imageList.get(position), activity);
            // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the
            // thread-pool executor lets neighbouring pages load at the same time; older releases
            // use execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute();

        } catch (OutOfMemoryError exception) {
            Common.getInvitableContacts(activity, false);

        } catch (Exception e) {
            // A failure to start loading is only logged; the page is still added and returned.
            if(Engine.loggingEnabled)
            Engine.getInstance().getAppLogger().error("Exception in PopUpImageAdapter " + e.toString());
        }
        ((ViewPager) container).addView(itemView);


        return itemView;
    }

    /**
     * The key is cast to RelativeLayout, here and in isViewFromObject, so the popup_fullscreen
     * root must be one.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

}
