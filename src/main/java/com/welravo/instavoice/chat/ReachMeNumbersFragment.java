/*
 * Lists the user's virtual numbers, taken from the profile's contact numbers, in a store tab.
 * onCreateView inflates two layouts and returns only one of them. When at least one number is
 * virtual, it returns the list layout, which has a count, a buy button and an adapter over
 * selectedNumbers. Otherwise it returns a description layout whose subscribe button calls
 * callback.perform(). The buy button refuses once ten or more contact numbers are linked;
 * otherwise it starts the plans screen for result 101, after which onActivityResult redraws the
 * list.
 */
package com.welravo.instavoice.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.PurchaseStoreActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.VirtualNumMultiPlansActivity;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;

import java.util.ArrayList;

public class ReachMeNumbersFragment extends Fragment {
    private AppCompatButton subsNumButton, buyButton;
    private RelativeLayout descImageLayout;
    private AppCompatTextView descText;
    /**
     * Must be set by the host before the description layout's subscribe button is tapped, since
     * that click calls perform() on it.
     */
    PurchaseStoreActivity.UnusedHelper callback;
    private RecyclerView.Adapter adapter;
    private ProgressBar progressBar;
    private TextView reachmeNumberCount;
    /**
     * selectedNumbers holds the virtual entries of contactNumbers and is the adapter's data;
     * contactNumbers is read again on each buy tap to apply the link limit.
     */
    ArrayList<UserContactNumbersBean> selectedNumbers, contactNumbers;
    private RecyclerView creditsList;

    /**
     * Shown when the link limit is hit; the custom dialog style is applied only above API 22, and
     * the OK button does nothing beyond closing the dialog.
     */
    private void showLinkLimitDialog() {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT > 22) {
            alertDialog = new AlertDialog.Builder(getActivity(),
                    R.style.MyAlertDialogStyle);

        } else {
            alertDialog = new AlertDialog.Builder(getActivity());       }
        alertDialog.setMessage(getString(R.string.link_exceed_msg));
        alertDialog.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog alerts = alertDialog.create();
        alerts.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws rows from the current selectedNumbers after the plans screen returns; the list
        // is not rebuilt from the profile here, and neither code is checked.
        adapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, with its list and view fields, across configuration
        // changes such as rotation.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view =inflater.inflate(R.layout.purchase_store_tab_list, container,false);
        // view holds the list, count and buy button, while ReachMeView holds the description and
        // subscribe button; only one of the two is returned below, so the other's listeners are
        // never reachable.
        View ReachMeView = inflater.inflate(R.layout.reachme_store_fragment, container, false);
        progressBar =  view.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);

        ReachMeView.findViewById(R.id.subs_num_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.perform();
            }
        });

        descImageLayout = ReachMeView.findViewById(R.id.desc_img_lyt);
        descText = ReachMeView.findViewById(R.id.desc_tv);
        subsNumButton = ReachMeView.findViewById(R.id.subs_num_btn);

        buyButton = view.findViewById(R.id.reachmeBuyBtn);
        reachmeNumberCount = view.findViewById(R.id.reachmeNumberCount);
        creditsList = view.findViewById(R.id.credits_list);
        creditsList.setHasFixedSize(true);
        creditsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        creditsList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Example: three contact numbers of which one has isVirtual set give a selectedNumbers of
        // size 1, a count of "1" and the list layout.
        contactNumbers = ProfileUtil.getUserContactNumbers();
        selectedNumbers = new ArrayList<>();
        // Only virtual numbers are listed here
        for(int i=0; i<contactNumbers.size();i++){
            if(contactNumbers.get(i).isVirtual) selectedNumbers.add(contactNumbers.get(i));
        }
        reachmeNumberCount.setText(selectedNumbers.size() + "");

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactNumbers = ProfileUtil.getUserContactNumbers();
                // The limit counts every linked contact number, virtual or not: nine numbers go on
                // to the plans screen, while ten or more show the dialog instead.
                if (contactNumbers!= null && contactNumbers.size() >= 10){
                    showLinkLimitDialog();
                    return;
                }
                Intent i = new Intent(getActivity(), VirtualNumMultiPlansActivity.class);
                // Request code 101; the result comes back to onActivityResult above.
                startActivityForResult(i,101);
            }
        });
        // With no virtual numbers, no adapter is created and the description layout is returned
        // instead.
        if(selectedNumbers.size()>0) {
            setDescVisible(false);
            adapter = new ReachMeNumbersFragment.NumbersAdapter(WelravoApp.getAppContext());
            creditsList.setAdapter(adapter);
            return view;
        }
        setDescVisible(true);
        return ReachMeView;
    }

    /**
     * Shows or hides the description image, text and subscribe button together; the fields are
     * assigned in onCreateView, so this works only after that has run.
     */
    public void setDescVisible(boolean flag){
        if (flag){
            descImageLayout.setVisibility(View.VISIBLE);
            descText.setVisibility(View.VISIBLE);
            subsNumButton.setVisibility(View.VISIBLE);
        } else {
            descImageLayout.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            subsNumButton.setVisibility(View.GONE);
        }
    }
    /**
     * Does nothing until onCreateView has set descImageLayout; the cast needs that view's parent
     * to be a RelativeLayout.
     */
    public void setBottomMargin(int i) {
        if (descImageLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)descImageLayout.getLayoutParams();
            params.bottomMargin = i;
            descImageLayout.setLayoutParams(params);
        }
    }

    /**
     * Binds the enclosing fragment's selectedNumbers by position, so the row count follows that
     * list's current size.
     */
    public class NumbersAdapter extends RecyclerView.Adapter<NumbersAdapter.NumberViewHolder> {

        public class NumberViewHolder extends RecyclerView.ViewHolder {
            public TextView numberText, countryText;
            private AppCompatImageView playStoreButton;
            public AppCompatImageView flagImage;

            public NumberViewHolder(View itemView) {
                super(itemView);
                numberText = itemView.findViewById(R.id.numberTV);
                countryText = itemView.findViewById(R.id.countryTV);
                flagImage = itemView.findViewById(R.id.countryFlagIV);
                playStoreButton = itemView.findViewById(R.id.playStore);
            }
        }

        public NumbersAdapter(Context context) {

        }

        @Override
        public ReachMeNumbersFragment.NumbersAdapter.NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_store_reachme_number_listitem, parent, false);
            ReachMeNumbersFragment.NumbersAdapter.NumberViewHolder vh = new ReachMeNumbersFragment.NumbersAdapter.NumberViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(NumberViewHolder holder, int position) {

            UserContactNumbersBean pack = selectedNumbers.get(position);

            holder.numberText.setText(pack.getDisplayFormattedNumber());

            // The flag drawable id comes from Common.getIntValueForKey, keyed by the raw number.
            holder.flagImage.setImageResource(Common.getIntValueForKey(pack.rawNumber));
            // The network name shown comes from the phone item matched on the number's
            // contactNumber.
            PhoneNumberItem item = RoamingUtils.getPhoneItemByContactId(getActivity(), pack.contactNumber);
            holder.countryText.setText(item.getNetworkName());

            holder.playStoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the Google Play subscriptions page for this app's package in whichever
                    // app handles the view intent.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=" +  Common.getAppPackageName()));
                    startActivity(browserIntent);            }
            });



        }

        @Override
        public int getItemCount() {
            return selectedNumbers.size();
        }
    }
}
