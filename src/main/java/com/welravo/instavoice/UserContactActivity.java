/*
 * Shows the rows of the app's own contacts provider in a list, each with a block of raw field
 * values, sortable by contact id or by name from the options menu. Rows arrive from a CursorLoader
 * started in onCreate, and again whenever a "sync_broadcast" intent carrying sync type 3 or 5 is
 * received, which re-queries the provider directly. Both paths go through updateContacts, which
 * refills the single contacts list that the adapter also holds and then sorts it on the main
 * thread. The refresh items first check that no sync is running, then request contacts
 * permissions, and on a grant start a normal sync (code 201) or a forced one (code 202). The
 * receiver is registered only between onStart and onStop, so sync broadcasts sent while the screen
 * is stopped never reach it.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.provider.ContactCursorMapper;
import com.welravo.instavoice.provider.InstaVoiceContract;
import com.welravo.instavoice.sync.AuthenticatorService;
import com.welravo.instavoice.sync.ContactSyncManager;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UserContactActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    /**
     * Created by the no-argument constructor when the class is first initialized, so it posts to
     * that thread's looper; being static, every instance of this activity shares it, and runnables
     * posted from updateContacts and sortContacts run there in posting order.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Created once in onCreate and handed to the adapter, so it must be refilled in place, never
     * reassigned; the clear, refill and sort all happen inside main-thread runnables.
     */
    private List<ContactBean> contacts;
    /**
     * Stays null until onCreateOptionsMenu runs, which can be after the first load finishes, so
     * getSortMode must tolerate null.
     */
    private Menu optionsMenu;

    // 1 = sort by contact id, 2 = sort by name
    private int getSortMode(){

        // Before the menu exists there are no checked items to read, so the first sort after
        // launch is by contact id.
        if(optionsMenu == null){
            return 1;
        }

        // If neither sort item is checked, the fallback is also mode 1, so id order is the default
        // in every unmatched case.
        if(optionsMenu.findItem(R.id.action_sort_contact_id).isChecked()) {
            return 1;
        }else if(optionsMenu.findItem(R.id.action_sort_name).isChecked()){
            return 2;
        }else{
            return 1;
        }

    }

    /**
     * Reads the activity's contacts list through its own field; both point at the same instance,
     * so getItemCount follows every refill.
     */
    private class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder>{

        private Context context;
        private List<ContactBean> contacts;

        public class ContactViewHolder extends RecyclerView.ViewHolder {

            private AppCompatTextView contactText;
            private CircleImageView profileImage;
            public ContactViewHolder(View itemView) {
                super(itemView);
                contactText = itemView.findViewById(R.id.tv_contact_item);
                profileImage = itemView.findViewById(R.id.iv_contact_item);
            }
        }

        public ContactAdapter(Context context, List<ContactBean> contacts){
            this.context = context;
            this.contacts = contacts;
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder holder, int position) {

            if(contacts.size() > 0){
                ContactBean item = contacts.get(position);
                if(item != null) {

                    // A null or empty uri hides the image entirely; otherwise Glide loads the
                    // content uri into the circular view, tied to the activity's lifecycle.
                    if(TextUtils.isEmpty(item.getProfilePicContentUri())){
                        holder.profileImage.setVisibility(View.GONE);
                    }else{
                        holder.profileImage.setVisibility(View.VISIBLE);
                        Glide.with(UserContactActivity.this).load(item.getProfilePicContentUri()).into(holder.profileImage);
                    }

                    // Builds a multi-line debug dump; for position 0 and contact id 12 the text
                    // starts "0 -> " then a line break and "12 :: " followed by the number fields,
                    // the phone type label, the name parts, the IV user id, picture id and sync
                    // flag, each on its own line.
                    holder.contactText.setText(position + " -> \n" +
                            item.getContactId()+ " :: " + item.getContactDataNumNormalized() + " :: " +
                            item.getContactDataValue()+ " :: " + item.getFormattedNumber() + " :: "+
                            ContactCursorMapper.phoneTypeLabel(item.getContactType()) + "\n" +
                            item.getContactDataName() + " :: " + item.getFirst_name() + " :: " +
                            item.getMiddle_name() + " :: " + item.getLast_name() + " :: " +
                            item.getName_prefix() + " :: " + item.getName_suffix() + "\n" +
                            "IV userId:" + item.getIvUserId() + "\n" +
                            "Pic Id:" + item.getProfilePicId() + "\n" +
                            "Synced:" + item.isServerSync() + "\n");
                }

            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
            ContactViewHolder viewHolder = new ContactViewHolder(itemView);
            return viewHolder;
        }
    }

    /**
     * Receives the outcome of the contacts permission requests made by the two refresh menu items,
     * which pass request codes 201 and 202.
     */
    private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            // Shows the same settings hint whatever the grant results contain.
            Toast.makeText(UserContactActivity.this, "Please give the permission for contact from application settings", Toast.LENGTH_LONG).show();
        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler permissionsRequest, Activity activity, int requestCode, String[] permissions, int[] deniedIndices, RuntimePermissionHandler.DENIED_REASON denyReason) {

        }

        @Override
        public void onPermissionGranted(int requestCode, String[] permissions) {

            // Any request code other than 201 or 202 starts no sync.
            switch(requestCode){
                case 201:
                    ContactSyncManager.startSync(UserContactActivity.this, true);
                    break;
                case 202:
                    // forced sync
                    ContactSyncManager.startSync(UserContactActivity.this, true, true);
                    break;
            }


        }

        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler permissionsRequest, Activity activity, int requestCode, String[] perms) {
            // Explains why the permission is needed before asking again; Yes relaunches the
            // request through the supplied rationale handler with the same code and permissions,
            // while No or cancelling leaves it unrequested.
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(UserContactActivity.this);
            // setup title
            alertDialogBuilder.setTitle(null);
            // setup message
            alertDialogBuilder.setMessage("App needs contacts permission to fetch the contacts from your native contact book. Are you comfortable to provide this permission?");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    permissionsRequest.launchPermissionRequest(activity, requestCode, perms);
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // create alert dialog
            androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

            // show alert dialog
            alertDialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are built before loadContacts so that loader results always have a
        // target list and a bound adapter.
        setContentView(R.layout.activity_user_contact);

        recyclerView = findViewById(R.id.rv);
        contacts = new ArrayList<>();
        adapter = new ContactAdapter(UserContactActivity.this, contacts);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Must follow setSupportActionBar, or getSupportActionBar would return null; this title
        // remains until sortContacts posts the total.
        getSupportActionBar().setTitle("Loading contacts...");

        loadContacts();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the whole contacts table with no selection and no sort order; ordering is
        // applied afterwards by sortContacts.
        Uri contentUri = InstaVoiceContract.ContactColumns.contentUri;

        return new CursorLoader(this,
                contentUri,
                InstaVoiceContract.ContactColumns.contactColumns,
                null,
                null,
                null);
    }

    private void loadContacts(){

        // initLoader with id 1 reuses an existing loader across configuration changes and
        // redelivers its last cursor, so onLoadFinished can fire again with data already shown.
        getSupportLoaderManager().initLoader(1, null, this);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The mapper turns the cursor into beans; a null result is ignored by updateContacts, so
        // the list keeps its current rows.
        updateContacts(ContactCursorMapper.cursorToContactList(data));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        optionsMenu = menu;
        // The menu reference is stored before inflating so getSortMode and the sort handlers can
        // read and set the checked states later.
        getMenuInflater().inflate(R.menu.user_contact, optionsMenu);
        return super.onCreateOptionsMenu(optionsMenu);

    }

    /**
     * Sorts the contacts by the selected sort mode and refreshes the list on the main thread.
     */
    private void sortContacts(){

        // Read once before sorting so every comparison in this pass uses the same mode even if the
        // menu changes meanwhile.
        final int sortMode = getSortMode();

        Collections.sort(contacts, new Comparator<ContactBean>() {
            @Override
            public int compare(ContactBean o1, ContactBean o2) {

                // Null beans sort before all non-null ones in every mode.
                if(o1 == null && o2 == null){
                    return 0;
                }else if(o1 == null){
                    return -1;
                }else if(o2 == null){
                    return 1;
                }

                switch(sortMode) {
                    case 1:

                        // Long.compare exists only from API 19; the manual branch gives the same
                        // sign, e.g. ids 5 and 9 give -1 and ids 9 and 5 give 1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            return Long.compare(o1.getContactId(), o2.getContactId());

                        } else {

                            if (o1.getContactId() == o2.getContactId()) {

                                return 0;
                            } else if (o1.getContactId() > o2.getContactId()) {

                                return 1;
                            } else {

                                return -1;
                            }
                        }
                    case 2:

                        // Null names sort first; non-null names use String.compareTo, which
                        // compares UTF-16 code units and is case-sensitive, so "Zoe" sorts before
                        // "adam".
                        if(o1.getContactDataName() == null && o2.getContactDataName() == null){
                            return 0;
                        }

                        if(o1.getContactDataName() == null){
                            return -1;
                        }else if(o2.getContactDataName() == null){
                            return 1;
                        }

                        return o1.getContactDataName().compareTo(o2.getContactDataName());
                    // Returning 0 for an unknown mode leaves the order as it was, because
                    // Collections.sort is stable.
                    default:
                        return 0;
                }

            }
        });

        // The adapter notification and toolbar update are posted through this handler instead of
        // being run directly.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list was reordered in place, so the whole data set is redrawn; the title
                // then shows the count, e.g. "Total contacts: 42" for 42 rows.
                adapter.notifyDataSetChanged();

                getSupportActionBar().setTitle(String.format(Locale.getDefault(), "Total contacts: %d", contacts.size()));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both refresh items share the check for an already running sync before asking for
        // permissions.
        if(item.getItemId() == R.id.action_refresh || item.getItemId() == R.id.action_refresh_force){

            // Checks the app's sync account for the system contacts authority; returning false
            // reports the item as not handled and requests nothing.
            if(ContentResolver.isSyncActive(AuthenticatorService.getAccount("com.welravo.instavoice.account"), ContactsContract.AUTHORITY)){

                Toast.makeText(UserContactActivity.this, "Please wait. Sync is in progress..", Toast.LENGTH_SHORT).show();

                return false;
            }

            if(item.getItemId() == R.id.action_refresh) {

                RuntimePermissionHandler.requestPermissions(201,
                        UserContactActivity.this,
                        permissionCallback,
                        PermissionUtil.contactsPermissions);
            }else{

                RuntimePermissionHandler.requestPermissions(202,
                        UserContactActivity.this,
                        permissionCallback,
                        PermissionUtil.contactsPermissions);
            }

        }else if(item.getGroupId() == R.id.action_sort){
            // sort only contacts

            if(item.getItemId() == R.id.action_sort_contact_id){

                // The two sort items are kept mutually exclusive by hand, since getSortMode reads
                // their checked states.
                optionsMenu.findItem(R.id.action_sort_contact_id).setChecked(true);
                optionsMenu.findItem(R.id.action_sort_name).setChecked(false);

            }else if(item.getItemId() == R.id.action_sort_name){

                optionsMenu.findItem(R.id.action_sort_name).setChecked(true);
                optionsMenu.findItem(R.id.action_sort_contact_id).setChecked(false);
            }

            // Re-sorts the rows already loaded; it does not query the provider again.
            sortContacts();
        }

        // Refresh and sort items also fall through to the superclass, as do all other items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the results to RuntimePermissionHandler, which was given permissionCallback
        // when the request was made.
        RuntimePermissionHandler.onRequestPermissionsResult(UserContactActivity.this, requestCode, permissions, grantResults);
    }

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Intents without the sync type extra are ignored.
            if(intent.hasExtra("sync_type_broadcast")){

                // The default 0 matches no case, so a missing value does nothing.
                int syncType = intent.getIntExtra("sync_type_broadcast", 0);
                Cursor dbCursor;
                switch(syncType){
                    case 1:

                        // Type 1 only updates the title; the list is left untouched until type 3
                        // or 5 arrives.
                        getSupportActionBar().setTitle("Syncing contacts...");

                        break;

                    case 3:
                    case 5:
                        // This path bypasses the loader and queries the provider synchronously on
                        // the thread that delivers the broadcast; every other sync type is
                        // ignored.
                        dbCursor = getContentResolver().query(InstaVoiceContract.ContactColumns.contentUri,
                                InstaVoiceContract.ContactColumns.contactColumns, null, null, null);

                        updateContacts(ContactCursorMapper.cursorToContactList(dbCursor));
                        break;
                }

            }

        }
    };

    /**
     * A null list is ignored, so the current rows stay on screen. The clear, refill and sort run
     * on the main thread. The same list instance is refilled rather than replaced because the adapter
     * holds a reference to it.
     */
    private synchronized void updateContacts(final List<ContactBean> newContacts){

        if(newContacts == null)
            return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                contacts.clear();
                contacts.addAll(newContacts);
                // Sorting here runs after the refill on the main thread, and its own posted
                // runnable later refreshes the title with the new count.
                sortContacts();
                // Redraws right away; the runnable posted by sortContacts redraws once more when
                // it runs.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // register for broadcast receiver here
        registerReceiver(syncReceiver, new IntentFilter("sync_broadcast"));

    }

    /**
     * Paired with the register call in onStart, so the receiver is unregistered exactly once per
     * registration; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // unregister for broadcast receiver here
        unregisterReceiver(syncReceiver);

    }

}
