/*
 * Intro screen for new users: it applies the carrier theme, shows a horizontal carousel of three
 * day passes with fixed labels and prices, and sends the sign-up button to LoginActivity in
 * sign-up mode. The carousel adapter calls the activity's getPassLabel and getPrice by position,
 * so those switches and getItemCount must cover the same positions.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.analytics.AnalyticsManager;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.utility.Common;

public class OttIntroActivity extends AppCompatActivity {

    private RecyclerView rollerView;

    private AppCompatButton signupButton = null;


    private void setupRoller() {
        rollerView = findViewById(R.id.roller);
        rollerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                /** reverse layout*/true);
        rollerView.setLayoutManager(llm);
        OttIntroActivity.BundleAdapter adapter = new OttIntroActivity.BundleAdapter();
        rollerView.setAdapter(adapter);
        rollerView.scrollToPosition(2);
    }





    public void openLogin() {
        Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
        mainIntent.putExtra("MODE_OF_USE", RequestState.SIGN_UP);
        startActivity(mainIntent);
        // Finishing means backing out of login does not return to the intro.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place when the window and views
        // are created.
        Common.applyThemeByColor(this, CarrierPrefs.getCarrierThemeColor(this));
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ott_intro_layout);
        signupButton = findViewById(R.id.signup);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        signupButton = findViewById(R.id.signup);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });

        // Starts the analytics event tracker at the first screen a new user sees.
        AnalyticsManager.getInstance().getEventTracker().start();

        setupRoller();
    }

    /**
     * Positions 0 to 2 match getPassLabel case for case, e.g. position 1 gives "7 Day Pass" at "$
     * 5"; any other position yields an empty string.
     */
    private String getPrice(int position) {
        switch (position) {
            case 2:
                return "$ 1";
            case 1:
                return "$ 5";
            case 0:
                return "$ 10";
            default:
                return "";
        }
    }

    private String getPassLabel(int position) {
        switch (position) {
            case 2:
                return "1 Day Pass";
            case 1:
                return "7 Day Pass";
            case 0:
                return "30 Day Pass";
            default:
                return "";
        }
    }

    private class BundleAdapter extends
            RecyclerView.Adapter<OttIntroActivity.BundleAdapter.BundleViewHolder> {
        @Override
        public OttIntroActivity.BundleAdapter.BundleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.app_intro_fragment, parent, false);
            OttIntroActivity.BundleAdapter.BundleViewHolder vh = new OttIntroActivity.BundleAdapter.BundleViewHolder(itemView);
            return vh;
        }

        @Override
        public void onBindViewHolder(OttIntroActivity.BundleAdapter.BundleViewHolder holder, int position) {
            holder.titleText.setText(getPassLabel(position));
            holder.costText.setText(getPrice(position));
        }

        @Override
        public int getItemCount() {
            // Fixed at 3 to match the positions handled by getPassLabel and getPrice.
            return 3;
        }

        public class BundleViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText, costText;

            public BundleViewHolder(View v) {
                super(v);
                // Lookups happen once per holder, so binding only sets text.
                titleText = v.findViewById(R.id.bundle_title);
                costText = v.findViewById(R.id.bundle_cost);

            }
        }
    }

}
