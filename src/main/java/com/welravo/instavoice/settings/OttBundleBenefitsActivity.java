package com.welravo.instavoice.settings;

/**
 * Details of a ReachMe pack for an OTT number, opened from the OTT pack list and the store's
 * packs tab. The pack is fetched and shown by its bundle_id and phone_num extras exactly as for
 * other numbers; opened from settings it offers the same server-side purchase.
 */
public class OttBundleBenefitsActivity extends BundleBenefitsActivity {
}
