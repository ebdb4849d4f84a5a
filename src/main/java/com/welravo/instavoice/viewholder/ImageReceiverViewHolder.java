/*
 * Holds the views of a received image item inside a frame. The constructor binds them all by id,
 * putting the date text into primaryText inherited from ViewHolderBase. clearViews blanks images,
 * texts, tags and backgrounds so that a reused holder shows nothing from its earlier item.
 */
package com.welravo.instavoice.viewholder;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.HorizontalListViewAdapter;
import com.welravo.instavoice.views.ProgressWheel;

public class ImageReceiverViewHolder extends ViewHolderBase {
    public ImageView imageView;
    public ImageView downloadIcon;
    public ProgressWheel downloadProgress;

    public TextView imageAnnotationText;
    public ImageView playAnnotationIcon;
    public TextView audioDurationText;
    public LinearLayout annotationsLayout;
    public LinearLayout audioAnnotLayout;
    public ProgressBar audioDownloadProgress;

    /**
     * Although typed as an adapter, this field is filled by findViewById, so the class is a View
     * subclass; clearViews calls setAdapter(null) on it.
     */
    public HorizontalListViewAdapter multiImageAdapter;
    public ImageView marginIcon;
    public LinearLayout imageWeightLayout;
    public RelativeLayout imageWrapper;
    public LinearLayout shareWrapper;

    public ImageReceiverViewHolder(FrameLayout base, Context cx) {
        super(cx);
        bindViews(base);
    }

    /**
     * One try block covers every step, so an exception stops the remaining resets and is only
     * printed. The progress views, the annotation layouts and imageWeightLayout are left as they
     * were.
     */
    public void clearViews() {
        try {
            if (imageView != null)
                imageView.setImageDrawable(null);
            if (imageAnnotationText != null) {
                imageAnnotationText.setText(null);
                // Tags are cleared along with the text, so no value stored on the view by an
                // earlier bind can be read back for the new item.
                imageAnnotationText.setTag(null);
            }
            if (playAnnotationIcon != null) {
                playAnnotationIcon.setImageDrawable(null);
            }
            if (audioDurationText != null) {
                audioDurationText.setText(null);
                audioDurationText.setTag(null);
            }

            if (multiImageAdapter != null) {
                multiImageAdapter.setAdapter(null);
            }
            if (marginIcon != null) {
                marginIcon.setImageDrawable(null);
            }
            if (imageWrapper != null) {
                // Resource id 0 removes the wrapper's background.
                imageWrapper.setBackgroundResource(0);
            }
            if (shareWrapper != null) {
                // The share wrapper's child views are dropped, so whatever fills it must add them
                // again for each item.
                shareWrapper.removeAllViews();
            }
            if (downloadIcon != null) {
                downloadIcon.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(FrameLayout base) {

        downloadIcon = base.findViewById(R.id.conversation_RIImagedownload);
        imageWrapper = base.findViewById(R.id.conversation_RIImage_wrapper);
        imageView = base.findViewById(R.id.conversation_RIImage);
        downloadProgress = base.findViewById(R.id.conversation_downloadimageprogress);

        imageAnnotationText = base.findViewById(R.id.conversation_RIImageAnnonation);
        annotationsLayout = base.findViewById(R.id.conversation_RI_annotations);
        audioAnnotLayout = base.findViewById(R.id.conversation_RI_audio_annot);
        audioDurationText = base.findViewById(R.id.conversation_RI_audio_duration);
        playAnnotationIcon = base.findViewById(R.id.conversation_RI_play_annotation);
        audioDownloadProgress = base.findViewById(R.id.conversation_RI_dwnld_audio_annot);

        multiImageAdapter = base.findViewById(R.id.conversation_RI_multi_image_list);
        primaryText = (TextView) base.findViewById(R.id.conversation_RItextDate);

        marginIcon = base.findViewById(R.id.conversation_RImargin);
        imageWeightLayout = base.findViewById(R.id.conversation_receiverImageWeight);
        shareWrapper = base.findViewById(R.id.conversation_RImageShareWrapper);
    }

}
