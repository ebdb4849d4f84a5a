/*
 * Collects int values in a list that silently ignores every add once 1000 are held.
 */
package com.welravo.instavoice.utility;

import java.util.ArrayList;

public class BoundedIntList {
    private ArrayList<Integer> values = new ArrayList<Integer>();

    public void add(int v) {
        if (values != null && values.size() < 1000) {
            values.add(v);
        }
    }
}
