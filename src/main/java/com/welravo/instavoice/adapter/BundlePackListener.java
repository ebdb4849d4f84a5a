/*
 * Callbacks that bundle pack rows fire for buy, activate and info taps.
 */
package com.welravo.instavoice.adapter;

import com.welravo.instavoice.beans.BundlePack;

public interface BundlePackListener {
    void onBuy(BundlePack pack);
    void onActivate(BundlePack pack);
    void onInfo(BundlePack pack);
}
