/*
 * Opens URLs in a Custom Tab with the given toolbar color and slide animations, falling back to a
 * browser chooser and then to a toast. The constructor binds to the Custom Tabs service at once
 * and builds an intent without a session right away, so openUrl works before the connection
 * arrives. When the service connects, the intent is rebuilt with a session.
 * unbindCustomTabsService releases the binding and does nothing when binding never succeeded.
 */
package com.welravo.instavoice.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.welravo.instavoice.R;

public class CustomTabsLauncher {

    private Activity activity;
    private CustomTabsIntent intent;
    private CustomTabsServiceConnection connection;
    private CustomTabsClient client;
    private CustomTabsSession session;
    private int toolbarColor;

    public CustomTabsLauncher(Activity activity, int color){
        this.activity = activity;
        this.toolbarColor = color;
        bindCustomTabsService();
    }

    /**
     * Bind custom tab service and warm up browser.
     */
    private void bindCustomTabsService() {

        connection = new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(ComponentName name,
                                                     CustomTabsClient customTabsClient) {
                client = customTabsClient;
                // Warms up the browser, opens a session and replaces the session-less intent, so
                // later launches use this session.
                client.warmup(0L);
                session = client.newSession(null);
                buildIntent();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is dropped; session and intent stay, so openUrl keeps using the
                // last intent built.
                client = null;
            }
        };
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null
                || !CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            // A null connection records that nothing is bound, which unbindCustomTabsService
            // checks before unbinding.
            connection = null;
        }

        // This runs before any connection callback, so session is still null; openUrl uses this
        // intent until the service connects.
        buildIntent();
    }

    private void buildIntent() {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
        builder.setShowTitle(true);
        builder.setToolbarColor(toolbarColor);
        // A 0 resource means no animation for that half: the tab slides in from the right on open
        // and slides out to the right on close.
        builder.setStartAnimations(activity, R.anim.slide_in_right, 0);
        builder.setExitAnimations(activity, 0, R.anim.slide_out_right);
        intent = builder.build();
    }

    /**
     * Open URL in custom tab or browser.
     * @param urlStr the URL to open
     */
    public void openUrl(String urlStr){
        try {
            intent.launchUrl(activity, Uri.parse(urlStr));
        }catch(ActivityNotFoundException e) {
            // When launching the tab finds no activity, a plain VIEW intent goes through a
            // chooser; if that also fails, a short toast is shown.
            try{
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW", Uri.parse(urlStr));
                activity.startActivity(Intent.createChooser(viewIntent, activity.getString(R.string.browser_choose_lable)));
            }catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, R.string.open_url_error_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void unbindCustomTabsService() {
        if (activity == null) {
            return;
        }
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
    }
}
