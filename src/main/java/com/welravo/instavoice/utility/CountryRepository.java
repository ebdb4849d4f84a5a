/*
 * Reads and writes the country, country-zone and country-MCC tables through the engine's database
 * manager. It turns cursor rows into CountryBean, CountryZone and CountryMcc objects, and turns
 * those objects back into ContentValues arrays for bulk inserts. One lazily created instance holds
 * three in-memory lists, which getCountryBeans, getCountryZones and getCountryMccs fill on first
 * use and reuse while they are non-empty; resetInstance discards them. The lookups query by
 * country code, ISO, ISD code, time zone or MCC. They read the first or all matching rows and, on
 * failure, return a fallback (null, "", an empty or partial list, 10 for lengths, -1 for inserts)
 * instead of throwing. Address components from a map are also combined into street and place
 * strings for a LocationBean.
 */
package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.CountryMcc;
import com.welravo.instavoice.beans.CountryZone;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.database.TableType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CountryRepository {
    /**
     * Cache built by getCountryBeans: the favourite countries first, then every row of the country
     * table appended by convertCursorToCountryBeans, which writes into this field directly.
     */
    private ArrayList<CountryBean> countryBeans = null;
    /**
     * Cache built by getCountryZones; convertCursorToCountryZones appends into it, so it must be
     * allocated before that call.
     */
    private ArrayList<CountryZone> countryZones = null;
    /**
     * Cache built by getCountryMccs; convertCursorToCountryMccs appends into it, so it must be
     * allocated before that call.
     */
    private ArrayList<CountryMcc> countryMccs = null;
    /**
     * Shared instance handed out by getInstance; cleared by resetInstance.
     */
    private static CountryRepository instance;

    private CountryRepository() {
        
    }

    /**
     * Appends one CountryBean per remaining cursor row to the countryBeans field and returns that
     * same field, so the field must already be allocated (getCountryBeans does this). Entries
     * already in it, such as the favourites, stay in front. A null, closed or empty cursor returns
     * null and leaves the field unchanged. The cursor is not closed here; the caller closes it.
     */
    private ArrayList<CountryBean> convertCursorToCountryBeans(Cursor ctryCursor) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCountryCursorToBean() : "
                + "Inside convertCountryCursorToBean method");
        }
        if (ctryCursor == null || ctryCursor.isClosed() || ctryCursor.getCount() == 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCountryCursorToBean() : "
                    + "Noting to convert");
            }
            return null;
        }
        CountryBean countryBean = null;
        while (ctryCursor.moveToNext()) {
            countryBean = new CountryBean(ctryCursor);
            countryBeans.add(countryBean);
        }
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCountryCursorToBean() : "
                + "converting cursor to country bean size is " + countryBeans.size());
        }
        return countryBeans;
    }

    /**
     * Builds one ContentValues per bean, in list order, keyed by the country table's column names,
     * for bulkInsertCountries; null or empty input gives null rather than an empty array.
     */
    private ContentValues[] convertCountryBeansToContentValues(ArrayList<CountryBean> kCountryBeans) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCountryBeanToContentValues() : "
                + "Inside convertCountryBeanToContentValues method");
        }
        if (kCountryBeans == null || kCountryBeans.size() == 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCountryBeanToContentValues() : "
                    + "Nothing to convert.");
            }
            return null;
        }

        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCountryBeanToContentValues(): "
                + "Converting Carrier object to ContentValues");
        }
        ContentValues[] countryCVs = new ContentValues[kCountryBeans.size()];
        for (int i = 0; i < kCountryBeans.size(); i++) {
            ContentValues values = new ContentValues();

            values.put("_id", kCountryBeans.get(i).getCountryId());
            values.put("country_code", kCountryBeans.get(i).getCountryCode());
            values.put("creation_date",
                kCountryBeans.get(i).getCountryCreationDate());
            values.put("country_name", kCountryBeans.get(i).getCountryName());
            values.put("isd_code", kCountryBeans.get(i).getCountryISDCode());
            values.put("last_updated",
                kCountryBeans.get(i).getCountryLastUpdated());
            values.put("sim_country_iso", kCountryBeans.get(i).getCountrySimISO());
            values.put("phone_num_len",
                kCountryBeans.get(i).getCountryPhoneNumLength());
            values.put("min_phone_num_len",
                kCountryBeans.get(i).getCountryMinPhoneNumLength());
            values.put("max_phone_num_len",
                kCountryBeans.get(i).getCountryPhoneNumLength());
            values.put("status", kCountryBeans.get(i).getCountryStatus());
            values.put("sms_delivery_policy",
                kCountryBeans.get(i).getSms_delivery_policy());
            countryCVs[i] = values;
        }
        return countryCVs;
    }

    /**
     * Drops the shared instance, so the next getInstance builds a new one with empty caches;
     * references obtained earlier keep their old object and caches.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Created on the first call; each later call returns the same object, and its cached lists,
     * until resetInstance runs.
     */
    public static CountryRepository getInstance() {
        if (instance == null) {
            instance = new CountryRepository();
        }
        return instance;
    }

    /**
     * Static, so it needs no instance. A null or empty code returns null before any query. The
     * code is trimmed, so " gbr " searches for "gbr". Only the first matching row is read, and the
     * result is null when nothing matches or the query throws.
     */
    public static CountryBean getCountryByCode(String counCode) {
        if (TextUtils.isEmpty(counCode)) {
            return null;
        }

        final String selection = "country_code = ?";
        final String[] selectionArgs = new String[] {
            counCode.trim()
        };
        Cursor countryCursor = null;
        CountryBean countryBean = null;
        try {

            countryCursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, selection, selectionArgs, null, null, null);

            // moveToFirst returns false on an empty result, leaving countryBean null.
            if (null != countryCursor && countryCursor.moveToFirst()) {
                countryBean = new CountryBean(countryCursor);
            }
        } catch (final Exception ex) {
            // a failed lookup returns whatever was read so far
        } finally {
            if (null != countryCursor) {
                countryCursor.close();
            }
        }
        return countryBean;
    }

    /**
     * The ISD code is bound as its decimal text, e.g. 44 becomes "44", with no plus sign or
     * leading zeros. Every matching row is returned in cursor order. The list is never null: if
     * queryTable returned null, moveToNext would throw a NullPointerException, the catch would
     * absorb it, and the caller would get an empty list.
     */
    public static ArrayList<CountryBean> getCountriesByIsdCode(int isdCode) {
        final String selection = "isd_code = ?";
        final String[] selectionArgs = new String[] {
            String.valueOf(isdCode)
        };
        Cursor countryCursor = null;
        ArrayList<CountryBean> countryBeanList = new ArrayList<CountryBean>();

        try {
            countryCursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, selection, selectionArgs, null, null, null);
            while (countryCursor.moveToNext()) {
                countryBeanList.add(new CountryBean(countryCursor));
            }
        } catch (final Exception ex) {
            // a failed lookup returns the countries read so far
        } finally {
            if (null != countryCursor) {
                countryCursor.close();
            }
        }

        return countryBeanList;
    }

    /**
     * The first country with this ISD code ("91" or "+91"), or null.
     */
    public static CountryBean getCountryByIsd(String isd) {
        if (TextUtils.isEmpty(isd)) {
            return null;
        }
        try {
            // The plus is removed before trimming and parsing, so " +44 " becomes 44 and "+091"
            // becomes 91, which then queries "91". Text that is not an int, or a number beyond the
            // int range, throws NumberFormatException and gives null.
            ArrayList<CountryBean> countries = getCountriesByIsdCode(Integer.parseInt(isd.replace("+", "").trim()));
            return countries.size() > 0 ? countries.get(0) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Countries whose name matches, ignoring case; empty when none does.
     */
    public ArrayList<CountryBean> getCountriesByName(String countryName) {
        ArrayList<CountryBean> countryBeanList = new ArrayList<CountryBean>();
        Cursor countryCursor = null;
        try {
            // SQLite's NOCASE collation folds only ASCII letters, so "FRANCE" matches "France" but
            // accented letters must match exactly.
            countryCursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, "country_name = ? COLLATE NOCASE",
                    new String[] {countryName}, null, null, null);
            while (countryCursor.moveToNext()) {
                countryBeanList.add(new CountryBean(countryCursor));
            }
        } catch (final Exception ex) {
            // a failed lookup returns the countries read so far
        } finally {
            if (null != countryCursor) {
                countryCursor.close();
            }
        }
        return countryBeanList;
    }

    /**
     * The name of the country with this country code, or null.
     */
    public String getCountryName(String countryCode) {
        // Delegates to getCountryByCode, so the code is trimmed, and a null or empty code yields
        // null without a query.
        CountryBean country = getCountryByCode(countryCode);
        return country != null ? country.getCountryName() : null;
    }

    /**
     * A null or empty ISO returns null, while a lookup with no matches returns an empty list.
     * Unlike getIsdCodeForIso, the ISO is bound as given and not upper-cased.
     */
    public static ArrayList<CountryBean> getCountriesByIso(String iso) {
        if (TextUtils.isEmpty(iso)) {
            return null;
        }
        ArrayList<CountryBean> countryBeanList = new ArrayList<CountryBean>();
        final String selection = "sim_country_iso = ?";
        final String[] selectionArgs = new String[] {
            iso
        };
        Cursor countryCursor = null;

        try {
            countryCursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, selection, selectionArgs, null, null, null);
            while (countryCursor.moveToNext()) {
                countryBeanList.add(new CountryBean(countryCursor));
            }
        } catch (final Exception ex) {
            // a failed lookup returns the countries read so far
        } finally {
            if (null != countryCursor) {
                countryCursor.close();
            }
        }
        return countryBeanList;
    }

    /**
     * Returns the first matching row's isd_code as text, or "" when no row matches or the query
     * throws.
     */
    public String getIsdCodeForCountryCode(String countryCode) {
        String isdCode = "";
        final String phone_num_select = "country_code = ?";
        final String[] whereArgs = new String[] {
            countryCode
        };
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, phone_num_select, whereArgs,
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isdCode = cursor.getString(cursor
                        .getColumnIndex("isd_code"));
                }
            }
        } catch (final Exception ex) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("convertCountryCodetoISD() : "
                    + "caught exception" + ex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isdCode;
    }

    /**
     * The ISD string is bound unchanged, with none of the plus stripping done by getCountryByIsd.
     * A query error is logged and the method continues with a null cursor, returning "".
     */
    public String getIsoForIsdCode(String isdCode) {
        String iso = "";
        final String phone_num_select = "isd_code = ?";
        final String[] whereArgs = new String[] {
            isdCode
        };
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, phone_num_select, whereArgs, null, null, null);
        } catch (final Exception e1) {
            e1.printStackTrace();
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("convertISOtoISD() : " + "caught exception" + e1);
            }
        }

        // The cursor is closed here, after the first row has been read, because this method has no
        // finally block.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                iso = cursor.getString(cursor.getColumnIndex("sim_country_iso"));
            }
            cursor.close();
        }
        return iso;
    }

    /**
     * The ISO must be non-null, since upper-casing happens before the try. Locale.ROOT keeps the
     * mapping independent of the device language, so "in" always becomes "IN". Returns the first
     * match's isd_code, or "" when there is none.
     */
    public String getIsdCodeForIso(String iso) {
        String isdCode = "";
        final String phone_num_select = "sim_country_iso = ?";
        final String[] whereArgs = new String[] {
            iso.toUpperCase(Locale.ROOT)
        };
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, phone_num_select, whereArgs, null, null, null);
        } catch (final Exception e1) {
            e1.printStackTrace();
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("convertISOtoISD() : " + "caught exception" + e1);
            }
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isdCode = cursor.getString(cursor.getColumnIndex("isd_code"));
            }
            cursor.close();
        }
        return isdCode;
    }

    /**
     * Reads only the sim_country_iso column and returns null, not "", when nothing matches or the
     * query throws. String.valueOf on a null String yields the text "null", so a null code
     * searches for that literal.
     */
    public String getIsoForCountryCode(String countryCode) {
        final String phone_num_select = "country_code = ?";
        final String[] whereArgs = new String[] {
            String.valueOf(countryCode)
        };
        final String[] columns = new String[] {
            "sim_country_iso"
        };

        Cursor cursor = null;
        String countryIso = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, columns, phone_num_select, whereArgs, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    countryIso = cursor
                        .getString(cursor.getColumnIndex("sim_country_iso"));
                }
            }
        } catch (final Exception ex) {
            // a failed lookup returns whatever was read so far
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return countryIso;
    }

    /**
     * The ISO is upper-cased with Locale.ROOT, so a null ISO throws before the query. The result
     * is the first match's country_code, or "" when no row matches or the query fails.
     */
    public String getCountryCodeForIso(String iso) {
        String countryCode = "";
        final String phone_num_select = "sim_country_iso = ?";
        final String[] whereArgs = new String[] {
            iso.toUpperCase(Locale.ROOT)
        };
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, phone_num_select, whereArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
                }
            }
        } catch (Exception kE) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getCountryCodeForIso() : " + "caught exception" + kE);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countryCode;
    }

    /**
     * A cached non-empty list is returned as is, and it is the same object as the cache, so
     * changes made by the caller show up in later results. Otherwise a new list is built: the
     * favourites first, then every country row. The 250 is only an initial capacity. The method
     * returns the cache, or null when getAllCountries gives a null or empty cursor. In that case
     * the cache keeps whatever favourites were added.
     */
    public ArrayList<CountryBean> getCountryBeans() {
        if (null != countryBeans && countryBeans.size() > 0) {
            return countryBeans;
        }
        countryBeans = new ArrayList<CountryBean>(250);

        // Favourites must go in before the full table is appended so that they lead the list; they
        // appear again later at their position in the full table.
        prependFavoriteCountries(countryBeans);
        Cursor cursor = getAllCountries();
        ArrayList<CountryBean> beanList = convertCursorToCountryBeans(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return beanList;
    }

    /**
     * Starts from 10 and keeps that value when the ISO has no row or the query fails; otherwise
     * returns the first match's min_phone_num_len. The ISO must be non-null.
     */
    public int getMinPhoneNumberLength(String iso) {
        int phNumLen = 10;
        final String phone_num_select = "sim_country_iso = ?";
        final String[] whereArgs = new String[] {
            iso.toUpperCase(Locale.ROOT)
        };
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, phone_num_select, whereArgs, null, null, null);

        } catch (Exception kE) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getPhoneNumberLength() : " + "exception caught" + kE);
            }
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                phNumLen = cursor.getInt(cursor
                    .getColumnIndex("min_phone_num_len"));
            }
            cursor.close();
        }
        return phNumLen;
    }

    /**
     * Same pattern as getMinPhoneNumberLength, but it looks up by country code and reads
     * phone_num_len, again falling back to 10.
     */
    public int getPhoneNumberLength2(String countryCode) {
        int phNumLen = 10;
        final String phone_num_select = "country_code = ?";
        final String[] whereArgs = new String[] {
            countryCode
        };
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.CountryTable, null, phone_num_select, whereArgs, null, null, null);

        } catch (Exception kE) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getPhoneNumberLength() : " + "exception caught" + kE);
            }
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                phNumLen = cursor.getInt(cursor
                    .getColumnIndex("phone_num_len"));
            }
            cursor.close();
        }
        return phNumLen;
    }

    /**
     * Reuses the cache while it is non-empty. When the zone table is empty, the field stays an
     * empty list, so every call queries again until rows exist. The conversion closes the cursor
     * itself.
     */
    public ArrayList<CountryZone> getCountryZones() {
        if (null != countryZones && countryZones.size() > 0) {
            return countryZones;
        }
        countryZones = new ArrayList<CountryZone>(300);
        Cursor cursor = getAllCountryZones2();
        convertCursorToCountryZones(cursor);
        return countryZones;
    }

    /**
     * Appends one CountryZone per cursor row to the countryZones field and closes the cursor in
     * finally once reading starts. An exception part way through is printed and leaves the rows
     * read so far in the cache.
     */
    private ArrayList<CountryZone> convertCursorToCountryZones(Cursor ctryZoneCursor) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCursorToZone() : "
                + "Inside convertCursorToZone method");
        }
        if (ctryZoneCursor == null || ctryZoneCursor.isClosed() || ctryZoneCursor.getCount() == 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCursorToZone() : Noting to convert");
            }
            return null;
        }
        CountryZone countryZone = null;
        try {
            while (ctryZoneCursor.moveToNext()) {
                countryZone = new CountryZone(ctryZoneCursor);
                countryZones.add(countryZone);
            }
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCursorToZone() : "
                    + "converting cursor to country zone bean size is "
                    + countryZones.size());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            ctryZoneCursor.close();
        }

        return countryZones;
    }

    /**
     * Mirrors convertCursorToCountryZones for the MCC table: it appends into countryMccs, closes
     * the cursor after reading, and keeps a partial list if a row fails.
     */
    private ArrayList<CountryMcc> convertCursorToCountryMccs(Cursor ctryMccCursor) {

        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCursorToMccs() : "
                + "Inside convertCursorToMccs method");
        }

        if (ctryMccCursor == null || ctryMccCursor.isClosed() || ctryMccCursor.getCount() == 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCursorToMccs() : Noting to convert");
            }
            return null;
        }
        CountryMcc countryMcc = null;
        try {
            while (ctryMccCursor.moveToNext()) {
                countryMcc = new CountryMcc(ctryMccCursor);
                countryMccs.add(countryMcc);
            }
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCursorToMccs() : "
                    + "converting cursor to country zone bean size is " + countryMccs.size());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            ctryMccCursor.close();
        }
        return countryMccs;
    }

    /**
     * The upper-case keys COUNTRY_CODE and TIME_ZONE are the same columns that
     * getCountryCodeForTimeZone filters and reads.
     */
    private ContentValues[] convertCountryZonesToContentValues(
        ArrayList<CountryZone> kCountryZones) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCountryZoneToContentValues() : "
                + "Inside convertCountryZoneToContentValues method");
        }
        if (kCountryZones == null || kCountryZones.size() == 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCountryZoneToContentValues() : "
                    + "Nothing to convert.");
            }
            return null;
        }

        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCountryZoneToContentValues(): "
                + "Converting Carrier object to ContentValues");
        }
        ContentValues[] countryZoneCV = new ContentValues[kCountryZones.size()];
        for (int i = 0; i < kCountryZones.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("COUNTRY_CODE", kCountryZones.get(i).getCountryCode());
            values.put("TIME_ZONE", kCountryZones.get(i).getTimeZone());
            countryZoneCV[i] = values;
        }
        return countryZoneCV;
    }

    /**
     * Same lazy cache as getCountryZones: a non-empty cache is reused, and an empty table causes a
     * new query on each call.
     */
    public ArrayList<CountryMcc> getCountryMccs() {
        if (null != countryMccs && countryMccs.size() > 0) {
            return countryMccs;
        }
        countryMccs = new ArrayList<CountryMcc>(300);
        Cursor cursor = getAllCountryMccs2();
        convertCursorToCountryMccs(cursor);
        return countryMccs;
    }

    /**
     * Returns an open cursor over every country row, which the caller must close, or null if the
     * query throws.
     */
    public Cursor getAllCountries() {
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.CountryTable, null, null, null,
                null, null, null);
        } catch (final Exception kE) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getAllCarriersData() : " + "caught exception "
                    + kE);
            }
        }
        return cursor;
    }

    /**
     * Returns an open cursor over the whole MCC table, or null if the query throws;
     * convertCursorToCountryMccs closes it after reading.
     */
    public Cursor getAllCountryMccs2() {

        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.CountryMccTable, null, null, null,
                null, null, null);
        } catch (final Exception ex) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getAllCountryMccs() : caught exception " + ex);
            }
        }
        return cursor;
    }

    /**
     * Returns an open cursor over the whole zone table, or null if the query throws;
     * convertCursorToCountryZones closes it after reading.
     */
    public Cursor getAllCountryZones2() {

        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.CountryZonesTable, null, null, null,
                null, null, null);
        } catch (final Exception kE) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getAllCountryZones() : " + "caught exception " + kE);
            }
        }
        return cursor;
    }

    /**
     * Appends to the given list the rows for the user's configured country code plus five fixed
     * codes, in the fixed order, and moves the user's own country to index 0. A failed query is
     * logged and leaves the list unchanged.
     */
    public void prependFavoriteCountries(ArrayList<CountryBean> countryBeans) {
        // A missing configured code becomes "", so the bound argument is never null; a blank code
        // simply matches no extra row.
        String sourceISO = Engine.getInstance().getConfigurationReader().getCountryCode();
        if (sourceISO == null) {
            sourceISO = "";
        }
        // the user's own country code is bound as an argument, the favourites are fixed
        final String countrySelection = "country_code" + " IN (" + "?"
            + "," + "\"" + "001"
            + "\"" + "," + "\"gbr" + "\"" + "," + "\"som" + "\"" + "," + "\"fra" + "\"" + ","
            + "\"esp" + "\"" + ")";
        // The only bound argument fills the single placeholder in the IN list.
        final String[] countrySelectionArgs = new String[] {
            sourceISO
        };
        // The CASE ranks the fixed codes from 1 to 5. A row matched only by the user's code gets a
        // NULL rank, and SQLite sorts NULL before numbers in ascending order, so such a row comes
        // first.
        final String order_by_favCountries = " CASE "
                + "country_code"
                + " WHEN '001' THEN 1 " + " WHEN 'gbr' THEN 2 " + " WHEN 'som' THEN 3 "
                + " WHEN 'fra' THEN " + "4 " + " WHEN 'esp' THEN 5 "
                + " END ";
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.CountryTable, null,
                countrySelection, countrySelectionArgs, null, null,
                order_by_favCountries);
        } catch (final Exception ke) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("prependFavCountries() : " + "caught exception "
                    + ke);
            }
        }
        CountryBean bean = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                bean = new CountryBean(cursor);
                // If the row's code equals the configured code apart from case, the configured
                // code takes the row's casing. For example, a configured "FRA" becomes "fra", so
                // the exact comparison below matches.
                if (bean.getCountryCode().equalsIgnoreCase(sourceISO)) {
                    sourceISO = bean.getCountryCode();
                }
                // the user's own country goes to the top of the list
                if (bean.getCountryCode().equals(sourceISO)) {
                    // Inserting at index 0 puts this row ahead of everything already in the list,
                    // including earlier favourites. The user's country therefore leads even when
                    // it is a fixed code such as "fra", whose rank is 4.
                    countryBeans.add(0, bean);
                }
                else {
                    countryBeans.add(bean);
                }
            }
            // The cursor is closed only when the query returned one.
            cursor.close();
        }
    }

    /**
     * Returns -1 when insertAll throws; otherwise it passes through insertAll's result.
     */
    public int bulkInsertCountries(ContentValues[] contryValues) {
        int rowsUpdated = -1;
        try {
            rowsUpdated = Engine.getInstance().getDatabaseManager()
                    .insertAll(TableType.CountryTable, contryValues);
        } catch (final Exception kE) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("bulkInsert() : " + "exception caught" + kE);
            }
        }
        return rowsUpdated;
    }

    /**
     * Returns -1 when insertAll throws for the MCC table; otherwise it returns insertAll's result.
     */
    public int bulkInsertCountryMccs2(ContentValues[] mccValues) {

        int rowsUpdated = -1;
        try {
            rowsUpdated = Engine.getInstance().getDatabaseManager()
                    .insertAll(TableType.CountryMccTable, mccValues);
        } catch (final Exception kE) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("bulkInsertCountryMccs() : " + "exception caught"
                    + kE);
            }
        }

        return rowsUpdated;
    }

    /**
     * Returns -1 when insertAll throws for the zone table; otherwise it returns insertAll's
     * result.
     */
    public int bulkInsertCountryZones(ContentValues[] contryValues) {
        int rowsUpdated = -1;
        try {
            rowsUpdated = Engine.getInstance().getDatabaseManager()
                    .insertAll(TableType.CountryZonesTable, contryValues);
        } catch (Exception kE) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("bulkInsert() : " + "exception caught" + kE);
            }
        }
        return rowsUpdated;
    }

    /**
     * Returns the COUNTRY_CODE of the first zone row whose TIME_ZONE equals the id exactly, or
     * null when none matches or the query fails. Checking getCount first makes the moveToFirst
     * call safe.
     */
    public String getCountryCodeForTimeZone(String timeZoneId) {
        String ctryCode = null;
        final String selection = "TIME_ZONE = ?";
        final String[] selectionArgs = new String[] {
            timeZoneId
        };
        Cursor ctryCodeCursor = null;
        try {
            ctryCodeCursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.CountryZonesTable, null,
                selection, selectionArgs, null, null,
                null);
            if (null != ctryCodeCursor && ctryCodeCursor.getCount() > 0) {
                ctryCodeCursor.moveToFirst();
                ctryCode = ctryCodeCursor.getString(ctryCodeCursor
                    .getColumnIndex("COUNTRY_CODE"));
            }
        } catch (final Exception ke) {
            if (Engine.loggingEnabled) {
                ke.printStackTrace();
            }
        } finally {
            if (null != ctryCodeCursor) {
                ctryCodeCursor.close();
            }
        }
        return ctryCode;
    }

    /**
     * Converts and inserts in one step; a null or empty list becomes a null array that is passed
     * on to bulkInsertCountryMccs2.
     */
    public int insertCountryMccs2(ArrayList<CountryMcc> countryMccs) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("Inside insertCountryMccs()");
        }
        return bulkInsertCountryMccs2(convertCountryMccsToContentValues(countryMccs));
    }

    /**
     * Maps each CountryMcc to the MCC table's upper-case columns, in list order; null or empty
     * input gives null.
     */
    private ContentValues[] convertCountryMccsToContentValues(ArrayList<CountryMcc> kCountryMccs) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCountryMccToContentValues() : "
                + "Inside convertCountryMccToContentValues method");
        }
        if (kCountryMccs == null || kCountryMccs.size() == 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCountryMccToContentValues() : "
                    + "Nothing to convert.");
            }
            return null;
        }
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("convertCountryZoneToContentValues(): "
                + "Converting Carrier object to ContentValues");
        }
        ContentValues[] countryMccCV = new ContentValues[kCountryMccs.size()];
        for (int i = 0; i < kCountryMccs.size(); i++) {
            ContentValues values = new ContentValues();
            CountryMcc countryMcc = kCountryMccs.get(i);
            values.put("MCC_CODE", countryMcc.getSimMcc());
            values.put("ISO_TWO", countryMcc.getIsoTwoDigit());
            values.put("ISD_CODE", countryMcc.getCountryIsdCode());
            values.put("COUNTRY_NAME", countryMcc.getCountryName());
            values.put("ISO_THREE", countryMcc.getIsoThreeDigit());
            countryMccCV[i] = values;
        }
        return countryMccCV;
    }

    /**
     * Converts the beans with convertCountryBeansToContentValues and bulk inserts them, returning
     * the insert result or -1 on failure.
     */
    public int insertCountries2(ArrayList<CountryBean> countryBeans) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("Inside insertCountries()");
        }
        return bulkInsertCountries(convertCountryBeansToContentValues(countryBeans));

    }

    /**
     * Converts the zones with convertCountryZonesToContentValues and bulk inserts them, returning
     * the insert result or -1 on failure.
     */
    public int insertCountryZones(ArrayList<CountryZone> countryZones) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("Inside insertCountries()");
        }
        return bulkInsertCountryZones(convertCountryZonesToContentValues(countryZones));
    }

    /**
     * Returns the ISO_TWO value of the first MCC row whose MCC_CODE equals the given text, or null
     * when none matches or the query fails.
     */
    public String getIsoTwoForMccCode(String mccCode) {
        String mccIsoTwo = null;
        final String selection = "MCC_CODE = ?";
        final String[] selectionArgs = new String[] {
            mccCode
        };
        Cursor mccCodeCursor = null;
        try {
            mccCodeCursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.CountryMccTable, null,
                selection, selectionArgs, null, null,
                null);
            if (null != mccCodeCursor && mccCodeCursor.getCount() > 0) {
                mccCodeCursor.moveToFirst();
                mccIsoTwo = mccCodeCursor.getString(mccCodeCursor
                    .getColumnIndex("ISO_TWO"));
            }
        } catch (final Exception ke) {
            if (Engine.loggingEnabled) {
                ke.printStackTrace();
            }
        } finally {
            if (null != mccCodeCursor) {
                mccCodeCursor.close();
            }
        }
        return mccIsoTwo;
    }

    /**
     * Joins the non-empty parts with a comma and a space. ("12", "Main St") gives "12, Main St",
     * ("", "Main St") gives "Main St", and two empty or null parts give null.
     */
    public static String joinNonEmpty(String street, String name) {
        if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(name)) {
            return String.format("%s, %s", street, name);
        }
        else {
            if (!TextUtils.isEmpty(street)) {
                return String.format("%s", street);
            }
            else if (!TextUtils.isEmpty(name)) {
                return String.format("%s", name);
            }
        }
        return null;
    }

    /**
     * The street line is joinNonEmpty(street_number, route). The place line joins a lower and a
     * higher place part, chosen by the first branch below whose keys are present. When no branch
     * applies, the street number and route are used.
     */
    public LocationBean buildLocationFromAddress(Map<String, String> addrComponent) {
        LocationBean locBean = new LocationBean();
        String streetNumber = "";
        String route = "";
        // The tested string is a fixed literal, so the map is read on every call; for a missing
        // key, get yields null, which joinNonEmpty treats like an empty part.
        if (!TextUtils.isEmpty("street_number")) {
            streetNumber = addrComponent.get("street_number");
        }
        if (!TextUtils.isEmpty("route")) {
            route = addrComponent.get("route");
        }
        locBean.setLocationStreet(joinNonEmpty(streetNumber, route));

        // parts not replaced below keep the street values
        String subLocality = streetNumber;
        String locBeanName = route;

        // Sublocality plus locality wins first, e.g. {sublocality: "Kothrud", locality: "Pune"}
        // gives "Kothrud, Pune".
        if (!TextUtils.isEmpty(addrComponent.get("locality"))
            && !TextUtils.isEmpty(addrComponent.get("sublocality"))) {
            subLocality = addrComponent.get("sublocality");
            locBeanName = addrComponent.get("locality");
        }
        else if (!TextUtils.isEmpty(addrComponent.get("sublocality_level_1"))
            && !TextUtils.isEmpty(addrComponent.get("locality"))) {
            // Reached only when the plain sublocality is empty; sublocality_level_1 then pairs
            // with the locality.
            subLocality = addrComponent.get("sublocality_level_1");
            locBeanName = addrComponent.get("locality");
        }
        else if ( !TextUtils.isEmpty(addrComponent.get("locality"))
                && TextUtils.isEmpty(addrComponent.get("sublocality")))
        {
            // With only a locality, the lower part keeps the street number, e.g. {street_number:
            // "12", locality: "Pune"} gives "12, Pune".
            locBeanName = addrComponent.get("locality");
        }
        else if ( TextUtils.isEmpty(addrComponent.get("locality"))
                && TextUtils.isEmpty(addrComponent.get("sublocality")))
        {

            // Administrative areas are used only when both locality and sublocality are empty.
            // When locality is empty but sublocality is set, no branch runs and the street values
            // remain.
            if (!TextUtils.isEmpty(addrComponent.get("administrative_area_level_2"))
                    && !TextUtils.isEmpty(addrComponent.get("administrative_area_level_1"))
                    && !TextUtils.isEmpty(addrComponent.get("country"))) {
                subLocality = addrComponent.get("administrative_area_level_2");
                locBeanName = addrComponent.get("administrative_area_level_1");
            }
            else if (TextUtils.isEmpty(addrComponent.get("administrative_area_level_2"))
                    && !TextUtils.isEmpty(addrComponent.get("administrative_area_level_1"))
                    && !TextUtils.isEmpty(addrComponent.get("country"))) {
                // Without a level-2 area, level 1 pairs with the country, e.g.
                // {administrative_area_level_1: "Kerala", country: "India"} gives "Kerala, India".
                subLocality = addrComponent.get("administrative_area_level_1");
                locBeanName = addrComponent.get("country");
            }
            else if (TextUtils.isEmpty(addrComponent.get("administrative_area_level_2"))
                    && TextUtils.isEmpty(addrComponent.get("administrative_area_level_1"))
                    && !TextUtils.isEmpty(addrComponent.get("country"))) {
                // With only a country, the country becomes the lower part and the route remains
                // the higher one, e.g. route "MG Road" gives "India, MG Road".
                subLocality = addrComponent.get("country");
            }
        }
        locBean.setLocationName(joinNonEmpty(subLocality, locBeanName));
        return locBean;
    }

    // Not implemented; always returns null.
    public ArrayList<CountryBean> findCountries(String query) {
        return null;
    }
}
