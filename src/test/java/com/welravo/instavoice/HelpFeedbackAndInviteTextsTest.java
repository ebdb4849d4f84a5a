/*
 * Robolectric tests that sign up an account, or set up only the device for the welcome screen,
 * open one screen through open, and drive it with taps and typed text. Each test then checks the
 * outcome: the URL a web view loaded, the latest toast, whether a view is visible, the intent a
 * screen started, or how many matching records TestAccounts counts on the server. The toast and
 * started-activity checks read Robolectric's shared shadow state, so each check must follow the
 * tap that caused it.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The help menu's pages and e-mail form, the labels of the help, about and older settings rows,
 * feedback, the welcome screen's terms and privacy links, and the text of the share invite.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackAndInviteTextsTest {

    /**
     * Builds an explicit intent for the screen class from the application context and returns the
     * activity that TestApp.open starts from it.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void helpRowsOpenTheFacebookAndTwitterPages() {
        TestAccounts.signUp();
        Activity help = open(NeedHelpActivity.class);
        UiActions.click(UiActions.waitForText(help, help.getString(R.string.facebook_title)));
        // TestApp.follow goes from the help screen to the page the tapped row started, and the web
        // view's last loaded URL shows which page that is.
        WebView page = TestApp.follow(help).findViewById(R.id.about_webView_welravo);
        assertEquals("https://facebook.example/exampleapp", shadowOf(page).getLastLoadedUrl());

        UiActions.click(UiActions.waitForText(help, help.getString(R.string.twitter_title)));
        // follow is asked again after the second tap, so the URL checked is the one the Twitter
        // row loaded.
        page = TestApp.follow(help).findViewById(R.id.about_webView_welravo);
        assertEquals("https://twitter.example/exampleapp", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void rowsShowTheirLabelsAndTheHelpFormShowsWhenChosen() {
        TestAccounts.signUp();
        Activity help = open(NeedHelpActivity.class);
        View form = help.findViewById(R.id.needhelp_ll_email);
        assertEquals(View.GONE, form.getVisibility());
        UiActions.click(UiActions.waitForText(help, help.getString(R.string.label_needhelp_tv_send_em)));
        assertEquals(View.VISIBLE, form.getVisibility());
        // Once the form is shown, the Facebook row's text is no longer found anywhere in the
        // window.
        assertNull(UiActions.find(help.getWindow().getDecorView(), help.getString(R.string.facebook_title)));
        ((EditText) help.findViewById(R.id.needhelp_email_subject)).setText("not an address");
        // The same send button is tapped twice: text that is not an address gives the
        // sent_email_address toast, and a well-formed address gives sent_email_content.
        View send = help.findViewById(R.id.needhelp_btn_send);
        send.performClick();
        assertEquals(help.getString(R.string.sent_email_address), ShadowToast.getTextOfLatestToast());
        ((EditText) help.findViewById(R.id.needhelp_email_subject)).setText("asha@example.com");
        send.performClick();
        assertEquals(help.getString(R.string.sent_email_content), ShadowToast.getTextOfLatestToast());

        Activity about = open(UserSettingsAboutApp.class);
        // Each label id is resolved against the about screen's own resources before it is looked
        // for there.
        for (int label : new int[] {R.string.label_setting_ll_connect_terms_and_conditions,
                R.string.label_setting_ll_connect_privacy_and_policy, R.string.help_title, R.string.feedback_title,
                R.string.faq_title, R.string.settings_analytics, R.string.label_setting_ll_connect_patents}) {
            UiActions.waitForText(about, about.getString(label));
        }
        Activity menu = open(UserSettingsActivity.class);
        for (int label : new int[] {R.string.settings_account_heading, R.string.settings_chat_heading,
                R.string.voice_to_txt_main_settings, R.string.my_profile_title, R.string.about_title,
                R.string.settings_sharing_heading, R.string.settings_missedcall_heading,
                R.string.settings_item_title_email_notification, R.string.settings_main_voicemail_greetings_title}) {
            UiActions.waitForText(menu, menu.getString(label));
        }
    }

    @Test
    public void feedbackTextsReachTheServerAndAnEmptyOneIsRefused() {
        TestAccounts.Account account = TestAccounts.signUp();
        Activity feedback = open(FeedBackActivity.class);
        EditText text = feedback.findViewById(R.id.feedback_edittext);
        View send = feedback.findViewById(R.id.feedback_send_btn);

        // Text made only of spaces counts as empty, so two spaces give the emptyString toast.
        text.setText("  ");
        send.performClick();
        assertEquals(feedback.getString(R.string.emptyString), ShadowToast.getTextOfLatestToast());

        // Each feedback should reach the server as one record of this prefix plus its words. Each
        // text must be counted once, and the final count of the bare prefix must be 2, so no text
        // was sent twice and the blank attempt was not sent.
        String mailed = "(user " + account.userId + ", to feedback): ";
        for (String words : new String[] {"Voicemails arrive late.", "The dialer is great."}) {
            text.setText(words);
            send.performClick();
            TestAccounts.waitFor("the feedback", () -> TestAccounts.count(mailed + words) == 1);
        }
        assertEquals(2, TestAccounts.count(mailed));
    }

    @Test
    public void welcomeTermsAndPrivacyLinksOpen() {
        // No account is signed up here.
        TestApp.device();
        Activity welcome = open(WelcomeActivity.class);
        TextView agree = welcome.findViewById(R.id.ckb_agree);
        Spanned label = (Spanned) agree.getText();
        ClickableSpan[] links = label.getSpans(0, label.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] opened = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each link's click starts an activity whose data is the link's URL. Taking it off the
            // started queue means the next pass reads the second link.
            links[i].onClick(agree);
            opened[i] = shadowOf(welcome).getNextStartedActivity().getDataString();
        }
        assertEquals("https://app.example/terms", opened[0]);
        assertEquals("https://app.example/privacy", opened[1]);
    }

    @Test
    public void shareInviteTextInvites() {
        TestAccounts.signUp();
        Activity menu = open(InviteFriendsActivity.class);
        // Zero-based row 2 is the third row of the invite list.
        UiActions.tapRow(menu.findViewById(R.id.invite_frnd_listview), 2);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertNotNull(chooser);
        // The chooser wraps the share intent in EXTRA_INTENT, so the text is read from that inner
        // intent's EXTRA_TEXT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The actual text is passed as the failure message, so a wrong invite is printed.
        assertTrue(text, text.startsWith("Join me on InstaVoice"));
    }
}
