/*
 * Renders settings rows from a list of SettingsItem, all using one layout. The item type is mapped
 * to a numeric view type that decides icon tinting and whether the row expands. Expansion state is
 * stored per adapter position in a SparseBooleanArray. bindExpandableRow restores that state on
 * each bind and updates it from the ExpandableLayout callbacks, rotating the icon and informing
 * the listener. Taps toggle expandable rows; other rows go to the listener method that matches
 * their type.
 */
package com.welravo.instavoice.settings.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.settings.model.ChangeNumberItem;
import com.welravo.instavoice.settings.model.LinkNumberItem;
import com.welravo.instavoice.settings.model.SettingsItem;
import com.welravo.instavoice.utility.ProfileUtil;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    private List<SettingsItem> items;
    private SettingsActionListener listener;
    /**
     * Keyed by position, not by item. The constructor seeds false for each initial item, and a
     * position never stored also reads as false, because SparseBooleanArray.get defaults to false.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    private int accentColor, defaultIconColor;

    public SettingsAdapter(Context mContext, List<SettingsItem> items, SettingsActionListener listener) {
        this.items = items;
        this.listener = listener;

        for (int i = 0; i < this.items.size(); i++) {
            expandedStates.append(i, false);
        }

        accentColor = ContextCompat.getColor(mContext, R.color.clickable);
        ContextCompat.getColor(mContext, R.color.settings_item_subtitle);
        defaultIconColor = ContextCompat.getColor(mContext, R.color.default_icon);
        ProfileUtil.getUserContactNumbers();
    }

    @Override
    public int getItemViewType(int position) {
        // EXPANDABLE maps to 2, PHONE to 1, CHANGE_PRIMARY_NUMBER to 3, VIRTUAL to 4 and
        // EXPAND_VIRTUAL to 5. Every other type, for example LINK_NEW_NUMBER, falls through to 0.
        SettingsItem.ItemType type = items.get(position).getType();
        switch (type) {
            case EXPANDABLE:
                return 2;
            case PHONE:
                return 1;
            case CHANGE_PRIMARY_NUMBER:
                return 3;
            case VIRTUAL:
                return 4;
            case EXPAND_VIRTUAL:
                return 5;
        }
        return 0;
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, so the type only changes what onBindViewHolder
        // does.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_main, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SettingsViewHolder holder, final int position) {
        // Marking the holder as not recyclable stops RecyclerView from reusing it for another
        // position. As a result, the tint, click and expansion listeners set here stay with this
        // row.
        holder.setIsRecyclable(false);
        final SettingsItem item = items.get(position);

        holder.iconView.setImageResource(item.getIconRes());

        holder.titleView.setText(item.getSubtitle());

        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.headingView.setText(item.getTitle());
            holder.headingView.setVisibility(View.VISIBLE);
        } else {
            holder.headingView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getSummary())) {
            holder.subTitleView.setText(item.getSummary());
            holder.subTitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subTitleView.setVisibility(View.GONE);
        }

        // There is no else branch. When isVisible is false, the divider keeps whatever visibility
        // the inflated layout gives it.
        if(item.isVisible()) {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // Types 5 and 2 get accent tinting and expansion handling, and type 0 gets the default
        // tint. Types 1, 3 and 4 keep the icon untinted.
        switch (getItemViewType(position)) {
            case 5:
                bindExpandableRow(holder, item, position);
                break;
            case 2:
                bindExpandableRow(holder, item, position);
                break;
            case 0:
                holder.iconView.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
                break;
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle starts the expand or collapse, whose state updates are then handled by
                // the listener installed in bindExpandableRow.
                if (item.getType() == SettingsItem.ItemType.EXPANDABLE || item.getType() == SettingsItem.ItemType.EXPAND_VIRTUAL) {
                    holder.childLayout.toggle();
                } else {
                    if (listener != null) {
                        // These casts assume that items reporting these types are ChangeNumberItem
                        // or LinkNumberItem instances. Every remaining non-expandable type goes to
                        // onItemClick with index -1.
                        if (item.getType() == SettingsItem.ItemType.CHANGE_PRIMARY_NUMBER) {
                            listener.onChangeNumberClick((ChangeNumberItem)item);
                        } else if (item.getType() == SettingsItem.ItemType.LINK_NEW_NUMBER) {
                            listener.onLinkNumberClick((LinkNumberItem)item);
                        } else {
                            listener.onItemClick(position, -1, item);
                        }
                    }
                }

            }
        });

    }

    private void bindExpandableRow(final SettingsViewHolder holder, final SettingsItem item, final int position) {
        holder.iconView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        // Applies the stored state without animation, so a rebound row shows its arrow and child
        // area as they were left.
        holder.iconView.setRotation(expandedStates.get(position) ? 180f : 0f);
        holder.childLayout.setExpanded(expandedStates.get(position), false);
        holder.childLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                // 2: expanding
                if (state == 2 && !expandedStates.get(position)) {
                    // Checking expandedStates makes the rotation and listener call happen once per
                    // transition. While the state stays 2, only the first update still finds
                    // false, and later updates fail the check. The collapse branch works the same
                    // way in reverse.
                    createRotationAnimator(holder.iconView, 0f, 180f).start();
                    expandedStates.put(position, true);
                    if (listener != null) {
                        listener.onExpanded(position, item);
                    }
                // 1: collapsing
                } else if (state == 1 && expandedStates.get(position)) {
                    createRotationAnimator(holder.iconView, 180f, 0f).start();
                    expandedStates.put(position, false);
                    if (listener != null) {
                        listener.onCollapsed(position, item);
                    }
                }
            }
        });
    }

    private ObjectAnimator createRotationAnimator(View target, float start, float end) {
        // Animates the view's "rotation" property between the two angles over 300 ms at a constant
        // rate.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", start, end);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface SettingsActionListener {
        void onItemClick(int position, int index, SettingsItem item);

        void onExpanded(int position, SettingsItem item);

        void onCollapsed(int position, SettingsItem item);

        void onChangeNumberClick(ChangeNumberItem item);

        void onLinkNumberClick(LinkNumberItem item);

    }

    protected class SettingsViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup rootLayout;
        private AppCompatImageView iconView;
        private AppCompatTextView titleView;
        private AppCompatTextView subTitleView;
        private AppCompatTextView headingView;
        private View dividerView;
        private ExpandableLayout childLayout;

        public SettingsViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            rootLayout = itemView.findViewById(R.id.item_root_settings_layout);
            headingView = itemView.findViewById(R.id.item_root_settings_heading);
            iconView = itemView.findViewById(R.id.item_root_settings_icon);
            titleView = itemView.findViewById(R.id.item_root_settings_title);
            subTitleView = itemView.findViewById(R.id.item_root_settings_sub_title1);
            ViewGroup childView = itemView.findViewById(R.id.item_root_settings_child);
            childLayout = itemView.findViewById(R.id.item_root_settings_child_root);
            dividerView =  itemView.findViewById(R.id.item_root_settings_divider);
        }
    }

}
