/*
 * Shows a location from a chat message, or finds, names and returns the device's own location.
 * initData reads the mode, and setupViews branches on it. Mode 0 parses the message JSON once and
 * enables opening it in a maps app. In mode 1, the MyLocation callback stores the first usable
 * fix, stops updates, enables Share and starts a background geocode that fills in the name and
 * street. The coordinate, name, street and hasLocation fields are written by both the callback and
 * the geocoder thread, and are read by showLocation and returnLocation. onDestroy stops location
 * updates in mode 1.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.welravo.instavoice.utility.LocationProvider;
import com.welravo.instavoice.utility.MyLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location screen of the chat. Mode 0 shows a received location (the message JSON in
 * locJsonExtra, whose mapContent holds loc0) and can open it in a maps app. Mode 1 finds the
 * device's current location, names it, and on Share returns latitude, longitude, LOCATION_NAME
 * and LOCATION_STREET to the chat screen, which sends it.
 */
public class LocateInGoogleMap extends BaseActivity {

    public static final String modeExtra = "map_mode";
    public static final String locJsonExtra = "loc_json";
    public static final String LOCATION_NAME = "location_name";
    public static final String LOCATION_STREET = "location_street";

    /**
     * Any value other than 1, including a missing extra, takes the display branch.
     */
    private int mode = 0;
    private double latitude;
    private double longitude;
    private String locationName;
    private String locationStreet;
    /**
     * Becomes true once coordinates are known; returnLocation does nothing until then.
     */
    private boolean hasLocation = false;

    private TextView nameText;
    private TextView streetText;
    private TextView coordinatesText;
    private AppCompatButton actionButton;

    @Override
    protected void initData(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra(modeExtra, 0);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_locate_in_map);
        setupToolbar(getString(R.string.location), true);
        nameText = findViewById(R.id.locate_name_tv);
        streetText = findViewById(R.id.locate_street_tv);
        coordinatesText = findViewById(R.id.locate_coordinates_tv);
        actionButton = findViewById(R.id.locate_action_btn);

        if (mode == 1) {
            actionButton.setText(R.string.locate_share);
            // Share stays disabled until the first fix arrives.
            actionButton.setEnabled(false);
            coordinatesText.setText(R.string.locate_finding);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnLocation();
                }
            });
            // Started after the Share listener is set. If the request can't start, the screen
            // closes at once.
            findCurrentLocation();
        } else {
            actionButton.setText(R.string.locate_open_map);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openInMaps();
                }
            });
            readSharedLocation(getIntent().getStringExtra(locJsonExtra));
        }
    }

    @Override
    protected void refreshScreen() {

    }

    private void readSharedLocation(String messageJson) {
        try {
            JSONObject message = new JSONObject(messageJson);
            // mapContent is read as a string and parsed a second time, so it holds JSON text
            // inside the message JSON.
            JSONObject mapContent = new JSONObject(message.getString("mapContent"));
            JSONObject location = mapContent.getJSONObject("loc0");
            latitude = location.getDouble("latitude");
            longitude = location.getDouble("longitude");
            // A missing key gives null here. showLocation then shows a blank line instead of text.
            locationName = location.optString("locationName", null);
            locationStreet = location.optString("locationStreet", null);
            hasLocation = true;
            showLocation();
        } catch (JSONException e) {
            showToast(getString(R.string.invalid_loc), Gravity.BOTTOM, false, 1);
            finish();
        }
    }

    private void findCurrentLocation() {
        MyLocation myLocation = MyLocation.getInstance();
        boolean started = myLocation.start(getApplicationContext(), new LocationProvider.LocationCallback() {
            @Override
            public void onLocationChanged(final Location loc) {
                // A null fix is ignored and updates keep running, so a later real fix is still
                // taken.
                if (loc == null || isFinishing()) {
                    return;
                }
                // The first usable fix wins. Stopping here keeps later fixes from changing the
                // coordinates while they are being geocoded.
                MyLocation.getInstance().stop();
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
                hasLocation = true;
                // The callback may not run on the main thread, but showLocation and the button
                // touch views, so they are posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLocation();
                        actionButton.setEnabled(true);
                    }
                });
                // Share is already enabled at this point. Sharing before the geocode answers
                // returns the coordinates without a name or street.
                nameLocation();
            }
        });
        if (!started) {
            showToast(getString(R.string.device_location_disabled), Gravity.BOTTOM, false, 1);
            finish();
        }
    }

    /**
     * Looks the address of the fix up off the main thread. Without an answer the location is
     * shared by its coordinates only.
     */
    private void nameLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a geocoder backend, the name and street stay null.
                if (!Geocoder.isPresent()) {
                    return;
                }
                try {
                    // Reads the coordinates stored just before this thread started. Only one
                    // result is requested.
                    List<Address> addresses = new Geocoder(getApplicationContext(), Locale.getDefault())
                            .getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        // The feature name is preferred; if it is empty, the locality is used.
                        locationName = !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName() : address.getLocality();
                        // getMaxAddressLineIndex is -1 when there are no lines, so the street is
                        // then null.
                        locationStreet = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLocation();
                            }
                        });
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showLocation() {
        nameText.setText(locationName != null ? locationName : "");
        streetText.setText(locationStreet != null ? locationStreet : "");
        // Locale.US keeps a dot as the decimal mark on any device locale. For example, 12.9715987
        // shows as "12.971599".
        coordinatesText.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
    }

    private void returnLocation() {
        if (!hasLocation) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("latitude", latitude);
        result.putExtra("longitude", longitude);
        // Empty values are omitted, so the chat screen sees these extras as missing rather than as
        // empty strings.
        if (!TextUtils.isEmpty(locationName)) {
            result.putExtra(LOCATION_NAME, locationName);
        }
        if (!TextUtils.isEmpty(locationStreet)) {
            result.putExtra(LOCATION_STREET, locationStreet);
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void openInMaps() {
        // The name is URI-encoded so that spaces and symbols don't break the query. For example,
        // "Town Hall" becomes "(Town%20Hall)".
        String label = !TextUtils.isEmpty(locationName) ? "(" + Uri.encode(locationName) + ")" : "";
        // The point is both the map centre and the query, so the app places a pin there. The
        // coordinates are formatted with dots via Locale.US.
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude) + label);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.locate_no_map_app), Gravity.BOTTOM, false, 1);
        }
    }

    @Override
    protected void onDestroy() {
        // Only mode 1 starts location updates. Stopping them here covers leaving before any fix
        // arrived.
        if (mode == 1) {
            MyLocation.getInstance().stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
