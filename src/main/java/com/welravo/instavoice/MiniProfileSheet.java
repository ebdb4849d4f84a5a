/*
 * Shows a dialog with a callee's number, a header picture and a list of contacts read from a
 * contact-repository cursor range. show() fills the static contacts list, builds the views and
 * displays an AlertDialog, while NumberListAdapter renders one row per contact, or one row with
 * the callee number when the list is empty. Row and phone-icon taps dismiss the dialog and place a
 * call through DialpadActivity with a ProfileBean built from the row's contact. The add icon opens
 * the system insert-contact screen. The static view and list fields are shared across instances,
 * so each show() call replaces what an earlier one set.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ContactArrayList;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.provider.ContactCursorMapper;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.reachme.activity.DialpadActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sheet the user sees is a separate AlertDialog built in show() and held in dialog, created
 * from the Activity passed to show().
 */
public class MiniProfileSheet extends BottomSheetDialogFragment {

    /**
     * These static view fields are reassigned on each show(), so they refer to the views of the
     * most recently inflated dialog.
     */
    public static RecyclerView recyclerView;
    public static RecyclerView.LayoutManager layoutManager;
    public static TextView calleeNumberView;
    public static CircleImageView profilePic;
    public static AppCompatButton closeButton;

    /**
     * Replaced with a new adapter on every show().
     */
    private static RecyclerView.Adapter numberAdapter;

    Activity activity;

    /**
     * Static and set by show(); the inner adapter reads it for its single fallback row and for
     * calls placed from that row.
     */
    public static String calleeNumber;
    /**
     * show() allocates a new list before replaceContacts fills it, and the adapter built in the
     * same call holds this same list instance.
     */
    public static ArrayList<ContactBean> contacts;



    /**
     * The AlertDialog created by the latest show(); close and click handlers dismiss it only while
     * it is showing.
     */
    private Dialog dialog;

    public int mode = 1;

    /**
     * Profile passed to show(); the add-number handler reads its dataNumber and dispName rather
     * than the tapped row's contact.
     */
    ProfileBean profileBean = null;

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.e("YMPROFILESHEET","onDismiss");

    }

    /**
     * Clears the shared contacts list and copies freshContacts into it in order; a null argument
     * leaves the list untouched. Synchronized on the class because contacts is static, and it
     * needs contacts to be non-null, which show() ensures by allocating it first.
     */
    private static synchronized void replaceContacts(final List<ContactBean> freshContacts) {

        if (freshContacts == null) {
            return;
        }
        contacts.clear();
        for (int i = 0; i < freshContacts.size(); i++)
            contacts.add(freshContacts.get(i));
    }


    /**
     * Uses MyAlertDialogStyle only above API 22 (LOLLIPOP_MR1); on API 22 and lower the plain
     * builder is used with the activity's theme.
     */
    public AlertDialog.Builder createDialogBuilder (Activity activity) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        } else {
            return new AlertDialog.Builder(activity);
        }
    }

    /**
     * Inflates and shows views, so it must run on the UI thread. cursorOffset and
     * cursorOffsetOffset go straight to ContactRepository.getCursorForRange, whose rows become
     * contacts. contacts must be filled before the adapter is created, because getItemCount and
     * the click handlers read that list.
     */
    public void show(Activity activity, String calleeNumber, Long cursorOffset, Long cursorOffsetOffset, ProfileBean profileBean) {
        this.activity = activity;
        this.calleeNumber = calleeNumber;
        // A fresh list is allocated here, so adapters from earlier show() calls keep their own
        // earlier list instances.
        contacts = new ArrayList<>();
        this.profileBean = profileBean;

        Cursor cursor = null;
        cursor = ContactRepository.getInstance().getCursorForRange(cursorOffset, cursorOffsetOffset);
        // If the mapper returns null, contacts stays empty and the sheet shows only the single
        // callee-number row.
        replaceContacts(ContactCursorMapper.cursorToContactList(cursor));

        AlertDialog.Builder alertDialogBuilder = createDialogBuilder(this.activity);
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.advanced_bottom_sheet_for_profile, null);
        closeButton = dialogView.findViewById(R.id.closeBtn);
        profilePic = dialogView.findViewById(R.id.profilePic);
        // Only the last contact supplies the header picture; with three contacts, index 2 is used.
        if(contacts.size()>0) {
            ContactBean contactBean = contacts.get(contacts.size() - 1);
            // The lookup is keyed by that contact's id and IV user id, and the returned cursor is
            // closed right away without being read.
            Cursor prefetchCursor = Engine.getInstance().getContactRepository().getCursorForRange(contactBean.getContactId(), contactBean.getIvUserId());
            if (prefetchCursor != null) {
                prefetchCursor.close();
            }
            // A remote picture path takes precedence and is loaded with Glide; otherwise a content
            // URI, if present, is set directly; with neither, profilePic keeps the image from the
            // layout.
            if (!TextUtils.isEmpty(contactBean.picRemotePath)) {
                if (Engine.loggingEnabled) {
                    Log.d("PICPATH", "------------> Loading image with Glide " + contactBean.picRemotePath + " ----------> LocalPath ---------> " + contactBean.picLocalPath);
                }
                RequestBuilder<Drawable> glideBuilder = Glide.with(WelravoApp.getAppContext()).load(contactBean.picRemotePath);
                // Both callbacks return false, so Glide still updates profilePic itself: the
                // drawable on success, or whatever the request options configure on failure.
                glideBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                     Target<Drawable> target, boolean isFirstResource) {
                        // GlideException can be null, so it is checked before logging.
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
                glideBuilder.apply(Common.getDefaultRequestOptions());
                glideBuilder.into(profilePic);
            } else if(contactBean.getProfilePicContentUri()!=null) {
                profilePic.setImageURI(Uri.parse(contactBean.getProfilePicContentUri()));
            }
        }
        calleeNumberView = dialogView.findViewById(R.id.callee_number);
        // The header shows calleeNumber exactly as passed to show().
        calleeNumberView.setText(calleeNumber);
        recyclerView = dialogView.findViewById(R.id.listNumbers);
        layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps its own reference to this list, which its click handlers read, so row
        // positions match on both sides.
        numberAdapter = new NumberListAdapter(activity, contacts);
        recyclerView.setAdapter(numberAdapter);

        // Dismisses only if the dialog exists and is still showing, so a tap after dismissal does
        // nothing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog!=null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        alertDialogBuilder.setView(dialogView);


        dialog = alertDialogBuilder.create();
        // The window feature has to be requested before the dialog is shown, hence its place
        // between create() and show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
    }


    /**
     * Binds contacts to rows; an empty list still yields one row built from the static
     * calleeNumber.
     */
    public class NumberListAdapter extends RecyclerView.Adapter<NumberListAdapter.NumberViewHolder> {
        Activity activity;
        ArrayList<ContactBean> contacts;

        public NumberListAdapter(Activity activity,ArrayList<ContactBean> contacts){
            this.contacts =contacts;
            this.activity = activity;
        }
        @Override
        public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.miniprofile_list_item, parent, false);
            return new NumberViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(NumberViewHolder holder, final int position) {
            ContactArrayList mobile = null;
            ArrayList mobileArray = null;

            // When the fragment has arguments, the entry under "serialzable" is read as a
            // ContactArrayList, and its mobile array supplies the names matched against this row's
            // contact.
            if (getArguments() != null) {
                mobile=(ContactArrayList) getArguments().getSerializable("serialzable");
                mobileArray=mobile.getMobileArray();
            }

            // Non-empty list: the row shows the contact at position with its formatted number and
            // name tag.
            if (contacts != null && contacts.size() != 0) {
                ContactBean contactBean = contacts.get(position);
                holder.numberText.setText(contactBean.getFormattedNumber());
                holder.tagText.setText(ContactCursorMapper.toContactInfo(contactBean).getName_tag());
                boolean contactFound=false;
                Log.v("tag", "-------------old-----------contact new----"  +mobileArray);

                // Without passed arguments, fall back to the device's contact names
                if(mobileArray==null)
                    mobileArray=loadPhoneContacts();
                // addNumberIcon is hidden when any name in mobileArray equals the contact's data
                // name. For example, names ["Ann", "Bob"] and a contact named "Bob" hide the icon,
                // while a contact with a null data name never matches.
                if (mobileArray != null) {
                    for (int i = 0; i < mobileArray.size(); i++) {
                        String contact = (String)mobileArray.get(i);
                        Log.v("tag", "----------------------------contact----" + contact+"-----cb nm--"+contactBean.getContactDataName());
                        if (contact != null && contact.equals(contactBean.getContactDataName())) {

                            Log.v("tag", "----------------------------contact equal----" );
                            contactFound = true;
                        }
                    }
                }
                for (ContactBean bean : contacts) {
                    Log.v("tag", "---------------ioioio-------------contact new----"  +bean.getContactDataName());

                }
                if (contactFound){
                    holder.addNumberIcon.setVisibility(View.GONE);
                }
                else {
                    holder.addNumberIcon.setVisibility(View.VISIBLE);
                }

                // Rows after the first get the call drawable, and the first row restores the
                // drawable saved by the holder. Both cases are set because a recycled holder keeps
                // whatever its last bind set.
                if (position > 0) {
                    holder.phoneIcon.setImageResource(R.drawable.call);
                } else {
                    holder.phoneIcon.setImageDrawable(holder.defaultPhoneIcon);
                }
            } else {
                // Empty list: one row with the callee number, a fixed "Mobile" tag and the reachme
                // icon hidden.
                holder.numberText.setText(calleeNumber);
                holder.tagText.setText("Mobile");
                holder.reachmeIcon.setVisibility(View.GONE);
            }

            // A row click dismisses the sheet and then calls the number. position is fixed at bind
            // time and indexes this adapter's list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog!=null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Non-empty list: the call uses the contact at the bound position. Empty list:
                    // the call goes to calleeNumber with enabled set to false.
                    if (NumberListAdapter.this.contacts.size() > 0) {
                        ContactBean contactBean = NumberListAdapter.this.contacts.get(position);
                        if (contactBean != null) {
                            ProfileBean bean = new ProfileBean();
                            // The chained assignment on the next line replaces this value, so
                            // phoneNumber and dataNumber both end up as formattedNumber.
                            bean.phoneNumber=contactBean.contactDataValue;
                            bean.phoneNumber = bean.dataNumber = contactBean.formattedNumber;
                            bean.picLoaclPath=contactBean.picLocalPath;
                            bean.picRemotePath=contactBean.picRemotePath;
                            bean.contactId = contactBean.contactId;
                            bean.enabled=contactBean.isIs_rm_conn();
                            // iv is 1 only for a positive IV user id; 0 or a negative id gives 0.
                            if (contactBean.ivUserId > 0L) {
                                bean.iv = 1;
                            } else {
                                bean.iv = 0;
                            }
                            DialpadActivity.placeCall(bean, bean.phoneNumber, NumberListAdapter.this.activity);
                        }
                    } else {
                        ProfileBean bean = new ProfileBean();
                        // The next line replaces this E.164 result with the raw calleeNumber, so
                        // placeCall receives calleeNumber as passed to show().
                        bean.phoneNumber = Common.formatE164(NumberListAdapter.this.activity, calleeNumber);
                        bean.phoneNumber = bean.dataNumber = calleeNumber;
                        bean.enabled = false;
                        DialpadActivity.placeCall(bean, bean.phoneNumber, NumberListAdapter.this.activity);
                    }
                }
            });


            // The phone icon repeats the row click: the same dismissal and the same ProfileBean,
            // built from the bound contact or from calleeNumber.
            holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog!=null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (NumberListAdapter.this.contacts.size()>0) {
                        ContactBean contactBean = NumberListAdapter.this.contacts.get(position);
                        if (contactBean != null) {
                            ProfileBean bean = new ProfileBean();
                            bean.phoneNumber=contactBean.contactDataValue;

                            bean.phoneNumber=bean.dataNumber = contactBean.formattedNumber;
                            bean.picLoaclPath = contactBean.picLocalPath;
                            bean.picRemotePath = contactBean.picRemotePath;
                            bean.contactId = contactBean.contactId;
                            bean.enabled = contactBean.isIs_rm_conn();
                            if (contactBean.ivUserId>0L) {
                                bean.iv = 1;
                            } else {
                                bean.iv=0;
                            }
                            DialpadActivity.placeCall(bean, bean.phoneNumber, NumberListAdapter.this.activity);
                        }
                    }
                    else {
                        ProfileBean bean = new ProfileBean();
                        bean.phoneNumber = Common.formatE164(NumberListAdapter.this.activity, calleeNumber);
                        bean.phoneNumber = bean.dataNumber = calleeNumber;
                        bean.enabled = false;
                        DialpadActivity.placeCall(bean, bean.phoneNumber, NumberListAdapter.this.activity);
                    }

                }
            });

            holder.addNumberIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog!=null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Taken from the profileBean given to show(), so every row's add icon offers
                    // the same number.
                    final String displayNumber = profileBean.dataNumber;

                    // The number travels both as the tel: data URI and as the PHONE extra.
                    final Uri telUri = Uri.parse(String.format("tel:%s", displayNumber));

                    final Intent insertIntent = new Intent(ContactsContract.Intents.Insert.ACTION, telUri); // Creating new contact
                    insertIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                    insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, displayNumber);
                    String name = profileBean.dispName;
                    // Every '+' is removed when the name starts with one, but only for the digits
                    // test. For example, "+15551234" becomes "15551234", counts as digits only,
                    // and gets an empty NAME extra. A name with other characters is passed as the
                    // original dispName, and a null name also gets an empty NAME.
                    if(name != null && name.startsWith("+")){
                        name = name.replace("+", "");
                    }

                    if(name != null && !TextUtils.isDigitsOnly(name)){
                        insertIntent.putExtra(ContactsContract.Intents.Insert.NAME, profileBean.dispName);
                    } else {
                        insertIntent.putExtra(ContactsContract.Intents.Insert.NAME, "");
                    }
                    insertIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The row position serves as the request code, so the activity's result
                    // callback can tell which row started the insert.
                    MiniProfileSheet.this.activity.startActivityForResult(insertIntent, position);
                }
            });
        }

        /**
         * An empty list still reports one item so the fallback callee row is shown; contacts must
         * not be null here.
         */
        @Override
        public int getItemCount() {
            if (contacts.size() == 0) return 1;

            return contacts.size();
        }

        public class NumberViewHolder extends RecyclerView.ViewHolder {
            public TextView numberText;
            public TextView tagText;
            public AppCompatImageView phoneIcon;
            public AppCompatImageView reachmeIcon;
            public AppCompatImageView addNumberIcon;
            public Drawable defaultPhoneIcon;

            /**
             * The layout's phone drawable is saved before any bind changes it, so onBindViewHolder
             * can restore it for the first row.
             */
            public NumberViewHolder(View view) {
                super(view);
                numberText = view.findViewById(R.id.phoneNumber);
                tagText = view.findViewById(R.id.tag);
                phoneIcon = view.findViewById(R.id.phoneIcn);
                defaultPhoneIcon = phoneIcon.getDrawable();
                reachmeIcon = view.findViewById(R.id.reachme_icn);
                addNumberIcon = view.findViewById(R.id.addNumber);

            }
        }

        /**
         * Reads DISPLAY_NAME from every row of ContactsContract.Contacts through the app context,
         * and returns an empty list when the query gives null or no rows. It runs on the calling
         * thread, which is the bind path here, for each bind where no arguments supply names, and
         * the query needs the READ_CONTACTS permission.
         */
        private ArrayList loadPhoneContacts() {
            ArrayList mobileArray = new ArrayList();
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Cursor phoneCursor = WelravoApp.getAppContext().getContentResolver().query(uri, null, null, null, null);
            int cnt = (phoneCursor != null) ? phoneCursor.getCount() : 0;
            if (cnt > 0) {


                while (phoneCursor != null && phoneCursor.moveToNext()) {

                    String displayName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    mobileArray.add(displayName);

                }
            }
            // The cursor is closed whether or not it had rows.
            if (phoneCursor != null) {
                phoneCursor.close();
            }

            return mobileArray;
        }

    }

}
