/*
 * Reads and writes the local carrier and bundle purchase tables through the engine's database
 * manager, and converts between rows, ContentValues and the CarrierResp or BundlePack beans.
 * Server carrier lists come in through insertCarriers: each CarrierResp becomes a row, its nested
 * carrier info is serialized to JSON, and the rows are bulk inserted. The query methods build
 * selections, honor the test-carrier switch in the configuration reader, and map rows back,
 * turning the stored carrier info JSON into a bean with parseCarrierInfo.
 * setCarrierInfoForPrimaryNumber pushes a chosen carrier's logos, support URL, network name and
 * theme color into the configuration reader, and hands any pictures to fetch to downloadImages,
 * which runs them on a background thread. The bundle methods are static and work without an
 * instance.
 */
package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BundleFeature;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.CarrierInfoBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.respbeans.CarrierResp;

import app.logging.FileLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only field holding state is the static singleton. Every instance method works through the
 * engine's database manager, the configuration reader or files, so all results come from those
 * shared stores.
 */
public class CarrierDataManager {

    /**
     * getInstance sets this lazily and clearInstance resets it to null, so the next getInstance
     * call builds a new manager.
     */
    private static CarrierDataManager instance;
    /**
     * Tag for the debug log lines written by setCarrierInfoForPrimaryNumber.
     */
    private static final String logTag = "d";

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private CarrierDataManager() {
        Context context = WelravoApp.getAppContext();
        isAvailable(context);
    }

    /**
     * Creates the manager on the first call and returns that same object on every later call until
     * clearInstance resets it.
     */
    public static CarrierDataManager getInstance() {
        if (instance == null) {
            instance = new CarrierDataManager();
        }
        return instance;
    }


    /**
     * Converts one country's server carriers to rows and inserts them in a single bulk call.
     * Returns the database manager's insert count, or -1 if the insert throws. Each row's country
     * column comes from the bean's own country code, not from carrierCountryCode.
     */
    public int insertCarriers(ArrayList<CarrierResp> carriers, String carrierCountryCode) {
        ContentValues[] computePointsValues= toContentValues(carriers,carrierCountryCode);
        return bulkInsert2(computePointsValues);
    }

    /**
     * Builds one ContentValues per carrier, in list order. The keys match the CarrierTable columns
     * that convertCursorToCarriers and the other readers look up. A null or empty list gives null,
     * not an empty array.
     */
    public ContentValues[] toContentValues(ArrayList<CarrierResp> carrierList, String carrierCountryCode) {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("convertCarrierBeanToContentValues() : Inside convertObjToVal method");
        }

        if (carrierList != null && carrierList.size() > 0) {

            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("convertCarrierBeanToContentValues(): Converting Carrier object to ContentValues");
            }
            int count = 0;
            // The array is sized to the list, so count fills it exactly. For three carriers, slots
            // 0, 1 and 2 are set and none is left null.
            ContentValues[] carrierDataVals = new ContentValues[carrierList.size()];
            for (CarrierResp carrier : carrierList) {

                ContentValues carrier_val = new ContentValues();
                carrier_val.put("carrier_country_code", carrier.getCountry_code());
                carrier_val.put("vsms_node_id", carrier.getVsms_node_id());
                carrier_val.put("network_id", carrier.getNetwork_id());
                carrier_val.put("network_name", carrier.getNetwork_name());
                carrier_val.put("ussd_string", carrier.getUssd_string());
                carrier_val.put("mccmnc_list", carrier.getMccmnc_list());
                carrier_val.put("display_order", carrier.getDisplay_order());
                carrier_val.put("test_value", carrier.getTest_val());
                // The nested carrier info is stored as a JSON text column. A null bean stores a
                // null value. carrierInfoToJson leaves out null fields, so the stored JSON holds
                // only the fields that are set.
                carrier_val.put("carrier_info", carrierInfoToJson(carrier.getCarrier_info()));
                carrier_val.put("carrier_name", carrier.getCarrier_name());

                carrierDataVals[count] = carrier_val;
                count++;

            }

            return carrierDataVals;
        }

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("convertCarrierBeanToContentValues() : Nothing to convert.");
        }

        return null;

    }

    /**
     * Inserts every row into CarrierTable through the database manager and returns its count. Any
     * exception is printed and turned into -1, so callers can tell a failure from zero rows. A
     * null array from toContentValues is passed on unchanged.
     */
    public int bulkInsert2(ContentValues[] carrierValues) {
        int insertCount;
        try {
            insertCount = Engine.getInstance().getDatabaseManager().insertAll(TableType.CarrierTable, carrierValues);
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.DEBUG)
                WelravoApp.getAppCore().error("bulkInsert() : caught exception " + e);
            insertCount = -1;
        }
        return insertCount;
    }

    /**
     * Take a database Cursor (containing the keys/vals for the Carrier table)and convert it into a
     * ArrayList<CarrierResp> of CarrierResp objects
     */
    private ArrayList<CarrierResp> convertCursorToCarriers(Cursor carriersCursr) {
        // Reads forward from the cursor's current position with moveToNext, so a fresh cursor is
        // read from its first row. The caller keeps the cursor and must close it. A null or closed
        // cursor gives null, while an open cursor with no rows gives an empty list.
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("convertCarrierCursorToBean() : Inside convertCursorToBeans method");
        }

        if (carriersCursr != null && !carriersCursr.isClosed()) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("convertCarrierCursorToBean() : converting cursor to Carrier bean");
            }
            ArrayList<CarrierResp> carrierObjList = new ArrayList<CarrierResp>();


            //get the indices of the columns of this cursor
            int ccIndex = carriersCursr.getColumnIndex("carrier_country_code");
            int vsmsNodeIdIndex = carriersCursr.getColumnIndex("vsms_node_id");
            int networkIndex = carriersCursr.getColumnIndex("network_id");
            int networkNameIndex = carriersCursr.getColumnIndex("network_name");
            int ussdStoringIndex = carriersCursr.getColumnIndex("ussd_string");
            int mccmncIndex = carriersCursr.getColumnIndex("mccmnc_list");
            int testValIndex = carriersCursr.getColumnIndex("test_value");
            int displayOrderIndex = carriersCursr.getColumnIndex("display_order");
            int carrierObjIndex = carriersCursr.getColumnIndex("carrier_info");
            int carrierNameIndex = carriersCursr.getColumnIndex("carrier_name");
            // The column indices are looked up once before the loop. getColumnIndex gives -1 for a
            // column the query did not select, so callers must query every column (the query
            // methods here pass null columns).
            while (carriersCursr.moveToNext()) {
                CarrierResp carrier = new CarrierResp();
                carrier.setCountry_code(carriersCursr.getString(ccIndex));
                carrier.setVsms_node_id(carriersCursr.getInt(vsmsNodeIdIndex));
                carrier.setNetwork_id(carriersCursr.getString(networkIndex));
                carrier.setNetwork_name(carriersCursr.getString(networkNameIndex));
                carrier.setUssd_string(carriersCursr.getString(ussdStoringIndex));
                carrier.setMccmnc_list(carriersCursr.getString(mccmncIndex));
                carrier.setTest_val(carriersCursr.getInt(testValIndex));
                carrier.setDisplay_order(carriersCursr.getInt(displayOrderIndex));
                if(Engine.DEBUG)
                    Log.d("carrierObject", "NetworkName : : : :" + carriersCursr.getString(networkNameIndex) + " : : : : carrierObject : : : :" + carriersCursr.getString(carrierObjIndex));
                // The carrier_info text is turned back into a bean. A null value, or JSON that
                // Jackson cannot read, leaves the carrier info null.
                carrier.setCarrier_info(parseCarrierInfo(carriersCursr.getString(carrierObjIndex)));
                carrier.setCarrier_name(carriersCursr.getString(carrierNameIndex));

                carrierObjList.add(carrier);
            }
            return carrierObjList;
        }

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("convertCarrierCursorToBean() : Noting to convert");
        }

        return null;
    }


    /**
     * Drops the singleton so the next getInstance call constructs a new manager. References
     * already handed out keep working on the same shared stores.
     */
    public static void clearInstance() {
        instance = null;
    }

    private boolean isAvailable(Context context) {
        return true;
    }



    /**
     * Function to count the carriers stored in DB for a country code
     * using rawQuery
     */
    public int countCarriers(String carrierCC){
        // Counts rows whose country code equals carrierCC exactly. sqlEscapeString wraps the value
        // in single quotes and doubles any quote inside, so o'x becomes 'o''x'. String.valueOf
        // turns a null code into the text null, which then matches only that literal. Returns 0
        // when the cursor is null.
        int numOfCarried=0;
        String countQuery = "SELECT count(*) AS \"carriers_count\" FROM " + TableType.CarrierTable + " WHERE carrier_country_code = " + DatabaseUtils.sqlEscapeString(String.valueOf(carrierCC));
        Cursor c=Engine.getInstance().getDatabaseManager().rawQuery(countQuery, null);
        if(c!=null){
            // count(*) always yields exactly one row, so the first row exists even when nothing
            // matches, and the count read is then 0.
            c.moveToFirst();
            numOfCarried =c.getInt(c.getColumnIndex("carriers_count"));
            c.close();
        }


        return numOfCarried;
    }

    /**
     * Function to get the number of carriers with mccmnc values from db
     * using rawQuery
     */
    public int countCarriersByMccmnc(String mccmnc){
        // Counts carriers whose mccmnc_list text contains mccmnc anywhere, using LIKE with % on
        // both ends; for 62001, a row listing 62001 and 62002 matches. The rows themselves are
        // fetched and counted with getCount. Only quotes are escaped, so a % or _ inside mccmnc
        // acts as a LIKE wildcard. Any exception leaves the count at 0, and the finally block
        // closes the cursor.
        int carriers_count = 0;
        String countQuery = "SELECT * FROM CarrierTable WHERE mccmnc_list like " + DatabaseUtils.sqlEscapeString("%" + mccmnc + "%");
        Cursor c = null;



        try {
            c=Engine.getInstance().getDatabaseManager().rawQuery(countQuery, null);
            if (c != null) {
                carriers_count = c.getCount();
            }
        }catch (Exception e){
            if (Engine.DEBUG)
                e.printStackTrace();
        }finally {
            if(c != null){
                c.close();
            }
        }

        return carriers_count;
    }

    /**
     * Function to get Carrier object from database by mccmnc for particular SIM Operator
     * using rawQuery
     */
    public CarrierResp getCarrierByMccmnc(String mcc_mnc){
        // Uses the same substring LIKE match as countCarriersByMccmnc and maps only the first
        // matching row to a CarrierResp, with its carrier info parsed. There is no ORDER BY, so
        // when several rows match, SQLite's scan order decides which one is returned. Returns null
        // when nothing matches or a SQLiteException is thrown.
        CarrierResp carrier = null;
        String selectQuery = "SELECT * FROM CarrierTable WHERE mccmnc_list like " + DatabaseUtils.sqlEscapeString("%" + mcc_mnc + "%");
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().rawQuery(selectQuery, null);
            // moveToFirst returns false for an empty result, which leaves carrier null.
            if (cursor != null && cursor.moveToFirst()) {
                carrier = new CarrierResp();
                carrier.setCountry_code(cursor.getString(cursor.getColumnIndex("carrier_country_code")));
                carrier.setVsms_node_id(cursor.getInt(cursor.getColumnIndex("vsms_node_id")));
                carrier.setNetwork_id(cursor.getString(cursor.getColumnIndex("network_id")));
                carrier.setNetwork_name(cursor.getString(cursor.getColumnIndex("network_name")));
                carrier.setUssd_string(cursor.getString(cursor.getColumnIndex("ussd_string")));
                carrier.setMccmnc_list(cursor.getString(cursor.getColumnIndex("mccmnc_list")));
                carrier.setDisplay_order(cursor.getInt(cursor.getColumnIndex("display_order")));
                carrier.setTest_val(cursor.getInt(cursor.getColumnIndex("test_value")));
                // In debug builds the raw carrier_info text is logged before parsing, so a failed
                // parse can be matched to its input.
                if(Engine.DEBUG)
                    Log.d("carrierObject", "carrierObject : : : :" + cursor.getString(cursor.getColumnIndex("carrier_info")));
                carrier.setCarrier_info(parseCarrierInfo(cursor.getString(cursor.getColumnIndex("carrier_info"))));
                carrier.setCarrier_name(cursor.getString(cursor.getColumnIndex("carrier_name")));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return carrier;
    }

    /**
     * Function to get the first carrier whose network name matches a fixed pattern
     * using rawQuery
     */
    public CarrierResp getPresetNetworkCarrier(){
        // Maps a row the same way as getCarrierByMccmnc, but the filter is a fixed substring of
        // network_name written into the query text, so the method takes no argument. SQLite's LIKE
        // ignores case for ASCII letters, so names that contain the substring in lowercase also
        // match. Returns null when no name contains it.
        CarrierResp carrier = null;
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().rawQuery("SELECT * FROM CarrierTable WHERE network_name like '%MTN%'", null);
            if (cursor != null && cursor.moveToFirst()) {
                carrier = new CarrierResp();
                carrier.setCountry_code(cursor.getString(cursor.getColumnIndex("carrier_country_code")));
                carrier.setVsms_node_id(cursor.getInt(cursor.getColumnIndex("vsms_node_id")));
                carrier.setNetwork_id(cursor.getString(cursor.getColumnIndex("network_id")));
                carrier.setNetwork_name(cursor.getString(cursor.getColumnIndex("network_name")));
                carrier.setUssd_string(cursor.getString(cursor.getColumnIndex("ussd_string")));
                carrier.setMccmnc_list(cursor.getString(cursor.getColumnIndex("mccmnc_list")));
                carrier.setDisplay_order(cursor.getInt(cursor.getColumnIndex("display_order")));
                carrier.setTest_val(cursor.getInt(cursor.getColumnIndex("test_value")));
                if(Engine.DEBUG)
                    Log.d("carrierObject", "carrierObject : : : :" + cursor.getString(cursor.getColumnIndex("carrier_info")));
                carrier.setCarrier_info(parseCarrierInfo(cursor.getString(cursor.getColumnIndex("carrier_info"))));
                carrier.setCarrier_name(cursor.getString(cursor.getColumnIndex("carrier_name")));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return carrier;
    }

    /**
     * Removes every carrier row whose country code equals carrierCC. The value is bound as a
     * selection argument, so it needs no escaping.
     */
    public void deleteCarriersByCountry(String carrierCC) {
        Engine.getInstance().getDatabaseManager().deleteRows(TableType.CarrierTable, "carrier_country_code=?", new String[]{carrierCC});
    }

    /**
     * Returns every carrier of a country, ordered by display_order and then network_name. Test
     * carriers are left out unless the configuration enables them.
     */
    public ArrayList<CarrierResp> getCarriersByCountry(String carrierCC) {
        return getCarriersByCountryAndName(carrierCC, null);
    }

    /**
     * Returns the distinct carrier names of a country in ascending order; grouping on carrier_name
     * collapses repeated names into one. When test carriers are disabled, only rows with
     * test_value 0 count, so a name that appears only on test rows is dropped. Returns null, not
     * an empty list, when no row matches or the cursor is null.
     */
    public ArrayList<String> getCarrierNames(String carrierCC) {
        String selection = null;
        String[] selectArgs = null;

        if (Engine.getInstance().getConfigurationReader().isTestCarrierEnabled()) {
            selection = "carrier_country_code =? ";
            selectArgs = new String[]{carrierCC};
        } else {

            selection = "carrier_country_code =? AND test_value =?";
            selectArgs = new String[]{carrierCC, "0"};
        }

        String query = "SELECT carrier_name FROM CarrierTable GROUP BY carrier_name ORDER BY carrier_name ASC";
        Log.d("CUCU","CUCU : : : : : "+query);

        Cursor cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.CarrierTable,
                new String[]{"carrier_name"},
                selection,
                selectArgs,
                "carrier_name",
                null,
                "carrier_name ASC");

        ArrayList<String> listCN=null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                listCN = new ArrayList<>();
                cursor.moveToFirst();
                // The getCount check above ensures moveToFirst lands on a row, so the do-while
                // reads the first name before advancing.
                do {
                    listCN.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return listCN;
    }

    /**
     * Finds rows whose network_name equals the argument exactly and groups them by carrier_name in
     * ascending order. The loop overwrites carrierName on each row, so the result is the last
     * name, which is the alphabetically greatest one. With names A and B under one network it
     * returns B. Returns null when nothing matches.
     */
    public String getCarrierNameByNetwork(String carrierNetworkName) {
        String selection = null;
        String[] selectArgs = null;

        selection = "network_name =? ";
        selectArgs = new String[]{carrierNetworkName};

        String query = "SELECT carrier_name FROM CarrierTable GROUP BY carrier_name ORDER BY carrier_name ASC";
        Log.d("CUCU","CUCU : : : : : "+query);

        Cursor cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.CarrierTable,
                new String[]{"carrier_name"},
                selection,
                selectArgs,
                "carrier_name",
                null,
                "carrier_name ASC");

        String carrierName=null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    carrierName=(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return carrierName;
    }

    /**
     * Finds the carrier info text stored for one number in the logged-in user's voicemail
     * settings. The SettingsTable row with key voicemails_info holds a JSON object keyed by
     * number. Each entry is itself JSON, and its carrier_info field is returned as a string. A
     * missing row or key gives null. A parse error, or an entry without carrier_info, is logged in
     * debug builds and also gives null.
     */
    public String getVoicemailCarrierInfo(String pinNumber) {
        String carrierInfo=null;
        Cursor cursor=null;
        try {

        // The loggedInId filter uses the configuration reader's current user id, so only that
        // user's settings row is read.
        String queryString = "SELECT * FROM SettingsTable WHERE loggedInId = '" + Engine.getInstance().getConfigurationReader().getIvUserIdStr() + "' AND key = 'voicemails_info'";

        cursor = Engine.getInstance().getDatabaseManager().rawQuery(queryString,null);
            String carrierObject=null;
        if (cursor != null && cursor.moveToFirst()) {
            carrierObject = cursor.getString(cursor.getColumnIndex("value"));
        }
        if (!TextUtils.isEmpty(carrierObject)) {
            JSONObject joVoiceemails = new JSONObject(carrierObject);
            if (joVoiceemails.has(pinNumber)) {
                // getString also accepts a nested object and returns its JSON text, which the next
                // lines parse again.
                String pobj = joVoiceemails.getString(pinNumber);
                if (pobj != null) {
                    JSONObject pjo = new JSONObject(pobj);
                    carrierInfo = pjo.getString("carrier_info");
                }
            }
        }
        }catch(JSONException je){
            if(Engine.DEBUG)
                WelravoApp.getAppCore().error("Exception while getting the carrierInfo : : "+je.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return carrierInfo;
    }

    /**
     * Parses stored carrier info JSON into a bean with Jackson. Keys the bean does not declare are
     * ignored instead of failing the parse. Null input gives null. Malformed JSON makes Jackson
     * throw an IOException subclass, which is printed, and the method then returns null.
     */
    public CarrierInfoBean parseCarrierInfo(String carrierInfo) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        CarrierInfoBean carrierInfoBean = null;

        if(carrierInfo != null){
            try {
                carrierInfoBean = mapper.readValue(carrierInfo, CarrierInfoBean.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return carrierInfoBean;
    }


    /**
     * Builds a CarrierInfoBean field by field with org.json instead of Jackson. Only the listed
     * keys are read, and absent ones stay unset. Null input gives null. A JSONException stops the
     * parse and returns the bean with whatever fields were set before the error.
     */
    public CarrierInfoBean parseCarrierInfoFields(String carrierInfoString) {
        if(carrierInfoString == null){
            return null;
        }
        CarrierInfoBean carrierInfoBean = new CarrierInfoBean();

        if(carrierInfoString != null){
            try {
                JSONObject carrierInfo = new JSONObject(carrierInfoString);
                if(carrierInfo.has("logo")){
                    carrierInfoBean.setLogo(carrierInfo.getString("logo"));
                }
                if(carrierInfo.has("logo_home_url")){
                    carrierInfoBean.setLogo_home_url(carrierInfo.getString("logo_home_url"));
                }
                if(carrierInfo.has("logo_support_phone")){
                    carrierInfoBean.setLogo_support_url(carrierInfo.getString("logo_support_phone"));
                }
                if(carrierInfo.has("logo_home_show")){
                   carrierInfoBean.setLogo_home_show(carrierInfo.getBoolean("logo_home_show"));
                }
                if(carrierInfo.has("logo_show")){
                   carrierInfoBean.setLogo_splash_show(carrierInfo.getBoolean("logo_show"));
                }
                if(carrierInfo.has("logo_support_phone")){
                   carrierInfoBean.setLogo_support_phone(carrierInfo.getString("logo_support_phone"));
                }
                if(carrierInfo.has("logo_support_url")){
                   carrierInfoBean.setLogo_support_url(carrierInfo.getString("logo_support_url"));
                }
                if(carrierInfo.has("in_app_promo")){
                   // When in_app_promo holds an array, getString returns its JSON text, and the
                   // block below parses that text as an array.
                   carrierInfoBean.setIn_app_promo(carrierInfo.getString("in_app_promo"));
                }
                if(carrierInfo.has("logo_theme_color")){
                   carrierInfoBean.setLogo_theme_color(carrierInfo.getString("logo_theme_color"));
                }
                // Promo parsing runs only when in_app_promo was present. Each promo's image fields
                // overwrite those of the promos before it, so with two promos whose image_url
                // values are a and b, the bean ends with b.
                if(carrierInfoBean.getIn_app_promo() != null){
                    JSONArray promoArray = null;
                    promoArray = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)?new JSONArray(carrierInfoBean.getIn_app_promo()):new JSONArray(carrierInfoBean.getIn_app_promo().toString());
                    for(int i = 0; i < promoArray.length(); i++){
                        JSONObject appPromo = promoArray.getJSONObject(i);

                        if(appPromo.has("image_url")){
                            carrierInfoBean.setImage_url(appPromo.getString("image_url"));
                        }
                        if(appPromo.has("show_image")){
                            carrierInfoBean.setShow_image(appPromo.getBoolean("show_image"));
                        }
                        if(appPromo.has("image_id")){
                            carrierInfoBean.setImage_id(appPromo.getString("image_id"));
                        }
                        if(appPromo.has("screen_ids")){
                            carrierInfoBean.setScreen_ids(appPromo.getString("screen_ids"));
                        }

                    }
                }
            } catch (JSONException e) {
            }
            }

        return carrierInfoBean;
    }

    /**
     * Serializes the bean with Jackson and leaves out null properties, so an unset field is absent
     * from the JSON rather than written as null. Null input gives null. A generation, mapping or
     * I/O error is logged, and json stays null.
     */
    public String carrierInfoToJson(CarrierInfoBean carrierInfo) {
        FileLogger logger = WelravoApp.getAppCore();
        String json = null;
        if (carrierInfo == null) {
            if (Engine.DEBUG)
                logger.error("beanToJson : incorrect param");
            return null;
        }
        // A new ObjectMapper is made on each call, configured only to skip null properties.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
        try {
            json = mapper.writeValueAsString(carrierInfo);
        } catch (JsonGenerationException e) {
            logger.error("beanToJson : JsonGenerationException " + e);
        } catch (JsonMappingException e) {
            logger.error("beanToJson : JsonMappingException " + e);
        } catch (IOException e) {
            logger.error("beanToJson : IOException " + e);
        }
        if (Engine.DEBUG)
            logger.info("beanToJSON() : Request JSON  :" + json);
        return json;
    }

    /**
     * Applies the carrier's logos, support url and theme color for the primary number,
     * or clears them when the carrier has no carrier info.
     */
    public void setCarrierInfoForPrimaryNumber(CarrierResp carrier, CarrierInfoBean oldCarrierInfo, String primaryNumber) {
        // carrier must not be null, because its info is read first. The primary number is used to
        // build the cache file names below.
        CarrierInfoBean carrierInfo = carrier.getCarrier_info();
        if (Engine.DEBUG) {
            if (carrierInfo != null) {
                Log.d(logTag, "setCarrierInfoForPrimaryNumber() : Getting CarrierVoipIP : " + carrierInfo.getVoip_ip());
            } else {
                Log.d(logTag, "setCarrierInfoForPrimaryNumber() : Getting CarrierVoipIP : Carrier_info bean is null for Primary number : "
                        + primaryNumber + "   bean : " + carrierInfo);
            }
        }
        // Every effect goes through the shared configuration reader, so later reads of logo paths,
        // support URL, network name and theme key see the values set here.
        ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
        if (carrierInfo != null) {
            String logo = carrierInfo.getLogo();
            // Collects file-name-to-URL pairs for pictures to fetch. The cache updates below fill
            // it, and it is handed to downloadImages.
            HashMap downloads = new HashMap<>();
            // With no previous info, every old value becomes an empty string, so the cache updates
            // get empty strings rather than null for the old URLs.
            if (oldCarrierInfo == null) {
                oldCarrierInfo = new CarrierInfoBean();
                oldCarrierInfo.setLogo("");
                oldCarrierInfo.setImage_url("");
                oldCarrierInfo.setLogo_home_url("");
                oldCarrierInfo.setLogo_support_url("");
                oldCarrierInfo.setLogo_theme_color("");
            }
            if (reader.isInAppPromoImageEnabled()) {
                // Cache file names are the primary number followed by a suffix; 12345 gives
                // 12345carrier_logo.jpg. downloadImages uses these suffixes to decide which
                // setting records each finished file.
                Common.updateCarrierLogoCache(primaryNumber + carrierInfo.getImage_id() + ".jpg", carrierInfo.getImage_url(), oldCarrierInfo.getImage_url(), downloads);
            }
            Common.updateCarrierLogoCache(primaryNumber + "carrier_logo.jpg", logo, oldCarrierInfo.getLogo(), downloads);
            // Boolean.TRUE.equals treats a null flag as false, so the home logo is updated only
            // when logo_home_show is true.
            if (Boolean.TRUE.equals(carrierInfo.getLogo_home_show())) {
                Common.updateCarrierLogoCache(primaryNumber + "carrier_logo_home.jpg", carrierInfo.getLogo_home_url(), oldCarrierInfo.getLogo_home_url(), downloads);
            }
            // A null show flag is stored as false.
            reader.setCarrierLogoHomeShow(carrierInfo.getLogo_home_show() != null ? carrierInfo.getLogo_home_show().booleanValue() : false);
            reader.setCarrierLogoSplashShow(carrierInfo.getLogo_splash_show() != null ? carrierInfo.getLogo_splash_show().booleanValue() : false);
            reader.setCarrierSupportUrl(carrierInfo.getLogo_support_url());
            // The downloads run on a background thread, so the logo path settings may change after
            // this method has returned.
            if (downloads.size() > 0) {
                Engine.getInstance().getCarrierDataManager().downloadImages(downloads, WelravoApp.getAppContext());
            }
            if (carrier != null) {
                reader.setCarrierNetworkName(carrier.getNetwork_name());
            } else {
                reader.setCarrierNetworkName(null);
            }
            // The theme key is network id, node id, country code and theme color joined as text.
            // For 07, 3, abc and #112233 it is 073abc#112233. It is stored before the color is
            // applied.
            if (!TextUtils.isEmpty(reader.getCarrierThemeKey()) || !(carrier.getNetwork_id() + carrier.getVsms_node_id()
                    + carrier.getCountry_code() + carrierInfo.getLogo_theme_color()).equals(reader.getCarrierThemeKey())) {
                reader.setCarrierThemeKey(carrier.getNetwork_id() + carrier.getVsms_node_id() + carrier.getCountry_code()
                        + carrierInfo.getLogo_theme_color());
                ThemeColorHelper themeHelper = new ThemeColorHelper(WelravoApp.getAppContext());
                // One fixed combination of network id, node id and country code gets a fixed color
                // in place of the carrier's own color.
                if ("01".equals(carrier.getNetwork_id()) && 50 == carrier.getVsms_node_id()
                        && "zwe".equals(carrier.getCountry_code())) {
                    themeHelper.applyThemeColor("#DA4336");
                } else {
                    themeHelper.applyThemeColor(carrierInfo.getLogo_theme_color());
                }
                // The carrier's own color is saved to CarrierPrefs even when the fixed color was
                // applied above.
                CarrierPrefs.setCarrierThemeColor(carrierInfo.getLogo_theme_color(), WelravoApp.getAppContext());
            }
        } else {
            // With no carrier info, the saved theme color is reset to a fixed default and applied.
            // The cached carrier pictures and their related settings are then cleared.
            CarrierPrefs.setCarrierThemeColor("#DA4336", WelravoApp.getAppContext());
            new ThemeColorHelper(WelravoApp.getAppContext()).applyThemeColor(CarrierPrefs.getCarrierThemeColor(WelravoApp.getAppContext()));
            // Each path is cleared in the settings before its file is deleted. A path whose file
            // is already gone is only cleared.
            String logoPath = reader.getCarrierLogoPath();
            if (!TextUtils.isEmpty(logoPath)) {
                reader.setCarrierLogoPath(null);
                File file = new File(logoPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // The network name and support URL are cleared as well, so readers of these settings
            // see no carrier.
            reader.setCarrierNetworkName(null);
            reader.setCarrierSupportUrl(null);
            String logoHomePath = reader.getCarrierLogoHomePath();
            if (!TextUtils.isEmpty(logoHomePath)) {
                reader.setCarrierLogoHomePath(null);
                File file = new File(logoHomePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            String promoImagePath = reader.getPromoImagePath();
            if (!TextUtils.isEmpty(promoImagePath)) {
                reader.setPromoImagePath(null);
                File file = new File(promoImagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            String logoHomePathAgain = reader.getCarrierLogoHomePath();
            if (!TextUtils.isEmpty(logoHomePathAgain)) {
                reader.setCarrierLogoHomePath(null);
                File file = new File(logoHomePathAgain);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Collects SIM and network operator details from TelephonyManager into a JSON object.
     * sim_info_set is always set to true. The operator fields are added only when getSimOperator
     * returns non-null. A JSON error is printed and leaves only the fields already put.
     */
    public JSONObject getSimInfo(){
        JSONObject simInfo = new JSONObject();
        try {
            simInfo.put("sim_info_set", true);
            TelephonyManager telMgr = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simOperatorText = telMgr.getSimOperator();
            if (simOperatorText != null) {
                simInfo.put("sim_operator_nm", telMgr.getSimOperatorName());
                simInfo.put("sim_operator", telMgr.getSimOperator());
                simInfo.put("sim_network_operator", telMgr.getNetworkOperator());
                simInfo.put("sim_network_operator_nm", telMgr.getNetworkOperatorName());
                simInfo.put("sim_country_iso", telMgr.getSimCountryIso());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return simInfo;
    }

    /**
     * Works like getCarriersByCountryAndName, but filters by a substring match on mccmnc_list. The
     * mccmnc value is escaped into the selection text, while the country code is bound as an
     * argument. Rows are sorted by display_order and then network_name. Any exception is printed
     * and gives null, and no match gives an empty list.
     */
    public ArrayList<CarrierResp> getCarriersByCountryAndMccmnc(String carrierCC,String mccmnc){
        String selection;
        String[] selectArgs;
        Cursor carriersCursr = null;
        ArrayList<CarrierResp> carrierObjList = null;

        try {
            if (Engine.getInstance().getConfigurationReader().isTestCarrierEnabled()) {
              selection = "carrier_country_code =? AND mccmnc_list like " + DatabaseUtils.sqlEscapeString("%" + mccmnc + "%");
                selectArgs = new String[]{carrierCC};
            } else {

                selection = "carrier_country_code =? AND test_value =? AND mccmnc_list like " + DatabaseUtils.sqlEscapeString("%" + mccmnc + "%");
                selectArgs = new String[]{carrierCC, "0"};
            }

            // Passing null columns selects every column, which convertCursorToCarriers needs to
            // find all its indices.
            carriersCursr = Engine.getInstance().getDatabaseManager().queryTable(TableType.CarrierTable,
                    null,
                    selection,
                    selectArgs,
                    null,
                    null,
                    "display_order ASC, network_name ASC");


            // The cursor is fully converted before the finally block closes it; the beans hold
            // values copied out of the cursor.
            carrierObjList = convertCursorToCarriers(carriersCursr);
        }catch (Exception e) {
        if (Engine.DEBUG)
            WelravoApp.getAppCore().error("getAllCarriersData() : caught exception :" + e);
        e.printStackTrace();
        }finally {
            if (carriersCursr != null) {
                carriersCursr.close();
            }
        }
        return carrierObjList;
    }

    /**
     * The selection depends on two switches. A non-empty carrierName adds an exact carrier_name
     * match. Test carriers are filtered out with test_value 0 unless the configuration enables
     * them. For country abc and name x with test carriers disabled, the arguments are abc, 0 and
     * x, in the order of the placeholders.
     */
    public ArrayList<CarrierResp> getCarriersByCountryAndName(String carrierCC,
                                                              String carrierName) {
        String selection;
        String[] selectArgs;

        Cursor carriersCursr = null;

        ArrayList<CarrierResp> carrierObjList = null;

        try {

            // TextUtils.isEmpty treats null and empty names alike, so the null name passed by
            // getCarriersByCountry lists the whole country.
            if (!TextUtils.isEmpty(carrierName)) {
                if (Engine.getInstance().getConfigurationReader().isTestCarrierEnabled()) {
                    selection = "carrier_country_code =? AND carrier_name =?";
                    selectArgs = new String[]{carrierCC, carrierName};
                } else {

                    selection = "carrier_country_code =? AND test_value =? AND carrier_name =?";
                    selectArgs = new String[]{carrierCC, "0", carrierName};
                }
            } else {
                if (Engine.getInstance().getConfigurationReader().isTestCarrierEnabled()) {
                    selection = "carrier_country_code =? ";
                    selectArgs = new String[]{carrierCC};
                } else {

                    selection = "carrier_country_code =? AND test_value =?";
                    selectArgs = new String[]{carrierCC, "0"};

                }
            }


            carriersCursr = Engine.getInstance().getDatabaseManager().queryTable(TableType.CarrierTable,
                    null,
                    selection,
                    selectArgs,
                    null,
                    null,
                    "display_order ASC, network_name ASC");

            carrierObjList = convertCursorToCarriers(carriersCursr);
        } catch (Exception e) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().error("getAllCarriersData() : caught exception :" + e);
            e.printStackTrace();
        } finally {
            if (carriersCursr != null) {
                carriersCursr.close();
            }
        }

        return carrierObjList;

    }

    /**
     * Here NetworkId, Country Code, Node Id groups unique carrier
     */
    public CarrierResp getCarrierByCountryNetworkNode(String carrierCC,String networkId, int nodeId) {

        // Builds the query from escaped text values and the integer node id. The loop keeps only
        // the last row read, so if several rows match, that last one is returned. Any exception,
        // including the NullPointerException a null cursor would cause, is logged in debug builds
        // and printed, and carrier is returned as it stood at that point.
        CarrierResp carrier =null;

        Cursor carriersCursr = null;

        try {
            String sqlStatement="SELECT * FROM CarrierTable WHERE carrier_country_code=" + DatabaseUtils.sqlEscapeString(String.valueOf(carrierCC)) +
                    " AND network_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(networkId)) +
                    " AND vsms_node_id=" + nodeId;

            carriersCursr = Engine.getInstance().getDatabaseManager().rawQuery(sqlStatement,null);

            //get the indices of the columns of this cursor
             int ccIndex = carriersCursr.getColumnIndex("carrier_country_code");
             int vsmsNodeIdIndex = carriersCursr.getColumnIndex("vsms_node_id");
             int networkIndex = carriersCursr.getColumnIndex("network_id");
             int networkNameIndex = carriersCursr.getColumnIndex("network_name");
             int ussdStoringIndex = carriersCursr.getColumnIndex("ussd_string");
             int mccmncIndex = carriersCursr.getColumnIndex("mccmnc_list");
             int carrierObjIndex = carriersCursr.getColumnIndex("carrier_info");
            int carrierNameIndex = carriersCursr.getColumnIndex("carrier_name");

            while (carriersCursr.moveToNext()) {
                carrier=new CarrierResp();
                carrier.setCountry_code(carriersCursr.getString(ccIndex));
                carrier.setVsms_node_id(carriersCursr.getInt(vsmsNodeIdIndex));
                carrier.setNetwork_id(carriersCursr.getString(networkIndex));
                carrier.setNetwork_name(carriersCursr.getString(networkNameIndex));
                carrier.setUssd_string(carriersCursr.getString(ussdStoringIndex));
                carrier.setMccmnc_list(carriersCursr.getString(mccmncIndex));
                if(Engine.DEBUG)
                    Log.d("carrierObject","carrierObject : : : :"+ carriersCursr.getString(carrierObjIndex));
                carrier.setCarrier_info(parseCarrierInfo(carriersCursr.getString(carrierObjIndex)));
                carrier.setCarrier_name(carriersCursr.getString(carrierNameIndex));

            }

        }catch (Exception e) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().error("getAllCarriersData() : caught exception :" + e);
            e.printStackTrace();
        }finally {
            if (carriersCursr != null) {
                carriersCursr.close();
            }
        }

        return carrier;
    }

    /**
     * The carrier of one of the user's numbers, as its voicemail info names it (country code,
     * network id and voicemail node); null when the number has no voicemail info or the carrier is
     * not stored.
     */
    public CarrierResp getCarrierForNumber(String phoneNumber) {
        // Returns whatever getCarrierByCountryNetworkNode returns for the three keys, so its rules
        // for a missing row and for exceptions apply here.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        com.welravo.instavoice.beans.VoiceMailInfoBean info = Common.getVoiceMailInfo(phoneNumber);
        if (info == null) {
            return null;
        }
        return getCarrierByCountryNetworkNode(info.getCarrier_country_code(), info.getNetwork_id(),
                info.getVsms_node_id());
    }

    /**
     * The stored carrier with this network name, ignoring case; null when there is none.
     */
    public CarrierResp getCarrierByName(String networkName) {
        // Reads only the three key columns, and LIMIT 1 picks a single row even when several share
        // the name regardless of case. The full row is then fetched by
        // getCarrierByCountryNetworkNode, whose own cursor is finished before this one is closed
        // in finally. Exceptions from this query are not caught here and reach the caller.
        if (TextUtils.isEmpty(networkName)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().rawQuery(
                    "SELECT carrier_country_code, network_id, vsms_node_id FROM CarrierTable"
                            + " WHERE network_name = ? COLLATE NOCASE LIMIT 1", new String[]{networkName});
            if (cursor != null && cursor.moveToFirst()) {
                return getCarrierByCountryNetworkNode(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Downloads carrier pictures (file name to URL) into the image directory in the background.
     * Each finished logo is recorded in the settings as the carrier logo ("...carrier_logo.jpg"),
     * the home logo ("...carrier_logo_home.jpg") or the custom logo (any other name).
     */
    public void downloadImages(final HashMap<String, String> images, final Context context) {
        // A null or empty map returns at once, without starting a thread.
        if (images == null || images.isEmpty()) {
            return;
        }
        // The thread works on a copy, so the caller may change or reuse its map after this call
        // returns.
        final HashMap<String, String> work = new HashMap<String, String>(images);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reader is fetched on the background thread, and its setters are called from
                // that thread.
                ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
                for (java.util.Map.Entry<String, String> image : work.entrySet()) {
                    // Each picture is written into the reader's image directory, under its map key
                    // as the file name.
                    File file = new File(reader.getImageDirectory(), image.getKey());
                    com.welravo.instavoice.constants.ResultHolder result = com.welravo.instavoice.async.DownloadUtil
                            .downloadFile(image.getValue(), file, false, Engine.getInstance().getAppLogger(),
                                    new com.welravo.instavoice.constants.ResultHolder(), null);
                    // A download counts only when the result code is 1 and the file exists.
                    // Failures are skipped without a retry and leave the settings unchanged.
                    if (result == null || result.code != 1 || !file.exists()) {
                        continue;
                    }
                    // carrier_logo.jpg and carrier_logo_home.jpg cannot both end the same name, so
                    // each finished picture updates exactly one setting, and every other name goes
                    // to the custom logo.
                    if (image.getKey().endsWith("carrier_logo.jpg")) {
                        reader.setCarrierLogoPath(file.getAbsolutePath());
                    } else if (image.getKey().endsWith("carrier_logo_home.jpg")) {
                        reader.setCarrierLogoHomePath(file.getAbsolutePath());
                    } else {
                        reader.setCustomLogoPath(file.getAbsolutePath());
                    }
                }
            }
        }).start();
    }

    /**
     * Deletes every row of BundleTxnsTable. An exception is logged only in debug builds and is
     * otherwise ignored.
     */
    public static void deleteAllTxnIds2() {
        try {

            String sqlStatement="DELETE FROM BundleTxnsTable";

            Engine.getInstance().getDatabaseManager().execSql(sqlStatement);

        }  catch (Exception e) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().error("deleteAllTxnIds() : exception caught " + e);

        }


    }


    /**
     * Deletes the bundle purchase rows for one phone number, bound as an argument. Returns how
     * many rows were removed, or 0 when the delete throws.
     */
    public static int deleteBundlePack2(String msisdn) {
        int dcount = 0;

        try {
            dcount = Engine.getInstance().getDatabaseManager().deleteRows(TableType.BundlePurchaseTable, "PHONE_NUM=?", new String[]{msisdn});

        }  catch (Exception e) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().error("deleteBundlePack() : exception caught " + e);

        }

        return dcount;
    }


    /**
     * Maps the first purchase row for the phone number to a BundlePack, or returns null when there
     * is none. Only SQLiteException is caught here; other exceptions raised while reading the row
     * reach the caller.
     */
    public static BundlePack getBundlePackByMsisdn(String msisdn) {
        BundlePack pack = null;
        String selectQuery = "SELECT * FROM BundlePurchaseTable WHERE PHONE_NUM=" + DatabaseUtils.sqlEscapeString(String.valueOf(msisdn));
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                pack = new BundlePack();
                pack.setMsisdn(cursor.getString(cursor.getColumnIndex("PHONE_NUM")));
                pack.setBundle_id(cursor.getInt(cursor.getColumnIndex("BUNDLE_ID")));
                pack.setBundle_code(cursor.getString(cursor.getColumnIndex("BUNDLE_CODE")));
                pack.setBundle_name(cursor.getString(cursor.getColumnIndex("BUNDLE_NAME")));
                pack.setBundle_desc(cursor.getString(cursor.getColumnIndex("BUNDLE_DESC")));
                // PRICE is read as text and parsed to a double, so a stored 9.99 gives 9.99.
                pack.setPrice(Double.parseDouble(cursor.getString(cursor.getColumnIndex("PRICE"))));
                pack.setCurrency_sym(cursor.getString(cursor.getColumnIndex("CURR_SYM")));
                pack.setCurrency(cursor.getString(cursor.getColumnIndex("CURR")));
                pack.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                pack.setPurchase_id(cursor.getInt(cursor.getColumnIndex("PURCHASE_ID")));
                pack.setPurchase_dt_long(cursor.getLong(cursor.getColumnIndex("PURCHASE_DT")));
                pack.setPurchase_type(cursor.getString(cursor.getColumnIndex("PURCHASE_TYPE")));
                pack.setExpiry_dt_long(cursor.getLong(cursor.getColumnIndex("EXPIRY_DT")));
                pack.setNetwork_name(cursor.getString(cursor.getColumnIndex("NETWORK_NAME")));
                pack.setCountry_code(cursor.getString(cursor.getColumnIndex("COUNTRY_CODE")));
                pack.setKvsms_network_id(cursor.getString(cursor.getColumnIndex("KVSMS_NET_ID")));
                pack.setKvsms_node_id(cursor.getInt(cursor.getColumnIndex("KVSMS_NODE_ID")));
                pack.setValidity(cursor.getInt(cursor.getColumnIndex("VALIDITY")));
                pack.setValidity_type(cursor.getString(cursor.getColumnIndex("VALIDITY_TYPE")));
                // The flags are stored as integers, and only 1 becomes true, so 0 or 2 both read
                // as false.
                pack.setIs_expiring((cursor.getInt(cursor.getColumnIndex("IS_EXPIRING")) == 1 ? true : false));
                pack.setPurchase_required(cursor.getInt(cursor.getColumnIndex("PURCHASE_REQUIRED")) == 1 ? true : false);
                pack.setActivationStatus(cursor.getInt(cursor.getColumnIndex("ACTIVATION_STATUS")));
                pack.setActivationType(cursor.getString(cursor.getColumnIndex("ACTIVATION_TYPE")));
                pack.setPurchase_help(cursor.getString(cursor.getColumnIndex("PURCHASE_HELP")));
                pack.setBundle_act_info(cursor.getString(cursor.getColumnIndex("BUNDLE_ACTI_INFO")));
                pack.setBundle_feature_summary(cursor.getString(cursor.getColumnIndex("BUNDLE_FEATURE_SUMMARY")));
                pack.setLogo(cursor.getString(cursor.getColumnIndex("BUNDLE_LOGO")));
                pack.setLogo_url(cursor.getString(cursor.getColumnIndex("BUNDLE_LOGO_URL")));
                // FEATURE holds a JSON array. Each element is read back as text and mapped to a
                // BundleFeature on its own, so a bad element is printed and skipped while the rest
                // are kept. An array that does not parse leaves the list empty, and the pack
                // always gets a non-null list.
                String featureStr = cursor.getString(cursor.getColumnIndex("FEATURE"));
                ArrayList<BundleFeature> feature_info = new ArrayList<>();
                if (featureStr != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(featureStr);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                BundleFeature bundleFeature = mapper.readValue(jsonArray.getString(i), BundleFeature.class);
                                feature_info.add(bundleFeature);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pack.setFeature_info(feature_info);


            }
        } catch (SQLiteException e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return pack;
    }

    /**
     * Reads every purchase row into a map keyed by phone number, using the same field mapping and
     * feature parsing as getBundlePackByMsisdn. An empty table or a SQLiteException gives an empty
     * map rather than null.
     */
    public static HashMap<String,BundlePack> getAllBundlePacks(){
        HashMap<String,BundlePack> bundlePackList = new HashMap<>();

        String selectQuery = "SELECT * FROM BundlePurchaseTable";

        Cursor cursor = null;
        try {

            cursor = Engine.getInstance().getDatabaseManager().rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                BundlePack pack = new BundlePack();
                pack.setMsisdn(cursor.getString(cursor.getColumnIndex("PHONE_NUM")));
                pack.setBundle_id(cursor.getInt(cursor.getColumnIndex("BUNDLE_ID")));
                pack.setBundle_code(cursor.getString(cursor.getColumnIndex("BUNDLE_CODE")));
                pack.setBundle_name(cursor.getString(cursor.getColumnIndex("BUNDLE_NAME")));
                pack.setBundle_desc(cursor.getString(cursor.getColumnIndex("BUNDLE_DESC")));
                pack.setPrice(Double.parseDouble(cursor.getString(cursor.getColumnIndex("PRICE"))));
                pack.setCurrency_sym(cursor.getString(cursor.getColumnIndex("CURR_SYM")));
                pack.setCurrency(cursor.getString(cursor.getColumnIndex("CURR")));
                pack.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                pack.setPurchase_dt_long(cursor.getLong(cursor.getColumnIndex("PURCHASE_DT")));
                pack.setPurchase_type(cursor.getString(cursor.getColumnIndex("PURCHASE_TYPE")));
                pack.setExpiry_dt_long(cursor.getLong(cursor.getColumnIndex("EXPIRY_DT")));
                pack.setNetwork_name(cursor.getString(cursor.getColumnIndex("NETWORK_NAME")));
                pack.setCountry_code(cursor.getString(cursor.getColumnIndex("COUNTRY_CODE")));
                pack.setKvsms_network_id(cursor.getString(cursor.getColumnIndex("KVSMS_NET_ID")));
                pack.setKvsms_node_id(cursor.getInt(cursor.getColumnIndex("KVSMS_NODE_ID")));
                pack.setValidity(cursor.getInt(cursor.getColumnIndex("VALIDITY")));
                pack.setValidity_type(cursor.getString(cursor.getColumnIndex("VALIDITY_TYPE")));
                pack.setIs_expiring((cursor.getInt(cursor.getColumnIndex("IS_EXPIRING")) == 1 ? true : false));
                pack.setPurchase_required(cursor.getInt(cursor.getColumnIndex("PURCHASE_REQUIRED")) == 1 ? true : false);
                pack.setActivationStatus(cursor.getInt(cursor.getColumnIndex("ACTIVATION_STATUS")));
                pack.setActivationType(cursor.getString(cursor.getColumnIndex("ACTIVATION_TYPE")));
                pack.setPurchase_help(cursor.getString(cursor.getColumnIndex("PURCHASE_HELP")));
                pack.setBundle_act_info(cursor.getString(cursor.getColumnIndex("BUNDLE_ACTI_INFO")));
                pack.setBundle_feature_summary(cursor.getString(cursor.getColumnIndex("BUNDLE_FEATURE_SUMMARY")));
                pack.setLogo(cursor.getString(cursor.getColumnIndex("BUNDLE_LOGO")));
                pack.setLogo_url(cursor.getString(cursor.getColumnIndex("BUNDLE_LOGO_URL")));
                String featureStr = cursor.getString(cursor.getColumnIndex("FEATURE"));
                ArrayList<BundleFeature> feature_info = new ArrayList<>();
                if (featureStr != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(featureStr);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                BundleFeature bundleFeature = mapper.readValue(jsonArray.getString(i), BundleFeature.class);
                                feature_info.add(bundleFeature);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pack.setFeature_info(feature_info);

                // A later row with the same phone number replaces the earlier one. Rows for 123
                // read as p1 and then p2 leave only p2.
                bundlePackList.put(pack.getMsisdn(),pack);
                }while(cursor.moveToNext());
            }
        } catch (SQLiteException e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return bundlePackList;
    }

    /**
     * Returns the first row whose PURCHASE_ID matches purchaseId, mapped like
     * getBundlePackByMsisdn, or null when none matches. purchaseId is written into the query text
     * as a quoted literal.
     */
    public static BundlePack getBundlePackByPurchaseId(int purchaseId) {
        BundlePack pack = null;
        String selectQuery = "SELECT * FROM BundlePurchaseTable WHERE PURCHASE_ID='" + purchaseId + "'";
        Cursor cursor = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                pack = new BundlePack();
                pack.setMsisdn(cursor.getString(cursor.getColumnIndex("PHONE_NUM")));
                pack.setBundle_id(cursor.getInt(cursor.getColumnIndex("BUNDLE_ID")));
                pack.setBundle_code(cursor.getString(cursor.getColumnIndex("BUNDLE_CODE")));
                pack.setBundle_name(cursor.getString(cursor.getColumnIndex("BUNDLE_NAME")));
                pack.setBundle_desc(cursor.getString(cursor.getColumnIndex("BUNDLE_DESC")));
                pack.setPrice(Double.parseDouble(cursor.getString(cursor.getColumnIndex("PRICE"))));
                pack.setCurrency_sym(cursor.getString(cursor.getColumnIndex("CURR_SYM")));
                pack.setCurrency(cursor.getString(cursor.getColumnIndex("CURR")));
                pack.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                pack.setPurchase_id(cursor.getInt(cursor.getColumnIndex("PURCHASE_ID")));
                pack.setPurchase_dt_long(cursor.getLong(cursor.getColumnIndex("PURCHASE_DT")));
                pack.setPurchase_type(cursor.getString(cursor.getColumnIndex("PURCHASE_TYPE")));
                pack.setExpiry_dt_long(cursor.getLong(cursor.getColumnIndex("EXPIRY_DT")));
                pack.setNetwork_name(cursor.getString(cursor.getColumnIndex("NETWORK_NAME")));
                pack.setCountry_code(cursor.getString(cursor.getColumnIndex("COUNTRY_CODE")));
                pack.setKvsms_network_id(cursor.getString(cursor.getColumnIndex("KVSMS_NET_ID")));
                pack.setKvsms_node_id(cursor.getInt(cursor.getColumnIndex("KVSMS_NODE_ID")));
                pack.setValidity(cursor.getInt(cursor.getColumnIndex("VALIDITY")));
                pack.setValidity_type(cursor.getString(cursor.getColumnIndex("VALIDITY_TYPE")));
                pack.setIs_expiring((cursor.getInt(cursor.getColumnIndex("IS_EXPIRING")) == 1 ? true : false));
                pack.setPurchase_required(cursor.getInt(cursor.getColumnIndex("PURCHASE_REQUIRED")) == 1 ? true : false);
                pack.setActivationStatus(cursor.getInt(cursor.getColumnIndex("ACTIVATION_STATUS")));
                pack.setActivationType(cursor.getString(cursor.getColumnIndex("ACTIVATION_TYPE")));
                pack.setPurchase_help(cursor.getString(cursor.getColumnIndex("PURCHASE_HELP")));
                pack.setBundle_act_info(cursor.getString(cursor.getColumnIndex("BUNDLE_ACTI_INFO")));
                pack.setBundle_feature_summary(cursor.getString(cursor.getColumnIndex("BUNDLE_FEATURE_SUMMARY")));
                pack.setLogo(cursor.getString(cursor.getColumnIndex("BUNDLE_LOGO")));
                pack.setLogo_url(cursor.getString(cursor.getColumnIndex("BUNDLE_LOGO_URL")));
                String featureStr = cursor.getString(cursor.getColumnIndex("FEATURE"));
                ArrayList<BundleFeature> feature_info = new ArrayList<>();
                if (featureStr != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(featureStr);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                BundleFeature bundleFeature = mapper.readValue(jsonArray.getString(i), BundleFeature.class);
                                feature_info.add(bundleFeature);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pack.setFeature_info(feature_info);

            }
        } catch (SQLiteException e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return pack;
    }

}
