/*
 * Keeps a set of numeric ids in one comma-separated string held by the engine's configuration
 * reader, reached through a single shared instance. Callers add ids as text, read them back as
 * parsed Longs and remove them by value. Each change reads the saved string, edits a set of string
 * entries and writes the joined result back. All three methods are synchronized on the instance,
 * so these read-modify-write cycles do not interleave.
 */
package com.welravo.instavoice.utility;

import android.text.TextUtils;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CommaSeparatedIdStore {

    private static CommaSeparatedIdStore instance;
    /**
     * Reused by every loadIds call: it is cleared and refilled, and callers receive this same list
     * rather than a copy.
     */
    private ArrayList<Long> cachedIds = new ArrayList<Long>();

    public static CommaSeparatedIdStore getInstance() {
        if (instance == null) {
            instance = new CommaSeparatedIdStore();
        }
        return instance;
    }

    public synchronized ArrayList<Long> loadIds() {
        String ids = Engine.getInstance().getConfigurationReader().getOfflineReadMsg();
        if (ids == null) {
            // No saved values
            return null;
        }
        // The pattern also drops spaces around commas, so " 12 , 34,,x" yields 12 and 34: the
        // empty piece is skipped, and x fails to parse and is left out.
        List<String> items = Arrays.asList(ids.split("\\s*,\\s*"));
        cachedIds.clear();
        for (String string : items) {
            try {
                if (!TextUtils.isEmpty(string))
                    cachedIds.add(Long.valueOf(string.trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.cachedIds;
    }

    public synchronized void addIds(final String ids) {
        if (TextUtils.isEmpty(ids))
            return;
        final ConfigurationReader cReader = Engine.getInstance().getConfigurationReader();
        final String savedIds = cReader.getOfflineReadMsg();
        final HashSet<String> newIds = cReader.parseIdSet(ids);
        // With nothing saved, only the new set is stored; otherwise the union is stored, so an id
        // added twice stays as one entry.
        if (TextUtils.isEmpty(savedIds)) {
            cReader.setOfflineReadMsg(cReader.joinIdSet(newIds));
        } else {
            final HashSet<String> savedIdsSet = cReader.parseIdSet(savedIds);
            savedIdsSet.addAll(newIds);
            cReader.setOfflineReadMsg(cReader.joinIdSet(savedIdsSet));
        }
    }

    public synchronized void removeIds(final ArrayList<Long> idsToRemove) {
        if (idsToRemove == null)
            return;
        try {
            final ConfigurationReader cReader = Engine.getInstance().getConfigurationReader();
            final String savedIds = cReader.getOfflineReadMsg();
            if (TextUtils.isEmpty(savedIds))
                return;
            final HashSet<String> savedIdsSet = cReader.parseIdSet(savedIds);
            for (final Long id : idsToRemove) {
                // Matches each id by its decimal text, so 7 removes the entry "7".
                savedIdsSet.remove(id.toString());
            }
            cReader.setOfflineReadMsg(cReader.joinIdSet(savedIdsSet));
        } catch (final Exception e) {
        }
    }
}
