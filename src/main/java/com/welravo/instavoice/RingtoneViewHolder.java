/*
 * Holds one ringtone list row's number text, action button and ringtone-name text. Each is looked
 * up once by id when the holder is built, so binding code can reuse them without searching the row
 * again.
 */
package com.welravo.instavoice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class RingtoneViewHolder extends RecyclerView.ViewHolder {
    public TextView numberValueTv = null;
    public Button actionButton;
    public TextView ringtoneNameTv = null;

    public RingtoneViewHolder(View v) {
        super(v);
        numberValueTv = v.findViewById(R.id.numberValue);
        actionButton = v.findViewById(R.id.button1);
        ringtoneNameTv = v.findViewById(R.id.ringtoneName);
        v.findViewById(R.id.decor_line);

    }
}
