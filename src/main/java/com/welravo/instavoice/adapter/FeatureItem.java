/*
 * Plain data for one feature card: its texts, image resource, view type and enabled flag.
 */
package com.welravo.instavoice.adapter;

public class FeatureItem {

    public String title;
    public String description;
    public int imageRes;
    public String buttonText;

    public int type;
    public boolean enabled;
}
