package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.TimeZoneBean;
import com.welravo.instavoice.viewholder.TimeZoneViewHolder;

import java.util.List;

/**
 * Shows the time-zone list in a RecyclerView, with each row giving a country name and its GMT
 * time. A tick is shown only on the row whose country name equals the selected time-zone country
 * in the engine's settings.
 */
public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneViewHolder> {

    private List<TimeZoneBean> timeZones;

    public TimeZoneAdapter(Context context, List<TimeZoneBean> fruitList) {
        this.timeZones = fruitList;
    }

    @Override
    public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
        TimeZoneBean timeZoneBean = timeZones.get(position);
        holder.countryTimeZoneText.setText(timeZoneBean.getCountryName());
        holder.countryGmtTimeText.setText(timeZoneBean.getGmtTime());
        // The tick is hidden first and then shown only on a match, so a recycled holder never
        // keeps a stale tick.
        holder.selectedTimezoneIcon.setVisibility(View.GONE);
        // Calls equals on the row's country name, so that name must not be null.
        if(timeZoneBean.getCountryName().equals(Engine.getInstance().getSettings().getSelectedTimeZoneCountry())) {
            holder.selectedTimezoneIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return timeZones.size();
    }

    @Override
    public TimeZoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.time_zone_list_item, null);

        return new TimeZoneViewHolder(itemView);
    }
}
