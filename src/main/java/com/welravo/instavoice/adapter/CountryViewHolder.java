/*
 * Holds the code, name, flag and separator views of one country row, cached as the row's tag.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CountryViewHolder{
    TextView countryCode, countryName;
    ImageView flag;
    LinearLayout separator;
}
