/*
 * Shows one page of a feature introduction. The page index given to newInstance is stored in the
 * arguments bundle, restored in onCreate, and used in onCreateView to read the same position from
 * three parallel resource arrays for the image, title and description. Those arrays must line up
 * index for index, or a page shows another page's text or picture.
 */
package com.welravo.instavoice;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

public class FeatureIntroFragment extends Fragment {


    private int position;

    /**
     * Keeping the index in the arguments bundle instead of a field set from outside lets the
     * framework rebuild the fragment on the same page after recreation.
     */
    public static FeatureIntroFragment newInstance(int position) {
        FeatureIntroFragment fragment = new FeatureIntroFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, position stays at its default of 0, so the first page's entries are
        // used.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro, container, false);

        AppCompatImageView topImgIv = view.findViewById(R.id.top_app_logo_img);
        AppCompatImageView bottomImgIv = view.findViewById(R.id.feature_desc_img);
        AppCompatTextView titleTv = view.findViewById(R.id.feature_des_title_tv);
        AppCompatTextView descTv = view.findViewById(R.id.feature_des_tv);

        TypedArray imageArray = getResources().obtainTypedArray(R.array.feature_imgs);
        // A fallback of 0 is returned when the entry at position is not a resource.
        int featureDrawableID = imageArray.getResourceId(position, 0);
        bottomImgIv.setImageResource(featureDrawableID);
        // Each TypedArray is recycled right after its single read and is not touched again; the
        // title and description arrays follow the same rule.
        imageArray.recycle();

        TypedArray titleArray = getResources().obtainTypedArray(R.array.feature_titles);
        String titleStr = titleArray.getString(position);
        titleTv.setText(titleStr);
        titleArray.recycle();

        TypedArray descArray = getResources().obtainTypedArray(R.array.feature_desc);
        String descStr = descArray.getString(position);
        descTv.setText(descStr);
        descArray.recycle();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
