package com.welravo.instavoice.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;

/**
 * The push session of a signed-in user: the app starts MqttIntentService as the splash screen does,
 * it connects to the server replacement's broker over TLS (trusting the app's BKS store),
 * subscribes, publishes its requests there, and handles what the server pushes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttSessionTest {

    private final MqttServiceRunner push = new MqttServiceRunner();

    private void waitFor(String what, java.util.function.BooleanSupplier condition) {
        push.waitFor(what, condition);
    }

    /** Ends the session, so later tests start without one. */
    @After
    public void disconnect() {
        push.disconnect();
    }

    private static int messageState(String text) {
        try (Cursor c = Engine.getInstance().getDatabaseManager().db.rawQuery(
                "select MSG_STATE from MessageTable where MSG_CONTENT = ?", new String[]{text})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The app's trust store for the broker is a BKS one. */
    private static void readBksStores() {
        if (!Security.getAlgorithms("KeyStore").contains("BKS")) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
    }

    @Test
    public void signedInSessionTalksToTheServerOverTheBroker() throws Exception {
        readBksStores();
        TestAccounts.Account me = TestAccounts.signUp();
        Application app = RuntimeEnvironment.getApplication();
        Engine engine = Engine.getInstance();

        // what the splash screen does for a signed-in user
        engine.getRegistrationModel().connect(app);
        engine.getRegistrationModel().start();
        waitFor("the broker connection", MqttIntentService::isReady);
        waitFor("the foreground status sent over the broker", () -> TestAccounts.count("app_status user " + me.userId + " -> ok") > 0);

        // a text message goes out over the broker; unless the server's "ivnew" push for it comes back
        // within 5 s, the app marks it failed (state 3) and counts a broker failure
        MessageBean message = new MessageBean();
        message.setMessageFlow("s");
        message.setMessageContentType("t");
        message.setMessageType("iv");
        message.setMessageContent("sent over the broker");
        message.setMessageState(1);
        message.setMessageDate(System.currentTimeMillis());
        message.setReceiverId("919812345678");
        message.setReceiverType("tel");
        engine.sendMessage(message);

        waitFor("the message sent over the broker", () -> TestAccounts.count("send_text user " + me.userId + " -> ok") == 1);
        long end = System.currentTimeMillis() + 6000;
        waitFor("the push window", () -> System.currentTimeMillis() > end);
        assertNotEquals(3, messageState("sent over the broker"));
        assertEquals(0, MqttIntentService.failureCount);
    }

    @Test
    public void aBrokerLoginTheBrokerRejectsIsNotTakenForAConnection() {
        readBksStores();
        TestAccounts.signUp();
        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
        BrokerConfig broker = config.getBrokerConfig();
        // The broker login the app keeps is no longer the one the server gave out.
        config.setMqttSettings(broker.host, broker.port, broker.userName, "stale");
        // Two publishes had failed.
        MqttIntentService.failureCount = 2;

        Engine.getInstance().getRegistrationModel().connect(RuntimeEnvironment.getApplication());
        Engine.getInstance().getRegistrationModel().start();
        // the publisher is taken up once the subscriber's connect has returned
        waitFor("the connect tried", () -> ReflectionHelpers.getStaticField(MqttIntentService.class, "publisherClient") != null);
        assertEquals(2, MqttIntentService.failureCount);
    }

    @Test
    public void withoutBrokerSettingsTheServiceFetchesThemFromTheServer() {
        TestAccounts.Account me = TestAccounts.signUp();
        Application app = RuntimeEnvironment.getApplication();
        // Settings are stored, but the broker's are gone.
        app.getSharedPreferences(ConfigurationReader.dbName, Context.MODE_PRIVATE).edit().remove("mqttSettings").commit();
        int fetched = TestAccounts.count("fetch_settings user " + me.userId + " -> ok");

        Engine.getInstance().getRegistrationModel().connect(app);
        Engine.getInstance().getRegistrationModel().start();
        waitFor("the broker settings from the server", () -> TestAccounts.count("fetch_settings user " + me.userId + " -> ok") > fetched
                && Engine.getInstance().getConfigurationReader().getBrokerConfig() != null);
    }
}
