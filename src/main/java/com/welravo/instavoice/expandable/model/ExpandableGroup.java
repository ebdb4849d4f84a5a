package com.welravo.instavoice.expandable.model;

import com.welravo.instavoice.beans.VirtualNumSubsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of an expandable list: the country it stands for and the items shown under it when it
 * is expanded.
 */
public class ExpandableGroup {

    private final VirtualNumSubsBean virtualNumSubsBean;
    private final List<?> items;

    public ExpandableGroup(VirtualNumSubsBean virtualNumSubsBean, List<?> items) {
        this.virtualNumSubsBean = virtualNumSubsBean;
        this.items = items != null ? items : new ArrayList<Object>();
    }

    public VirtualNumSubsBean getVirtualNumSubsBean() {
        return virtualNumSubsBean;
    }

    public List<?> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }
}
