/*
 * A settings row that opens to show nested rows, created only through its nested builder and
 * passed between Android components as a Parcelable. The builder collects a title, an expanded
 * title and phone-number children. build() checks them and hands its own state to the private
 * constructor, which picks the row type and icon and stores the list, view and expanded title.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, after
 * the base SettingsItem fields.
 */
package com.welravo.instavoice.settings.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.welravo.instavoice.R;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;

import java.util.ArrayList;
import java.util.List;

public class ExpandableItem extends SettingsItem implements Parcelable {

    /**
     * Nested rows shown when expanded; never null for a built item, and null only after
     * unparcelling an item whose list was written as null.
     */
    private List<SettingsItem> children;
    private View view;

    private String expandedTitle;

    public static class ExpandableItemBuilder {
        private String title;
        private String subtitle;
        private String expandedTitle;
        private String summary;
        private boolean expanded;
        private boolean virtual;
        private List<SettingsItem> children;
        private View view;

        public ExpandableItemBuilder() {
            children = new ArrayList<>();
        }

        public ExpandableItemBuilder setExpandedTitle(String expandedTitle) {
            this.expandedTitle = expandedTitle;
            return this;
        }

        public ExpandableItemBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Appends in the order given; repeated calls add to the same list, and duplicates are
         * kept.
         */
        public ExpandableItemBuilder addPhoneNumbers(List<PhoneNumberItem> items){
            children.addAll(items);
            return this;
        }

        /**
         * The checks run in this order and the first failure is thrown: missing title, then
         * missing expanded title, then exactly one of children or view must be present. For
         * example, a title and expanded title with two phone numbers and no view passes; with no
         * numbers and no view it throws BuilderInvalidDataException.
         */
        public ExpandableItem build() throws BuilderInsufficientDataException, BuilderInvalidDataException {
            if (TextUtils.isEmpty(title)) {
                throw new BuilderInsufficientDataException("Title is empty");
            } else if (TextUtils.isEmpty(expandedTitle)) {
                throw new BuilderInsufficientDataException("Expanded Title is empty");
            } else if (children.size() == 0 && view == null) {
                throw new BuilderInvalidDataException("No child associated with layout");
            } else if (children.size() > 0 && view != null) {
                throw new BuilderInvalidDataException("You can't add phone number with child");
            } else {
                return new ExpandableItem(this, subtitle, title, summary, expanded, virtual);
            }
        }

        public ExpandableItemBuilder setExpanded() {
            this.expanded = true;
            return this;
        }

        public ExpandableItemBuilder setVirtual(boolean flag) {
            this.virtual = flag;
            return this;
        }
    }

    private ExpandableItem(ExpandableItemBuilder builder, String subtitle, String title, String summary, boolean expanded, boolean virtual) {
        // The virtual flag picks EXPAND_VIRTUAL over EXPANDABLE, and expanded is handed to the
        // base item as its visible flag.
        super(virtual ? ItemType.EXPAND_VIRTUAL : ItemType.EXPANDABLE, R.drawable.ic_arrow_down_black_24dp, subtitle, title, summary, null, expanded);
        // The item keeps the builder's own list, not a copy, so numbers added to the builder after
        // build() also appear in this item.
        this.children = builder.children;
        this.view = builder.view;
        this.expandedTitle = builder.expandedTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited fields come first, then a presence byte so the reader can tell a null list
        // from an empty one. The Parcel constructor below must read in this same order.
        super.writeToParcel(dest, flags);
        if (this.children == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.children);
        }
        dest.writeValue(this.view);
        dest.writeString(this.expandedTitle);
    }

    protected ExpandableItem(Parcel in) {
        super(in);
        // Only 0x01 marks a written list; any other byte leaves children null, matching the null
        // branch in writeToParcel.
        if (in.readByte() == 0x01) {
            this.children = new ArrayList<>();
            // Each element was written with its class name, so subclasses such as PhoneNumberItem
            // come back as their own type.
            in.readList(this.children, SettingsItem.class.getClassLoader());
        } else {
            this.children = null;
        }
        this.view = (View) in.readValue(View.class.getClassLoader());
        this.expandedTitle = in.readString();
    }

    public static final Parcelable.Creator<ExpandableItem> CREATOR = new Parcelable.Creator<ExpandableItem>() {
        @Override
        public ExpandableItem createFromParcel(Parcel source) {
            return new ExpandableItem(source);
        }

        @Override
        public ExpandableItem[] newArray(int size) {
            return new ExpandableItem[size];
        }
    };
}
