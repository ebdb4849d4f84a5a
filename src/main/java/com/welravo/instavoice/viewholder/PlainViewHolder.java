/*
 * A PurchaseHistoryViewHolder that adds nothing, passing its view straight to the parent.
 */
package com.welravo.instavoice.viewholder;

import android.view.View;

public class PlainViewHolder extends PurchaseHistoryViewHolder {
    public PlainViewHolder(View mView) {
        super(mView);
    }
}
