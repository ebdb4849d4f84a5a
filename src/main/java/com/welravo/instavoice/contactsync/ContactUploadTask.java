/*
 * Background task that copies contact names into the profile table, then asks the Engine to sync
 * contacts. It marks contacts as uploaded and synced and resets the retry count to 0 whether or
 * not the sync request succeeded. A failure is only logged, and only when logging is enabled.
 */
package com.welravo.instavoice.contactsync;

import android.os.AsyncTask;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;

public class ContactUploadTask extends AsyncTask<String, String, String> {
    /**
     * Copies the contact names from the contact table into the local names of the profile table.
     */
    private void updateLocalNames() {
        // Profile rows with no matching contact_id get a NULL local_name, since the subquery
        // returns no row for them.
        Engine.getInstance().getDatabaseManager().db.
                execSQL("update profiletable set local_name = " +
                        "(select contact_data_name from contacttable where profiletable.contact_id=contacttable.contact_id)");
    }

    @Override
    protected String doInBackground(String... params) {
        updateLocalNames();
        finishUpload();
        return null;
    }

    private void finishUpload() {
        if (!Engine.getInstance().syncContactsIfNeeded()) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().log("startContactUpload() : contact could not be synched.");
            }
        }
        
        Engine.getInstance().getSettings().setContactsUploaded(true);
        Engine.getInstance().getSettings().setContactsSynced(true);

        Engine.getInstance().getSettings().setContactUploadRetryCount(0);
    }


}
