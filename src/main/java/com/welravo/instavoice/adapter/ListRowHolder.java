/*
 * Holds one list row's two text views and its icon view.
 */
package com.welravo.instavoice.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ListRowHolder {

    TextView primaryText;

    TextView secondaryText;

    ImageView iconView;

}
