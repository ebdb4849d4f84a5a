package com.welravo.instavoice;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TvmProbeTest {
    static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
    static void settle() { for (int k = 0; k < 30; k++) { TestApp.idle(100); try { Thread.sleep(50);} catch (Exception e) {} } }
    @Test
    public void probe() {
        com.welravo.instavoice.appcore.Engine.clearEngine();
        TestAccounts.Account a = TestAccounts.signUp("9550000031");
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Activity g = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), VoiceMailGreetingsActivity.class));
        settle();
        g.findViewById(R.id.setting_record_welcome_audio).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing() + texts(d.getWindow().getDecorView())));
        d.findViewById(R.id.circular_play_progress_bar).performClick();
        settle();
        d.findViewById(R.id.circular_play_progress_bar).performClick();
        settle();
        android.app.Dialog p = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG2 " + p + " " + (p == null ? "" : p.isShowing() + texts(p.getWindow().getDecorView())));
        p.findViewById(R.id.cancel).performClick();
        settle();
        System.out.println(TestApp.describe(g));
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (String l : TestApp.server().log()) System.out.println("LOG " + l);
    }
}
