package com.welravo.instavoice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.logging.FileLogger;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;

/**
 * The Application class. It keeps the application context and the shared logger behind the
 * static accessors the app calls everywhere, and at start sets up what the rest of the code
 * expects to find: WorkManager, the crash handler, the foreground flag and the engine.
 */
public class WelravoApp extends Application {

    private static WelravoApp instance = null;
    private static Context appContext = null;
    /**
     * The shared application logger. Callers set their own tag before logging.
     */
    private static final FileLogger appCore = new FileLogger("WelravoApp");
    private Tracker tracker = null;
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        // Started here since the unmerged library manifests don't start them: Firebase (its
        // default app) and the Facebook SDK, which the first screen already uses.
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);

        // The library manifests are not merged, so WorkManager's own start-up provider never runs.
        try {
            WorkManager.initialize(this, new Configuration.Builder().build());
        } catch (IllegalStateException e) {
            appCore.error("WelravoApp : WorkManager already initialized");
        }

        // CrashHandler restarts from an Activity, so it is installed with each activity that comes
        // to the front. The same callbacks keep the engine's foreground flag.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                Engine.appInForeground = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities <= 0) {
                    startedActivities = 0;
                    Engine.appInForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        Engine.getInstance();
    }

    public static WelravoApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static FileLogger getAppCore() {
        return appCore;
    }

    public static FileLogger getLogger() {
        return appCore;
    }

    public static FileLogger getFileLogger() {
        return appCore;
    }

    public void logDebug(String msg) {
        appCore.debug(msg);
    }

    public void logError(String msg) {
        appCore.error(msg);
    }

    /**
     * Tags crash reports with the signed-in user.
     */
    public static void updateCrashlyticsUser() {
        FirebaseCrashlytics.getInstance().setUserId(ConfigurationReader.getInstance().getIvUserIdStr());
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
