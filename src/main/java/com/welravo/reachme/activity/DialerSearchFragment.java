/*
 * Shows contact search results for text typed in the dialer and reports a tapped contact to the
 * host. The host calls search with each query. Empty text clears the shared results list in place.
 * Other text starts a SearchTask, which replaces the list off the main thread, then pushes it into
 * the adapter and shows or hides the no-result label. A tap reads the row's profile from the same
 * list, ignores the help and feedback entries, and passes the profile with its first contact id to
 * ContactClickListener.
 */
package com.welravo.reachme.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

import app.search.list.ProfileListAdapter;

public class DialerSearchFragment extends Fragment {

    private ProfileListAdapter resultAdapter;
    /**
     * Set in onAttach only when the context implements ContactClickListener; otherwise the first
     * tap takes it from the activity.
     */
    private ContactClickListener listener = null;
    /**
     * Shared by the adapter, the click handler and SearchTask; list positions from the view index
     * straight into it, so it must be the list the adapter currently holds.
     */
    ArrayList<ProfileBean> results = new ArrayList<>();
    private static final String TAG = DialerSearchFragment.class.getSimpleName();
    private View rootView;
    private IndexableListView contactList;
    public TextView noResultView;
    private SearchTask searchTask;

    /**
     * Host callback for a tapped result, given the profile and the number taken from its first
     * contact entry.
     */
    interface ContactClickListener{
        public void onContactClicked(ProfileBean data, String number);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContactClickListener) {
            listener = (ContactClickListener) context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialer_search_fragment, container, false);

        contactList = rootView.findViewById(R.id.contact_list);
        noResultView = rootView.findViewById(R.id.no_search_result);
        // Stays hidden until a search completes with no results.
        noResultView.setVisibility(View.GONE);
        contactList.setFastScrollEnabled(true);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick : "+results.get(position).dispName +"   "+results.get(position).displayFormattedNumber);

                // The first contact entry's id is the number handed on; when it is empty, no
                // callback is made.
                String number = results.get(position).contactInfo.get(0).contactId;

                ProfileBean data = results.get(position);

                // Rows whose display name equals the help or feedback title (localized string, any
                // case) are ignored.
                if(data !=null && (data.getDispName().equalsIgnoreCase(getString(R.string.menu_need_help)) || data.getDispName().equalsIgnoreCase(getString(R.string.feedback_title)) )){
                    return;
                }

                // Fallback for hosts that were not seen in onAttach; the cast assumes the activity
                // implements the interface.
                if(listener==null)
                    listener = (ContactClickListener) getActivity();
                if(listener!=null && !TextUtils.isEmpty(number))
                    listener.onContactClicked(data,number);
            }
        });


        setupAdapter();
        return rootView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void setupAdapter(){


        // The adapter gets the application context and the same results list object the click
        // handler reads.
        resultAdapter = new ProfileListAdapter(WelravoApp.getAppContext(), results, 5, null);
        contactList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        contactList.setFastScrollEnabled(true);
    }



    /**
     * Called by the host as the query changes.
     */
    public void search(String text) {

        if (Engine.loggingEnabled) Log.d(TAG, "search : "+text);

        if (TextUtils.isEmpty(text)) {
            // clear search results
            if (results != null && resultAdapter != null) {
                // Cleared in place rather than replaced, so the adapter and click handler keep
                // sharing one list.
                results.clear();
                resultAdapter.setProfiles(results);
                resultAdapter.notifyDataSetChanged();

            }
        } else {
            // start a new search
            searchTask = new SearchTask();
            // Earlier tasks are not cancelled, so whichever task finishes last decides what is
            // shown.
            searchTask.execute(text);
        }
    }

    /**
     * The only parameter is the query text; the result is passed back through the results field
     * rather than the return value.
     */
    class SearchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // The quota is only logged; it does not affect the search.
            int quota = Common.getFreeCreditsLimit();
            if (Engine.loggingEnabled)
                Log.d(TAG, "MIN_CREDIT_THRESHOLD : QUOTA : "+quota+"    "+0);
            // Replaces the list reference, not its contents, which is why onPostExecute must hand
            // the new list to the adapter.
            results = ProfileUtil.getInstance().searchProfilesByName(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the view was never created there is no adapter yet, so setupAdapter binds the new
            // list instead.
            if(resultAdapter!=null) {
                if(results.size() ==0) {
                    if(noResultView!=null)
                        noResultView.setVisibility(View.VISIBLE);
                } else
                    noResultView.setVisibility(View.GONE);

                resultAdapter.setProfiles(results);
                resultAdapter.notifyDataSetChanged();
            }else{
                setupAdapter();
            }
        }
    }


}
