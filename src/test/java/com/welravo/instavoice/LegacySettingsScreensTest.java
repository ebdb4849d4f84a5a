/*
 * Tests the older settings menu and the screens it and the help menu open, each run against the
 * test server after a fresh sign-up. Saves are detected by the count of successful update_settings
 * calls for the user, taken before the action and then polled through waitForSettingsSaved;
 * results are checked in the ConfigurationReader and, for chat settings, in BaseActivity's user
 * settings too. Confirmation dialogs are answered through ShadowAlertDialog and followed by
 * TestApp.idle so their handlers run before the next check.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings menu of the older screens (UI 6) and the screens it and the help menu open: chat
 * settings, voice to text, Facebook sharing (its sign-in page), help by e-mail, feedback, and the
 * analytics setting under About.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacySettingsScreensTest {

    /**
     * Opens the screen class with an intent built on the application context.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Callers must read the count before their action; a count read afterwards could already
     * include the save and the wait would never end.
     */
    private static void waitForSettingsSaved(TestAccounts.Account account, int before) {
        TestAccounts.waitFor("the saved settings",
                () -> TestAccounts.count("update_settings user " + account.userId + " -> ok") > before);
    }

    @Test
    public void sharingTheLocationFromTheChatSettingsOfTheMenu() {
        TestAccounts.Account account = TestAccounts.signUp();
        UiActions.profileLoadedAtHome();
        // Both counts are read before the menu opens so the waits below detect only the menu's own
        // requests.
        int fetched = TestAccounts.count("fetch_settings user " + account.userId + " -> ok");
        int profiles = TestAccounts.count("get_profile_info user " + account.userId + " -> ok");
        Activity menu = open(UserSettingsActivity.class);
        TestApp.allowPermissions(menu);
        // The menu asks the server for fresh settings and the profile, though both are stored.
        TestAccounts.waitFor("the settings", () -> TestAccounts.count("fetch_settings user " + account.userId + " -> ok") > fetched);
        TestAccounts.waitFor("the profile", () -> TestAccounts.count("get_profile_info user " + account.userId + " -> ok") > profiles);
        menu.findViewById(R.id.setting_main_view_chat).performClick();
        Activity chats = TestApp.follow(menu);
        assertEquals(ChatSettingsActivity.class, chats.getClass());

        int saved = TestAccounts.count("update_settings user " + account.userId + " -> ok");
        // Switching location sharing on raises a permission request that must be granted before
        // the save goes out.
        chats.findViewById(R.id.setting_ll_share_loc_on_off).performClick();
        TestApp.allowPermissions(chats);
        waitForSettingsSaved(account, saved);
        // The setting is checked in two stores: the engine's configuration and the static user
        // settings kept by BaseActivity.
        assertTrue(Engine.getInstance().getConfigurationReader().isShareLocation());
        assertTrue(BaseActivity.getUserSettings2().isShare_location());
    }

    @Test
    public void turningVoiceToTextOnAsksAndSaves() {
        TestAccounts.Account account = TestAccounts.signUp();
        Activity screen = open(VoiceToTextSettingsActivity.class);
        int saved = TestAccounts.count("update_settings user " + account.userId + " -> ok");
        screen.findViewById(R.id.transcription_switch_btn).performClick();
        // Turning transcription on asks for confirmation first; only the positive answer leads to
        // the save awaited below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        waitForSettingsSaved(account, saved);
        assertTrue(Engine.getInstance().getConfigurationReader().isVoiceToTextEnabled());
    }

    @Test
    public void helpByEmailReachesSupport() {
        TestAccounts.Account account = TestAccounts.signUp();
        Activity help = open(NeedHelpActivity.class);
        help.findViewById(R.id.needhelp_ll_send_em).performClick();
        ((EditText) help.findViewById(R.id.needhelp_email_subject)).setText("not an address");
        ((EditText) help.findViewById(R.id.needhelp_email_content)).setText("My voicemails do not arrive.");
        help.findViewById(R.id.needhelp_btn_send).performClick();
        // The subject field takes the sender's address here: with no valid address no mail is
        // sent, so no "mail from" call is counted.
        assertEquals(0, TestAccounts.count("mail from"));

        ((EditText) help.findViewById(R.id.needhelp_email_subject)).setText("asha@example.com");
        help.findViewById(R.id.needhelp_btn_send).performClick();
        // Exactly one mail is expected, which shows the refused first attempt sent nothing.
        TestAccounts.waitFor("the mail", () -> TestAccounts.count("mail from asha@example.com (user " + account.userId) == 1);
    }

    @Test
    public void feedbackGoesToTheSupportChatAndOutlivesASettingsRefresh() {
        TestAccounts.Account account = TestAccounts.signUp();
        Activity feedback = open(FeedBackActivity.class);

        // A settings fetch that answers while the screen is in front.
        int fetched = TestAccounts.count("fetch_settings user " + account.userId + " -> ok");
        ServiceRequest refresh = new ServiceRequest();
        refresh.refreshRequired = true;
        // The refresh request handed to the engine leads to the fetch_settings call the next line
        // waits for, arriving while the feedback screen is in front.
        Engine.getInstance().addEngineEvent(1, 59, refresh);
        TestAccounts.waitFor("the settings", () -> TestAccounts.count("fetch_settings user " + account.userId + " -> ok") > fetched);
        // Gives the screen time to handle the refreshed settings before its button is tested.
        TestApp.idle(200);

        feedback.findViewById(R.id.feedback_ll_send_iv_msg).performClick();
        Intent next = shadowOf(feedback).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutOpensTheAnalyticsSettingWhichIsKept() {
        TestAccounts.signUp();
        Activity about = open(UserSettingsAboutApp.class);
        about.findViewById(R.id.setting_ll_iv_analytics).performClick();
        Activity analytics = TestApp.follow(about);
        assertEquals(AnalyticsActivity.class, analytics.getClass());
        analytics.findViewById(R.id.setting_ll_analytics_loc_on_off).performClick();
        // The analytics switch is read right after the click, with no server round trip awaited.
        assertTrue(Engine.getInstance().getConfigurationReader().isAnalyticsLocationEnabled());
    }

    @Test
    public void connectingFacebookOpensItsSignInPage() {
        TestAccounts.signUp();
        Activity share = open(ShareSettingsActivity.class);
        share.findViewById(R.id.setting_ll_fb_friend_on_off).performClick();
        // Connecting Facebook asks for confirmation; after idle(0) the positive answer has started
        // the web view screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        Activity web = TestApp.follow(share);
        assertEquals(WebViewActivity.class, web.getClass());
        UiActions.waitForText(web, web.getString(R.string.facebook_title));
        String page = shadowOf((WebView) web.findViewById(R.id.about_webView_welravo)).getLastLoadedUrl();
        // The page is passed as the assertion message so a failure shows the URL; the URL must end
        // with the user's secure key.
        assertTrue(page, page.endsWith(Engine.getInstance().getConfigurationReader().getUserSecureKey()));
    }
}
