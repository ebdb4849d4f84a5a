/*
 * Fills RecyclerView rows from a list of Benefits, with one title per row plus a type-dependent
 * value: a check or cross icon, an integer, or a text description. For text values, bind searches
 * a lowercased copy for known phrases and marks each one it finds in the original text in the
 * clickable color and bold, with a click target. The two rate phrases go to the caller's
 * ClickableSpan, and the policy phrases go to a UrlSpan that opens a fixed address through the
 * shared CustomTabsLauncher. The adapter keeps the list, span and launcher, and hands the last two
 * to every view holder it creates.
 */
package com.welravo.instavoice.settings.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.Benefits;
import com.welravo.instavoice.utility.CustomTabsLauncher;

import java.util.ArrayList;

public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.BenefitsViewHolder> {

    /**
     * Held by reference as passed in. A null list makes getItemCount report zero rows.
     */
    private ArrayList<Benefits> benefits;
    private ClickableSpan linkSpan;
    private CustomTabsLauncher urlOpener = null;

    /**
     * mContext is not stored. Colors are read through the application context inside bind instead.
     */
    public BenefitsAdapter(ArrayList<Benefits> benefits, Context mContext, ClickableSpan linkSpan, CustomTabsLauncher urlOpener) {
        this.benefits = benefits;
        this.linkSpan = linkSpan;
        this.urlOpener = urlOpener;
    }

    @Override
    public void onBindViewHolder(BenefitsAdapter.BenefitsViewHolder holder, int position) {
        Benefits benefit = benefits.get(position);
        holder.bind(benefit);
    }

    @Override
    public int getItemCount() {
        return benefits != null ? benefits.size() : 0;
    }

    @Override
    public BenefitsAdapter.BenefitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.bundle_feature_desc_row, parent, false);
        // Every holder gets the same linkSpan and urlOpener instances, so all rows report rate
        // clicks to one span and open policy links through one launcher.
        BenefitsAdapter.BenefitsViewHolder holder = new BenefitsAdapter.BenefitsViewHolder(itemview,parent.getContext(),linkSpan,urlOpener);
        return holder;
    }

    /**
     * Caches the row's title view, value text view and indicator image, along with the shared
     * click targets that bind attaches to matched phrases.
     */
    static class  BenefitsViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatTextView featureDescView,rateDescView;
        AppCompatImageView indicatorView;
        ClickableSpan linkSpan;
        CustomTabsLauncher urlOpener;
        public BenefitsViewHolder(@NonNull View itemView, Context context, ClickableSpan linkSpan, CustomTabsLauncher urlOpener) {
            super(itemView);
            this.linkSpan = linkSpan;
            this.urlOpener = urlOpener;
            featureDescView = itemView.findViewById(R.id.feature_desc_tv);
            rateDescView = itemView.findViewById(R.id.ratres_desc_tv);
            indicatorView = itemView.findViewById(R.id.indicator_img);
        }

        /**
         * Returns a new span object that forwards both clicks and drawing to target. A Spannable
         * keeps only one range per span object, and re-setting an attached object moves it. A
         * wrapper therefore lets the caller's span cover a second range in the same text without
         * losing the first.
         */
        private static ClickableSpan delegateTo(final ClickableSpan target) {
            return new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    target.onClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    target.updateDrawState(ds);
                }
            };
        }

        /**
         * The value type picks the layout: "b" shows only the icon, while "s" and "i" show only
         * the text. Any other type, including null, sets the title only and leaves the value views
         * as they were.
         */
        public void bind(Benefits benefits1) {
            featureDescView.setText(benefits1.getTitle());

            String type = benefits1.getVal_type();

            if("b".equals(type))
            {
                rateDescView.setVisibility(View.GONE);
                indicatorView.setVisibility(View.VISIBLE);
                if(benefits1.isVal_bool())
                    indicatorView.setImageResource(R.drawable.ic_check_green);
                else
                    indicatorView.setImageResource(R.drawable.ic_cross);
            }
            else if("s".equals(type))
            {
                rateDescView.setVisibility(View.VISIBLE);
                indicatorView.setVisibility(View.GONE);
                // Phrase positions come from this lowercased copy but are applied to the original
                // text, so matching ignores case. For example, "Tap to View Rates" finds "view
                // rates" at 7, and the span covers characters 7 to 17 of the original.
                String descText = benefits1.getVal_str().toLowerCase();
                boolean linkVisible = false;
                // Clearing first means the first matching phrase builds its Spannable from
                // getVal_str(). Each later match copies the already spanned view text, so the
                // earlier colors, bold and click spans are kept. Each check finds only the first
                // occurrence of its phrase.
                rateDescView.setText(null);
                if(descText.contains("view rates".toLowerCase())) {
                    int link = ContextCompat.getColor(WelravoApp.getAppContext(), R.color.clickable);
                    int start = descText.indexOf("view rates".toLowerCase());
                    int offset = start + "view rates".length();
                    Spannable spannable;
                    if( TextUtils.isEmpty(rateDescView.getText()))
                        spannable = new SpannableString(benefits1.getVal_str());
                    else
                        spannable = new SpannableString(rateDescView.getText());
                    spannable.setSpan(new ForegroundColorSpan(link), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Both rate phrases act through the caller's span, while the policy phrases below
                    // get their own UrlSpan.
                    spannable.setSpan(linkSpan, start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rateDescView.setText(spannable);
                    // LinkMovementMethod is what routes taps on the text to its ClickableSpans.
                    // Without it the marked phrases are drawn but never clicked.
                    rateDescView.setMovementMethod(LinkMovementMethod.getInstance());
                    linkVisible = true;
                }
                if(descText.contains("view calling rates".toLowerCase())) {
                    int link = ContextCompat.getColor(WelravoApp.getAppContext(), R.color.clickable);
                    int start = descText.indexOf("view calling rates".toLowerCase());
                    int offset = start + "view calling rates".length();
                    Spannable spannable;
                    if( TextUtils.isEmpty(rateDescView.getText()))
                        spannable = new SpannableString(benefits1.getVal_str());
                    else
                        spannable = new SpannableString(rateDescView.getText());
                    spannable.setSpan(new ForegroundColorSpan(link), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The copied text already carries linkSpan on the "view rates" range, so the
                    // same object is wrapped here rather than moved.
                    spannable.setSpan(delegateTo(linkSpan), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rateDescView.setText(spannable);
                    rateDescView.setMovementMethod(LinkMovementMethod.getInstance());
                    linkVisible = true;
                }
                if(descText.contains("terms of use".toLowerCase())) {
                    int link = ContextCompat.getColor(WelravoApp.getAppContext(), R.color.clickable);
                    int start = descText.indexOf("terms of use".toLowerCase());
                    int offset = start + "terms of use".length();
                    Spannable spannable;
                    if( TextUtils.isEmpty(rateDescView.getText()))
                        spannable = new SpannableString(benefits1.getVal_str());
                    else
                        spannable = new SpannableString(rateDescView.getText());
                    spannable.setSpan(new ForegroundColorSpan(link), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Each policy phrase gets its own UrlSpan. A tap passes that span's fixed
                    // address to urlOpener.openUrl.
                    spannable.setSpan(new UrlSpan("https://www.service.example/terms",urlOpener), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rateDescView.setText(spannable);
                    rateDescView.setMovementMethod(LinkMovementMethod.getInstance());
                    linkVisible = true;
                }
                if(descText.contains("privacy policy".toLowerCase())) {
                    int link = ContextCompat.getColor(WelravoApp.getAppContext(), R.color.clickable);
                    int start = descText.indexOf("privacy policy".toLowerCase());
                    int offset = start + "privacy policy".length();
                    Spannable spannable;
                    if( TextUtils.isEmpty(rateDescView.getText()))
                        spannable = new SpannableString(benefits1.getVal_str());
                    else
                        spannable = new SpannableString(rateDescView.getText());
                    spannable.setSpan(new ForegroundColorSpan(link), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new UrlSpan("https://www.service.example/privacy",urlOpener), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rateDescView.setText(spannable);
                    rateDescView.setMovementMethod(LinkMovementMethod.getInstance());
                    linkVisible = true;
                }
                if(descText.contains("fair usage policy".toLowerCase())) {
                    int link = ContextCompat.getColor(WelravoApp.getAppContext(), R.color.clickable);
                    int start = descText.indexOf("fair usage policy".toLowerCase());
                    int offset = start + "fair usage policy".length();
                    Spannable spannable;
                    if( TextUtils.isEmpty(rateDescView.getText()))
                        spannable = new SpannableString(benefits1.getVal_str());
                    else
                        spannable = new SpannableString(rateDescView.getText());
                    spannable.setSpan(new ForegroundColorSpan(link), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new UrlSpan("https://calls.service.example/fup",urlOpener), start, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    rateDescView.setText(spannable);
                    rateDescView.setMovementMethod(LinkMovementMethod.getInstance());
                    linkVisible = true;
                }
                // When no known phrase matched, the value is rendered as HTML instead. The plain
                // setText is replaced at once by the HTML version, and the movement method lets
                // any links in the markup respond to taps.
                if(!linkVisible){
                    rateDescView.setText(benefits1.getVal_str());
                    rateDescView.setText(Html.fromHtml(benefits1.getVal_str()));
                    rateDescView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            else if("i".equals(type))
            {
                rateDescView.setVisibility(View.VISIBLE);
                indicatorView.setVisibility(View.GONE);
                rateDescView.setText(String.valueOf(benefits1.getVal_int()));
            }


        }

    }

    /**
     * Click span bound to one address. It does not override updateDrawState, so it keeps
     * ClickableSpan's default link drawing on top of the color and bold spans set beside it.
     */
    private static class UrlSpan extends ClickableSpan {

        String url;
        CustomTabsLauncher urlOpener;

        UrlSpan(String url, CustomTabsLauncher urlOpener) {
            this.url = url;
            this.urlOpener = urlOpener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            urlOpener.openUrl(url);
        }
    }
}
