/*
 * Lists contacts from the app's contact provider so the user can pick some and mark them as
 * favorites. A CursorLoader runs the query, either the grouped full list (loader 1) or a
 * name-or-number search (loader 2). onLoadFinished maps the cursor to beans and setContacts swaps
 * them into the shared contacts list behind a new adapter. A first tap on a non-favorite row
 * starts an ActionMode, stored in the static MissedCallFragment.actionMode. Later taps toggle rows
 * in selectedContacts, and the favorite action writes each selected contact as vital through the
 * repository. Ending the action mode clears the selection and redraws the list.
 */
package com.welravo.instavoice;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.provider.ContactCursorMapper;
import com.welravo.instavoice.provider.InstaVoiceContract;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactActivityv3 extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Current search text; loader 2 builds its LIKE filter from it, so it must be set before that
     * loader is restarted.
     */
    public String searchQuery = "";
    /**
     * Backing list that the adapter and the click handlers index by adapter position; its contents
     * are replaced on every load.
     */
    public ArrayList<ContactBean> contacts;
    /**
     * Contacts picked during the current action mode; cleared whenever the mode is destroyed.
     */
    public ArrayList<ContactBean> selectedContacts;
    /**
     * True while an action mode is open, so that row taps toggle selection instead of starting a
     * new mode.
     */
    public boolean selectionMode;
    /**
     * Set to true when the favorite action runs and never cleared by this class.
     */
    public static boolean favoritesChanged;
    private RecyclerView.Adapter contactAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private Toolbar favoritesToolbar;
    private RecyclerView favoriteList;
    /**
     * Static, so one handler serves every instance; setContacts posts each list swap through it.
     */
    private static Handler handler = new Handler();

    /**
     * The second parameter is not read; the result depends only on whether the text is empty.
     */
    private void filterContacts(String newText, boolean resetLoader) {

        this.searchQuery = newText;
        // restartLoader discards any running search and queries again for each keystroke.
        // initLoader reuses loader 1 if it already exists and hands back its last result, so
        // clearing the search restores the full list without a new query.
        if (!TextUtils.isEmpty(searchQuery)) {
            getSupportLoaderManager().restartLoader(2, null, this);
        } else {
            getSupportLoaderManager().initLoader(1, null, this);
        }
    }

    public interface ContactSelectionMarker {
    }

    /**
     * Forces loader 1 to query again, replacing any cached cursor.
     */
    public void reloadContacts() {
        getSupportLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cl = null;
        Uri contactUri = InstaVoiceContract.ContactColumns.contentUri;

        // The selection ends with a GROUP BY clause so that rows are grouped by contact name
        String democondition = "(CONTACT_VITAL = 0 OR CONTACT_VITAL is NULL) " +
                "AND CONTACT_ID NOT IN (-1, -2) " +
                "AND (CONTACT_DATA_TYPE is null or CONTACT_DATA_TYPE NOT IN ('g'))" +
                ") GROUP BY (CONTACT_DATA_NAME";

        switch (id) {
            case 1:
                cl = new CursorLoader(WelravoApp.getAppContext(), contactUri, InstaVoiceContract.ContactColumns.contactColumns,
                        democondition, null, "CONTACT_DATA_NAME COLLATE NOCASE ASC");
                break;
            // Loader 2 is only started from filterContacts when searchQuery is non-empty.
            case 2:
                // Single quotes are doubled so the query stays inside the SQL string literal
                String escapedQuery = searchQuery != null ? searchQuery.replace("'", "''") : null;
                // SQL binds AND tighter than OR, so this reads as name LIKE q OR (vital = 0 AND
                // number LIKE q AND type is not 'g'). A name match alone is enough, whatever its
                // vital or type value. For the input o'b, both patterns become '%o''b%'.
                String condition = "CONTACT_DATA_NAME LIKE '%" + escapedQuery + "%'" +
                        " OR CONTACT_VITAL = 0 AND CONTACT_DATANUM_NORMALIZED LIKE '%" + escapedQuery + "%'" +
                        " AND (CONTACT_DATA_TYPE is null or CONTACT_DATA_TYPE NOT IN ('g'))";
                cl = new CursorLoader(WelravoApp.getAppContext(), contactUri, InstaVoiceContract.ContactColumns.contactColumns,
                        condition, null, "CONTACT_DATA_NAME COLLATE NOCASE ASC");
                break;
        }
        return cl;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_contacts_v3, menu);
        MenuItem menuItem = menu.findItem(com.welravo.instavoice.R.id.search_menu);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Each text change filters immediately; submit does nothing extra because the list is
        // already filtered.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filterContacts(newText, true);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item except the search entry, such as the toolbar's home button, closes the
        // activity.
        switch (id) {
            default:
                finish();
                break;

            case R.id.search_menu:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a plain filled oval with a fixed intrinsic size as the placeholder photo. For
     * example, 64, 64 and a tile color give a 64x64 circle in that color.
     */
    private Drawable createCircleDrawable(int width, int height, int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.setIntrinsicHeight(height);
        shapeDrawable.setIntrinsicWidth(width);
        shapeDrawable.setBounds(new Rect(0, 0, width, height));
        return shapeDrawable;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.contact_new_v3);
        favoriteList = findViewById(R.id.contact_list_fav);
        favoriteList.setHasFixedSize(true);
        favoritesToolbar = findViewById(R.id.toolbar);
        favoritesToolbar.setTitle("Add to Favorites");
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        favoriteList.setLayoutManager(layoutManager);
        // Initialise an ArrayList which will store all the contacts from the database.
        this.contacts = new ArrayList<ContactBean>();
        getSupportLoaderManager().initLoader(1, null, this);

        setSupportActionBar(favoritesToolbar);
        selectedContacts = new ArrayList<ContactBean>();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshScreen() {

    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        List<ContactBean> contactList = ContactCursorMapper.cursorToContactList(data);
        setContacts(contactList);
    }

    /**
     * A null list leaves the current contents and adapter untouched.
     */
    private synchronized void setContacts(final List<ContactBean> contactList) {

        if (contactList == null) return;

        // The clear, refill and adapter replacement run together as one queued message. A new
        // adapter is built for each load instead of notifying the old one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                contacts.clear();
                contacts.addAll(contactList);
                contactAdapter = new ContactAdapter(WelravoApp.getAppContext(), contacts);
                if(contacts.size()==0){
                    favoriteList.setAdapter(contactAdapter);
                }else {
                    favoriteList.setAdapter(contactAdapter);
                }
            }
        });

    }


    /**
     * Binds each contact row and owns the selection toggling. It reads the outer activity's
     * contacts, selectedContacts and selectionMode directly rather than keeping copies.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder>
            implements ContactSelectionMarker {
        Context context;
        /**
         * Colors for placeholder photos, read once from the letter_tile_colors array resource.
         */
        private final int[] tileColors;
        // Constructor of the class
        public ContactAdapter(Context context, ArrayList<ContactBean> contacts) {
            ContactActivityv3.this.contacts = contacts;
            this.context = context;
            tileColors = context.getResources().getIntArray(R.array.letter_tile_colors);
        }

        // get the size of the list
        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Rows whose bean has typeCode 1 cannot be selected; they are reset to the normal look and
         * a toast says they are already favorites. Other rows flip between selected and
         * unselected, and the action mode title shows the new count. Removing the last selection
         * finishes the mode.
         */
        public void toggleSelection(ContactBean contactBean, View parentView) {
            AppCompatImageView selectFilterView = parentView.findViewById(com.welravo.instavoice.R.id.select_filter);

            if (contactBean.typeCode == 1) {
                parentView.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), com.welravo.instavoice.R.color.list_item_normal_state));
                selectFilterView.setVisibility(View.GONE);
                Toast.makeText(context, contactBean.getContactDataName() + " is already a favorite.", Toast.LENGTH_SHORT).show();
            } else {
                if (selectedContacts.contains(contactBean)) {
                    parentView.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), com.welravo.instavoice.R.color.list_item_normal_state));
                    selectFilterView.setVisibility(View.GONE);
                    selectedContacts.remove(contactBean);
        /* update the title of the actionbar with current selection count */
                    MissedCallFragment.actionMode.setTitle("" + selectedContacts.size());
        /* Check whether is there any items are selected */
                    if (selectedContacts.size() == 0) {
          /* Finishing the actionmode will close the actionbar */
                        MissedCallFragment.actionMode.finish();
                    }

                } else {
                    parentView.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), com.welravo.instavoice.R.color.list_item_selected_state));
                    selectFilterView.setVisibility(View.VISIBLE);
                    selectedContacts.add(contactBean);
        /* update the title of the actionbar with current selection count */
                    MissedCallFragment.actionMode.setTitle("" + selectedContacts.size());
                }
            }

        }

        // create a new list item view for each contact and initialise it.
        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_fragment_listitem, parent, false);
            ContactViewHolder cvh = new ContactViewHolder(contactView);
            return cvh;
        }

        // Bind the creation of dynamic list items with View elements
        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {

            ContactBean bean = contacts.get(position);
            // Colors cycle by position. With a 5-color array, position 7 uses index 2.
            int tileColor = tileColors[position % tileColors.length];
            if (selectedContacts.contains(bean)) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), com.welravo.instavoice.R.color.list_item_selected_state));
                holder.selectFilterView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), com.welravo.instavoice.R.color.list_item_normal_state));
                holder.selectFilterView.setVisibility(View.GONE);
            }

            // A missing name is replaced by the formatted number on the bean itself, so later
            // reads of the name also return the number.
            if (TextUtils.isEmpty(bean.contactDataName)) {
                bean.contactDataName = bean.getFormattedNumber();
            }
            holder.nameView.setText(bean.getContactDataName());
            // The contact_tag string resource is filled with the formatted number and the name
            // tag, then parsed as HTML.
            holder.numberView.setText(Html.fromHtml(context.getResources().getString(R.string.contact_tag,
                    bean.formattedNumber, ContactCursorMapper.toContactInfo(bean).getName_tag())));

            if (bean.getProfilePicContentUri() != null) {
                holder.photoView.setImageURI(Uri.parse(bean.getProfilePicContentUri()));
            } else {
                // Contacts without a picture get a 64x64 circle in the position's tile color.
                holder.photoView.setImageDrawable(createCircleDrawable(64, 64, tileColor));
            }

            if (bean.typeCode == 1) {
                holder.favView.setVisibility(View.VISIBLE);
            } else {
                holder.favView.setVisibility(View.GONE);
            }

            if (bean != null) {
                if (bean.isIs_rm_conn()) {
                    holder.appIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.appIconView.setVisibility(View.GONE);
                }
            }
        }

        // Class to implement the list item with different view elements

        public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView nameView;
            public TextView numberView;
            public ImageView appIconView;
            public CircleImageView photoView;
            public AppCompatImageView favView;
            public AppCompatImageView  selectFilterView;
            public View itemView;
            public ContactViewHolder(View itemView) {

                super(itemView);
                this.itemView = itemView;
                nameView = itemView.findViewById(R.id.listview_item__friendNameTextView);
                numberView = itemView.findViewById(R.id.listview_item__friendNumber);
                TextView contactTypeView = itemView.findViewById(R.id.friends_list_iv_phone_contact_type);
                photoView = itemView.findViewById(R.id.listview_item__friendPhotoImageView);
                appIconView = itemView.findViewById(R.id.list_item_app_icon);
                favView = itemView.findViewById(R.id.listview_item_friendFav);

                selectFilterView = itemView.findViewById(R.id.select_filter);

                itemView.setOnClickListener(this);
            }

            /**
             * A click arriving while the row has no adapter position, for example during a layout
             * change, is ignored.
             */
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                ContactBean contactBean = contacts.get(getAdapterPosition());
                if (contactBean.typeCode == 1) {
                    v.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), com.welravo.instavoice.R.color.list_item_normal_state));
                    selectFilterView.setVisibility(View.GONE);
                    Toast.makeText(context, ContactActivityv3.this.contacts.get(getAdapterPosition()).getContactDataName() + " is already a favorite.", Toast.LENGTH_SHORT).show();
                } else {
                    // Outside selection mode, the first tap selects this row, turns selection mode
                    // on and starts the action mode with the title 1.
                    if (getActivity().selectionMode) {
                        toggleSelection(contactBean, v);
                    } else {
                        v.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), com.welravo.instavoice.R.color.list_item_selected_state));
                        selectFilterView.setVisibility(View.VISIBLE);
                        ContactActivityv3.this.selectionMode = true;
                        selectedContacts.add(ContactActivityv3.this.contacts.get(getAdapterPosition()));
                        MissedCallFragment.actionMode = v.startActionMode(actionModeCallback);
                        MissedCallFragment.actionMode.setTitle("1");
                    }
                }
            }

            /**
             * Runs the contextual bar opened by the first selection. Its favorite action persists
             * the choices, and every way out resets the selection in onDestroyActionMode.
             */
            public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_fav:
                            // Picks singular or plural wording: 1 gives "1 contact has been
                            // added", and 3 gives "3 contacts have been added".
                            int contactsCount = selectedContacts.size();
                            if (contactsCount > 1) {
                                Toast.makeText(WelravoApp.getAppContext(), contactsCount + " contacts have been added to favorites.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(WelravoApp.getAppContext(), contactsCount + " contact has been added to favorites.", Toast.LENGTH_SHORT).show();
                            }

                            for (int index = 0; index < contactsCount; index++) {

                                Long contactId = selectedContacts.get(index).getContactId();
                                // typeCode becomes 1 only when the repository reports at least one
                                // changed row. On the next bind that contact shows the favorite
                                // icon and can no longer be selected.
                                if (com.welravo.instavoice.appcore.Engine.getInstance().getContactRepository().setContactVital(contactId, true)>0){
                                    selectedContacts.get(index).typeCode = 1;
                                }
                                // Set for every selected contact, whether or not its update
                                // changed a row.
                                favoritesChanged = true;
                            }
                            selectionMode = false;
                            // Finishing triggers onDestroyActionMode, which clears the selection
                            // and redraws the list.
                            mode.finish();
                            break;
                        default:
                            // Any other item re-queries the full list and drops the selection
                            // without finishing the mode.
                            reloadContacts();
                            selectedContacts.clear();
                            selectionMode = false;
                            break;
                    }

                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Inflate a menu resource providing context menu items
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(com.welravo.instavoice.R.menu.menu_contact_fragment_select, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the menu was left unchanged.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    MissedCallFragment.actionMode = null;
                    itemView.setActivated(false);
                    selectedContacts.clear();
                    selectionMode = false;
                    contactAdapter.notifyDataSetChanged();
                }


            };

        }
        final ContactActivityv3 getActivity() {
            return ContactActivityv3.this;
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
