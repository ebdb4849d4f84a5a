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
import com.welravo.instavoice.utility.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The user's own profile: on the settings menu's profile screen the name edited, and a picture
 * picked, cropped, uploaded and fetched back; on the newer profile screen the name edited.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private static Activity openProfile() {
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
    }

    /**
     * The profile as the server keeps it, fetched as the app refreshes it (event 23), once it
     * shows what the test waits for.
     */
    static UserBean serverProfile(String what, java.util.function.Predicate<UserBean> shows) {
        ServiceRequest refresh = new ServiceRequest();
        refresh.refreshProfile = true;
        Engine.getInstance().addEngineEvent(1, 23, refresh);
        TestAccounts.waitFor(what, () -> shows.test((UserBean) Engine.getInstance().getProfileInfo(false).baseBean));
        return (UserBean) Engine.getInstance().getProfileInfo(false).baseBean;
    }

    @Test
    public void savesTheEditedNameOnTheServer() {
        TestAccounts.signUp();
        UiActions.profileLoadedAtHome();
        Activity profile = openProfile();
        profile.findViewById(R.id.my_profile_iv_save_button).performClick();
        EditText name = profile.findViewById(R.id.my_profile_et_screenid);
        name.setText("12345");
        profile.findViewById(R.id.my_profile_iv_save_button).performClick();
        assertEquals(profile.getString(R.string.screenid_not_numbers), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        name.setText("Asha Rao");
        profile.findViewById(R.id.my_profile_iv_save_button).performClick();
        TestAccounts.waitFor("the saved profile", profile::isFinishing);
        serverProfile("the name on the server", p -> "Asha Rao".equals(p.getScreen_name()));
    }

    @Test
    public void uploadsACroppedPictureAndFetchesItBack() throws Exception {
        TestAccounts.Account account = TestAccounts.signUp();
        UiActions.profileLoadedAtHome();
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
        TestAccounts.waitFor("the picture upload", () -> TestAccounts.count("upload_pic user " + account.userId + " -> ok") > 0);

        // The next profile refresh names the uploaded picture, and the app fetches it back.
        serverProfile("the picture's address", p -> p.getFilePath() != null && p.getFilePath().startsWith(TestApp.server().url));
        File images = Engine.getInstance().getConfigurationReader().getImagesDir();
        TestAccounts.waitFor("the picture fetched back", () -> {
            UserBean stored = (UserBean) Engine.getInstance().getProfileUtil().getMyProfileById(account.userId);
            return stored.getFileLocalPath() != null && stored.getFileLocalPath().startsWith(images.getPath())
                    && new File(stored.getFileLocalPath()).length() > 0;
        });
        UserBean stored = (UserBean) Engine.getInstance().getProfileUtil().getMyProfileById(account.userId);
        Bitmap back = android.graphics.BitmapFactory.decodeFile(stored.getFileLocalPath());
        assertEquals(200, back.getWidth());
        assertEquals(200, back.getHeight());
    }

    @Test
    public void newerProfileScreenSavesTheNameWhenTheUserLeaves() {
        TestAccounts.Account account = TestAccounts.signUp();
        UiActions.profileLoadedAtHome();
        int fetched = TestAccounts.count("get_profile_info user " + account.userId + " -> ok");
        Activity profile = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class));
        // The screen asks the server for the profile, though a copy is stored.
        TestAccounts.waitFor("the profile from the server", () -> TestAccounts.count("get_profile_info user " + account.userId + " -> ok") > fetched);
        profile.findViewById(R.id.profile_name_layout).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.profile_edit_name_email)).setText("Meera Iyer");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertEquals("Meera Iyer", ((android.widget.TextView) profile.findViewById(R.id.profile_name)).getText().toString());

        // Leaving asks whether to save; yes sends the profile.
        profile.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        serverProfile("the name on the server", p -> "Meera Iyer".equals(p.getScreen_name()));
    }

    @Test
    public void largePictureIsScaledDownWhenLoadedForDisplay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Asked for 100x100, the 2000x1000 picture is read at a tenth of its size.
        assertEquals(200, Common.loadDrawableFromFile(picture.getPath(), 100, 100).getIntrinsicWidth());
    }
}
