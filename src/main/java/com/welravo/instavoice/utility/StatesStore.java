/*
 * Reads and writes rows of the states table through the engine's database manager. It converts
 * between cursor rows or ContentValues and StatesBean objects using the state_id, state_nm and
 * country_code columns. getInstance hands out a single lazily created instance and reset drops it,
 * after which the next call builds a new one.
 */
package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.StatesBean;
import com.welravo.instavoice.database.TableType;

import java.util.ArrayList;

public class StatesStore {

    private StatesStore() {
    }

    private static StatesStore instance = null;

    public static StatesStore getInstance() {

        if (null == instance)
            instance = new StatesStore();

        return instance;
    }

    /**
     * Returns null for an empty country code, for a query that throws, or for a null cursor;
     * otherwise the list may be empty. The code is escaped with sqlEscapeString before it goes
     * into the selection.
     */
    public ArrayList<StatesBean> getStatesByCountry(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return null;
        }
        Cursor statesCursor = null;
        ArrayList<StatesBean> statesList = null;
        try {
            statesCursor = Engine.getInstance().getDatabaseManager()
                    .queryTable(TableType.StatesTable, null,
                            "country_code = " + DatabaseUtils.sqlEscapeString(countryCode), null,
                            null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logError("getStateList() : caught exception" + e);
            }
        }

        if (null != statesCursor) {
            // cursorToStates closes the cursor, so it is not touched after this.
            statesList = cursorToStates(statesCursor);
        }
        return statesList;
    }

    private ContentValues[] toContentValues(ArrayList<StatesBean> states) {

        // Null or empty input yields null, which insertStates treats as nothing to insert.
        if (null == states || states.size() <= 0)
            return null;
        ContentValues valuesArray[] = new ContentValues[states.size()];
        int count = states.size();
        for (int i = 0; i < count; i++) {
            ContentValues cv = new ContentValues();
            cv.put("state_id", states.get(i).getStateId());
            cv.put("state_nm", states.get(i).getStateName());
            cv.put("country_code", states.get(i).getCountryCode());
            valuesArray[i] = cv;
        }

        return valuesArray;
    }

    private ArrayList<StatesBean> cursorToStates(Cursor statesCursor) {
        if (null == statesCursor || statesCursor.isClosed()) {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().logDebug(
                        "convertCountryCursorToBean() : Noting to convert");
            return null;
        }

        if (Engine.loggingEnabled)
            WelravoApp.getAppCore()
                    .logDebug("convertCountryCursorToBean() : converting cursor to Carrier bean");

        ArrayList<StatesBean> states = new ArrayList<StatesBean>();
        // Starting at the first row and stopping at isAfterLast makes an empty cursor produce an
        // empty list.
        statesCursor.moveToFirst();
        while (!statesCursor.isAfterLast()) {
            StatesBean statesBean = new StatesBean();
            statesBean.setStateId(statesCursor.getString(statesCursor
                    .getColumnIndex("state_id")));
            statesBean.setStateName(statesCursor.getString(statesCursor
                    .getColumnIndex("state_nm")));
            statesBean.setCountryCode(statesCursor.getString(statesCursor
                    .getColumnIndex("country_code")));
            states.add(statesBean);
            statesCursor.moveToNext();
        }

        // The cursor is closed here, so the caller that passed it has no further cleanup to do.
        if (statesCursor != null)
            statesCursor.close();
        return states;
    }

    /**
     * Returns 0 when the list is null or empty or when the insert throws; otherwise returns the
     * count reported by insertAll.
     */
    public int insertStates(ArrayList states) {

        ContentValues[] vals = toContentValues(states);
        int count = 0;

        if (null == vals) {
            return count;
        }

        try {
            count = Engine.getInstance().getDatabaseManager().insertAll(
                    TableType.StatesTable, vals);
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logError("inserStates() : caught exception" + e);
            }
        }
        return count;
    }

    /**
     * Clears the cached instance so getInstance creates a fresh one.
     */
    public static void reset() {
        instance = null;
    }

}
