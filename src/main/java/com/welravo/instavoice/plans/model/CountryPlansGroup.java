package com.welravo.instavoice.plans.model;

import com.welravo.instavoice.beans.VirtualNumSubsBean;
import com.welravo.instavoice.expandable.model.ExpandableGroup;

/**
 * A country with its subscription plans as the group's items.
 */
public class CountryPlansGroup extends ExpandableGroup {

    public CountryPlansGroup(VirtualNumSubsBean virtualNumSubsBean) {
        super(virtualNumSubsBean, virtualNumSubsBean.getSub_plan_list());
    }
}
