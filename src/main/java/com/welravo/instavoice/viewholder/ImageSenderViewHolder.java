/*
 * Holds the widgets of a sent image message item: the image and its wrapper, text and audio
 * annotations, a multi-image list, a share area and download indicators. bindViews looks each one
 * up once from the inflated FrameLayout when the holder is built. reset empties drawables, texts,
 * tags, the list's adapter and the share area's children so a recycled holder shows nothing of its
 * previous message, but it leaves every visibility as the last bind set it.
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

/**
 * @brief ViewholderBase type that will contain ImageView related views.
 */
public class ImageSenderViewHolder extends ViewHolderBase {

    public RelativeLayout imageWrapper;
    public TextView imageAnnotation;             // sender annotations.
    public LinearLayout annotationsLayout;

    public LinearLayout audioAnnotationLayout;
    public TextView audioDurationText;
    public ImageView playAnnotationIcon;
    public ProgressBar audioDownloadProgress;


    public ImageView image;
    public ImageView downloadIcon;
    public ProgressWheel downloadProgress;


    public LinearLayout shareWrapper;
    public HorizontalListViewAdapter multiImageList;

    public LinearLayout imageWeightLayout;
    public ImageView imageMargin;


    public ImageSenderViewHolder(FrameLayout baseReceivedLayout, Context iContext) {
        super(iContext);
        bindViews(baseReceivedLayout);
    }

    private void bindViews(FrameLayout item){
        RelativeLayout senderImageLayout = item
                .findViewById(R.id.conversation_senderImage);
        imageWrapper = item
                .findViewById(R.id.conversation_SIImage_wrapper);
        image = item.findViewById(R.id.conversation_SIImage);

        imageAnnotation = item
                .findViewById(R.id.conversation_SIImageAnnonation);
        annotationsLayout = item.findViewById(R.id.conversation_SI_annotations);

        audioAnnotationLayout = item.findViewById(R.id.conversation_SI_audio_annot);
        audioDurationText = item.findViewById(R.id.conversation_SI_audio_duration);
        playAnnotationIcon = item.findViewById(R.id.conversation_SI_play_annotation);
        audioDownloadProgress = item.findViewById(R.id.conversation_SI_dwnld_audio_annot);
        // Found by id and handled as a view here; reset detaches its data with setAdapter(null).
        multiImageList = item.findViewById(R.id.conversation_SI_multi_image_list);

        primaryText = item.findViewById(R.id.conversation_SItextDate);

        imageMargin = item.findViewById(R.id.conversation_SImargin);

        imageWeightLayout = item.findViewById(R.id.conversation_senderImageWeight);

        shareWrapper = item
               .findViewById(R.id.conversation_SImageShareWrapper);

        downloadIcon = item.findViewById(R.id.conversation_SIImagedownload);
        downloadProgress = item
                .findViewById(R.id.conversation_sender_downloadimageprogress);
    }

    /**
     * Each step is null-checked because findViewById gives null for an id missing from the layout.
     * A Throwable from any step is printed and ends the reset, so the views after the failing step
     * keep their old content.
     */
    @Override
    public void reset() {
        try {
            if(shareWrapper!=null){
                // Removes every child view of the share area, so children added to it while
                // binding one message do not remain for the next.
                shareWrapper.removeAllViews();
            }
            if (null != image) {
                image.setImageDrawable(null);
            }

            if (null != image) {
                image.setImageDrawable(null);
            }

            if (null != imageAnnotation) {
                imageAnnotation.setText(null);
                imageAnnotation.setTag(null);
            }

            if (null != playAnnotationIcon) {
                playAnnotationIcon.setImageDrawable(null);
            }
            if (null != audioDurationText) {
                audioDurationText.setText(null);
                audioDurationText.setTag(null);
            }
            if (null != multiImageList) {
                multiImageList.setAdapter(null);
            }


            if (null != primaryText) {
                primaryText.setText(null);
                primaryText.setTag(null);
            }

            if (null != imageMargin) {
                imageMargin.setImageDrawable(null);
            }

            if (null != imageWrapper) {
                // Resource id 0 removes the wrapper's background, so a background chosen for one
                // message is not shown on the next.
                imageWrapper.setBackgroundResource(0);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
