/*
 * The base settings row: a type, an optional action, title, subtitle and summary text, an icon
 * resource and visible and enabled flags, shared by the other row classes. The shorter
 * constructors chain to the full eight-argument one, using CONTENT as the type and false for
 * enabled when these are left out. writeToParcel and the Parcel constructor define the base
 * layout, which subclasses extend by writing their own fields after it.
 */
package com.welravo.instavoice.settings.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SettingsItem implements Parcelable {
    /**
     * Tells how a row behaves; the subclasses choose PHONE or VIRTUAL, EXPANDABLE or
     * EXPAND_VIRTUAL, and LINK_NEW_NUMBER.
     */
    public enum ItemType {
        CONTENT, EXPANDABLE, PHONE, CHANGE_PRIMARY_NUMBER, VIRTUAL, EXPAND_VIRTUAL, LINK_NEW_NUMBER,
    }

    /**
     * Being Serializable lets Parcel.writeValue carry it; the constructor keeps nothing from its
     * argument.
     */
    public static class ItemAction implements Serializable {
        public ItemAction(String subtitle) {
        }
    }

    private ItemType type;
    private ItemAction action;
    private String title;
    private String subtitle;
    private String summary;
    private int iconRes;
    private boolean visible;
    private boolean enabled;

    public String getTitle() {
        return title;
    }

    public void setAction(ItemAction action) {
        this.action = action;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ItemType getType() {
        return type;
    }

    public SettingsItem(ItemType type, int icon, String title, String subtitle, String summary,
                        ItemAction action, boolean visible, boolean enabled) {
        this.iconRes = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.type = type;
        this.action = action;
        this.visible = visible;
        this.enabled = enabled;
    }

    public String getSummary() {
        return summary;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public SettingsItem(ItemType type, int icon, String title, String subtitle, String summary,
                        ItemAction action, boolean visible) {
        this(type, icon, title, subtitle, summary, action, visible, false);
    }

    public SettingsItem(int icon, String title, String subtitle, String summary,
                        ItemAction action, boolean visible, boolean enabled) {
        this(ItemType.CONTENT, icon, title, subtitle, summary, action, visible, enabled);
    }

    public SettingsItem(int icon, String title, String subtitle, String summary,
                        ItemAction action, boolean visible) {
        this(ItemType.CONTENT, icon, title, subtitle, summary, action, visible, false);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Leaves every field at its default, with type and action null; ChangeNumberItem is created
     * this way.
     */
    public SettingsItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.iconRes);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.summary);
        // writeValue handles null and Serializable values, which covers the enum and the action,
        // so a missing type or action comes back as null.
        dest.writeValue(this.type);
        dest.writeValue(this.action);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order as writeToParcel; subclass Parcel constructors call this first and
     * then continue with their own fields.
     */
    protected SettingsItem(Parcel in) {
        this.iconRes = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.summary = in.readString();
        this.type = (ItemType) in.readValue(ItemType.class.getClassLoader());
        this.action = (ItemAction) in.readValue(ItemAction.class.getClassLoader());
        this.visible = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
    }

    /**
     * Rebuilds a plain SettingsItem; subclasses declare their own CREATOR so that they come back
     * as their own type.
     */
    public static final Parcelable.Creator<SettingsItem> CREATOR = new Parcelable.Creator<SettingsItem>() {
        @Override
        public SettingsItem createFromParcel(Parcel source) {
            return new SettingsItem(source);
        }

        @Override
        public SettingsItem[] newArray(int size) {
            return new SettingsItem[size];
        }
    };
}
