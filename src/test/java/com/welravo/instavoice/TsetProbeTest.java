package com.welravo.instavoice;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Temporary probe of helper t-settings; deleted before the report. */
@RunWith(RobolectricTestRunner.class)
public class TsetProbeTest {
    @Test
    public void probe() throws Exception {
        Context app = TestApp.device();
        TestAccounts.Account acc = null; if (new java.io.File("/tmp/tset-signup").exists()) try { acc = TestAccounts.signUp("9700000001"); } catch (AssertionError e) { System.out.println("SIGNUP " + e.getMessage()); }
        if (acc != null) System.out.println("ACCOUNT " + acc.number + " " + acc.userId + " " + com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getUserContacts());
        String[] names = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/tset-probe.txt"))).trim().split(",");
        for (String n : names) {
            if (n.isEmpty()) continue;
            try {
                Class<?> c = Class.forName(n.startsWith("com.") ? n : "com.welravo.instavoice." + n);
                TestApp.open(new Intent(app, c));
                TestApp.idle(500);
                System.out.println("PROBE OK " + n);
            } catch (Throwable t) {
                System.out.println("PROBE FAIL " + n + ": " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
