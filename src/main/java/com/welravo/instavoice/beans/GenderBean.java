/*
 * Holds a gender string and a selected flag, with a get/set pair for each.
 */
package com.welravo.instavoice.beans;

/**
 * A data bean of gender.
 */
public class GenderBean extends BaseBean {
    /**
     * Defaults to empty, not null.
     */
    public String gender= "";
    public boolean selected = false ;

    public String getGender() {
        return gender;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
