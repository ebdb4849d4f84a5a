/*
 * Fetches and lists the ReachMe bundle packs for the configured phone number. onCreate calls
 * fetchBundles, which records the number and its phone item. It queues an engine request only for
 * OTT-supported numbers or a Zambia MTN SIM, then passes the engine's return code to showError.
 * onCreateView resets the static bundlePacks, shows the progress bar and attaches an adapter that
 * reads that static list, while the static ottPacks decides what the info button opens. Tapping a
 * pack opens a benefits or bundle-list screen for result 101, and any return from those screens
 * triggers fetchBundles again.
 */
package com.welravo.instavoice.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.OttRoamingActivationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.BundlesBean;
import com.welravo.instavoice.settings.ActiveBundleDetailsActivity;
import com.welravo.instavoice.settings.BundlesListActivity;
import com.welravo.instavoice.settings.OttActiveBundleDetailsActivity;
import com.welravo.instavoice.settings.OttBundleBenefitsActivity;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

public class ReachMePacksFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so it outlives this instance and can be filled from elsewhere; the adapter reads
     * bundlePacks directly, and onCreateView replaces it with an empty list each time.
     */
    public static ArrayList<BundlePack> bundlePacks;
    /**
     * Never assigned in this class; the info button reads only its first pack.
     */
    public static ArrayList<BundlePack> ottPacks;
    private RecyclerView packsList;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView packNameText, validTillText;
    private AppCompatImageView infoButton;
    /**
     * Both are set by fetchBundles, which onCreate runs before any view exists, and both are read
     * by the info button and pack row clicks.
     */
    private String phoneNumber;
    private PhoneNumberItem phoneNumberItem;

    /**
     * The null check covers calls made before onCreateView has found the progress bar.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void fetchBundles(){
        phoneNumber = Engine.getInstance().getConfigurationReader().getPhoneNumber();
        phoneNumberItem = RoamingUtils.getPhoneItemByContactId(getActivity(), phoneNumber);
        BundlesBean bean = new BundlesBean();
        bean.setFetch_purchase_data(true);
        bean.setPhone_num(phoneNumber);
        ServiceRequest request = new ServiceRequest();
        request.payload = bean;

        // Stays -1 when the number is neither OTT-supported nor on a Zambia MTN SIM, so nothing is
        // queued and showError stays silent.
        int retVal = -1;
        if (Common.isOttSupported(phoneNumber) || Common.isZambiaMtnSim()){
            // ott is true for OTT-supported numbers and false when only the Zambia MTN check
            // passed.
            request.ott = Common.isOttSupported(phoneNumber);
            retVal = Engine.getInstance().addEngineEvent(
                    1, 178, request);
        }

        showError(retVal,true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refetches whenever a screen started from this fragment returns, whatever the request or
        // result code.
        fetchBundles();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each new view starts with an empty pack list, so the adapter shows no rows until the
        // list is filled.
        bundlePacks = new ArrayList<>();

        View view = inflater.inflate(R.layout.purchase_store_tab_list, container,false);
        View packsView = view.findViewById(R.id.reachme_pack_store);
        packsView.setVisibility(View.VISIBLE);
        progressBar = view.findViewById(R.id.progressBar2);
        // Stays visible until hideProgress runs, which in this class happens only in
        // onDestroyView.
        progressBar.setVisibility(View.VISIBLE);
        infoButton = view.findViewById(R.id.infoBtn);
        packNameText = view.findViewById(R.id.packName);
        validTillText = view.findViewById(R.id.validTill);

        // The pack name and validity header start blank.
        packNameText.setText("");
        validTillText.setText("");

        packsList = view.findViewById(R.id.credits_list);
        packsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        packsList.setLayoutManager(layoutManager);
        packsList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // The adapter is kept only in this local, and its row count is read from bundlePacks
        // whenever the RecyclerView asks.
        PacksAdapter adapter = new PacksAdapter(getActivity());
        packsList.setAdapter(adapter);

        infoButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideProgress();
    }


    @Override
    public void onClick(View view) {
        // Only the info button is registered with this listener in this class.
        switch (view.getId()) {
            case 2:
                break;
            case R.id.infoBtn:
            {
                if (Common.isOttSupported(phoneNumber)) {
                    // For OTT numbers, status "i" on the first OTT pack opens the activation flow,
                    // and any other status opens the active-bundle details. Nothing opens while
                    // ottPacks is null or empty, and that status must be non-null.
                    if (ottPacks == null || ottPacks.isEmpty()) {
                        break;
                    }
                    if (ottPacks.get(0).getStatus().equals("i")) {
                        Intent intent =
                                new Intent(WelravoApp.getAppContext(),OttRoamingActivationActivity.class);
                        intent.putExtra("key_onboarding_flow", false);
                        intent.putExtra("isFromSettings", true);
                        intent.putExtra("phone_num", phoneNumber);
                        startActivity(intent);
                    } else {
                        Intent intent =
                                new Intent(getActivity(), OttActiveBundleDetailsActivity.class );
                        intent.putExtra("phone_num", phoneNumber);
                        // is_intl_acti carries phoneNumberItem.isHome(), so phoneNumberItem must
                        // be non-null here.
                        intent.putExtra("is_intl_acti", phoneNumberItem.isHome());
                        intent.putExtra("key_phone_number_item", (phoneNumberItem));
                        startActivity(intent);
                    }
                } else if (Common.isZambiaMtnSim()) {
                    // The Zambia MTN path does not look at ottPacks, and it also passes the item's
                    // country code.
                    Intent intent = new Intent(getActivity(), ActiveBundleDetailsActivity.class);
                    intent.putExtra("phone_num", phoneNumber);
                    intent.putExtra("is_intl_acti", phoneNumberItem.isHome());
                    intent.putExtra("key_phone_number_item", (phoneNumberItem));
                    intent.putExtra("iso_country_code", phoneNumberItem.getCountryCode());
                    startActivity(intent);
                }
            }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the fetch here rather than in onCreateView means it runs once per fragment
        // instance, not once per view.
        fetchBundles();
    }

    public class PacksAdapter extends RecyclerView.Adapter<PacksAdapter.PackViewHolder> {

        public class PackViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText, validityText, priceText, descText, currencyText;

            public PackViewHolder(View itemView) {
                super(itemView);
                priceText = itemView.findViewById(R.id.pack_price);
                descText = itemView.findViewById(R.id.pack_desc);
                nameText = itemView.findViewById(R.id.pack_name);
                validityText = itemView.findViewById(R.id.pack_validity);
                currencyText = itemView.findViewById(R.id.dollarSign);
            }
        }

        public PacksAdapter(Context context) {

        }

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reachme_packs_fragment_listitem, parent, false);
            PackViewHolder vh = new PackViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(PackViewHolder holder, int position) {

            // Captured by the click listener below, so each row opens the pack it was bound to.
            BundlePack pack = ReachMePacksFragment.bundlePacks.get(position);

            holder.nameText.setText(pack.getBundle_name());
            // Formats with two decimals in the default locale, e.g. a price of 4.5 shows as 4.50.
            holder.priceText.setText("" + String.format("%.2f", pack.getPrice()));
            // Example: a validity of 30 with type day reads "Valid for 30 day(s)."
            holder.validityText.setText("Valid for " + pack.getValidity() + " " + pack.getValidity_type() + "(s).");
            holder.descText.setText(pack.getBundle_desc());
            holder.currencyText.setText(pack.getCurrency_sym() + "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String bundleName = pack.getBundle_name();
                    // Logs the tapped bundle's name under the info string before navigating.
                    AnalyticsEvents.sendKeyValueEvent(getString(R.string.info),bundleName);
                    Intent intent;
                    // OTT numbers get the benefits screen with the pack itself; other numbers get
                    // the bundle list with the row position and the pack's country code.
                    if (Common.isOttSupported(phoneNumber)) {
                        intent =  new Intent(getActivity(), OttBundleBenefitsActivity.class);
                        intent.putExtra("key_onboarding_flow", false);
                        intent.putExtra("isFromSettings", true);
                        intent.putExtra("RM_INTL_ACTIVE", phoneNumberItem.isHome());
                        intent.putExtra("local_bundle", pack);
                    } else {
                        intent =  new Intent(getActivity(), BundlesListActivity.class);
                        intent.putExtra("bundle_pos", position);
                        intent.putExtra("key_phone_number_item", (phoneNumberItem));
                        intent.putExtra("is_intl_acti", phoneNumberItem.isHome());
                        intent.putExtra("iso_country_code", pack.getCountry_code());
                        intent.putExtra("purchase_store", true);
                    }

                    // Extras shared by both screens.
                    intent.putExtra("bundle_id", pack.getBundle_id());
                    intent.putExtra("phone_num", phoneNumber);
                    // Request code 101 leads back to onActivityResult, which refetches the packs.
                    startActivityForResult(intent,101);
                }
            });

        }

        @Override
        public int getItemCount() {
            return ReachMePacksFragment.bundlePacks.size();
        }
    }

    /**
     * Turns an engine return code into a toast: -10000 and -10005 share one message, while -1
     * (nothing queued) and any code not listed show nothing.
     */
    private void showError(int error, boolean isPackFetch) {
        switch(error){
            case -10001:
                Toast.makeText(getActivity(), getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                break;
            case -10000:
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                break;
            case -10005:
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                break;
            case -10006:
                Toast.makeText(getActivity(), getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
                break;
            case -10007:
                Toast.makeText(getActivity(), getString(R.string.server_not_rechable), Toast.LENGTH_SHORT).show();
                break;
            case -10008:
                Toast.makeText(getActivity(), getString(R.string.server_not_found), Toast.LENGTH_SHORT).show();
                break;
            case -1:
                break;
        }
    }
}
