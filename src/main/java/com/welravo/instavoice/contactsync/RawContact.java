package com.welravo.instavoice.contactsync;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to represent data for an individual contact
 */
public final class RawContact {

    /**
     * Display name of the contact
     */
    private final String displayName;

    /**
     * Phone of the contact
     */
    private final String phone;

    /**
     * Email of the contact
     */
    private final String email;

    /**
     * User id on the server
     */
    private final long userId;

    /**
     * Whether the contact is marked as favorite
     */
    private final boolean favorite;

    /**
     * Phone contact last modified time
     */
    private final long lastModified;

    /**
     * Id in phone database
     */
    private final long localContactId;

    /**
     * Constructor
     *
     * @param displayName The Display name of the contact
     * @param displayNameAlt The Display name alternative of the contact
     * @param display The Display name of the contact
     * @param lastName The remote last Name of the contact
     * @param phone The phone of the contact
     * @param phoneAlt The alternate phone of the contact
     * @param phoneAlt2 The alternate two phone of the contact
     * @param email The email of the contact
     * @param status The status of the contact
     * @param photo A string representing the contact photo
     * @param favorite Whether the contact is marked as favorite
     * @param userId The ID of the user on the server
     * @param localContactId The local contact id
     * @param lastModified The time the contact was last updated/added
     */
    public RawContact(String displayName, String displayNameAlt, String display, String lastName, String phone, String phoneAlt,
                      String phoneAlt2, String email, String status, String photo,
                      boolean favorite, long userId,  long localContactId, long lastModified, boolean isFreelanceContact) {

        // The stored name comes from the display argument. displayName, the alternates, last name,
        // status, photo and the freelance flag are accepted but not stored.
        this.displayName = display;
        this.phone = phone;
        this.email = email;
        this.favorite = favorite;
        this.userId = userId;
        this.localContactId = localContactId;
        this.lastModified = lastModified;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getLocalContactId() {
        return localContactId;
    }
    public long getUserId() {
        return userId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Factory method to create a new RawContact object populated with data from JSON
     * @param jsonContact The JSON contact object
     * @return The parsed RawContact object
     */
    public static RawContact fromJson(JSONObject jsonContact) {
        try {
            String displayName = !jsonContact.isNull("display_name")
                    ? jsonContact.getString("display_name") : null;
            // A missing "iv_user_id" becomes -1. A contact needs either a display name or a
            // positive user id, or it is rejected.
            int userId = !jsonContact.isNull("iv_user_id")
                    ? jsonContact.getInt("iv_user_id") : -1;

            // Must specify a display name or a user id
            if (displayName == null && userId <= 0) {
                throw new JSONException("JSON contact missing required 'u' or 'i' fields");
            }

            // Build a RawContact, defaulting any missing fields
            int c = !jsonContact.isNull("c") ? jsonContact.getInt("c")
                    : -1;
            String display = !jsonContact.isNull("display_name")
                    ? jsonContact.getString("display_name")
                    : null;
            String lastName = !jsonContact.isNull("l")
                    ? jsonContact.getString("l")
                    : null;
            String phone = !jsonContact.isNull("contact_id")
                    ? jsonContact.getString("contact_id")
                    : null;
            String phoneAlt = !jsonContact.isNull("contact_id")
                    ? jsonContact.getString("contact_id")
                    : null;
            String phoneAlt2 = !jsonContact.isNull("contact_id")
                    ? jsonContact.getString("contact_id")
                    : null;
            String email = !jsonContact.isNull("e")
                    ? jsonContact.getString("e")
                    : null;
            String status  = !jsonContact.isNull("s")
                    ? jsonContact.getString("s")
                    : null;
            String photo = !jsonContact.isNull("a")
                    ? jsonContact.getString("a")
                    : null;
            // Favorite is false unless "d" is present and true.
            boolean favorite = !jsonContact.isNull("d")
                    && jsonContact.getBoolean("d");
            // A missing "x" gives lastModified 0, which never raises a non-negative sync marker.
            long lastModified = !jsonContact.isNull("x")
                    ? jsonContact.getLong("x") : 0;
            // The '+' is prepended when a number is present. Example: "15551234567" becomes "+15551234567".
            phone = phone != null ? "+" + phone : null;
            phoneAlt = phoneAlt != null ? "+" + phoneAlt : null;
            phoneAlt2 = phoneAlt2 != null ? "+" + phoneAlt2 : null;

            return new RawContact(displayName, null, display, lastName, phone, phoneAlt, phoneAlt2,
                    email, status, photo, favorite, userId, c, lastModified, false);

        } catch (Exception e) {
            // Any parse failure is logged and returns null; parseContacts drops null entries.
            Log.i("RawContact", "Error parsing JSON contact object" + e.toString());
        }

        return null;
    }
}
