/*
 * Shows the user's contacts from the app's own contact provider in a swipe-refreshable list. A
 * cursor loader fetches either every contact (id 1) or a name-or-number filter (id 2).
 * onLoadFinished maps the cursor to beans and hands them to populateContacts, which builds the
 * rows on a background thread, may add support rows and a one-time message enquiry, and then posts
 * adapter creation to the handler. The inner adapter reads the fragment's contacts,
 * selectedContacts, selectionMode and rmConnIds directly, so binding, long-press selection and the
 * action-mode callback all work on that shared state. Pulling to refresh starts a contact sync and
 * polls until it completes.
 */
package com.welravo.instavoice.chat;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.MiniProfileSheet;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.provider.ContactCursorMapper;
import com.welravo.instavoice.provider.InstaVoiceContract;
import com.welravo.instavoice.sync.AuthenticatorService;
import com.welravo.instavoice.sync.ContactSyncManager;
import com.welravo.instavoice.sync.SyncStatus;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own loader callback and refresh listener. Both loaders deliver into
 * populateContacts, which touches views found in onCreateView, so onCreateView must have run
 * before any load is delivered; it does, because onCreateView starts the first loader itself.
 */
public class ContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so every instance shares it. It is set to true when a contact is deleted from the
     * mini profile sheet or marked as a favourite from the action mode.
     */
    public static boolean contactsChanged = false;
    /**
     * True while a long-press selection action mode is open. Photo taps are ignored then, and
     * further long presses only repaint the row.
     */
    public boolean selectionMode;
    /**
     * Filter text for loader 2. search() only restarts that loader when the text is non-empty.
     */
    public String searchText = "";
    /**
     * The rows the adapter reads. The adapter constructor replaces this reference, so it always
     * points at the list of the most recent adapter.
     */
    public ArrayList<ContactBean> contacts;
    /**
     * Contacts picked by long press. It is cleared when the action mode is destroyed and on any
     * action item other than favourite.
     */
    public ArrayList<ContactBean> selectedContacts;
    /**
     * Set by search() and cleared by reloadContacts(). After a delete from the profile sheet it
     * decides whether the list is reloaded or only redrawn.
     */
    public boolean searching = false;
    public View emptyView;
    /**
     * Holds the iv_user_id values from the stored enquiry response whose is_rm_conn flag is
     * "true". It stays null until the first successful parse in onBindViewHolder.
     */
    public ArrayList<String> rmConnIds = null;
    /**
     * Static handler that the list-building thread posts adapter creation to.
     */
    private static Handler handler = new Handler();
    private RecyclerView contactsList;
    private TextView errorText;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout networkMsgLayout;
    private SwipeRefreshLayout swipeRefresh=null;
    /**
     * Snapshot of missed-call conversations, refreshed on each row click and searched for the
     * tapped contact's number.
     */
    private ArrayList<BaseBean> conversations=null;
    /**
     * Shared by the row click handler and the photo click handler; each handler overwrites it.
     */
    private ProfileBean selectedProfile=null;
    /**
     * 0 until the stored enquiry response has been parsed without error, then 1, so later binds
     * skip the parse.
     */
    int rmConnLoaded=0;


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri lookupUri = InstaVoiceContract.ContactColumns.contentUri;
        CursorLoader loader = null;
        switch (id) {
            case 1:
                // The unbalanced parenthesis lets the selection carry a GROUP BY clause.
                loader = new CursorLoader(WelravoApp.getAppContext(), lookupUri, InstaVoiceContract.ContactColumns.contactColumns,
                    "CONTACT_ID NOT IN ('-1','-2') AND (CONTACT_DATA_TYPE is null or CONTACT_DATA_TYPE NOT IN ('g'))) GROUP BY (CONTACT_ID",
                    null,
                    "CONTACT_DATA_NAME COLLATE NOCASE ASC");
                break;

            case 2:
                // Single quotes are doubled so the text stays inside the SQL literal; for example
                // O'Neil becomes O''Neil.
                String escapedSearch = searchText == null ? null : searchText.replace("'", "''");
                // Matches the text anywhere in the name or the normalized number, with the same
                // exclusions and grouping as loader 1. The order is by name without the NOCASE
                // collation.
                loader = new CursorLoader(WelravoApp.getAppContext(), lookupUri, InstaVoiceContract.ContactColumns.contactColumns,
                    "(CONTACT_DATA_NAME LIKE '%" + escapedSearch + "%' OR " + "CONTACT_DATANUM_NORMALIZED LIKE '%" + escapedSearch + "%') AND " +
                        "CONTACT_ID NOT IN ('-1','-2') AND (CONTACT_DATA_TYPE is null or CONTACT_DATA_TYPE NOT IN ('g'))) GROUP BY (CONTACT_ID",
                    null,
                    "CONTACT_DATA_NAME");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Both loaders arrive here. The mapped list goes to populateContacts, which ignores a null
        // list.
        List<ContactBean> contacts = ContactCursorMapper.cursorToContactList(data);
        populateContacts(contacts);


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View fragmentLayoutView = inflater.inflate(R.layout.contacts_fragment, container, false);
        this.contactsList = fragmentLayoutView.findViewById(R.id.contacts_list);
        // The list's own size does not depend on its content, so RecyclerView can skip
        // re-measuring it when items change.
        this.contactsList.setHasFixedSize(true);
        this.errorText = fragmentLayoutView.findViewById(R.id.desplay_error_TV);
        this.swipeRefresh=fragmentLayoutView.findViewById(R.id.swipe_container);

        emptyView = fragmentLayoutView.findViewById(R.id.empty_lyt_fav);
        // The empty view is only hidden here; nothing in this class shows it again.
        emptyView.setVisibility(View.GONE);
        this.networkMsgLayout = fragmentLayoutView.findViewById(R.id.network_msg);
        // Request code 201 is the one that onPermissionGranted checks before showing the list.
        RuntimePermissionHandler.requestPermissions(201, this.getActivity(),
                this.permissionHandler, PermissionUtil.contactsPermissions);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.contactsList.setLayoutManager(this.layoutManager);
        // Both lists are created before the loader starts, so the callbacks and the adapter never
        // see null lists.
        contacts = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        swipeRefresh.setOnRefreshListener(this);
        // Loader 1 loads the full contact list. A later search restarts loader 2 instead.
        getLoaderManager().initLoader(1, null, this);
        return fragmentLayoutView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is passed on to RuntimePermissionHandler, which then calls back into
        // permissionHandler below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RuntimePermissionHandler.onRequestPermissionsResult(this.getActivity(), requestCode, permissions, grantResults);
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when onCreateView passes
     * it to requestPermissions.
     */
    private RuntimePermissionHandler.PermissionResultListener permissionHandler = new RuntimePermissionHandler.PermissionResultListener() {
        @Override
        public void onPermissionGranted(int requestCode, String[] permissions) {
            // Only the contacts request code shows the list again after handleDenied has hidden
            // it.
            if (requestCode == 201) {
                contactsList.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler request, final Activity activity, final int requestCode,
                                    final String[] permissions) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(R.string.app_contact_sync_permission);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.sim_confirm_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.launchPermissionRequest(activity, requestCode, permissions);
                        }
                    });
            builder.setNegativeButton(getString(R.string.sim_confirm_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler request, Activity activity, int requestCode,
                                 String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON reason) {
            // Without the contacts permission the list is hidden. onPermissionGranted makes it
            // visible again.
            contactsList.setVisibility(View.GONE);
        }

        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            // Shows the rationale text as a long toast.
            Toast.makeText(getActivity(), R.string.app_contact_sync_rationale, Toast.LENGTH_LONG).show();
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The offline banner is re-evaluated on every resume, because connectivity may have
        // changed while the fragment was hidden.
        setNetworkMsgVisible(Common.isDeviceOnline(WelravoApp.getAppContext()));
    }

    private void syncContacts() {

        // The sync runs under the app's own account, and the check uses the platform contacts
        // authority.
        Account account = AuthenticatorService.getAccount("com.welravo.instavoice.account");
        boolean syncActive = ContentResolver.isSyncActive(account, ContactsContract.AUTHORITY);

        if (syncActive) {
            Toast.makeText(getActivity(), getString(R.string.sync_in_progress), Toast.LENGTH_SHORT).show();
            // No second sync is started while one is running; the refresh indicator stops here.
            swipeRefresh.setRefreshing(false);
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.contact_sync_started), Toast.LENGTH_SHORT).show();
        // The second argument is passed as true; ContactSyncManager decides what it means.
        ContactSyncManager.startSync(getActivity(), true);

        // The result is checked every two seconds from the start. Once the sync has completed, the
        // refresh indicator stops, swipe is re-enabled and the list is redrawn.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (SyncStatus.isComplete()) {
                    // The activity may have gone by the time the poll fires, so only the toast is
                    // skipped in that case; the refresh views are still updated.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.reachme_contact_update_finished,
                            Toast.LENGTH_SHORT).show();
                    }
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(true);
                    adapter.notifyDataSetChanged();
                } else {
                    // The runnable reposts itself through the swipe view every two seconds and
                    // keeps polling until SyncStatus reports completion.
                    swipeRefresh.postDelayed(this, 2000);
                }
            }
        }, 2000);
    }

    public void reloadContacts() {
        // Restarting loader 1 drops any search filter, which is why searching is reset along with
        // it.
        getLoaderManager().restartLoader(1, null, this);
        searching = false;

        FavoritesFragment ff = new FavoritesFragment();
        ff.contactsChanged = false;
        // errorText is null until onCreateView has run. Otherwise the no-results message left by
        // an empty load is cleared.
        if (this.errorText != null) {
            this.errorText.setVisibility(View.GONE);
            this.errorText.setText("");
        }
    }

    /**
     * The list is rebuilt on a background thread, which then posts the adapter creation to the main
     * thread. The new list is built apart and handed to the adapter there, so the list the adapter
     * reads is never changed off the main thread. A null list leaves the current rows untouched.
     */
    private synchronized void populateContacts(final List<ContactBean> newContacts) {
        if(newContacts == null){
            return;
        }

        // The list is built on a new thread, and only the final adapter swap runs through the
        // handler.
        Thread listThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The rows are a copy, so adding support rows never changes the list the caller
                // passed in.
                final ArrayList<ContactBean> rows = new ArrayList<>(newContacts);
                // The user ids are stored as strings in a set, so duplicates collapse into one
                // entry of the enquiry.
                HashSet ivUserSet = new HashSet();
                boolean is_Help_In_Contact_List = false;
                boolean is_Suggestion_In_Contact_List = false;
                for (ContactBean contacts_bean : newContacts) {
                    ivUserSet.add(String.valueOf(contacts_bean.ivUserId));

                    // The name is compared with any letter case. A provider contact named "Help"
                    // or "Suggestions" stops the matching support row from being added a second
                    // time.
                    if(contacts_bean.getContactDataName() != null && contacts_bean.getContactDataName().equalsIgnoreCase("help"))
                    {
                        is_Help_In_Contact_List = true;
                    }
                    if(contacts_bean.getContactDataName() != null && contacts_bean.getContactDataName().equalsIgnoreCase("suggestions"))
                    {
                        is_Suggestion_In_Contact_List = true;
                    }


                }
                // Support contacts are appended only when they are not already in the list.
                int tabPosition = HomeActivity.headerLayout.getVisibility();
                // Despite its name, tabPosition holds a view visibility. Support rows are added
                // only when the home header is not visible.
                if (tabPosition != View.VISIBLE) {
                    UserSettingsBean u = BaseActivity.getUserSettings2();
                    if (u != null) {
                        // The flags are not updated inside this loop, so each settings entry whose
                        // category is help or suggestions adds a row. Entries with any other
                        // category add nothing.
                        for (SupportContactBean supportContactBean : u.getSupportContact()) {
                            if (!is_Help_In_Contact_List && supportContactBean.getSupportCategory().equalsIgnoreCase("help")) {
                                ContactBean contactBean = new ContactBean();
                                // The support row takes the category as its name, the phone as its
                                // number and the photo URL as both picture paths. Its ivUserId and
                                // typeCode keep the bean's defaults.
                                contactBean.contactDataName = supportContactBean.getSupportCategory();
                                contactBean.formattedNumber = supportContactBean.getPhone();
                                contactBean.picLocalPath = supportContactBean.getPhoto_url();
                                contactBean.picRemotePath = supportContactBean.getPhoto_url();
                                rows.add(contactBean);
                            } else if (!is_Suggestion_In_Contact_List && supportContactBean.getSupportCategory().equalsIgnoreCase("suggestions")) {
                                ContactBean contactBean = new ContactBean();
                                contactBean.contactDataName = supportContactBean.getSupportCategory();
                                contactBean.formattedNumber = supportContactBean.getPhone();
                                contactBean.picLocalPath = supportContactBean.getPhoto_url();
                                contactBean.picRemotePath = supportContactBean.getPhoto_url();
                                rows.add(contactBean);
                            }
                        }
                    }
                }

                // Mode 0 is MODE_PRIVATE. The "enabled" entry of VmFlag is the same flag that
                // onBindViewHolder checks.
                SharedPreferences settings_voice = FacebookSdk.getApplicationContext().getSharedPreferences("VmFlag", 0);
                boolean voiceMailenabled = settings_voice.getBoolean("enabled", false);

                SharedPreferences settings = FacebookSdk.getApplicationContext().getSharedPreferences("contactList", 0);
                boolean 	contactlistenabled =  settings.getBoolean("enabled", false);

                // Enquire the contacts' message state once, then remember that it was done.
                if (!voiceMailenabled && !contactlistenabled) {
                    for (ContactBean contacts_bean : newContacts) {
                        ivUserSet.add(String.valueOf(contacts_bean.ivUserId));
                    }

                    // Every bean adds one entry to the set, so the enquiry goes out whenever the
                    // loaded list is non-empty. An empty first load sends nothing.
                    if (ivUserSet.size() > 0) {
                        Engine eng = Engine.getInstance();
                        ServiceRequest sReq = new ServiceRequest();
                        sReq.contactIds = new ArrayList<String>(ivUserSet);
                        // The message caches are cleared before the enquiry event is queued, and
                        // chatThreadsRequested is set before the second event is queued.
                        eng.getChatMessageController().clearCaches();
                        Log.v("tag","------------enquire new msg contact");
                        eng.addEngineEvent(1, 116, sReq);

                        Engine.getInstance().chatThreadsRequested = true;
                        eng.addEngineEvent(1, 131, null);

                    }
                    // The flag is written even when no request went out, so the enquiry block runs
                    // at most once until the flag is cleared elsewhere. commit() writes
                    // synchronously, which is acceptable on this background thread.
                    SharedPreferences.Editor editor = FacebookSdk.getApplicationContext().getSharedPreferences("contactList", 0).edit();
                    editor.putBoolean("enabled", true);
                    editor.commit();


                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The constructor points contacts at rows, so the size check below sees
                        // the new row count. For example, a search with no hits gives zero rows:
                        // the no-results text appears and an empty adapter is set.
                        adapter = new ContactsAdapter(
                                WelravoApp.getAppContext(), rows);
                        if(contacts.size() == 0){
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.no_search_item);
                            contactsList.setAdapter(adapter);
                        }else{
                            contactsList.setAdapter(adapter);
                        }
                    }
                });
            }
        });
        listThread.start();

    }

    public void search(boolean init, String searchText) {
        // If init is true or false, the result is the same; only the text decides what happens
        // next.
        this.searchText = searchText;

        this.searching = true;

        // Non-empty text restarts loader 2. Empty or null text falls back to reloadContacts, which
        // sets searching back to false, so clearing the search ends with searching false.
        if (!TextUtils.isEmpty(this.searchText)) {
            getLoaderManager().restartLoader(2, null, this);
        } else {
            reloadContacts();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe gesture starts a sync; syncContacts itself stops the indicator when a sync is
        // already running or when the poll sees completion.
        syncContacts();
    }


    /**
     * An inner class, so it reads and writes the fragment's fields directly and calls the
     * fragment's getActivity, getString and reloadContacts.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> implements ContactsAdapterMarker {
        Context context;
        private final int[] tileColors;

        public ContactsAdapter(Context context, ArrayList<ContactBean> passedContacts) {
            // This assigns the fragment's own contacts field, so the adapter and the fragment
            // share one list. populateContacts builds each new list apart and hands it over here.
            contacts = passedContacts;
            this.context = context;
            // Tile colors pick the placeholder color by row position.
            tileColors = context.getResources().getIntArray(R.array.letter_tile_colors);
        }

        @Override
        public int getItemCount() {
            // This counts the shared contacts list, which the constructor has just replaced.
            return contacts.size();
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.contacts_fragment_listitem, viewGroup, false);
            return new ContactViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder contactViewHolder, final int i) {
            int pos = i;
            if (pos < 0 || contacts.size() == 0)
                return;

            ContactBean contactBean = contacts.get(pos);
            SharedPreferences sp_voice, sp;
            sp_voice = FacebookSdk.getApplicationContext().getSharedPreferences("VmFlag", 0);
            boolean voiceMailenabled = sp_voice.getBoolean("enabled", false);
            // With the voicemail flag off, the stored JSON is read. For example,
            // {"iv_contact_ids":[{"iv_user_id":"5","is_rm_conn":"true"},{"iv_user_id":"6","is_rm_conn":"false"}]}
            // gives rmConnIds ["5"].
            if (!voiceMailenabled) {
                sp = FacebookSdk.getApplicationContext().getSharedPreferences("enquireResponse", 0);
                String s = sp.getString("value", null);
                if (s != null && rmConnLoaded == 0) {
                    try {
                        rmConnIds = new ArrayList<>();
                        JSONObject j = new JSONObject(s);
                        JSONArray ja = j.getJSONArray("iv_contact_ids");
                        for (int k = 0; k < ja.length(); k++) {
                            JSONObject jo = ja.getJSONObject(k);
                            String contactIvUserId = jo.getString("iv_user_id");
                            boolean is_rm_conn = jo.getString("is_rm_conn").equalsIgnoreCase("true") ? true : false;
                            if (is_rm_conn) {
                                rmConnIds.add(contactIvUserId);
                            }

                        }
                        // The loaded flag is set only after the whole array parses. On a
                        // JSONException it stays 0, so the next bind builds a fresh list and tries
                        // again.
                        rmConnLoaded = 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WelravoApp.updateCrashlyticsUser();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }


                }
            }

            // The color wraps around by position. With an array of eight colors, position 10 picks
            // index 2.
            int colorIndex = i % tileColors.length;
            int color = tileColors[colorIndex];
            // The selected background and tick come from membership in selectedContacts, so
            // recycled rows show the right state.
            if (selectedContacts.contains(contactBean)) {
                contactViewHolder.rootView.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_selected_state));
                contactViewHolder.selectIconView.setVisibility(View.VISIBLE);
            } else {
                contactViewHolder.rootView.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_normal_state));
                contactViewHolder.selectIconView.setVisibility(View.GONE);
            }


            // A blank name is replaced in the bean itself by the formatted number, so later binds
            // and the click handlers see that number as the name.
            if (TextUtils.isEmpty(contactBean.contactDataName)) {
                contactBean.contactDataName = contactBean.getFormattedNumber();
            }

            contactViewHolder.nameText.setText(contactBean.getContactDataName());

            boolean haveRemotePhoto = !TextUtils.isEmpty(contactBean.picRemotePath);

            // The number line fills the contact_tag string with the formatted number and the name
            // tag and renders it as HTML. It is hidden for the Help and Suggestions rows.
            contactViewHolder.numberText.setText(Html.fromHtml(context.getResources().getString(R.string.contact_tag, contactBean.formattedNumber, ContactCursorMapper.toContactInfo(contactBean).getName_tag())));
            if(contactBean.getContactDataName().equalsIgnoreCase("Help") || contactBean.getContactDataName().equalsIgnoreCase("Suggestions")) {
                contactViewHolder.numberText.setVisibility(View.GONE);
            } else {
                contactViewHolder.numberText.setVisibility(View.VISIBLE);
            }
            if (Engine.loggingEnabled)
                Log.d("PICPATH", "MissedCall Adapter------------> " + contactBean.picLocalPath + "  -------> RemotePath -------->    "
                    + contactBean.picRemotePath);
            // Photo order: a remote path loads through Glide, then a content URI, then a colored
            // oval placeholder.
            if(haveRemotePhoto) {
                if (Engine.loggingEnabled) {
                    Log.d("PICPATH", "------------> Loading image with Glide " + contactBean.picRemotePath
                        + " ----------> LocalPath ---------> " + contactBean.picLocalPath);
                }
                RequestBuilder<Drawable> thumbnailRequest = Glide
                    .with(getActivity())
                    .load(contactBean.picRemotePath);

                // Both callbacks return false, so Glide still updates the target itself. A failure
                // is only logged.
                thumbnailRequest.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            Log.d("glideexeception", e.getMessage());
                            e.printStackTrace();
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                thumbnailRequest.apply(Common.getDefaultRequestOptions());

                thumbnailRequest.into(contactViewHolder.photoView);

            } else if (contactBean.getProfilePicContentUri() != null) {
                contactViewHolder.photoView.setImageURI(Uri.parse(contactBean.getProfilePicContentUri()));
            } else {
                contactViewHolder.photoView.setImageDrawable(createAvatarPlaceholder(64, 64, color));
            }

            // typeCode 1 marks a favourite; the favourite action sets it after the repository
            // update succeeds.
            if (contactBean.typeCode == 1) {
                contactViewHolder.favIconView.setVisibility(View.VISIBLE);
            } else {
                contactViewHolder.favIconView.setVisibility(View.GONE);
            }

            if (contactBean != null) {
                // A matching id sets is_rm_conn on the bean. Nothing here clears it, so the mark
                // lasts for that bean.
                if (rmConnIds != null) {
                    for (String ivContactId : rmConnIds) {
                        if (ivContactId.equalsIgnoreCase(String.valueOf(contactBean.ivUserId))) {
                            contactBean.setIs_rm_conn(true);
                        }
                    }

                }
                // The app icon shows for contacts marked is_rm_conn and for the two support rows.
                if (contactBean.isIs_rm_conn() || contactBean.contactDataName.equalsIgnoreCase("Suggestions") || contactBean.getContactDataName().equalsIgnoreCase("help")) {
                    contactViewHolder.appIconView.setVisibility(View.VISIBLE);
                } else {
                    contactViewHolder.appIconView.setVisibility(View.GONE);
                }

            }


            // The handler reads the contact at the position captured when the row was bound.
            contactViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ContactBean contactBean1 = contacts.get(pos);
                    // Help opens the support category on its own. Suggestions also passes the row
                    // name. Both then start ConversationActivity with FINISH_AND_CLOSE set.
                    if (contactBean1.contactDataName.equalsIgnoreCase("help")) {
                        BaseActivity.openSupportCategory("IVSupport", BaseActivity.getUserSettings2());
                        Intent i =new Intent(FacebookSdk.getApplicationContext(), ConversationActivity.class);
                        i.putExtra("FINISH_AND_CLOSE", true);
                        startActivity(i);
                    } else if (contactBean1.contactDataName.equalsIgnoreCase("Suggestions")) {

                        BaseActivity.openSupportCategoryWith("IVSupport", BaseActivity.getUserSettings2(), contactBean1.contactDataName);
                        Intent i =new Intent(FacebookSdk.getApplicationContext(), ConversationActivity.class);
                        i.putExtra("FINISH_AND_CLOSE", true);
                        startActivity(i);
                    } else {
                        boolean isRmConn = false;
                        // The first conversation whose profile phone equals the contact's
                        // contactDataValue supplies the receiver id and the tile counter. With no
                        // match, badgeCount stays -1 and ivUserId stays null.
                        conversations = ChatTilesDataManager.getInstance().getMissedCallSnapshot();
                        String ivUserId = null;
                        int badgeCount = -1;

                        // Open the existing conversation when one matches the contact's number.
                        if (conversations != null) {
                            for (Iterator it = conversations.iterator(); it.hasNext(); ) {
                                ConversationBean cBean = (ConversationBean) it.next();
                                selectedProfile = cBean.profile;
                                String number = selectedProfile.phoneNumber;
                                Log.v("tag","number number:"+number);
                                if (contactBean1.contactDataValue.equals(number)) {
                                    Log.v("tag","number number yes");
                                    isRmConn = true;
                                    ivUserId = cBean.receiverId;
                                    badgeCount = cBean.lastMsgBean.conversationTileCounter;
                                    break;
                                }
                            }
                        }

                        Intent i;
                        // On a match the conversation is opened by IV_USER_ID and BADGE_COUNT.
                        // Otherwise a profile bean is built from the contact. Both paths select
                        // tab 3.
                        if (isRmConn) {
                            i = new Intent(context, ConversationActivity.class);
                            i.putExtra("IV_USER_ID", ivUserId);
                            i.putExtra("BADGE_COUNT", badgeCount);
                            i.putExtra("selectedTab", 3);


                        } else {
                            ProfileBean contactProfileBean = new ProfileBean();
                            contactProfileBean.phoneNumber = contactBean1.contactDataValue;
                            contactProfileBean.displayFormattedNumber = contactBean1.formattedNumber;
                            contactProfileBean.dataNumber = contactBean1.formattedNumber;
                            contactProfileBean.picLoaclPath = contactBean1.picLocalPath;
                            contactProfileBean.picRemotePath = contactBean1.picRemotePath;
                            contactProfileBean.dispName = contactBean1.contactDataName;
                            contactProfileBean.contactId = contactBean1.contactId;
                            contactProfileBean.enabled = contactBean1.isIs_rm_conn();
                            contactProfileBean.ivUserId = (contactBean1.getIvUserId());
                            // iv is 1 only for a positive ivUserId; zero or a negative value gives
                            // 0.
                            if (contactBean1.ivUserId > 0) {
                                contactProfileBean.iv = 1;
                            } else {
                                contactProfileBean.iv = 0;
                            }

                            i = new Intent(context, ConversationActivity.class);
                            i.putExtra("profile_bean", contactProfileBean);
                            i.putExtra("selectedTab", 3);


                        }

                        // The adapter's context is the application context, and starting an
                        // activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // a chat with another user, as the other chat openers set it
                        Engine.getInstance().getConversationUiHelper().setConversationMode(1);
                        context.startActivity(i);
                    }



                }

            });


            // A photo tap opens the mini profile sheet for the contact, except while a selection
            // is in progress.
            contactViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactBean contactBean = contacts.get(pos);
                    if (selectionMode) {
                        return;
                    }
                    if (contactBean != null) {
                        MiniProfileSheet sheet = new MiniProfileSheet();
                        // The sheet gets a profile built from the tapped contact.
                        selectedProfile = new ProfileBean();
                        selectedProfile.phoneNumber = contactBean.contactDataValue;
                        selectedProfile.displayFormattedNumber = contactBean.formattedNumber;
                        selectedProfile.dataNumber = contactBean.formattedNumber;
                        selectedProfile.picLoaclPath = contactBean.picLocalPath;
                        selectedProfile.picRemotePath = contactBean.picRemotePath;
                        selectedProfile.dispName = contactBean.contactDataName;
                        selectedProfile.contactId = contactBean.contactId;
                        selectedProfile.enabled = contactBean.isIs_rm_conn();
                        selectedProfile.ivUserId = (contactBean.getIvUserId());
                        if (contactBean.ivUserId > 0) {
                            selectedProfile.iv = 1;
                        } else {
                            selectedProfile.iv = 0;
                        }
                        sheet.show(getActivity(), contactViewHolder.nameText.getText().toString(), contactBean.getContactId(),
                            contactBean.getIvUserId(), selectedProfile);


                        // The listener is attached after show(). When the contact was deleted
                        // outside a search, the list is reloaded; during a search only the adapter
                        // is notified, because reloadContacts would restart loader 1 and drop the
                        // filter.
                        sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // -1 means the contact was deleted from the sheet.
                                if (sheet.mode == -1) {
                                    ContactsFragment.contactsChanged = true;

                                    if (!ContactsFragment.this.searching) {

                                        ContactsFragment.this.reloadContacts();

                                    } else {

                                        ContactsAdapter.this.notifyDataSetChanged();

                                    }
                                }

                                // Closing the sheet also ends any selection action mode still
                                // open.
                                if (MissedCallFragment.actionMode != null) {
                                    MissedCallFragment.actionMode.finish();
                                }
                            }
                        });
                    }
                }

            });
        }

        /**
         * Builds a filled oval of the given color whose bounds match its intrinsic size; the bind
         * code calls it with 64 by 64.
         */
        private Drawable createAvatarPlaceholder(int intrinsicWidth, int intrinsicHeight, int color) {
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.getPaint().setColor(color);
            drawable.setIntrinsicHeight(intrinsicHeight);
            drawable.setIntrinsicWidth(intrinsicWidth);
            drawable.setBounds(new Rect(0, 0, intrinsicWidth, intrinsicHeight));
            return drawable;
        }

        /**
         * Each holder registers itself as the row's long-click listener, which is how a selection
         * starts.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

            public View rootView;
            public TextView nameText;
            public CircleImageView photoView;
            public TextView numberText;
            public ImageView appIconView;
            public AppCompatImageView favIconView;
            public AppCompatImageView selectIconView;
            /**
             * The callback works on the shared selectedContacts and selectionMode, and it clears
             * the static MissedCallFragment.actionMode when the mode ends.
             */
            public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // The toast picks the plural string only for two or more contacts, so zero or
                    // one uses the singular. typeCode becomes 1 only when setContactVital reports
                    // more than zero changes, but contactsChanged is set in every case.
                    if (item.getItemId() == R.id.action_fav) {
                        int selectionSize = selectedContacts.size();
                        if (selectionSize > 1) {
                            Toast.makeText(getActivity(), selectionSize + " " + getString(R.string.contacts_have_been_added), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), selectionSize + " " + getString(R.string.contacts_has_been_added), Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < selectionSize; i++) {
                            Long contactId = selectedContacts.get(i).getContactId();

                            if (Engine.getInstance().getContactRepository().setContactVital(contactId, true) > 0) {
                                selectedContacts.get(i).typeCode = 1;
                            }
                            contactsChanged = true;

                        }
                        selectionMode = false;
                        // finish() leads to onDestroyActionMode, which clears the selection and
                        // refreshes the adapter.
                        mode.finish();

                    } else {

                        // Any other action item reloads the full list and drops the selection.
                        reloadContacts();
                        selectedContacts.clear();
                        selectionMode = false;
                    }
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.menu_contact_fragment_select, menu);
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clears the shared static reference, the selection and the flag, and then
                    // redraws every row so no tick stays visible.
                    MissedCallFragment.actionMode = null;
                    itemView.setActivated(false);
                    selectedContacts.clear();
                    selectionMode = false;
                    adapter.notifyDataSetChanged();

                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu needs no update.
                    return false;
                }
            };


            public ContactViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                nameText = itemView.findViewById(R.id.listview_item__friendNameTextView);
                numberText = itemView.findViewById(R.id.listview_item__friendNumber);
                TextView contactTypeView = itemView.findViewById(R.id.friends_list_iv_phone_contact_type);
                photoView = itemView.findViewById(R.id.listview_item__friendPhotoImageView);
                appIconView = itemView.findViewById(R.id.list_item_app_icon);
                favIconView = itemView.findViewById(R.id.listview_item_friendFav);
                selectIconView = itemView.findViewById(R.id.select_filter);
                // Long clicks go to onLongClick below; ordinary clicks are set per bind.
                itemView.setOnLongClickListener(this);
            }

            @Override
            public boolean onLongClick(View view) {
                // A favourite row cannot be selected: it is repainted as normal, a toast explains
                // why, and the event is consumed.
                ContactBean contactBean = contacts.get(getAdapterPosition());
                if (contactBean.typeCode == 1) {
                    view.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_normal_state));
                    selectIconView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), contactBean.getContactDataName() + " " + getString(R.string.already_fav_contact), Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // The first long press starts the action mode with this one contact and the
                    // title "1". Later long presses only repaint the row from the tick's current
                    // visibility and do not change selectedContacts.
                    if (!selectionMode) {
                        view.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_selected_state));
                        selectIconView.setVisibility(View.VISIBLE);
                        selectionMode = true;

                        selectedContacts.add(contactBean);
                        MissedCallFragment.actionMode = view.startActionMode(actionModeCallback);
                        MissedCallFragment.actionMode.setTitle("1");


                    } else {
                        if (selectIconView.getVisibility() == View.VISIBLE) {
                            view.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_selected_state));
                            selectIconView.setVisibility(View.VISIBLE);

                        } else {
                            view.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_normal_state));
                            selectIconView.setVisibility(View.GONE);

                        }
                    }
                    // Here selectionMode is true, so the long press is reported as handled and no
                    // click follows.
                    return selectionMode;
                }
            }

        }


    }

    /**
     * Has no members; ContactsAdapter implements it only as a type marker.
     */
    public interface ContactsAdapterMarker {
    }

    /**
     * Shows the offline banner when there is no network and hides it otherwise. Before
     * onCreateView the layout is null and the call does nothing.
     */
    public void setNetworkMsgVisible(boolean isNetwrokOn) {
        if (this.networkMsgLayout != null) {
            if (!isNetwrokOn) {
                this.networkMsgLayout.setVisibility(View.VISIBLE);
            } else {
                this.networkMsgLayout.setVisibility(View.GONE);
            }
        }
    }
}
