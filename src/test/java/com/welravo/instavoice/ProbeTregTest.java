package com.welravo.instavoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTregTest {
    @Test
    public void probe() {
        TestAccounts.Account a = TestAccounts.signUp("9000000001");
        System.out.println("ACCOUNT " + a.number + " " + a.loginId + " " + a.userId);
        for (String l : TestApp.server().log()) System.out.println("LOG " + l);
    }
}
