/*
 * RecyclerView adapter that shows the user's phone numbers as single-choice radio rows. Binding
 * fills three text lines, a flag and a status drawable from each PhoneNumberItem, checks the radio
 * from the item's primary flag, and disables virtual numbers. A row click goes to the registered
 * listener, then marks as primary every item whose number matches the clicked one and clears the
 * rest. The list is then redrawn so the radio state follows those flags. The chosen index is kept
 * in a static field that other code can read.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

public class RadioPhoneNumberAdapter extends BaseItemAdapter<PhoneNumberItem> {

    /**
     * Static reference to the list passed to the latest constructor. The click handler updates
     * primary flags through it, so it refers to the same objects as items only for the most
     * recently built adapter.
     */
    private static ArrayList<PhoneNumberItem> items3 ;
    /**
     * Static, so it is shared by all instances and keeps its last value after the adapter is gone.
     * It is set only when a click reaches a listener.
     */
    public static int selectedPosition = 0;

    public RadioPhoneNumberAdapter(Context context, ArrayList<PhoneNumberItem> items) {
        super(context, items);
        items3 = items;
    }

    /**
     * The adapterPosition argument is not used, and the call ends by redrawing every row.
     */
    private void refresh(int adapterPosition) {
        for (int i = 0; i < items.size(); i++) {

        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhoneNumberItem item = items.get(position);

        RadioViewHolder viewHolder = (RadioViewHolder) holder;
        // With a subtitle, the subtitle becomes the title and the number moves to the first
        // sub-line. Otherwise the number is the title and the network name is the first sub-line.
        // The country name is on the second sub-line either way.
        if(!TextUtils.isEmpty(item.getSubtitle())) {
            viewHolder.titleView.setText(item.getSubtitle());
            viewHolder.subTitle1View.setVisibility(View.VISIBLE);
            viewHolder.subTitle1View.setText(item.getPhoneNumber());

            viewHolder.subTitle2View.setVisibility(View.VISIBLE);
            viewHolder.subTitle2View.setText(item.getDisplayCountryName());
        }else {
            viewHolder.titleView.setText(item.getPhoneNumber());
            viewHolder.subTitle1View.setVisibility(View.VISIBLE);
            viewHolder.subTitle2View.setVisibility(View.VISIBLE);

            viewHolder.subTitle1View.setText(item.getNetworkName());
            viewHolder.subTitle2View.setText(item.getDisplayCountryName());
        }

        // Virtual or non-pending numbers get the drawable cleared by passing 0, and pending
        // international numbers get the red voicemail icon.
        if ((item.isVirtual() || !item.isPending())) {
            Common.setTextViewDrawable(viewHolder.titleView, 3, 0);
        } else if(item.isInternational()){
            Common.setTextViewDrawable(viewHolder.titleView, 3, R.drawable.ic_voicemail_red_16dp);
        }
        viewHolder.iconView.setImageResource(item.getFlag());

        // Radio state comes only from the item's primary flag, which the click handler rewrites
        // before redrawing.
        if (item.isPrimary() == true) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }
        setItemClickListener(viewHolder, position, item);

        // Virtual numbers are still bound, but they cannot be focused, clicked or selected.
        if (item.isVirtual() == false) {
            viewHolder.rootLayout.setFocusable(true);
            viewHolder.rootLayout.setClickable(true);
            viewHolder.radioButton.setEnabled(true);
            viewHolder.radioButton.setFocusable(true);
        } else {
            viewHolder.rootLayout.setFocusable(false);
            viewHolder.rootLayout.setClickable(false);
            viewHolder.radioButton.setEnabled(false);
            viewHolder.radioButton.setFocusable(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.rcv_radio_button_item, viewGroup, false);
        return new RadioViewHolder(itemView);
    }

    public void setItemClickListener(final RecyclerView.ViewHolder holder, final int position, final PhoneNumberItem phoneItem) {
        if (holder == null) return;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Everything after the refresh needs a registered listener. Without one, a click
                // changes neither the primary flags nor selectedPosition.
                refresh(position);
                OnItemClickListener listener = clickListener;
                if (listener != null) {
                    listener.onItemClick(view, holder.getLayoutPosition(), phoneItem);
                    RadioPhoneNumberAdapter.selectedPosition = position;
                    String selectedPhoneNumber = phoneItem.getPhoneNumber();
                    phoneItem.setPrimary(true);
                    for (PhoneNumberItem phoneNumberItem : items3) {
                        // Matching is by phone number, so every entry with the same number becomes
                        // primary together.
                        if(selectedPhoneNumber.equals(phoneNumberItem.getPhoneNumber())){
                            phoneNumberItem.setPrimary(true);
                        }else{
                            phoneNumberItem.setPrimary(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    private static class RadioViewHolder extends RecyclerView.ViewHolder {

        private View rootLayout;
        private AppCompatImageView iconView;
        private AppCompatTextView titleView, subTitle1View, subTitle2View;
        private RadioButton radioButton;

        public RadioViewHolder(View view) {
            super(view);
            rootLayout = (ViewGroup) view.findViewById(R.id.item_root_settings_layout);
            iconView = view.findViewById(R.id.item_root_settings_icon);
            titleView = view.findViewById(R.id.item_root_settings_title);
            subTitle1View = view.findViewById(R.id.item_root_settings_sub_title1);
            subTitle2View = view.findViewById(R.id.item_root_settings_sub_title2);
            subTitle2View.setVisibility(View.GONE);
            radioButton = view.findViewById(R.id.rb_radio_button);
        }
    }
}
