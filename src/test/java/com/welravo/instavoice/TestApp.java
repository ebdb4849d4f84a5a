package com.welravo.instavoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.facebook.FacebookSdk;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Main;

/**
 * What the tests share: the server replacement (one child process per test JVM), the app's
 * server settings pointed at it, the test device's answers to permission dialogs, and a way to
 * follow and print the screens the app opens.
 */
public final class TestApp {

    private static Main.Child server;

    private TestApp() {
    }

    /** The server replacement, started once for the test JVM. */
    public static synchronized Main.Child server() {
        if (server == null) {
            try {
                server = Main.spawn();
                System.out.println("server replacement: " + server.url);
            } catch (IOException e) {
                throw new IllegalStateException("the server replacement did not start", e);
            }
        }
        return server;
    }

    /**
     * Prepares the test device: the app's server settings point at the server replacement, and
     * no browser offers a Custom Tabs service.
     */
    public static Context device() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ConfigurationReader.dbName, Context.MODE_PRIVATE).edit()
                .putString("ivServerUrl", server().url)
                .putString("serverUrl", server().url)
                .putString("channelsBaseUrl", server().url)
                .commit();
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // Each test's Application is a new process to the app: the app's own teardown drops the
        // singletons an earlier test's Application left, and the engine is built again on this one.
        Engine.clearEngine();
        Engine.getInstance();
        // The libraries' singletons likewise: WorkManager and the Facebook SDK on this Application.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", app);
        // and the local broadcasts, so screens an earlier test left open hear none of this test's
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        return app;
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Answers each permission dialog the activity opens with "allow", as the user would. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest answered = null;
        for (ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
             req != null && req != answered; req = shadowOf(activity).getLastRequestedPermission()) {
            answered = answerPermission(activity, true);
        }
    }

    /** Answers the permission dialog the activity opened last with "allow" or "deny"; returns its request. */
    public static ShadowActivity.PermissionsRequest answerPermission(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        }
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, req.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        idle(0);
        return req;
    }

    /** Starts the screen that the activity asked for, as Android would, and prints it. */
    public static Activity follow(Activity from) {
        // The screen may be asked for after work on the app's background threads: up to 20 s of
        // the app's clock, and 20 s of real time for those threads on a slow machine.
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end; i++) {
            idle(i < 200 ? 100 : 0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        return open(next);
    }

    /** Starts the screen of the intent and prints it. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(0);
            System.out.println(describe(activity));
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen's class and the texts it shows. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return "screen: " + activity.getClass().getName() + " " + texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
