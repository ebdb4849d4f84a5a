package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;

import com.welravo.instavoice.appcore.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTregTest {
    @Test
    public void probe() {
        TestAccounts.Account a = TestAccounts.signUp();
        TestAccounts.Account b = TestAccounts.signUp();
        assertEquals(b.userId, Engine.getInstance().getConfigurationReader().getIvUserId());
        TestAccounts.signIn(a);
        assertEquals(a.userId, Engine.getInstance().getConfigurationReader().getIvUserId());
        System.out.println("ACCOUNT " + a.number + " " + a.loginId + " " + a.userId + " / " + b.number + " " + b.userId);
    }
    @Test
    public void probe2() {
        TestAccounts.Account a = TestAccounts.signUp();
        System.out.println("ACCOUNT " + a.number + " " + a.loginId + " " + a.userId);
    }
}
