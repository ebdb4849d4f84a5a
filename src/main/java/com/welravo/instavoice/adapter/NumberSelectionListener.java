/*
 * Callback receiving the chosen position and its VirtualNumberBean.
 */
package com.welravo.instavoice.adapter;

import com.welravo.instavoice.beans.VirtualNumberBean;

public  interface NumberSelectionListener {
    void onNumberSelected(int position, VirtualNumberBean bean);
}
