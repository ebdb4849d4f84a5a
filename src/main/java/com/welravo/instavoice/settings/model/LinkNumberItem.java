/*
 * A settings row of type LINK_NEW_NUMBER with the grey add icon; the two constructors differ only
 * in the string shown and the visible flag.
 */
package com.welravo.instavoice.settings.model;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;

public class LinkNumberItem extends SettingsItem {

    /**
     * The looked-up string fills the base item's subtitle slot while the title stays null;
     * linkNumber becomes the visible flag.
     */
    public LinkNumberItem(boolean linkNumber) {
        super(ItemType.LINK_NEW_NUMBER, R.drawable.ic_add_grey_24dp, null,
                WelravoApp.getAppContext()
                .getString(R.string.settings_item_heading_link_number),
                null,
                null,
                linkNumber);
    }

    /**
     * The same row with the other string and visible set to false.
     */
    public LinkNumberItem() {
        super(ItemType.LINK_NEW_NUMBER, R.drawable.ic_add_grey_24dp, null,
                WelravoApp.getAppContext()
                .getString(R.string.reachme_number_string),
                null,
                null,
                false);
    }
}
