/*
 * Supplies a two-level drawer menu to an ExpandableListView. Header rows come from the groups
 * list, and each header's child rows come from the map entry keyed by that header item. Header
 * rows choose their icon, text colour, activate/active buttons and arrows by the item's key,
 * compared case-insensitively. Each item's enabled flag switches between highlighted and muted
 * styling. Button clicks cast the context to BaseActivity, so the adapter must be created with
 * such an activity or a click throws ClassCastException.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawerItem;

import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows and resolve colours, and cast to BaseActivity inside the header button
     * click handlers.
     */
    private Context context;
    private List<DrawerItem> groups; // header items
    // child items keyed by their header item
    private HashMap<DrawerItem, List<DrawerItem>> childItems;

    /**
     * Keeps references to the given list and map rather than copies. Changes made to them later
     * appear once the list is notified of a data change.
     */
    public ExpandableMenuAdapter(Context context, List<DrawerItem> groups,
                                 HashMap<DrawerItem, List<DrawerItem>> childItems, PhoneNumberItem number) {
        this.context = context;
        this.groups = groups;
        this.childItems = childItems;
    }

    /**
     * Looks up the header at groupPosition, then that header's child list in the map. A header
     * with no map entry makes HashMap.get return null, which throws here. getChildrenCount treats
     * that same case as zero children.
     */
    @Override
    public DrawerItem getChild(int groupPosition, int childPosititon) {
        return this.childItems.get(this.groups.get(groupPosition)).get(childPosititon);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = getChild(groupPosition, childPosition).title;
        boolean enabled = getChild(groupPosition, childPosition).enabled;

        // The list hands back a previously used row as convertView. Every property set for one
        // state must therefore be reset for the other, which is why each enabled check sets a
        // colour in both branches.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_child,
					null);
        }
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        // The colour chosen here for the roaming packs key is replaced a few lines below. There
        // every child, this one included, is coloured by enabled alone.
        if (getChild(groupPosition, childPosition).key.equalsIgnoreCase("reachMeStoreRoamingPacks")){
            if (getChild(groupPosition, childPosition).enabled){
                txtListChild.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
            }
            else{
                txtListChild.setTextColor(ContextCompat.getColor(context, R.color.gray));
            }
        }
        txtListChild.setText(childText);
        // This check runs for every child after the key-specific one above, so enabled decides the
        // final text colour. The colours here are resolved through the application context.
        if (enabled){
            txtListChild.setTextColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.PrimaryColor));
        }
        else {
            txtListChild.setTextColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.gray));
        }
        return convertView;
    }

    /**
     * A header with no entry in the map reports 0 children instead of throwing, so it needs no
     * empty list in the map.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (this.childItems.get(this.groups.get(groupPosition)) == null) {
            return 0;
        }
        return this.childItems.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public DrawerItem getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Header rows are recycled across different keys, so each key branch below sets the visibility
     * of both buttons and both arrows. A key that matches no branch leaves the icon, colour,
     * buttons and arrows as the inflated or reused row already had them.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = getGroup(groupPosition).title;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_header, null);
        }
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        // The bold typeface and the title are applied on every bind, whatever the key.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        final Button btnActivate = convertView.findViewById(R.id.btnActivate);
        final Button btnActive = convertView.findViewById(R.id.btnActive);
        final ImageView downArrow = convertView.findViewById(R.id.downArrow);
        final ImageView upArrow = convertView.findViewById(R.id.upArrow);

        ImageView menuIcon = convertView.findViewById(R.id.menuIcon);

        Common.getDefaultPhoneNumber(WelravoApp.getAppContext());
        Log.d("tag","group position:"+getGroup(groupPosition).key);
        // Home shows no buttons or arrows. When disabled it uses gray text, while the other keys
        // use drawer_menu.
        if (getGroup(groupPosition).key.equalsIgnoreCase("home")){
            btnActive.setVisibility(View.GONE);
            btnActivate.setVisibility(View.GONE);
            upArrow.setVisibility(View.GONE);
            downArrow.setVisibility(View.GONE);

            if (getGroup(groupPosition).enabled){
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                menuIcon.setImageResource(R.drawable.ic_home_active);
            }
            else {
                menuIcon.setImageResource(R.drawable.ic_home_gray_24dp);
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.gray));
            }
        }
        else if (getGroup(groupPosition).key.equalsIgnoreCase("visualVoiceMailActivate")){
            // Not yet activated: only the Activate button shows, at text size 12, and its click
            // calls activateVoiceMail on the hosting activity.
            btnActivate.setVisibility(View.VISIBLE);
            btnActivate.setText(R.string.string_activate);
            btnActivate.setTextSize(12);

            btnActive.setVisibility(View.GONE);
            upArrow.setVisibility(View.GONE);
            downArrow.setVisibility(View.GONE);

            // A new listener is set on every bind, replacing any left on the recycled button by an
            // earlier binding.
            btnActivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).activateVoiceMail();
                }
            });

            if (getGroup(groupPosition).enabled){
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                menuIcon.setImageResource(R.drawable.ic_parrotr);
            }
            else{
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.drawer_menu));
                menuIcon.setImageResource(R.drawable.ic_parrotg);
            }
        }

        else if (getGroup(groupPosition).key.equalsIgnoreCase("visualVoiceMailActive")){
            // Already active: the Activate button is hidden and the Active button is shown
            // instead. Its click opens the voice mail settings on the hosting activity.
            btnActivate.setVisibility(View.GONE);
            upArrow.setVisibility(View.GONE);
            downArrow.setVisibility(View.GONE);

            btnActive.setVisibility(View.VISIBLE);
            btnActive.setText(R.string.active);
            btnActive.setTextSize(12);

            if (getGroup(groupPosition).enabled){
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                menuIcon.setImageResource(R.drawable.ic_parrotr);
            }
            else{
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.drawer_menu));
                menuIcon.setImageResource(R.drawable.ic_parrotg);
            }

            btnActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).openVoiceMailSettings();
                }
            });
        }

        else if (getGroup(groupPosition).key.equalsIgnoreCase("reachMeStore")){
            // reachMeStore and more are the only keys that show an arrow.
            btnActive.setVisibility(View.GONE);
            btnActivate.setVisibility(View.GONE);
            // isExpanded comes from the list for this group: expanded shows the up arrow and
            // collapsed shows the down arrow. The more branch repeats the same toggle.
            if (isExpanded){
                upArrow.setVisibility(View.VISIBLE);
                downArrow.setVisibility(View.GONE);
            }
            else{
                downArrow.setVisibility(View.VISIBLE);
                upArrow.setVisibility(View.GONE);
            }
            if (getGroup(groupPosition).enabled){
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                menuIcon.setImageResource(R.drawable.ic_shop_red_24dp);
            }
            else {
                menuIcon.setImageResource(R.drawable.ic_shop_black_24dp);
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.drawer_menu));
            }
        }

        else if (getGroup(groupPosition).key.equalsIgnoreCase("settings")){
            btnActivate.setVisibility(View.GONE);
            btnActive.setVisibility(View.GONE);
            upArrow.setVisibility(View.GONE);
            downArrow.setVisibility(View.GONE);

            if (getGroup(groupPosition).enabled){
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                menuIcon.setImageResource(R.drawable.ic_settings_red_24dp);
            }
            else{
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.drawer_menu));
                menuIcon.setImageResource(R.drawable.ic_settings_gray_24dp);
            }
        }

        else if (getGroup(groupPosition).key.equalsIgnoreCase("more")){
            btnActivate.setVisibility(View.GONE);
            btnActive.setVisibility(View.GONE);
            if (isExpanded){
                upArrow.setVisibility(View.VISIBLE);
                downArrow.setVisibility(View.GONE);
            }
            else {
                downArrow.setVisibility(View.VISIBLE);
                upArrow.setVisibility(View.GONE);
            }

            if (getGroup(groupPosition).enabled){
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                menuIcon.setImageResource(R.drawable.ic_more_horiz_red_24dp);
            }
            else{
                lblListHeader.setTextColor(ContextCompat.getColor(context, R.color.drawer_menu));
                menuIcon.setImageResource(R.drawable.ic_more_horiz_black_24dp);
            }
        }
        return convertView;
    }

    /**
     * Ids are positions, not tied to items, so they are reported as unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child is selectable, so child rows can receive clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
