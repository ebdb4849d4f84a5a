/*
 * Runs the first-launch intro: a four-page swipe pager with dot tabs whose background and status
 * bar colors blend between per-page colors as the user scrolls. Next moves one page forward. On
 * the last page Skip and Next are replaced by Start. Skip or Start records that the intro was
 * shown, opens LoginActivity and closes this screen.
 */
package com.welravo.instavoice;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welravo.instavoice.analytics.AnalyticsManager;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.constants.RequestState;

public class AppIntroActivity extends AppCompatActivity {

    private ViewPager viewPager = null;
    private AppCompatImageButton nextButton = null;
    private AppCompatButton skipButton = null;
    private AppCompatButton startButton = null;
    /**
     * Drives the adapter count, the color table size and the last-page checks; the color setup in
     * onCreate has branches for 4 or 5 pages only.
     */
    private int pageCount = 4;
    /**
     * Sized from pageCount, so pageCount must stay declared above it; field initializers run in
     * order.
     */
    private int[] pageColors = new int[pageCount];

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.next_intro_btn:
                    showNextPage();
                    break;

                case R.id.skip_btn:
                case R.id.start_btn:
                    // Saves the shown flag before leaving, so both Skip and Start end the intro
                    // the same way.
                    ConfigurationReader.getInstance().setAppIntroShown(true);
                    Intent userTypeIntent = new Intent(AppIntroActivity.this, LoginActivity.class);
                    userTypeIntent.putExtra("MODE_OF_USE", RequestState.typeTwo);
                    startActivity(userTypeIntent);
                    // Finishing removes the intro from the back stack, so Back from LoginActivity
                    // does not return here.
                    finish();
                    break;
            }
        }
    };

    /**
     * Stops at the last index, e.g. with 4 pages a press on page 3 does nothing.
     */
    private void showNextPage() {
        final int currentPageIndex = viewPager.getCurrentItem();
        if (currentPageIndex < pageCount - 1)
            viewPager.setCurrentItem(currentPageIndex + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);

        viewPager = findViewById(R.id.view_pager);
        nextButton = findViewById(R.id.next_intro_btn);
        skipButton = findViewById(R.id.skip_btn);
        startButton = findViewById(R.id.start_btn);
        nextButton.setOnClickListener(buttonClickListener);
        skipButton.setOnClickListener(buttonClickListener);
        startButton.setOnClickListener(buttonClickListener);

        viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new PageChangeListener());

        TabLayout tab = findViewById(R.id.tabDots);
        tab.setupWithViewPager(viewPager);
        pageColors[0] = ContextCompat.getColor(this, R.color.intro_trans);
        pageColors[1] = ContextCompat.getColor(this, R.color.intro_mc);
        // The else branch fills indices 0 to 3 for four pages as transfer, mc, greeting, reachme,
        // matching pageColors' length.
        if (pageCount == 5) {
            pageColors[2] = ContextCompat.getColor(this, R.color.intro_withdraw);
            pageColors[3] = ContextCompat.getColor(this, R.color.intro_greeting);
            pageColors[4] = ContextCompat.getColor(this, R.color.intro_reachme);
        } else {
            pageColors[2] = ContextCompat.getColor(this, R.color.intro_greeting);
            pageColors[3] = ContextCompat.getColor(this, R.color.intro_reachme);
        }
        AnalyticsManager.getInstance().getEventTracker().trackAppIntroOpened();
    }

    public void applyStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }

        // setStatusBarColor exists only from API 21, so older devices keep their status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    private class IntroPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int pos) {
            // Each position gets a new FeatureIntroFragment built from its index.
            return FeatureIntroFragment.newInstance(pos);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int pos) {
            // Nothing to do
        }

        @Override
        public void onPageScrolled(int pos, float offset, int offsetPx) {
            // Blends from page pos's color toward the next page's; skipping the last page keeps
            // pos + 1 inside pageColors.
            if (pos < pageCount - 1) {
                ArgbEvaluator evaluator = new ArgbEvaluator();
                // offset runs from 0 to 1 across the swipe, so pos 1 with offset 0.5 gives a color
                // halfway between pageColors[1] and pageColors[2].
                int evaluated = (int) evaluator.evaluate(offset,
                        pageColors[pos],
                        pageColors[pos + 1]);
                viewPager.setBackgroundColor(evaluated);
                applyStatusBarColor(AppIntroActivity.this, evaluated);
            }

        }

        @Override
        public void onPageSelected(int pos) {
            // Only the last page swaps Skip and Next for Start; any other page restores them, so
            // swiping back brings them back.
            if (pos == pageCount - 1) {
                skipButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
