/*
 * Callback that receives a chosen position and its subscription bean.
 */
package com.welravo.instavoice.adapter;

import com.welravo.instavoice.beans.VirtualNumSubsBean;

public interface VirtualNumSubsListener {
   public void onSubscriptionSelected(int pos, VirtualNumSubsBean virtualNumSubsBean);
}
