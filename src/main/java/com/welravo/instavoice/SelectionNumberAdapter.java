/*
 * Lists phone numbers, each with its ringtone name, and reports taps on a row's action button to a
 * PhoneNumberSelectListener. Each bind looks up ringtone JSON from the configuration reader by
 * formatted number and reads its "ToneName" field.
 */
package com.welravo.instavoice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.model.PhoneNumberItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SelectionNumberAdapter extends RecyclerView.Adapter<RingtoneViewHolder> {

    ArrayList<PhoneNumberItem> items;
    PhoneNumberSelectListener listener;
    /**
     * items may be null; getItemCount then reports zero rows.
     */
    public SelectionNumberAdapter(PhoneNumberSelectListener listener, Context context, ArrayList<PhoneNumberItem> items){
        this.items =items;
        this.listener=listener;
    }
    @Override
    public void onBindViewHolder(RingtoneViewHolder holder, final int position) {

        PhoneNumberItem item = this.items.get(position);
        // The lookup uses the formatted number even when the row displays the raw phone number
        // below.
        String ringtoneJSON = Engine.getInstance().getConfigurationReader().getRingtoneJson(item.getFormattedNumber());
        // JSON that fails to parse, or that lacks "ToneName", is logged, and the name view
        // is cleared.
        try {
            JSONObject jsonObject = new JSONObject(ringtoneJSON);
            String ringtoneName = jsonObject.get("ToneName").toString();
            holder.ringtoneNameTv.setText(ringtoneName);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.ringtoneNameTv.setText("");
        }
        holder.actionButton.setClickable(true);
        String number = item.getFormattedNumber();
        // The formatted number is shown when non-empty. For example, an empty formatted number
        // with phone number "5551234" shows "5551234".
        if (TextUtils.isEmpty(number)) {
            holder.numberValueTv.setText(item.getPhoneNumber());
        } else {
            holder.numberValueTv.setText(item.getFormattedNumber());
        }
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the listener gets whatever item sits at
                // that index of items when tapped.
                listener.onPhoneNumberSelected(items.get(position),position);

            }
        });

    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;

        return items.size();
    }

    @Override
    public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selection_number_box, parent, false);
        return new RingtoneViewHolder(itemView);
    }

}
