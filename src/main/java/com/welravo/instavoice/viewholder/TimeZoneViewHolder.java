/*
 * Caches the views of one time-zone list row (zone name, GMT time and a selection icon), so an
 * adapter can fill them in without repeating the view lookups.
 */
package com.welravo.instavoice.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.R;

public class TimeZoneViewHolder extends BaseMessageViewHolder  {

    public TextView countryTimeZoneText;
    public TextView countryGmtTimeText;
    public ImageView selectedTimezoneIcon;

    public TimeZoneViewHolder(View itemView) {
        super(itemView);
        countryTimeZoneText = itemView.findViewById(R.id.country_time_zone);
        countryGmtTimeText = itemView.findViewById(R.id.country_gmt_time);
        selectedTimezoneIcon = itemView.findViewById(R.id.selected_timezone_icon);
    }

}
