/*
 * Shows purchase history rows in a RecyclerView, using each bean's quantity as its view type.
 * onCreateViewHolder handles types 0 and 1 by inflating a credits row as a PlainViewHolder.
 * onBindViewHolder fills that row from the bean cast to CreditsPurHistoryBean, showing the credits
 * gained, the purchase date and the price. For other quantities onCreateViewHolder returns null
 * and onBindViewHolder sets nothing.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.PurchaseHistoryActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.CreditsPurHistoryBean;
import com.welravo.instavoice.beans.PurchaseHistoryBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.viewholder.PlainViewHolder;
import com.welravo.instavoice.viewholder.PurchaseHistoryViewHolder;

import java.util.ArrayList;

public class PurchaseHistoryAdapter extends RecyclerView.Adapter<PurchaseHistoryViewHolder>  {


    private ArrayList<PurchaseHistoryBean> purchaseHistoryBeans = null;




    /**
     * Only the list is kept, by reference; the context and activity holder are not stored.
     */
    public PurchaseHistoryAdapter(Context context, ArrayList<PurchaseHistoryBean> purchaseHistoryBeans,PurchaseHistoryActivity.ActivityHolder activityHolder) {
        this.purchaseHistoryBeans = purchaseHistoryBeans;

    }


    /**
     * Because the view type is the quantity field, beans with quantity 0 or 1 must be
     * CreditsPurHistoryBean instances for the cast in onBindViewHolder.
     */
    private int getViewType(int position)
    {
        return purchaseHistoryBeans.get(position).quantity;
    }


    @Override
    public void onBindViewHolder(PurchaseHistoryViewHolder holder, int position) {
        int VIEW_TYPE = getItemViewType(position);

        PurchaseHistoryBean purchaseHistoryBean = purchaseHistoryBeans.get(position);


        switch (VIEW_TYPE) {
            case 0:
            case 1:
                setViewDetails((PlainViewHolder) holder, (CreditsPurHistoryBean)purchaseHistoryBean);
                break;
            default:
        }

    }



    private void setViewDetails(PlainViewHolder plainViewHolder,CreditsPurHistoryBean creditsPurHistoryBean)
    {

        // The credits gained are credits minus pre_credits shown with a plus sign, e.g. 150 after
        // 100 shows "+50".
        plainViewHolder.countryCodeText.setText("+"+(creditsPurHistoryBean.getCredits()-creditsPurHistoryBean.getPre_credits()));
        plainViewHolder.purchaseDateText.setText(Common.formatDateTime(WelravoApp.getAppContext(), creditsPurHistoryBean.getPurchase_dt(),true, false));
        // The price is cast to float and formatted to two decimals after the currency, e.g. "USD"
        // and 4.5 give "USD 4.50". String.format uses the default locale, so the decimal mark may
        // be a comma.
        plainViewHolder.amountText.setText(creditsPurHistoryBean.getPrice_currency()+" "+String.format("%.2f", (float)creditsPurHistoryBean.getPrice()));

    }


    @Override
    public int getItemCount() {
        return purchaseHistoryBeans.size();
    }



    @Override
    public int getItemViewType(int position) {

        return getViewType(position);

    }



    @Override
    public PurchaseHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;

        PurchaseHistoryViewHolder vh=null;


        // Types 0 and 1 share one layout and holder class.
        if(viewType == 0 || viewType == 1 )
        {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.credits_pur_history_list_row, parent, false);

            vh = (PlainViewHolder)new PlainViewHolder(itemView);

        }

        return vh;

    }

}
