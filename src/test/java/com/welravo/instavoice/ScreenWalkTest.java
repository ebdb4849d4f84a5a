package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.SettingsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A new user's way in by touch on a phone of 360 by 740 dp, drawn with native graphics: consent,
 * sign-in with the country picker and the number's confirmation, the code, then the home screen's
 * permission step, tabs and drawer. On each screen every control is to have a size and lie on
 * the screen, and each tap goes to the control under the finger.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ScreenWalkTest {

    @Test
    public void newUserReachesEachScreenByTouch() {
        TestApp.device();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welravo.instavoice");
        Activity splash = TestApp.open(launch);
        TestApp.idle(1000);
        Activity consent = TestApp.follow(splash);
        assertEquals(AppPermissionNewActivity.class, consent.getClass());
        tap(consent.findViewById(R.id.proceed));
        TestApp.allowPermissions(consent);

        // The sign-in screen is left for the country picker and comes back, as Android runs them.
        ActivityController<LoginActivity> signIn = Robolectric.buildActivity(LoginActivity.class, SignInTest.nextScreen(consent)).setup();
        Activity login = signIn.get();
        tap(login.findViewById(R.id.country_name_tv));
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).clearNextStartedActivities();
        signIn.pause();
        ActivityController<SelectCountryActivity> picker = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup();
        ListView countries = picker.get().findViewById(R.id.countrylist);
        tap(countries.getChildAt(1));
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        picker.pause().stop().destroy();
        signIn.resume();

        // The user types India's code, and the number.
        ((EditText) login.findViewById(R.id.country_code_et)).setText("91");
        TestApp.idle(1100);
        ((EditText) login.findViewById(R.id.phone_num_et)).setText("9100000021");
        tap(login.findViewById(R.id.sign_in_btn));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The sign-in answer first brings the permission dialogs, which the user allows.
        Intent next = SignInTest.nextScreen(login);
        while (next.getComponent() == null) {
            TestApp.allowPermissions(login);
            next = SignInTest.nextScreen(login);
        }
        Activity validation = TestApp.open(next);
        assertEquals(ValidationActivity.class, validation.getClass());
        ((EditText) validation.findViewById(R.id.et_validate_otp)).setText(TestApp.server().code("919100000021"));
        tap(validation.findViewById(R.id.btn_validate_otp));
        TestApp.open(SignInTest.nextScreen(validation));

        // Onboarding done, the launcher opens the home screen.
        Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        HomeActivityTest.bindVoipService();
        HomeActivity home = HomeActivityTest.openHome();
        tap(home.findViewById(R.id.perm_allow_btn));
        TestApp.allowPermissions(home);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        for (int i = 2; i >= 0; i--) {
            tap(tabs.getTabAt(i).view);
            assertEquals(i, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        }
        tap(navigationButton(home));
        View settings = UiActions.waitForText(home, home.getString(R.string.menu_settings));
        tap(settings);
        assertEquals(SettingsMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The toolbar's navigation (drawer) button. */
    static View navigationButton(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Checks the controls of the view's window, then taps the view with a finger at its centre: it
     * must have a size, lie on the screen and be the one the touch reaches.
     */
    static void tap(View control) {
        TestApp.idle(0);
        View window = control.getRootView();
        assertShown(window, window);
        Rect r = new Rect();
        assertTrue(name(control) + " is not on the screen", control.getWidth() > 0 && control.getHeight() > 0
                && control.getGlobalVisibleRect(r) && onScreen(window, r));
        View reached = hit(window, r.exactCenterX(), r.exactCenterY());
        assertTrue(name(control) + " is covered by " + name(reached), reached != null && related(reached, control));
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        // The frames a phone draws in half a second, which run the window's animations (a drawer sliding in).
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            TestApp.idle(16);
            window.draw(frame);
        }
    }

    /** Every shown control outside a scrolling list has a size and lies on the screen. */
    static void assertShown(View window, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable() && view.getId() != View.NO_ID || view instanceof EditText) {
            Rect r = new Rect();
            assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(name(view) + " is off the screen", view.getGlobalVisibleRect(r) && onScreen(window, r));
        }
        // A list's rows and a pager's other pages lie off the screen until the user scrolls to them.
        if (view instanceof ViewGroup && !(view instanceof AbsListView || view instanceof RecyclerView
                || view instanceof ScrollView || view instanceof ViewPager)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertShown(window, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static boolean onScreen(View window, Rect r) {
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        return r.left >= at[0] && r.top >= at[1] && r.right <= at[0] + window.getWidth() && r.bottom <= at[1] + window.getHeight();
    }

    /** The view a touch at the point reaches: the topmost clickable view under it. */
    static View hit(View view, float x, float y) {
        Rect r = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(r) || !r.contains((int) x, (int) y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View reached = hit(group.getChildAt(i), x, y);
                if (reached != null) {
                    return reached;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    static boolean related(View reached, View control) {
        for (View v = control; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == reached) {
                return true;
            }
        }
        for (View v = reached; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) {
                return true;
            }
        }
        return false;
    }

    static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }
}
