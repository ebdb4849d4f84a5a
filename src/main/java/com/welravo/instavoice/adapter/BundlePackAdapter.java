/*
 * Feeds a RecyclerView with bundle pack rows. onCreateViewHolder inflates a row and caches its
 * child views in BundlePackViewHolder, and onBindViewHolder hands the pack at that position to
 * bind. bind fills the title, price or status badge, validity, description, feature list, buttons
 * and section header. Three adapter-wide flags set by the constructors, isActiveView,
 * isPurchaseEnabled and showSectionTitles, decide which labels and click actions each row gets.
 * Every button tap goes to the single BundlePackListener. buildPriceText is public and static, so
 * it can be called without an adapter instance.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.BundleFeature;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;

import java.util.ArrayList;

public class BundlePackAdapter extends RecyclerView.Adapter<BundlePackAdapter.BundlePackViewHolder> {

    /**
     * Backing list, read on every bind; getItemCount treats null as an empty list.
     */
    private ArrayList<BundlePack> packs;
    /**
     * When true, a purchased pack shows Active or Expired instead of Purchased and its proceed
     * button is hidden. The proceed button also calls onBuy instead of onActivate.
     */
    private boolean isActiveView = false;
    /**
     * Switches the buy button between purchase wording (Buy, Renew, Extend) and activation wording
     * (Buy and Activate, Activate).
     */
    private boolean isPurchaseEnabled = false;
    /**
     * When true, rows 0 and 1 get fixed section headers instead of the headers flagged on each
     * pack.
     */
    private boolean showSectionTitles = false;
    private BundlePackListener listener;

    /**
     * Purchase-mode constructor; showSectionTitles keeps its false default.
     */
    public BundlePackAdapter(ArrayList<BundlePack> packs, BundlePackListener packListener, boolean isActiveView, boolean isPurchase) {
        this.packs = packs;
        this.listener = packListener;
        this.isActiveView = isActiveView;
        this.isPurchaseEnabled = isPurchase;
    }

    /**
     * Section-title constructor; isPurchaseEnabled keeps its false default, so buttons always use
     * activation wording.
     */
    public BundlePackAdapter(ArrayList<BundlePack> packs, boolean showSectionTitles, BundlePackListener packListener, boolean isActiveView) {
        this.packs = packs;
        this.listener = packListener;
        this.isActiveView = isActiveView;
        this.showSectionTitles = showSectionTitles;
    }

    /**
     * Only swaps the list reference; rows already on screen keep their old data until the adapter
     * is notified of the change.
     */
    public void setPacks(ArrayList<BundlePack> packs) {
        this.packs = packs;
    }

    @Override
    public int getItemCount() {
        return packs != null ? packs.size() : 0;
    }

    @Override
    public void onBindViewHolder(BundlePackViewHolder holder, int position) {
        BundlePack pack = packs.get(position);
        holder.bind(pack, listener, position);
    }

    @Override
    public BundlePackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.bundle_pack_row, parent, false);
        return new BundlePackViewHolder(view, parent.getContext());
    }

    /**
     * Appends the currency symbol plus a space in red, then the price rounded to two decimals in
     * black, both at 1.5 times the text size. For example, symbol "$" and price 4.5 give "$ 4.50".
     * The price is cast to float and formatted in the default locale, so the decimal mark may be a
     * comma.
     */
    public static SpannableStringBuilder buildPriceText(BundlePack pack) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String currencySymbol = pack.getCurrency_sym() + " ";
        SpannableString currencySubString = new SpannableString(currencySymbol);
        currencySubString.setSpan(new ForegroundColorSpan(Color.RED), 0, currencySymbol.length(), 0);
        currencySubString.setSpan(new RelativeSizeSpan(1.5f), 0, currencySymbol.length(), 0);
        builder.append(currencySubString);
        String str = String.format("%.2f", (float)pack.getPrice());
        SpannableString priceString = new SpannableString(str);
        priceString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
        priceString.setSpan(new RelativeSizeSpan(1.5f), 0, str.length(), 0);
        builder.append(priceString);
        return builder;
    }

    /**
     * Non-static inner class, so bind reads the adapter's three flags directly.
     */
    class BundlePackViewHolder extends RecyclerView.ViewHolder {

        Context context;
        AppCompatImageView packImage;
        AppCompatTextView  bundleTitle;
        AppCompatTextView priceText;
        AppCompatTextView descText;
        AppCompatTextView validityText;
        LinearLayout descContainer;
        RelativeLayout buyActivateLayout;
        AppCompatButton buyActivateButton;
        RelativeLayout activationLayout;
        AppCompatButton proceedButton;
        AppCompatImageButton infoButton;
        AppCompatTextView purchaseCheckText;
        RelativeLayout titleLayout;
        AppCompatTextView categoryTitle;

        /**
         * Looks up every child view once per inflated row. The context comes from the parent
         * RecyclerView and is used for strings, colours, drawables and Glide.
         */
        public BundlePackViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            packImage = (AppCompatImageView) view.findViewById(R.id.pack_img);
            bundleTitle = (AppCompatTextView) view.findViewById(R.id.bundle_title_tv);
            priceText = (AppCompatTextView) view.findViewById(R.id.price_currency_tv);
            descText = (AppCompatTextView) view.findViewById(R.id.bundle_desc_tv);
            validityText = (AppCompatTextView) view.findViewById(R.id.bundle_validity_tv);
            descContainer = (LinearLayout) view.findViewById(R.id.bundle_desc_container);
            buyActivateLayout = (RelativeLayout) view.findViewById(R.id.buy_acti_btn_lyt);
            buyActivateButton = (AppCompatButton) view.findViewById(R.id.buy_activate_btn);
            activationLayout = (RelativeLayout) view.findViewById(R.id.acti_bndl_btn_lyt);
            proceedButton = (AppCompatButton) view.findViewById(R.id.proceeed_activation_btn);
            infoButton = (AppCompatImageButton) view.findViewById(R.id.info_img_btn);
            purchaseCheckText = (AppCompatTextView) view.findViewById(R.id.bundle_purchase_check_tv);
            titleLayout = (RelativeLayout) view.findViewById(R.id.title_lyt);
            categoryTitle = (AppCompatTextView) view.findViewById(R.id.cate_title_tv);
        }

        /**
         * Holders are recycled, so each call rewrites the row's pack-dependent views for the pack
         * given.
         */
        public void bind(BundlePack pack, BundlePackListener listener, int position) {
            // Glide loads the logo only when a URL is present; otherwise the image view is not
            // touched.
            if(!TextUtils.isEmpty(pack.getLogo_url())) {
                Glide.with(context).load(pack.getLogo_url()).into(packImage);
            }

            bundleTitle.setText(pack.getBundle_name());
            priceText.setText(BundlePackAdapter.buildPriceText(pack), TextView.BufferType.SPANNABLE);

            // Expiring packs show the expiry date once purchased, otherwise the validity period;
            // non-expiring packs are valid until deactivated.
            if (pack.isIs_expiring()) {
                long expiryTime = pack.getExpiry_dt_long();
                // The expiry only counts when it is positive; a purchased pack with expiry 0 still
                // shows the validity period.
                if (pack.isPurchased() && expiryTime > 0) {
                    validityText.setText(context.getString(R.string.valid_until) + " " + DateTimeUtils.getDateTimeString(pack.getExpiry_dt_long()));
                    // Status "e", compared case-insensitively, replaces the date text with the
                    // expired message and switches the text to the primary colour.
                    if("e".equalsIgnoreCase(pack.getStatus())){
                        validityText.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                        validityText.setText(context.getString(R.string.rm_pack) + " "+ context.getString(R.string.expired_on) + " "+DateTimeUtils.getDateTimeString(pack.getExpiry_dt_long()));
                    }
                } else {
                    // The validity amount and the validity type fill the two format arguments of
                    // bundle_validity.
                    validityText.setText(context.getString(R.string.bundle_validity, pack.getValidity(), pack.getValidity_type()));
                }
            } else {
                validityText.setText(context.getString(R.string.valid_till_deacti));
            }

            // Unpurchased packs show the purchase help text when it is non-empty. Purchased packs,
            // and packs without help text, show the bundle description.
            String descTxt = null;
            if(!pack.isPurchased() && !TextUtils.isEmpty(pack.getPurchase_help())){
                descTxt = pack.getPurchase_help();
            } else {
                descTxt = pack.getBundle_desc();
            }

            descText.setText(descTxt);

            // One listener serves all four clickable views and routes by view id; it captures the
            // pack of this bind.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.bundle_purchase_check_tv:
                            listener.onBuy(pack);
                            break;
                        case R.id.buy_activate_btn:
                            listener.onBuy(pack);
                            break;
                        case R.id.info_img_btn:
                            listener.onInfo(pack);
                            break;
                        // In the active view the same proceed button buys; elsewhere it activates.
                        case R.id.proceeed_activation_btn:
                            if (isActiveView) {
                                listener.onBuy(pack);
                            } else {
                                listener.onActivate(pack);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            // Setup buttons...
            activationLayout.setVisibility(View.INVISIBLE);
            // The activation area starts hidden on every bind and is shown again further down only
            // for purchased packs.
            proceedButton.setText(context.getString(R.string.proceed_activation));
            proceedButton.setOnClickListener(onClickListener);
            buyActivateButton.setOnClickListener(onClickListener);
            infoButton.setOnClickListener(onClickListener);
            // Purchase type "OPR" replaces the buy/activate area with an availability-check text,
            // and tapping that text also calls onBuy.
            if ("OPR".equals(pack.getPurchase_type())) {
                buyActivateLayout.setVisibility(View.GONE);
                purchaseCheckText.setVisibility(View.VISIBLE);
                purchaseCheckText.setText(R.string.bundle_availble_check);
                purchaseCheckText.setOnClickListener(onClickListener);
            } else {
                buyActivateLayout.setVisibility(View.VISIBLE);
                purchaseCheckText.setVisibility(View.GONE);
                // In purchase mode, a purchased pack with status "e" reads Renew in the active
                // view and Buy elsewhere. Status "a" reads Extend, and unpurchased packs read Buy.
                if (isPurchaseEnabled) {
                    if (pack.isPurchased()) {
                        if ("e".equalsIgnoreCase(pack.getStatus())) {
                            if (isActiveView) {
                                buyActivateButton.setText(context.getString(R.string.renew)
                                        + " (" + buildPriceText(pack) + ")");
                            } else {
                                buyActivateButton.setText(context.getString(R.string.buy_credits_btn_title));
                            }
                        } else if ("a".equalsIgnoreCase(pack.getStatus())) {
                            buyActivateButton.setText(context.getString(R.string.extend));
                        }
                    } else {
                        buyActivateButton.setText(context.getString(R.string.buy_credits_btn_title));
                    }
                } else {
                    // Outside purchase mode, packs that need payment read Buy and Activate; all
                    // other packs read Activate.
                    if (pack.isPurchase_required()) {
                        buyActivateButton.setText(context.getString(R.string.buy_n_activate));
                    } else {
                        buyActivateButton.setText(context.getString(R.string.activate_bundle));
                    }
                }
                buyActivateButton.setOnClickListener(onClickListener);
                infoButton.setOnClickListener(onClickListener);
            }

            // Purchased packs show a status badge instead of the price. The price view gets the
            // accent rounded background, white 10sp text and a label chosen below, and the
            // activation area becomes visible.
            if (pack.isPurchased()) {
                // Outside purchase mode the buy area is hidden, but it still takes up its space.
                if(!isPurchaseEnabled) {
                    buyActivateLayout.setVisibility(View.INVISIBLE);
                }
                purchaseCheckText.setVisibility(View.GONE);
                activationLayout.setVisibility(View.VISIBLE);
                // setBackground exists only from API 16; older devices use the deprecated
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= 16) {
                    priceText.setBackground(Common.loadDrawable(context, R.drawable.accent_color_rounded_gs_bg));
                } else {
                    priceText.setBackgroundDrawable(Common.loadDrawable(context, R.drawable.accent_color_rounded_gs_bg));
                }
                // Active view: the badge reads Active, or Expired when purchase mode is on and the
                // status is "e". The proceed button is hidden.
                if(isActiveView) {
                    priceText.setText(context.getString(R.string.active));
                    if(isPurchaseEnabled && "e".equalsIgnoreCase(pack.getStatus())) {
                        priceText.setText(context.getString(R.string.string_expired));
                    }

                    proceedButton.setVisibility(View.GONE);
                } else {
                    // Other views: the badge reads Purchased. With purchase mode on, it reads
                    // Active or Expired as in the active view, and the proceed button is hidden.
                    priceText.setText(context.getString(R.string.purchased));
                    if(isPurchaseEnabled) {
                        priceText.setText(context.getString(R.string.active));
                        if("e".equalsIgnoreCase(pack.getStatus())){
                            priceText.setText(context.getString(R.string.string_expired));
                        }

                        proceedButton.setVisibility(View.GONE);
                    }
                }
                priceText.setTextSize(10.0f);
                priceText.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                // Unpurchased paid packs show the formatted price with no background. Unpurchased
                // free packs show a Free badge styled like the purchased status.
                if (pack.isPurchase_required()) {
                    priceText.setBackgroundDrawable(null);
                    priceText.setText(buildPriceText(pack), TextView.BufferType.SPANNABLE);
                } else {
                    if(Build.VERSION.SDK_INT >= 16) {
                        priceText.setBackground(Common.loadDrawable(context, R.drawable.accent_color_rounded_gs_bg));
                    } else {
                        priceText.setBackgroundDrawable(Common.loadDrawable(context, R.drawable.accent_color_rounded_gs_bg));
                    }
                    priceText.setText(context.getString(R.string.free));
                    priceText.setTextSize(10.0f);
                    priceText.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }

            // The container is cleared before one row is inflated per feature, so a recycled row
            // never keeps the previous pack's features. A null or empty list hides the container.
            ArrayList<BundleFeature> bundleFeatureList = pack.getFeature_info();
            if (bundleFeatureList != null && bundleFeatureList.size() >= 1) {
                descContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(context);
                descContainer.removeAllViews();
                for (int i = 0; i < bundleFeatureList.size(); i++) {
                    View v = buildFeatureView(bundleFeatureList.get(i), inflater);
                    descContainer.addView(v);
                }
            } else {
                descContainer.setVisibility(View.GONE);
            }

            // Section mode: position 0 gets the selected-pack header and position 1 the
            // other-packs header.
            if (showSectionTitles) {
                if (position < 1) {
                    titleLayout.setVisibility(View.VISIBLE);
                    categoryTitle.setText(R.string.selected_pack);
                } else if (position == 1) {
                    titleLayout.setVisibility(View.VISIBLE);
                    categoryTitle.setText(R.string.other_packs);
                }
            } else {
                // Otherwise the header stays hidden unless the pack flags it. If both flags are
                // set, the chose-new-pack title wins because it is applied last.
                titleLayout.setVisibility(View.GONE);
                if (pack.isPurchaseTitle()) {
                    titleLayout.setVisibility(View.VISIBLE);
                    categoryTitle.setText(R.string.current_pack_title);
                }
                if (pack.isChoseTitle()) {
                    titleLayout.setVisibility(View.VISIBLE);
                    categoryTitle.setText(R.string.chose_new_pack_title);
                }
            }
        }

        private View buildFeatureView(BundleFeature bf, LayoutInflater inflater) {
            // Inflated without a parent, so the root's layout_ attributes are ignored and the
            // container's default layout params apply when the view is added.
            View v = inflater.inflate(R.layout.bundle_feature_desc_lyt, null);
            AppCompatTextView descText = (AppCompatTextView) v.findViewById(R.id.feature_desc_tv);
            descText.setText(bf.getDescription());
            return v;
        }
    }
}
