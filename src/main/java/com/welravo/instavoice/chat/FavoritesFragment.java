/*
 * Shows the user's favourite contacts (rows with CONTACT_VITAL = 1 whose data type is not 'g') and
 * lets the user call, inspect or unfavourite them. Cursor rows from the contact content provider
 * pass through ContactCursorMapper into ContactBeans, which are copied into the shared contacts
 * list; a FavoritesAdapter built on that same list then draws them. Loader 1 loads every favourite
 * and loader 2 loads only those matching searchText, and both feed the same onLoadFinished path. A
 * long press starts a selection mode whose ActionMode is kept in the static
 * MissedCallFragment.actionMode, and confirming its delete action clears each selected contact's
 * vital flag through the contact repository.
 */
package com.welravo.instavoice.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.MiniProfileSheet;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.provider.ContactCursorMapper;
import com.welravo.instavoice.provider.InstaVoiceContract;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.activity.DialpadActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Static, so every instance shares one Handler, bound to the looper of the thread that first
     * loads this class; showContacts posts its adapter rebuilds through it.
     */
    private static Handler handler = new Handler();

    /**
     * Set to true whenever this fragment drops a favourite, either by the bulk delete or by the
     * mini profile sheet path; nothing in this file reads it back.
     */
    public static boolean contactsChanged = false;

    private RecyclerView contactsList;
    private RecyclerView.LayoutManager layoutManager;


    /**
     * Filled in place by showContacts; the adapter reads this same list object for counts and
     * bindings, and removals here change what the next redraw shows.
     */
    public ArrayList<ContactBean> contacts;
    public RecyclerView.Adapter adapter;

    /**
     * Beans chosen while selectionMode is on; the delete dialog's count and the row highlights in
     * onBindViewHolder are both derived from it, and it is cleared when the action mode ends.
     */
    private ArrayList<ContactBean> selectedContacts;
    private View emptyView;
    private TextView errorText;
    private LinearLayout networkMessage;
    /**
     * When true, the mini profile sheet's dismiss handler removes the contact but skips the
     * adapter redraw.
     */
    public boolean multiSelectDisabled = false;

    /**
     * Search text entered for filtering the list
     */
    public String searchText = "";

    /**
     * True from the first long press until onDestroyActionMode; while set, row taps toggle
     * selection instead of placing a call and photo taps are ignored.
     */
    public boolean selectionMode = false;
    private SwipeRefreshLayout swipeRefresh = null;
    private ProfileBean selectedProfile = null;


    /**
     * Loader 1 adds its own GROUP BY CONTACT_ID inside the selection, so it yields one row per
     * contact; its parentheses balance only if the selection is wrapped in one outer pair. Loader
     * 2 has no grouping, so a contact can appear once per matching row, and any other id gives no
     * loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
        Uri baseUri = InstaVoiceContract.ContactColumns.contentUri;
        switch (id) {
            case 1:
                return new CursorLoader(WelravoApp.getAppContext(), baseUri,
                        InstaVoiceContract.ContactColumns.contactColumns, "CONTACT_VITAL = 1 AND (CONTACT_DATA_TYPE is null or CONTACT_DATA_TYPE NOT IN ('g'))) GROUP BY (CONTACT_ID", null,
                        "CONTACT_DATA_NAME COLLATE NOCASE ASC");
            case 2:
                // Quotes are doubled so the search text stays inside the SQL string literal
                String escapedSearch = String.valueOf(searchText).replace("'", "''");
                // Matches searchText anywhere in the name or the normalized number, so "ann"
                // matches "Joanna". Since % and _ are not escaped, they still act as LIKE
                // wildcards. SQLite's LIKE ignores case only for ASCII letters.
                return new CursorLoader(WelravoApp.getAppContext(), baseUri,
                        InstaVoiceContract.ContactColumns.contactColumns,

                        "(CONTACT_DATA_NAME LIKE '%" + escapedSearch + "%' OR CONTACT_DATANUM_NORMALIZED LIKE '%" + escapedSearch + "%') AND CONTACT_VITAL = 1 AND (CONTACT_DATA_TYPE is null or CONTACT_DATA_TYPE NOT IN ('g'))", null,
                        "CONTACT_DATA_NAME COLLATE NOCASE ASC");
            // Only ids 1 and 2 are ever started by this fragment.
            default:
                return null;
        }

    }

    /**
     * Looks up the views, starts loader 1 and sets the placeholder's content. The placeholder's
     * visibility is changed later by showContacts and the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contacts_fragment, container, false);
        contactsList = view.findViewById(R.id.contacts_list);
        // The row count changes, but the list's own size does not depend on its contents.
        contactsList.setHasFixedSize(true);

        errorText = view.findViewById(R.id.desplay_error_TV);
        emptyView = view.findViewById(R.id.empty_lyt_fav);


        swipeRefresh = view.findViewById(R.id.swipe_container);
        networkMessage = view.findViewById(R.id.network_msg);
        // Pull-to-refresh is switched off; reloads happen only through refresh and setSearchQuery.
        swipeRefresh.setEnabled(false);

        layoutManager = new LinearLayoutManager(getActivity());
        contactsList.setLayoutManager(layoutManager);


        // Created before the loader starts because showContacts writes into contacts and the
        // adapter reads selectedContacts.
        contacts = new ArrayList<ContactBean>();
        selectedContacts = new ArrayList<ContactBean>();



        // initLoader reuses an existing loader 1 and its data if one survives, for example across
        // a configuration change, instead of querying again.
        getLoaderManager().initLoader(1, null, this);

        // Sets only the icon and text of the placeholder, not whether it is shown.
        showEmptyView();


        // The banner is hidden while the device is online and shown when it is offline.
        setNetworkMessageHidden(Common.isDeviceOnline(WelravoApp.getAppContext()));


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Engine.loggingEnabled) {
            Log.e("FAVTAB", "Activity paused.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connectivity may have changed while paused, so the banner is re-evaluated on every
        // resume.
        setNetworkMessageHidden(Common.isDeviceOnline(WelravoApp.getAppContext()));
    }

    /**
     * Re-runs loader 1 from scratch, discarding any search results. The notify redraws the current
     * list until the new cursor arrives.
     */
    public void refresh() {
        getLoaderManager().restartLoader(1, null, this);
        if (adapter != null)
            adapter.notifyDataSetChanged();

        new ContactsFragment();
        // Clears ContactsFragment's static flag.
        ContactsFragment.contactsChanged = false;

        // Ending a shared action mode here runs its onDestroyActionMode, which clears the current
        // selection.
        if (MissedCallFragment.actionMode != null) {
            MissedCallFragment.actionMode.finish();
        }
        // Null before onCreateView has run, so the guard lets refresh be called early.
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");

        }
    }

    /**
     * Fills the shared empty layout with the favourites icon and message and hides its title,
     * Twitter-specific parts and button.
     */
    public void showEmptyView() {
        ImageView imgView = emptyView.findViewById(R.id.empty_imageview);

        imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_fav_16dp));
        emptyView.findViewById(R.id.empty_screen_twitter).setVisibility(View.GONE);
        emptyView.findViewById(R.id.twitter_desc).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_title_tv).setVisibility(View.GONE);
        TextView tv = emptyView.findViewById(R.id.empty_discription_tv);
        tv.setText(getString(R.string.fav_empty_msg));

        View btn = emptyView.findViewById(R.id.empty_button);
        btn.setVisibility(View.GONE);
    }

    /**
     * Both loaders arrive here, so a search result replaces the full list in the same way.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
        List<ContactBean> contactBeans = ContactCursorMapper.cursorToContactList(arg1);
        showContacts(contactBeans);
    }

    /**
     * The last shown list stays in contacts.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    /**
     * A null list is ignored and leaves the previous contents in place. Copying into the existing
     * list keeps the reference that the adapter and click handlers read; the view work is posted
     * to the handler.
     */
    private synchronized void showContacts(List<ContactBean> list) {
        if (list != null == true) {

            this.contacts.clear();

            for (int i = 0; i < list.size(); ++i) {
                this.contacts.add(list.get(i));


            }

            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The constructor assigns the same list back to contacts, so the adapter and
                    // fragment keep sharing one object.
                    adapter = new FavoritesAdapter(WelravoApp.getAppContext(), contacts);
                    // An empty result keeps the favourites placeholder if it is still showing. If
                    // an earlier non-empty list has hidden it, for example when a search then
                    // matches nothing, the no-match text is shown instead.
                    if (contacts.size() == 0) {
                        if (emptyView.getVisibility() == View.GONE) {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.no_search_item);
                        }
                        contactsList.setAdapter(adapter);
                    }

                    // Any rows at all hide both the placeholder and the no-match text.
                    if (contacts.size() != 0) {
                        errorText.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        contactsList.setVisibility(View.VISIBLE);
                        contactsList.setAdapter(adapter);
                    }
                }
            });
        }
    }

    /**
     * Marker interface implemented by the favourites adapter.
     */
    public interface ItemSelectionListener {
    }

    /**
     * Adapter for showing the favourite contacts list
     */
    public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ContactViewHolder> implements ItemSelectionListener {

        /**
         * Used only to read resources.
         */
        Context context;
        /**
         * Kept so onDestroyActionMode can close a confirmation dialog that is still open.
         */
        AlertDialog dialog = null;

        /**
         * Avatar fallback colours, picked by list position.
         */
        private final int[] tileColors;

        /**
         * Counts the fragment's list directly, so it changes as soon as that list is modified.
         */
        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Loads the tile colours once per adapter; showContacts builds a new adapter on every
         * load.
         */
        public FavoritesAdapter(Context context, ArrayList<ContactBean> contacts) {
            FavoritesFragment.this.contacts = contacts;
            this.context = context;
            tileColors = context.getResources().getIntArray(R.array.letter_tile_colors);
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
            public View rowView;
            public TextView nameText;
            public TextView numberText;
            public CircleImageView photoImage;
            public ImageView appIcon;
            public AppCompatImageView selectIcon;


            public ContactViewHolder(View v) {
                super(v);
                rowView = v;
                nameText = v.findViewById(R.id.listview_item__friendNameTextView);
                numberText = v.findViewById(R.id.listview_item__friendNumber);

                TextView mobTextView = v.findViewById(R.id.friends_list_iv_phone_contact_type);
                photoImage = v.findViewById(R.id.listview_item__friendPhotoImageView);
                appIcon = v.findViewById(R.id.list_item_app_icon);
                selectIcon = v.findViewById(R.id.select_filter);


                // Only long presses are set up here; plain taps are wired per binding in
                // onBindViewHolder.
                v.setOnLongClickListener(this);

            }

            /**
             * Outside selection mode, the pressed row is highlighted and added, selection mode
             * starts and the action mode is titled "1". Inside selection mode, the row is only
             * repainted to match its checkmark, and selectedContacts is unchanged. Returning true
             * while selecting consumes the press, so no click follows.
             */
            @Override
            public boolean onLongClick(View view) {
                ContactBean bean = contacts.get(getAdapterPosition());

                if (selectionMode) {
                    if (selectIcon.getVisibility() == View.VISIBLE) {
                        view.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_selected_state));
                        selectIcon.setVisibility(View.VISIBLE);
                    } else {
                        view.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_normal_state));
                        selectIcon.setVisibility(View.GONE);
                    }

                } else {
                    view.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_selected_state));
                    selectIcon.setVisibility(View.VISIBLE);
                    selectionMode = true;
                    selectedContacts.add(bean);
                    // Stored in MissedCallFragment's static field, where refresh, toggleSelection
                    // and the sheet's dismiss handler find and finish it.
                    MissedCallFragment.actionMode = view.startActionMode(actionModeCallback);
                    MissedCallFragment.actionMode.setTitle("1");
                }

                return selectionMode;

            }

            /**
             * Each view holder has its own callback, so itemView in onDestroyActionMode is the row
             * that started the mode.
             */
            private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.menu_favorite_fragment_select, menu);
                    return true;
                }

                // The menu is left as created.
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                    return false; // Return false if nothing is done
                }

                // Only the delete item is handled, and it only opens a confirmation; the removal
                // happens in the dialog's confirm button. The method returns false even after
                // showing the dialog.
                @Override
                public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                    if (item.getItemId() != R.id.action_delete) {
                        return false;
                    }

                    AlertDialog.Builder builder = ((BaseActivity) getActivity()).createAlertBuilder();
                    builder.setTitle(R.string.remove_frm_fav)
                            .setMessage(getString(R.string.u_r_abt_rmv) + " " + selectedContacts.size() + " " + getString(R.string.cnt_frm_fav))
                            .setCancelable(false)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                // Cancel redraws the rows but leaves the selection and the action
                                // mode in place.
                                public void onClick(DialogInterface dialog, int id) {
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Captured before the loop because selectedContacts is cleared
                                    // afterwards.
                                    int contactsListSize = selectedContacts.size();
                                    if (getActivity() != null) {
                                        // Picks the plural message for 2 or more removals and the
                                        // singular one for 0 or 1.
                                        if (contactsListSize > 1) {
                                            Toast.makeText(getActivity(), contactsListSize + " " + getString(R.string.contacts_have_been_removed), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), contactsListSize + " " + getString(R.string.contacts_has_been_removed), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // When every listed contact is selected, the list will end up
                                    // empty, so the placeholder is shown before removing.
                                    if (contacts.size() == selectedContacts.size()) {
                                        emptyView.setVisibility(View.VISIBLE);

                                    }
                                    for (int i = 0; i < contactsListSize; i++) {

                                        Long localContactid = selectedContacts.get(i).getContactId();
                                        // Clears the favourite flag in storage; a positive return
                                        // resets the bean's typeCode to 0.
                                        int ret = Engine.getInstance().getContactRepository().setContactVital(localContactid, false);

                                        if (ret > 0) {
                                            selectedContacts.get(i).typeCode = 0;
                                        }
                                        // The bean is removed from the displayed list whatever the
                                        // storage call returned.
                                        contacts.remove(selectedContacts.get(i));
                                    }
                                    contactsChanged = true;

                                    selectedContacts.clear();
                                    // Finishing runs onDestroyActionMode, whose
                                    // notifyDataSetChanged redraws the list without the removed
                                    // rows.
                                    mode.finish();
                                }
                            });
                    dialog = builder.create();
                    dialog.show();
                    return false;
                }

                // Called when the user exits the action mode
                @Override
                public void onDestroyActionMode(ActionMode mode) {

                    // The mode can end while the confirmation is still up, for example when
                    // refresh finishes it.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Clearing the shared field tells the other code that no selection is active.
                    MissedCallFragment.actionMode = null;
                    itemView.setActivated(false);
                    selectedContacts.clear();
                    // Rebinding with an empty selection clears every highlight and checkmark.
                    adapter.notifyDataSetChanged();
                    selectionMode = false;
                }
            };


        }


        /**
         * Flips one row between selected and unselected and updates the action mode title to the
         * new count. For example, with 2 selected, tapping one sets the title to "1"; tapping the
         * other brings the count to 0 and finishes the mode, which turns selectionMode off.
         */
        public void toggleSelection(ContactBean bean, View view) {
            AppCompatImageView iv = view.findViewById(R.id.select_filter);
            if (selectedContacts.contains(bean)) {
                view.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_normal_state));
                iv.setVisibility(View.GONE);
                selectedContacts.remove(bean);
                MissedCallFragment.actionMode.setTitle("" + selectedContacts.size());
                if (selectedContacts.size() == 0) {
                    MissedCallFragment.actionMode.finish();
                }
            } else {
                view.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_selected_state));
                iv.setVisibility(View.VISIBLE);
                selectedContacts.add(bean);
                if (MissedCallFragment.actionMode != null) {
                    MissedCallFragment.actionMode.setTitle("" + selectedContacts.size());
                }

            }
        }


        /**
         * Each row uses the same list item layout.
         */
        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_fragment_listitem, parent, false);

            return new ContactViewHolder(v);

        }


        /**
         * Row state is rebuilt from the current data on every bind because view holders are
         * recycled.
         */
        @Override
        public void onBindViewHolder(ContactViewHolder holder, final int position) {

            if (position < 0)
                return;
            if (contacts.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // Any bound row means the list has content, so the placeholder is hidden.
            emptyView.setVisibility(View.GONE);


            final ContactBean bean = contacts.get(position);

            // For example, with 5 colours, position 7 takes colour index 2.
            int color = tileColors[position % tileColors.length];

            // Highlight and checkmark come only from selectedContacts, so they are correct after
            // recycling.
            if (selectedContacts.contains(bean)) {
                holder.rowView.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_selected_state));
                holder.selectIcon.setVisibility(View.VISIBLE);


            } else {
                holder.rowView.setBackgroundColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.list_item_normal_state));
                holder.selectIcon.setVisibility(View.GONE);

            }


            // Caches the formatted number on the bean, so later binds skip the formatting.
            if (TextUtils.isEmpty(bean.formattedNumber))
                bean.formattedNumber = bean.getFormattedNumber();

            holder.nameText.setText(bean.getContactDataName());
            // The number line is an HTML string resource built from the raw data value and the
            // contact's name tag.
            holder.numberText.setText(Html.fromHtml(context.getResources().getString(R.string.contact_tag, bean.contactDataValue, ContactCursorMapper.toContactInfo(bean).getName_tag())));


            // The avatar comes from the remote URL if there is one, otherwise from the contact
            // photo URI, otherwise from a 64x64 circle in the position's tile colour.
            final boolean isPicUrlAvlble = !TextUtils.isEmpty(bean.picRemotePath);
            if (Engine.loggingEnabled) {
                Log.d("PICPATH", "MissedCall Adapter------------> " + bean.picLocalPath + "  -------> RemotePath -------->    " + bean.picRemotePath);
            }
            if (isPicUrlAvlble == true) {


                if (Engine.loggingEnabled) {
                    Log.d("PICPATH", "------------> Loading image with Glide " + bean.picRemotePath + " ----------> LocalPath ---------> " + bean.picLocalPath);
                }
                // Binding to the activity ties the request to the activity's lifecycle.
                RequestBuilder<Drawable> g = Glide.with(getActivity()).load(bean.picRemotePath);
                g.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false from either callback lets Glide carry on with its normal
                        // handling of the target.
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
                g.apply(Common.getDefaultRequestOptions());
                g.into(holder.photoImage);


            } else {
                if (bean.getProfilePicContentUri() != null) {

                    holder.photoImage.setImageURI(Uri.parse(bean.getProfilePicContentUri()));
                } else {
                    holder.photoImage.setImageDrawable(createCircleDrawable(64, 64, color));

                }
            }

            if (bean != null) {
                // The app badge follows the bean's isIs_rm_conn flag.
                if (bean.isIs_rm_conn()) {
                    holder.appIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.appIcon.setVisibility(View.GONE);
                }
            }

            // The bean is looked up by the position captured when this row was bound. In selection
            // mode a tap toggles that row; otherwise the tap builds a ProfileBean and places a
            // call to the normalized number.
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactBean bean = contacts.get(position);

                    if (selectionMode) {
                        toggleSelection(bean, v);
                    } else {
                        if (bean != null) {
                            selectedProfile = new ProfileBean();
                            selectedProfile.phoneNumber = bean.contactDataNumNormalized;
                            selectedProfile.dataNumber = bean.contactDataValue;
                            selectedProfile.displayFormattedNumber = bean.contactDataValue;
                            selectedProfile.picLoaclPath = bean.picLocalPath;
                            selectedProfile.picRemotePath = bean.picRemotePath;
                            selectedProfile.contactId = bean.contactId;
                            selectedProfile.enabled = bean.isIs_rm_conn();
                            selectedProfile.ivUserId = bean.getIvUserId();
                            // A positive ivUserId sets iv to 1; 0 or a negative value sets it to
                            // 0.
                            if (bean.ivUserId > 0)
                                selectedProfile.iv = 1;
                            else
                                selectedProfile.iv = 0;
                            DialpadActivity.placeCall(selectedProfile, selectedProfile.phoneNumber, getActivity());
                        }
                    }

                }

            });

            // Opens the mini profile sheet for the tapped contact, unless selection mode is on.
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactBean bean = contacts.get(position);

                    if (selectionMode)
                        return;
                    if (bean != null) {

                        final MiniProfileSheet miniProfileSheet = new MiniProfileSheet();
                        ProfileBean tappedProfile = new ProfileBean();
                        tappedProfile.phoneNumber = bean.contactDataNumNormalized;
                        tappedProfile.dataNumber = bean.contactDataValue;
                        tappedProfile.displayFormattedNumber = bean.contactDataValue;
                        tappedProfile.picLoaclPath = bean.picLocalPath;
                        tappedProfile.picRemotePath = bean.picRemotePath;
                        tappedProfile.contactId = bean.contactId;
                        tappedProfile.enabled = bean.isIs_rm_conn();
                        tappedProfile.ivUserId = bean.getIvUserId();
                        tappedProfile.iv = bean.ivUserId > 0 ? 1 : 0;
                        miniProfileSheet.show(getActivity(), holder.nameText.getText().toString(), bean.getContactId(), bean.getIvUserId(), tappedProfile);
                        miniProfileSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // A sheet mode of -1 on dismissal drops this contact from the
                                // list, sets contactsChanged and shows the placeholder if the list
                                // is now empty.
                                if (miniProfileSheet.mode == -1) {
                                    if (contacts.contains(bean)) {
                                        contacts.remove(bean);
                                    }
                                    contactsChanged = true;
                                    if (contacts.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    if (!multiSelectDisabled) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // Any open action mode is closed when the sheet goes away,
                                // clearing the selection.
                                if (MissedCallFragment.actionMode != null)
                                    MissedCallFragment.actionMode.finish();
                            }
                        });
                    }
                }

            });


        }


    }


    /**
     * Gives the oval a fixed intrinsic size and bounds, so an ImageView can size it without a
     * bitmap; called here with 64 by 64.
     */
    private Drawable createCircleDrawable(int width, int height, int dynamicColor) {
        ShapeDrawable drawableTopic = new ShapeDrawable(new OvalShape());
        drawableTopic.getPaint().setColor(dynamicColor);

        drawableTopic.setIntrinsicHeight(height);
        drawableTopic.setIntrinsicWidth(width);
        drawableTopic.setBounds(new Rect(0, 0, width, height));

        return drawableTopic;
    }

    /**
     * Passing true hides the offline banner and false shows it. Calls made before the view exists
     * are ignored.
     */
    public void setNetworkMessageHidden(boolean isHidden) {
        if (networkMessage == null)
            return;
        if (!isHidden)
            networkMessage.setVisibility(View.VISIBLE);
        else {
            networkMessage.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty query restarts loader 2, which is needed because onCreateLoader reads searchText
     * only when it builds the loader. An empty or null query falls back to refresh, which reloads
     * every favourite.
     */
    public void setSearchQuery(boolean ranAsync, String sTxt) {
        searchText = sTxt;
        if (!TextUtils.isEmpty(searchText)) {
            getLoaderManager().restartLoader(2, null, this);
        } else {
            refresh();
        }
    }
}
