/*
 * Feeds the expandable number-plan list, where each group is a country and each child is one
 * SubsPlanDetails from that group's items. The base adapter decides which flat positions are
 * headers and which are children. This subclass inflates num_plan_country or num_plan_info for
 * them and passes the group's VirtualNumSubsBean to both holders, plus the plan for child rows.
 */
package com.welravo.instavoice.numplan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.PlanSelectionListener;
import com.welravo.instavoice.expandable.ExpandableRecyclerAdapter;
import com.welravo.instavoice.expandable.model.ExpandableGroup;
import com.welravo.instavoice.respbeans.SubsPlanDetails;

import java.util.List;

public class PlanCountryAdapter extends ExpandableRecyclerAdapter<CountryViewHolder, PlanInfoViewHolder> {

    private PlanSelectionListener listener;

    public PlanCountryAdapter(List<? extends ExpandableGroup> groups, PlanSelectionListener listener) {
        super(groups);
        this.listener = listener;
    }

    @Override
    public CountryViewHolder createCountryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.num_plan_country, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public PlanInfoViewHolder createPlanInfoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.num_plan_info, parent, false);
        // Every plan row gets the same listener, which the holder calls when the row is tapped.
        return new PlanInfoViewHolder(view, listener);
    }

    @Override
    public void bindPlanInfoViewHolder(PlanInfoViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // childIndex indexes group.getItems(). The cast requires every item in a group to be a
        // SubsPlanDetails, or it throws ClassCastException here.
        SubsPlanDetails planDetails = (SubsPlanDetails) group.getItems().get(childIndex);
        holder.bind(flatPosition, group.getVirtualNumSubsBean(), planDetails);
    }

    @Override
    public void bindCountryViewHolder(CountryViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.bind(flatPosition, group.getVirtualNumSubsBean());
    }
}
