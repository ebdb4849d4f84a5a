/*
 * Binds contact beans to alphabetically sectioned, filterable list rows, with search and sections
 * supplied through the SearchableSectionAdapter base class. setContacts stores the list and builds
 * a StringArrayAlphabetIndexer from the contact names. matches decides which contacts pass a typed
 * filter. getView fills each recycled row with a name, a tagged number, an app badge, a favorite
 * star and an avatar, which Glide loads or which is drawn as a colored oval. Tapping the avatar
 * opens a MiniProfileSheet for the contact, and when the sheet closes the row's star is refreshed
 * from the list.
 */
package com.welravo.instavoice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welravo.instavoice.MiniProfileSheet;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.provider.ContactCursorMapper;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.contactlistview.StringArrayAlphabetIndexer;
import com.welravo.reachme.contactlistview.adapter.SearchableSectionAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter2 extends SearchableSectionAdapter<ContactBean> {

    private static final String TAG = ContactListAdapter2.class.getSimpleName();

    private Context context = null;
    private ArrayList<ContactBean> contacts = null;
    /**
     * Palette read from the letter_tile_colors array resource; placeholder avatars pick a color
     * from it by row position.
     */
    private final int[] letterTileColors;

    public ContactListAdapter2(ArrayList<ContactBean> contacts, Context context)
    {
        super();

        this.context = context;
        // The context must be an Activity, since it is cast here and later passed to
        // MiniProfileSheet.show; any other Context throws ClassCastException.
        activity = (Activity) context;
        // Also builds the section indexer, so the adapter has sections from construction on.
        setContacts(contacts);

        letterTileColors = context.getResources().getIntArray(R.array.letter_tile_colors);

        context.getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);
    }

    private Activity activity;


    private static class ContactViewHolder
    {
        public CircleImageView photoImage;
        public AppCompatImageView favoriteIcon;
        TextView nameText;
        TextView numberText;
        ImageView appIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ContactViewHolder holder;

        if (convertView == null) {

            holder = new ContactViewHolder();

            final LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.listview_item, parent, false);
            holder.photoImage = (CircleImageView) convertView.findViewById(R.id.listview_item__friendPhotoImageView);
            holder.nameText = (TextView) convertView.findViewById(R.id.listview_item__friendNameTextView);
            holder.numberText = (TextView) convertView.findViewById(R.id.listview_item__friendNumber);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.list_item_app_icon);
            TextView header_txt = convertView.findViewById(R.id.header_text);
            holder.favoriteIcon = (AppCompatImageView)convertView.findViewById(R.id.listview_item_friendFav);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ContactViewHolder) convertView.getTag();
        }


        ContactBean contact = getItem(position);

        String name = contact.contactDataName;

        // An empty or null display name falls back to contactDataValue for the row title.
        if (TextUtils.isEmpty(name)) {
            holder.nameText.setText(contact.contactDataValue);

        } else{
            holder.nameText.setText(name);

        }

        ContactInfoBean finfo = ContactCursorMapper.toContactInfo(contact);

        // The contact_tag string resource is formatted with the formatted number and the name tag
        // from ContactInfoBean, then parsed as HTML so markup in the resource is rendered.
        holder.numberText.setText(Html.fromHtml(context.getResources().getString(R.string.contact_tag,contact.formattedNumber,finfo.getName_tag())));
        if(contact.isIs_rm_conn()){
            holder.appIcon.setVisibility(View.VISIBLE);
        }else{
            holder.appIcon.setVisibility(View.GONE);
        }

        // typeCode 1 marks a favorite here and in the dismiss listener below; every other value
        // hides the star.
        if(contact.typeCode == 1){
            holder.favoriteIcon.setVisibility(View.VISIBLE);
        }else {
            holder.favoriteIcon.setVisibility(View.GONE);
        }

        if (Engine.loggingEnabled)
            Log.d(TAG,"------------> "+name+"      "+contact.contactDataValue);

        // The avatar source is chosen in this order: the remote picture path, then the profile
        // picture content URI, then a colored placeholder. The local path is only logged.
        boolean hasPicture = !TextUtils.isEmpty(contact.picRemotePath);

        if (Engine.loggingEnabled)
            Log.d("PICPATH","------------> "+contact.picLocalPath + "      "+contact.picRemotePath);

        if(hasPicture){
            if (Engine.loggingEnabled)
                Log.d("PICPATH","------------> Loading image with Glide "+contact.picRemotePath + "  "+contact.picLocalPath);

            RequestBuilder<Drawable> dr = Glide.with(context).load(contact.picRemotePath);
            // Both callbacks return false, which lets Glide carry on with its normal handling of
            // setting the loaded image or the error state on the target; the listener itself only
            // logs.
            dr.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    if(e != null) {
                        Log.d("glideexeception", e.getMessage());
                        e.printStackTrace();
                    }
                return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    Log.d(TAG,"onResourceReady");
                    return false;
                }
            });
            // The shared request options from Common are applied before into(), which starts the
            // load into the row's CircleImageView.
            dr.apply(Common.getDefaultRequestOptions());
            dr.into(holder.photoImage);
        }

        else{
            if (!TextUtils.isEmpty(contact.profilePicContentUri)){
                Glide.with(context).load(contact.profilePicContentUri).into(holder.photoImage);
            }else {

                if (Engine.loggingEnabled)
                    Log.d("PICPATH","------------> Not Loading image with Glide ");

                // The color cycles through the palette by position. For example, with 8 colors,
                // position 10 uses index 10 % 8 = 2.
                final int color = letterTileColors[position % letterTileColors.length];
                String characterToShow = "";

                // Clearing cancels any Glide request still pending on this recycled ImageView, so
                // an image requested for an earlier contact cannot later replace the placeholder
                // set next.
                Glide.with(context).clear(holder.photoImage);
                if(TextUtils.isEmpty(name)){
                    holder.photoImage.setImageResource(R.drawable.ic_person_white_120dp);
                }else {

                    // The uppercased first letter is only logged; the tile drawn below is a plain
                    // colored oval without text.
                    if (!TextUtils.isEmpty(name))
                        characterToShow = name.substring(0, 1)
                                .toUpperCase(Locale.getDefault());
                    holder.photoImage.setImageDrawable(createLetterTile(64, 64, color));

                    Log.d(TAG, "characterToShow ---------> " + characterToShow + "   " + name);
                }
            }

        }
        final ContactViewHolder finalHolder = holder;
        holder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the contact's fields into a ProfileBean for the sheet. The chained
                // assignment below leaves both dataNumber and displayFormattedNumber holding the
                // formatted number.
                ProfileBean profileBean = new ProfileBean();
                profileBean.dataNumber = contact.contactDataValue;
                profileBean.dataNumber = profileBean.displayFormattedNumber = contact.formattedNumber;
                profileBean.picLoaclPath = contact.picLocalPath;
                profileBean.picRemotePath = contact.picRemotePath;
                profileBean.dispName = contact.contactDataName;
                profileBean.contactId = contact.contactId;
                profileBean.enabled = contact.isIs_rm_conn();
                profileBean.ivUserId = contact.getIvUserId();
                // iv is 1 only for a positive ivUserId; zero or negative IDs give 0.
                if (contact.ivUserId > 0)
                    profileBean.iv = 1;
                else
                    profileBean.iv = 0;

                MiniProfileSheet chatWindowActionBar = new MiniProfileSheet();
                // The title is the text currently shown in the row, so a contact without a name
                // shows its raw value.
                chatWindowActionBar.show(activity, finalHolder.nameText.getText().toString(),
                        contacts.get(position).getContactId(), contacts.get(position).getIvUserId(), profileBean);

                // After the sheet closes, typeCode is read again from the list at this position,
                // so the star shows the value as it stands then.
                chatWindowActionBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if (contacts.get(position).typeCode == 1) {
                            finalHolder.favoriteIcon.setVisibility(View.VISIBLE);
                        } else {
                            finalHolder.favoriteIcon.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });

        return convertView;

    }

    /**
     * Replaces the list and rebuilds the section indexer from its names, which has one entry per
     * contact in the same order. A null list gives an indexer over an empty array.
     */
    public void setContacts(ArrayList<ContactBean> contacts)
    {
        this.contacts = contacts;

        String names[] = extractNames(contacts);
        setSectionIndexer(new StringArrayAlphabetIndexer(names, true));
    }

    @Override
    public CharSequence getSectionTitle(int sectionIndex) {
        // Sections come from the indexer built in setContacts, so each one is cast to its
        // AlphabetSection type; an index outside getSections() throws.
        StringArrayAlphabetIndexer.AlphabetSection stringArrayAlphabetSection = (StringArrayAlphabetIndexer.AlphabetSection) getSections()[sectionIndex];
        return stringArrayAlphabetSection.getName();
    }

    /**
     * Keeps one entry per contact, including null names, so the array stays aligned with the list;
     * null input gives an empty array.
     */
    synchronized private String[] extractNames(List<ContactBean> contacts)
    {
        ArrayList<String> results = new ArrayList<String>();

        if(contacts != null)
        {
            for(ContactBean contactBean : contacts)
            {
                results.add(contactBean.contactDataName);
            }
        }

        String[] dataStrings = results.toArray(new String[results.size()]);

        return dataStrings;
    }

    @Override
    public boolean matches(ContactBean contact, CharSequence constraint) {

        // An empty or null constraint lets every contact pass.
        if (TextUtils.isEmpty(constraint)) {
            return true;
        }
        else
        {
            // A digits-only constraint is searched for within contactDataValue, and anything else
            // within the name, both as case-insensitive substrings. For example, "98" matches a
            // value containing 98, while "+91" is not digits-only and is compared with the name.
            // An empty field never matches.
            if(TextUtils.isDigitsOnly(constraint))
            {
                String number = contact.contactDataValue;

                if (!TextUtils.isEmpty(number) && number.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                    return true;
                } else {
                    return false;
                }

            }

            else
            {
                String contactName = contact.contactDataName;
                if (!TextUtils.isEmpty(contactName) && contactName.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                    return true;
                } else {
                    return false;
                }

            }
        }
    }

    @Override
    public ArrayList<ContactBean> getContacts() {
        return contacts;
    }

    /**
     * Creates an oval drawable filled with the given color, used as a placeholder avatar.
     * @param width Width of the tile drawable
     * @param height Height of the avatar drawable
     * @param color Fill color of the oval
     */
    private Drawable createLetterTile(int width, int height, int color) {

        ShapeDrawable shapeDrawable = new ShapeDrawable();
         shapeDrawable.setShape(new OvalShape());
         shapeDrawable.getPaint().setColor(color);
         // Setting the intrinsic size lets an ImageView measure the shape, which has no size of
         // its own; the bounds give it the same drawing area, 64 by 64 with the values used above.
         shapeDrawable.setIntrinsicHeight(height);
         shapeDrawable.setIntrinsicWidth(width);
         shapeDrawable.setBounds(new Rect(0, 0, width, height));

        return shapeDrawable;

    }
}
