package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.adapter.TimeZoneAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.TimeZoneBean;
import com.welravo.instavoice.utility.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time zone picker for the voicemail and missed-call emails. Every zone is listed by its id with
 * its current GMT offset, the saved one ticked. A tap saves the zone id and display name and
 * returns RESULT_OK, after which the email settings are sent again.
 */
public class TimeZoneActivity extends BaseActivity {

    private final ArrayList<TimeZoneBean> timeZones = new ArrayList<TimeZoneBean>();

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_time_zone);
        setupToolbar(getString(R.string.time_zone_title), true);
        for (String id : TimeZone.getAvailableIDs()) {
            timeZones.add(new TimeZoneBean(id, formatOffset(TimeZone.getTimeZone(id))));
        }
        RecyclerView zoneList = findViewById(R.id.time_zone_rv);
        zoneList.setLayoutManager(new LinearLayoutManager(this));
        zoneList.setAdapter(new TimeZoneAdapter(this, timeZones));
        zoneList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String id = timeZones.get(position).getCountryName();
                Engine.getInstance().getConfigurationReader().setTimeZoneId(id);
                Engine.getInstance().getConfigurationReader().setTimeZoneName(TimeZone.getTimeZone(id).getDisplayName());
                setResult(Activity.RESULT_OK);
                finish();
            }
        }));
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * For example "GMT+05:30" or "GMT-03:00", from the zone's current offset.
     */
    private static String formatOffset(TimeZone zone) {
        int offsetMinutes = zone.getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
