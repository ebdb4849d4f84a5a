/*
 * Callback receiving a chosen position with its VirtualNumSubsBean and SubsPlanDetails.
 */
package com.welravo.instavoice.adapter;

import com.welravo.instavoice.beans.VirtualNumSubsBean;
import com.welravo.instavoice.respbeans.SubsPlanDetails;

public interface PlanSelectionListener {
        void onPlanSelected(int position, VirtualNumSubsBean bean,SubsPlanDetails subsPlanDetails);

    }
