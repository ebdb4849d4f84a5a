/*
 * Shows credit products and the free-credits balance inside the purchase store, plus an info
 * dialog that lists product prices. onCreate posts engine event 1/160, and the list is supplied
 * through setCreditProducts, which hides the progress bar and either attaches the adapter or shows
 * the no-credits text. Products live in a static list that both the fragment and its adapter read.
 * The adapter is attached only after that list is set, because getItemCount reads it directly. Buy
 * taps are forwarded to the host PurchaseStoreActivity.
 */
package com.welravo.instavoice.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.PurchaseStoreActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.InAppProductBean;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

public class PurchaseCreditsFragment extends Fragment implements View.OnClickListener  {

    public static ArrayList<InAppProductBean> creditProducts;
    private ProgressBar progressBar;
    private TextView noCreditsText;
    private RecyclerView.LayoutManager creditsLayoutManager;
    private RecyclerView.Adapter creditsAdapter;
    private RecyclerView creditsList;
    private AppCompatImageView creditInfoIcon;
    public TextView availableMoneyText;
    AlertDialog dialog = null;

    /**
     * Ignored before onCreateView, when creditsList is still null, so the list is not stored then.
     * A non-empty list attaches the prepared adapter, and an empty one swaps the RecyclerView for
     * the no-credits text.
     */
    public void setCreditProducts(ArrayList<InAppProductBean> creditItems) {
        if (this.creditsList != null){
            this.creditProducts = creditItems;
            hideProgress();
            if (this.creditProducts.size() > 0) {
                creditsList.setAdapter(creditsAdapter);
            }
            else {
                creditsList.setVisibility(View.GONE);
                noCreditsText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Same formatting as in onCreateView: the free-credits limit cast to long, with every "$"
     * removed from the formatted result.
     */
    public void updateAvailableMoney() {
        if (availableMoneyText != null)
            availableMoneyText.setText(Common.formatCurrency((long) Common.getFreeCreditsLimit()).replace("$", ""));
    }

    @Override
    public void onClick(View v) {
        // Only the info icon does anything; closePanel and any other id fall through.
        switch (v.getId()) {
            case R.id.credit_info:
                boolean shouldShowOutCallInfo = Common.hasRmOutCallFlag(Engine.getInstance().getSettings().getFeatureFlags());
                AlertDialog.Builder builder = ((BaseActivity) getActivity()).createAlertBuilder();
                String creditAmtList = "";
                if ((creditProducts != null) && (creditProducts.size() > 0))
                {
                    for (int i = 0; i < creditProducts.size(); i++) {
                        // Each product adds a space, its currency and its price to two decimals,
                        // with a comma between entries. For example, USD 1.99 and USD 4.99 give "
                        // USD1.99, USD4.99". String.format uses the default locale, so the decimal
                        // separator can differ.
                        creditAmtList = creditAmtList.concat(" " + creditProducts.get(i).getPrice_currency() + String.format("%.2f", creditProducts.get(i).getPrice()));
                        if (i < creditProducts.size() - 1)
                            creditAmtList = creditAmtList.concat(",");
                    }
                    // The out-call feature flag chooses between two message templates, each given
                    // the same price list.
                    if (shouldShowOutCallInfo)
                        builder.setTitle("").setMessage(getString(R.string.credit_info_msg, creditAmtList)).setCancelable(false).
                                setPositiveButton(R.string.got_it_btn_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                    else
                        builder.setTitle("").setMessage(getString(R.string.credit_info_msg1, creditAmtList)).setCancelable(false).
                                setPositiveButton(R.string.got_it_btn_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                }
                else
                {
                    String message = null;
                    boolean isCreditSupported = Engine.getInstance().getSettings().isCreditPurchaseSupported();
                    // With no products, a supported credit purchase still uses the templates,
                    // filled with an empty price list; otherwise the not-supported message is
                    // shown.
                    if (isCreditSupported) {
                        if (shouldShowOutCallInfo) message = getString(R.string.credit_info_msg, creditAmtList);
                        else message = getString(R.string.credit_info_msg1, creditAmtList);
                    } else {
                        message = getString(R.string.credit_pur_not_supported);
                    }
                    builder.setTitle("").setMessage(message).setCancelable(false).
                            setPositiveButton(R.string.got_it_btn_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                }

                // The built dialog is kept in the field so it stays reachable after showing.
                dialog = builder.create();
                dialog.show();
                break;
            case R.id.closePanel:
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Engine.getInstance().addEngineEvent(1, 160, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.purchase_store_tab_list,
                container, false);
        // The shared store layout hides the credit section unless it is turned on here.
        view.findViewById(R.id.credit_store).setVisibility(View.VISIBLE);
        progressBar = view.findViewById(R.id.progressBar2);
        // The spinner stays up until setCreditProducts or onDestroyView hides it.
        progressBar.setVisibility(View.VISIBLE);
        noCreditsText = view.findViewById(R.id.tv_no_credits);
        creditInfoIcon = view.findViewById(R.id.credit_info);
        availableMoneyText = view.findViewById(R.id.available_money_txtView);
        availableMoneyText.setText(Common.formatCurrency((long) Common.getFreeCreditsLimit()).replace("$", ""));
        creditsList = (RecyclerView)view.findViewById(R.id.credits_list);
        creditsList.setHasFixedSize(true);
            creditsLayoutManager = new LinearLayoutManager(getActivity());
            creditsList.setLayoutManager(creditsLayoutManager);
            // Created here but attached only in setCreditProducts, once creditProducts is set and
            // non-empty.
            creditsAdapter = new CreditsAdapter(getActivity());
        creditInfoIcon.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideProgress();
    }

    public class CreditsAdapter extends RecyclerView.Adapter<CreditsAdapter.CreditViewHolder> {
        public CreditsAdapter(Context context) {
        }

        @Override
        public void onBindViewHolder(CreditViewHolder creditViewHolder, int i) {
            // Reads the shared static product list by position. Price is shown to two decimals
            // without its currency.
            final InAppProductBean product = creditProducts.get(i);
            creditViewHolder.priceText.setText("" + String.format("%.2f", product.getPrice()));
            creditViewHolder.descText.setText(product.getProduct_desc());

            creditViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity can be null once the fragment is detached; otherwise the host is
                    // cast to PurchaseStoreActivity to start the purchase.
                    FragmentActivity activity = getActivity();
                    if (activity != null)
                        ((PurchaseStoreActivity) activity).buyProduct(product);
                }
            });
        }

        @Override
        public int getItemCount() {

            return creditProducts.size();
        }

        @Override
        public CreditViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reachmestore_credits_list_item, viewGroup, false);
            CreditViewHolder viewHolder = new CreditViewHolder(view);
            return viewHolder;
        }

        public class CreditViewHolder extends RecyclerView.ViewHolder {

            public TextView priceText;
            public TextView descText;
            public AppCompatButton buyButton;

            public CreditViewHolder(View view) {
                super(view);
                priceText = view.findViewById(R.id.priceTag);
                descText = view.findViewById(R.id.prodDesc);
                buyButton = view.findViewById(R.id.buyBtn);
            }
        }
    }
}
