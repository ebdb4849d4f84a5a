/*
 * Shows one plan row under a country header, builds its price line as styled spans, and reports a
 * tap on the whole row to the PlanSelectionListener given by the adapter. bind must run before any
 * tap, because the click handler is set there. That handler captures the position, bean and plan
 * of that call, and rebinding a recycled holder replaces it.
 */
package com.welravo.instavoice.numplan;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.PlanSelectionListener;
import com.welravo.instavoice.beans.VirtualNumSubsBean;
import com.welravo.instavoice.expandable.viewholder.ExpandableChildViewHolder;
import com.welravo.instavoice.respbeans.SubsPlanDetails;

public class PlanInfoViewHolder extends ExpandableChildViewHolder {

    private View rootView = null;
    private AppCompatTextView priceText;
    private PlanSelectionListener listener;

    public PlanInfoViewHolder(View itemView, PlanSelectionListener listener) {
        super(itemView);
        this.rootView = itemView;
        this.listener = listener;
        priceText = (AppCompatTextView) itemView.findViewById(R.id.subs_price_tv);
    }

    public void bind(final int position, final VirtualNumSubsBean virtualNumSubsBean, final SubsPlanDetails subsPlanDetails) {
        // A new click listener is set on each bind, so a recycled row reports the plan it now
        // shows rather than the one it showed before.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flat list position is reported, not the child index within the country.
                listener.onPlanSelected(position, virtualNumSubsBean, subsPlanDetails);
            }
        });
        // The SPANNABLE buffer type keeps the colour and size spans from formatPrice.
        priceText.setText(formatPrice(subsPlanDetails), TextView.BufferType.SPANNABLE);
    }


    /**
     * Appends three runs in order: the currency plus a space in red at 1.5x, the price to two
     * decimals in black at 1.5x, then a space plus the billing period in grey at 1.25x. For
     * example, currency "USD", price 4.5 and period "month" give "USD 4.50 month".
     */
    private static SpannableStringBuilder formatPrice(SubsPlanDetails subsPlanDetails) {
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        String priceCurrency = subsPlanDetails.getPrice_currency() + " ";
        SpannableString redSpannable = new SpannableString(priceCurrency);
        redSpannable.setSpan(new ForegroundColorSpan(Color.RED), 0, priceCurrency.length(), 0);
        redSpannable.setSpan(new RelativeSizeSpan(1.5f), 0, priceCurrency.length(), 0);
        priceBuilder.append(redSpannable);

        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices, giving "4,50" instead of "4.50".
        String planPrice = String.format("%.2f", subsPlanDetails.getPlan_price());
        SpannableString blackSpannable = new SpannableString(planPrice);
        blackSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, planPrice.length(), 0);
        blackSpannable.setSpan(new RelativeSizeSpan(1.5f), 0, planPrice.length(), 0);
        priceBuilder.append(blackSpannable);

        String billingPeriod = " " + subsPlanDetails.getBilling_period();
        SpannableString greySpannable = new SpannableString(billingPeriod);
        greySpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, billingPeriod.length(), 0);
        greySpannable.setSpan(new RelativeSizeSpan(1.25f), 0, billingPeriod.length(), 0);
        priceBuilder.append(greySpannable);
        return priceBuilder;
    }
}
