/*
 * Every count and item lookup goes through shownItems. That returns filteredItems while a
 * published search result is held, and the subclass's getContacts() otherwise. The Filter builds
 * its results in performFiltering, off the UI thread. publishResults then swaps filteredItems and
 * refreshes the list. The section calls are delegated to the indexer given to setSectionIndexer;
 * with none set, there are no sections and every index is 0.
 */
package com.welravo.reachme.contactlistview.adapter;

import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * List adapter with alphabet sections and a search filter. The subclass supplies the full list
 * (getContacts), the section titles and the match rule; while a search is active the adapter
 * shows only the items that match it.
 */
public abstract class SearchableSectionAdapter<T> extends BaseAdapter implements SectionIndexer, Filterable {
    private SectionIndexer sectionIndexer;
    /** The matching items while a search is active, else null. */
    private ArrayList<T> filteredItems;
    private Filter filter;

    public abstract CharSequence getSectionTitle(int sectionIndex);

    public abstract boolean matches(T item, CharSequence constraint);

    public abstract ArrayList<T> getContacts();

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        notifyDataSetChanged();
    }

    /**
     * When getContacts() returns null, an empty list is used, so getCount is 0 instead of failing.
     */
    private ArrayList<T> shownItems() {
        if (filteredItems != null) {
            return filteredItems;
        }
        ArrayList<T> items = getContacts();
        return items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return shownItems().size();
    }

    @Override
    public T getItem(int position) {
        // The position must be below getCount(); otherwise the list throws
        // IndexOutOfBoundsException.
        return shownItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the shown list changes.
        return position;
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer != null ? sectionIndexer.getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    /**
     * An empty constraint ends the search and shows the full list again.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint == null || constraint.length() == 0) {
                        // Null values make publishResults set filteredItems to null, which
                        // shownItems reads as the full list.
                        results.values = null;
                        results.count = getContacts() != null ? getContacts().size() : 0;
                        return results;
                    }
                    ArrayList<T> matched = new ArrayList<>();
                    ArrayList<T> all = getContacts();
                    if (all != null) {
                        // Loops over a copy taken at this point, so changes to the subclass's list
                        // during filtering do not disturb the loop.
                        for (T item : new ArrayList<>(all)) {
                            if (matches(item, constraint)) {
                                matched.add(item);
                            }
                        }
                    }
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A search with no matches stores an empty list, so the view shows no rows
                    // rather than the full list.
                    filteredItems = (ArrayList<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
