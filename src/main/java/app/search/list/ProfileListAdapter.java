/*
 * Renders ProfileBean rows for a list, one inflated listview_item per visible row. getView hands
 * off to getRowView, which reuses or inflates the row and keeps its child views in a ViewHolder
 * tag. It fills the row only when viewType is 5: bindProfile sets the photo, the name text and the
 * app icon, and getRowView then sets the background and the number line. getCount, getItem and
 * getRowView all read the profiles field, which the constructor and setProfiles assign.
 */
package app.search.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.provider.ContactCursorMapper;
import com.welravo.instavoice.utility.Common;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProfileListAdapter extends ArrayAdapter<ProfileBean> {
    /**
     * context - Context to be used for getting style, colors, dimen, etc.
     */
    private Context context = null;
    /**
     * Resolved once in the constructor and applied to the name text of every bound row, whatever
     * the contact's enabled state.
     */
    int textColor = 0;
    /**
     * profiles - List of profile
     */
    private ArrayList<ProfileBean> profiles = null;
    private LayoutInflater inflater = null;
    /**
     * Stays -1 unless the constructor sets it; only the value 5 makes getRowView fill a row with
     * data.
     */
    private int viewType = -1;

    /**
     * ProfileListAdapter constructor - Creates an adapter for profiles.
     *
     * @param context  - Context
     * @param profiles - List of Profiles to be used for inflating views
     */
    public ProfileListAdapter(final Context context, ArrayList<ProfileBean> profiles, int viewType, View.OnClickListener listener) {
        // Resource id 0 is passed because getView is overridden, so ArrayAdapter never inflates a
        // layout of its own.
        super(context, 0, profiles);
        this.context = context;
        textColor = ResourcesCompat.getColor(context.getResources(), R.color.contacts_name_color, null);
        ResourcesCompat.getColor(context.getResources(), R.color.list_main_text, null);
        this.profiles = profiles;
        this.viewType = viewType;
        inflater = LayoutInflater.from(this.context);
        if (listener == null) {
            if (Engine.loggingEnabled)
                Log.d("SearchListAdapter", "Listener is null");
        }
    }

    /**
     * Replaces only this field, which getCount, getItem and getRowView read; ArrayAdapter's own
     * list is still the one passed to the constructor, so inherited methods such as add or remove
     * act on that list.
     */
    public void setProfiles(ArrayList<ProfileBean> profiles) {
        this.profiles = profiles;
    }

    /**
     * getCount() - To get the count of profiles
     *
     * @return the number of profiles, or 0 if there is no list
     */
    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list asks for no views.
        if (profiles != null) {
            return profiles.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    /**
     * Holds the child view lookups as the row's tag so that a recycled row skips findViewById.
     */
    public class ViewHolder {
        public CircleImageView photo;
        TextView nameText;
        TextView numberText;
        ImageView appIcon;
        View divider;
    }

    /**
     * The position must be below getCount. When the list is null or empty, convertView is returned
     * untouched, even if it is null.
     */
    public View getRowView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (profiles != null && profiles.size() > 0) {
            BaseBean baseBean = profiles.get(position);
            if (convertView == null) {
                holder = new ViewHolder();

                // The null parent means layout params declared on the layout's root are not
                // applied against the list.
                convertView = inflater.inflate(
                        R.layout.listview_item, null);

                holder.photo = convertView
                        .findViewById(R.id.listview_item__friendPhotoImageView);
                holder.nameText = convertView
                        .findViewById(R.id.listview_item__friendNameTextView);

                holder.numberText = convertView
                        .findViewById(R.id.listview_item__friendNumber);

                holder.appIcon = convertView.findViewById(R.id.list_item_app_icon);
                holder.divider = convertView.findViewById(R.id.dividerbar);
                AppCompatImageView fav = convertView.findViewById(R.id.listview_item_friendFav);

                convertView.setTag(holder);
            } else {
                // A recycled row is assumed to carry the ViewHolder that this method tagged it
                // with.
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows are reset here: the divider is always hidden and the photo tag cleared
            // before any binding.
            holder.divider.setVisibility(View.GONE);
            holder.photo.setTag(null);
            // Rows are only bound for view type 5.
            if (this.viewType == 5) {
                // For any other view type the recycled row keeps whatever the previous binding
                // left in it.
                bindProfile(baseBean, holder);
                ProfileBean sBean = (ProfileBean) baseBean;
                if (sBean.isBlocked() == 1) {
                    convertView.setBackgroundResource(R.color.friends_block_blue);
                } else {
                    convertView.setBackgroundResource(R.color.white);
                }

                // Checked after the blocked state, so a new-joined contact gets the blue
                // background and a hidden number even when isBlocked is 0.
                if (sBean.getIsNewJoined() == 1) {
                    convertView.setBackgroundResource(R.color.friends_block_blue);
                    holder.numberText.setVisibility(View.GONE);
                } else {

                    // Group contacts use INVISIBLE, which keeps the number line's space in the
                    // layout but shows no text.
                    if ("g".equals(sBean.contactType)) {
                        holder.numberText.setVisibility(View.INVISIBLE);
                    } else {
                        holder.numberText.setVisibility(View.VISIBLE);
                    }
                }
                if (sBean != null) {
                    String cId = "";
                    String formattedNumber = "";
                    ArrayList<ProfileContactInfo> cList = sBean.getContactInfo();
                    boolean setText = false;
                    if (cList != null && cList.size() > 0) {
                        // Every non-null entry overwrites cId and formattedNumber until one with
                        // ivUserId > 0 sets setText, and later entries are then skipped. For
                        // entries with ivUserId 0 "111", 7 "222" and 0 "333", the result is "222".
                        // When no entry qualifies, the last non-null entry wins.
                        for (ProfileContactInfo cInfo : cList) {
                            if (cInfo != null && !setText) {
                                if (cInfo.ivUserId > 0) {
                                    setText = true;
                                    String contactTag = cInfo.subType;
                                }
                                cId = cInfo.contactId;
                                formattedNumber = cInfo.formattedNumber;
                                String contactTYpe = cInfo.subType;

                            }
                        }
                        // An entry without a formatted number falls back to its contact id.
                        if (formattedNumber == null) {
                            formattedNumber = cId;
                        }
                    }

                    if (!TextUtils.isEmpty(formattedNumber)) {

                        formattedNumber = formattedNumber.trim();
                        if (Common.isValidPhoneNumber2(formattedNumber)) {
                            formattedNumber = formattedNumber;
                        } else {
                            formattedNumber = formattedNumber;
                        }

                        // The label comes from the bean's contactTag, not from the chosen entry.
                        // It is formatted with the number into contact_tag and parsed as HTML.
                        String conTag = ContactCursorMapper.phoneTypeLabel(sBean.contactTag);
                        holder.numberText.setText(Html.fromHtml(context.getResources().getString(R.string.contact_tag, formattedNumber, conTag)));
                    } else {
                        holder.numberText.setText("");
                    }


                    // When the display name matches the pattern, bindProfile shows the number as
                    // the name, so the number line is hidden to avoid showing it twice.
                    if (!TextUtils.isEmpty(sBean.dispName)) {
                        if (Common.isMatchingPattern(sBean.dispName)) {
                            holder.numberText.setVisibility(View.GONE);
                        }
                    }
                    long contactId = sBean.getContactId();
                    // Contact ids -1 and -2 clear the number text, but its visibility is left as
                    // set above.
                    if (contactId == -1 || contactId == -2) {
                        holder.numberText.setText("");
                    }
                }

            }
        }


        return convertView;
    }

    /**
     * getItem() - To get the selected profile based on the position
     *
     * @param position
     * @return
     */
    @Override
    public ProfileBean getItem(int position) {
        // Callers must pass a position below getCount and have a non-null list.
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows shift.
        return position;
    }

    /**
     * Sets the photo, the name text, the name colour and the app icon for one row.
     */
    private void bindProfile(BaseBean baseBean, ViewHolder holder) {
        ProfileBean bean = (ProfileBean) baseBean;
        String picMediaId = bean.picLoaclPath;
        String displayName = bean.dispName;
        int imageRes;

        // resetNumbers runs once per bean: clearing the flag makes later binds of the same bean
        // skip it.
        if (bean.visible) {
            bean.resetNumbers();
            bean.visible = false;
        }

        // A drawable chosen by contact type is used only when the bean has neither a remote path
        // nor a picUri.
        imageRes = ("g".equals(bean.contactType)) ? R.drawable.group_user : R.drawable.single_user;

        boolean hasPicRemoteKey = !TextUtils.isEmpty(bean.picRemotePath);

        if (Engine.loggingEnabled) {
            Log.d("PICPATH", "------------> " + bean.picLoaclPath + "      " + bean.picRemotePath);
        }
        // Photo sources are tried in order: picRemotePath first, then picUri, then the drawable
        // resource.
        if (hasPicRemoteKey) {
            if (Engine.loggingEnabled) {
                Log.d("PICPATH", "------------> Loading image with Glide " + bean.picRemotePath + "  " + bean.picLoaclPath);
            }
            RequestBuilder<Drawable> glideReqBuilder = Glide.with(context).load(bean.picRemotePath);


            // Both callbacks return false, so Glide still updates the target itself. The listener
            // only logs.
            glideReqBuilder.listener(new RequestListener<Drawable>() {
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
                    Log.d("SearchListAdapter", "onResourceReady");
                    return false;
                }
            });


            glideReqBuilder.apply(Common.getDefaultRequestOptions());
            glideReqBuilder.into(holder.photo);


        } else if (!TextUtils.isEmpty(bean.picUri)) {
            RequestBuilder<Drawable> glideReqBuilder = Glide.with(context).load(bean.picUri);
            glideReqBuilder.apply(Common.getDefaultRequestOptions());
            glideReqBuilder.into(holder.photo);
        } else {
            holder.photo.setImageResource(imageRes);
        }

        // With a pattern-matching display name, each entry writes the name in turn and the last
        // write wins. A null entry or a null formatted number writes phoneNumber. Entries (null,
        // "222") end as "222"; entries ("111", null) end as phoneNumber. An empty list leaves the
        // recycled text. Every other case shows phoneNumber.
        if (!TextUtils.isEmpty(bean.dispName)) {
            if (Common.isMatchingPattern(bean.dispName)) {
                ArrayList<ProfileContactInfo> cList = bean.getContactInfo();
                if (cList != null && cList.size() > 0) {
                    for (ProfileContactInfo cInfo : cList) {
                        if (cInfo != null) {
                            if (cInfo.formattedNumber != null) {
                                holder.nameText.setText(cInfo.formattedNumber);
                                continue;
                            }
                        }
                        holder.nameText.setText(bean.phoneNumber);
                    }
                }

            } else {
                holder.nameText.setText(bean.phoneNumber);
            }
        } else {

            holder.nameText.setText(bean.phoneNumber);
        }

        // Only the app icon differs between the branches: it is hidden for disabled contacts that
        // are not groups, while the colour is the same either way.
        if (!bean.enabled && !"g".equals(bean.contactType)) {
            holder.appIcon.setVisibility(View.GONE);
            holder.nameText.setTextColor(textColor);
        } else {
            holder.nameText.setTextColor(textColor);
            holder.appIcon.setVisibility(View.VISIBLE);
        }
    }
}
