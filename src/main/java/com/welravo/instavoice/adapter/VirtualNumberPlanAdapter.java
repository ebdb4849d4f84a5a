/*
 * Lists virtual number subscription offers in a RecyclerView, one row per country with its flag,
 * ISD code, name and the price of its first plan. onCreateViewHolder inflates a row into the
 * static VirtualNumberPlanViewHolder. onBindViewHolder passes the position, bean and listener to
 * bind, which fills the views and sets a click handler on the whole row. Tapping a row reports the
 * bound position and bean to VirtualNumSubsListener.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.VirtualNumSubsBean;
import com.welravo.instavoice.respbeans.SubsPlanDetails;

import java.util.ArrayList;

public class VirtualNumberPlanAdapter extends RecyclerView.Adapter<VirtualNumberPlanAdapter.VirtualNumberPlanViewHolder> {

    /**
     * Read on every bind; getItemCount treats null as zero rows.
     */
    private ArrayList<VirtualNumSubsBean> plans = null;
    private VirtualNumSubsListener listener;

    public VirtualNumberPlanAdapter(Context context, ArrayList<VirtualNumSubsBean> plans,
                                    VirtualNumSubsListener listener) {
        this.plans = plans;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return plans != null ? plans.size() : 0;
    }

    @Override
    public void onBindViewHolder(VirtualNumberPlanViewHolder holder, int position) {
        VirtualNumSubsBean subsBean = plans.get(position);
        holder.bind(position, subsBean, listener);
    }

    @Override
    public VirtualNumberPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.virtual_num_plans_item, parent, false);
        return new VirtualNumberPlanViewHolder(view);
    }

    /**
     * Static, so it holds no adapter reference and receives the listener through bind.
     */
    static class VirtualNumberPlanViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView      flagImage;
        AppCompatTextView       codeText;
        AppCompatTextView       nameText;
        AppCompatTextView       priceText;
        View itemView;

        public VirtualNumberPlanViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            flagImage = (AppCompatImageView) itemView.findViewById(R.id.country_flag_img);
            codeText = (AppCompatTextView) itemView.findViewById(R.id.country_code_tv);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.country_name_tv);
            priceText = (AppCompatTextView) itemView.findViewById(R.id.subs_price_tv);
        }

        /**
         * Every view is set again on each bind, including a new click listener that captures this
         * bind's position and bean.
         */
        public void bind(final int position, final VirtualNumSubsBean item, final VirtualNumSubsListener listener) {
            flagImage.setImageResource(item.getFlagResId());
            // The ISD code gets a leading plus, so a code of 44 shows as "+44".
            codeText.setText("+"+item.getIsdCode());
            nameText.setText(item.getCountryName());
            // Only the first plan is shown, so each bean needs a non-empty plan list.
            SubsPlanDetails subsPlanDetails = item.getSub_plan_list().get(0);
            priceText.setText(buildPriceText(subsPlanDetails), TextView.BufferType.SPANNABLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is fixed at bind time; it is not read again from the adapter
                    // when the row is tapped.
                    listener.onSubscriptionSelected(position, item);
                }
            });
        }
    }

    /**
     * Appends three styled pieces: the currency plus a space in red at 1.5x, the price to two
     * decimals in black at 1.5x, and a space plus the billing period in gray at 1.25x. For
     * example, currency "USD", price 9.5 and period "month" give "USD 9.50 month". The price uses
     * the default locale's decimal mark.
     */
    private static SpannableStringBuilder buildPriceText(SubsPlanDetails item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String currencySymbol = item.getPrice_currency() + " ";
        SpannableString currencySubString = new SpannableString(currencySymbol);
        currencySubString.setSpan(new ForegroundColorSpan(Color.RED), 0, currencySymbol.length(), 0);
        currencySubString.setSpan(new RelativeSizeSpan(1.5f), 0, currencySymbol.length(), 0);
        builder.append(currencySubString);
        String str = String.format("%.2f", item.getPlan_price());
        SpannableString priceString = new SpannableString(str);
        priceString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
        priceString.setSpan(new RelativeSizeSpan(1.5f), 0, str.length(), 0);
        builder.append(priceString);

        String billingPeriodStr = " "+item.getBilling_period();
        SpannableString periodString = new SpannableString(billingPeriodStr);
        periodString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, billingPeriodStr.length(), 0);
        periodString.setSpan(new RelativeSizeSpan(1.25f), 0, billingPeriodStr.length(), 0);
        builder.append(periodString);

        return builder;
    }
}
