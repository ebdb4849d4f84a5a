package com.welravo.instavoice.utility;

/**
 * One entry of the drawer menu: the key that tells entries apart ("home", "settings" ...), the
 * title shown and whether it can be chosen.
 */
public class DrawerItem {

    public String key;
    public String title;
    public boolean enabled;

    public DrawerItem(String key, String title, boolean enabled) {
        this.key = key;
        this.title = title;
        this.enabled = enabled;
    }
}
