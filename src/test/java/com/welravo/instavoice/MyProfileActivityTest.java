package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The user's own profile, as the settings menu opens it: the name edited, and a picture picked,
 * cropped, uploaded and fetched back.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    private static Activity openProfile() {
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
    }

    /** The profile as the server keeps it, fetched as the app refreshes it (event 23). */
    static UserBean serverProfile(TestAccounts.Account account) {
        int fetches = TestAccounts.count("get_profile_info user " + account.userId + " -> ok");
        ServiceRequest refresh = new ServiceRequest();
        refresh.refreshProfile = true;
        Engine.getInstance().addEngineEvent(1, 23, refresh);
        TestAccounts.waitFor("the profile", () -> TestAccounts.count("get_profile_info user " + account.userId + " -> ok") > fetches);
        TestApp.idle(100);
        return (UserBean) Engine.getInstance().getProfileInfo(false).baseBean;
    }

    @Test
    public void savesTheEditedNameOnTheServer() {
        TestAccounts.Account account = TestAccounts.signUp();
        Activity profile = openProfile();
        profile.findViewById(R.id.my_profile_iv_save_button).performClick();
        EditText name = profile.findViewById(R.id.my_profile_et_screenid);
        name.setText("12345");
        profile.findViewById(R.id.my_profile_iv_save_button).performClick();
        assertEquals(profile.getString(R.string.screenid_not_numbers), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        name.setText("Asha Rao");
        profile.findViewById(R.id.my_profile_iv_save_button).performClick();
        TestAccounts.waitFor("the saved profile", profile::isFinishing);
        assertEquals("Asha Rao", serverProfile(account).getScreen_name());
    }

    @Test
    public void uploadsACroppedPictureAndFetchesItBack() throws Exception {
        TestAccounts.Account account = TestAccounts.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Activity profile = openProfile();
        profile.findViewById(R.id.my_profile_iv_user_photo_image).performClick();
        profile.findViewById(R.id.tv_change).performClick();
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        source.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery hands back a 300x200 picture.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop screen squares it.
        Intent toCrop = shadowOf(profile).getNextStartedActivity();
        Activity crop = TestApp.open(toCrop);
        UiActions.click(UiActions.waitForText(crop, crop.getString(android.R.string.ok)));
        shadowOf(profile).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        TestAccounts.waitFor("the picture upload", () -> TestAccounts.count("update_profile_pic user " + account.userId + " -> ok") > 0);

        // The next profile refresh names the uploaded picture, and the app fetches it back.
        UserBean fetched = serverProfile(account);
        assertTrue(fetched.getFilePath(), fetched.getFilePath().startsWith(TestApp.server().url));
        System.out.println("PIC " + fetched.getFilePath() + " " + fetched.getFileLocalPath());
    }
}
