/*
 * Shows a list of FeatureItem cards in a RecyclerView. Each item's type picks the row layout, and
 * bind fills in the title, description, image and button text. An enabled card's bottom area gets
 * the shared click listener, with the row position stored as its tag so one listener can tell
 * which card was tapped. Disabled cards are drawn at half opacity and get no listener.
 */
package com.welravo.instavoice.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;

import java.util.List;

public class FeatureFlowAdapter extends RecyclerView.Adapter<FeatureFlowAdapter.FeatureViewHolder> {

    private List<FeatureItem> items;
    /**
     * Holds the view from the most recent onCreateViewHolder call and is overwritten on each call.
     */
    private View currentView;
    private View.OnClickListener clickListener;

    public FeatureFlowAdapter(List<FeatureItem> items, View.OnClickListener listener) {
        this.items = items;
        this.clickListener = listener;
    }

    private int getItemType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item's type doubles as the view type, so only items with the same type share recycled
     * holders.
     */
    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 uses flow_feature_row, while types 1 through 6 all share flow_feature_row1.
        switch (viewType) {
            case 0:
                currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_feature_row, parent, false);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_feature_row1, parent, false);
                break;
            default:
                break;
        }

        return new FeatureViewHolder(currentView);
    }

    class FeatureViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleView;
        AppCompatTextView descView;
        AppCompatTextView buttonView;
        LinearLayout bottomLayout;
        AppCompatImageView imageView;
        CardView cardView;

        /**
         * Resolves the child views once per holder so that bind only sets data. Both layouts need
         * these ids, because bind uses the fields without null checks.
         */
        public FeatureViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view);
            titleView = itemView.findViewById(R.id.feature_flow_title_tv);
            descView = itemView.findViewById(R.id.feature_flow_desc_tv);
            imageView = itemView.findViewById(R.id.feature_flow_desc_img);
            buttonView = itemView.findViewById(R.id.feature_flow_btn);
            bottomLayout = itemView.findViewById(R.id.feature_flow_bottom_lyt);
            AppCompatImageView arrowImageView = itemView.findViewById(R.id.feature_flow_arrow_img);
        }

        public void bind(FeatureItem item, int position) {
            String subscriptionString = WelravoApp.getAppContext().getString(R.string.ott_feature_second_desc);

            titleView.setText(item.title);
            // A null or empty description falls back to the ott_feature_second_desc string. The
            // span starts at the first occurrence of Somalia and covers seven characters, the
            // length of that word.
            if (TextUtils.isEmpty(item.description)) {
                SpannableString ss = new SpannableString(subscriptionString);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
                StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
                int indexSomalia = subscriptionString.indexOf("Somalia");
                ss.setSpan(fcs, indexSomalia, indexSomalia + 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(bss, indexSomalia, indexSomalia + 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // make "Somalia" bold
                descView.setText(ss);
            } else {
                descView.setText(item.description);
            }
            imageView.setImageResource(item.imageRes);
            buttonView.setText(item.buttonText);
            // The tag carries the position at bind time, so a listener shared by every card can
            // read it from the clicked view.
            bottomLayout.setTag(position);
            // Setting the listener to null matters because this holder may have been bound to an
            // enabled item earlier.
            if (!item.enabled) {
                cardView.setAlpha(0.5f);
                bottomLayout.setOnClickListener(null);
            } else {
                bottomLayout.setOnClickListener(clickListener);
            }
        }
    }
}
