package com.welravo.reachme.contactlistview;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Alphabet sections over a list of names in display order (sorted by name). A name falls in the
 * section of its first letter, upper-cased; names that are empty or start with anything but a
 * letter fall in "#". With useOnlyUsedSections only the sections that hold a name are listed,
 * otherwise "#" and A to Z always are, and an empty section points at the name that follows it.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {
    private static final String OTHERS = "#";
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final AlphabetSection[] sections;
    /** Section index of each position. */
    private final int[] sectionOfPosition;
    /** First position of each section. */
    private final int[] positionOfSection;

    public StringArrayAlphabetIndexer(String[] items, boolean useOnlyUsedSections) {
        if (items == null) {
            items = new String[0];
        }
        ArrayList<String> names = new ArrayList<>();
        if (!useOnlyUsedSections) {
            names.add(OTHERS);
            for (int i = 0; i < ALPHABET.length(); i++) {
                names.add(String.valueOf(ALPHABET.charAt(i)));
            }
        }
        // Letters of other alphabets get sections of their own, after A to Z.
        for (String item : items) {
            String name = sectionName(item);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        sections = new AlphabetSection[names.size()];
        positionOfSection = new int[names.size()];
        for (int s = 0; s < sections.length; s++) {
            sections[s] = new AlphabetSection(names.get(s));
            positionOfSection[s] = -1;
        }
        sectionOfPosition = new int[items.length];
        for (int position = 0; position < items.length; position++) {
            int s = names.indexOf(sectionName(items[position]));
            sectionOfPosition[position] = s;
            if (positionOfSection[s] == -1) {
                positionOfSection[s] = position;
            }
        }
        int next = items.length;
        for (int s = sections.length - 1; s >= 0; s--) {
            if (positionOfSection[s] == -1) {
                positionOfSection[s] = next;
            } else {
                next = positionOfSection[s];
            }
        }
    }

    private static String sectionName(String item) {
        if (TextUtils.isEmpty(item) || !Character.isLetter(item.charAt(0))) {
            return OTHERS;
        }
        return item.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sections.length == 0) {
            return 0;
        }
        sectionIndex = Math.max(0, Math.min(sectionIndex, sections.length - 1));
        return positionOfSection[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= sectionOfPosition.length) {
            return 0;
        }
        return sectionOfPosition[position];
    }

    /**
     * One section, shown by its title.
     */
    public static class AlphabetSection {
        private final String name;

        AlphabetSection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
