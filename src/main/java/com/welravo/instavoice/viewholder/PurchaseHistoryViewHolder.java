/*
 * Caches the text views of one purchase-history row, so an adapter can set the purchase date,
 * country code and amount directly without repeating the view lookups.
 */
package com.welravo.instavoice.viewholder;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;

public class PurchaseHistoryViewHolder extends RecyclerView.ViewHolder {



    /**
     * These fields are public so the binding adapter can set their text. Each is null if the
     * inflated layout lacks the matching id.
     */
    public AppCompatTextView purchaseDateText;
    public AppCompatTextView countryCodeText;
    public AppCompatTextView amountText;


    public PurchaseHistoryViewHolder(View itemView) {
        super(itemView);

        AppCompatTextView productTitleText = (AppCompatTextView) itemView.findViewById(R.id.product_title_tv);
        countryCodeText = (AppCompatTextView) itemView.findViewById(R.id.country_code_tv);
        purchaseDateText = (AppCompatTextView) itemView.findViewById(R.id.puchase_date_tv);
        amountText = (AppCompatTextView) itemView.findViewById(R.id.amount_tv);

    }


}
