/*
 * Calls the app's download starters (MessageUtil for message voice and greetings,
 * ContactRepository for contact photos), runs whichever app service they started, and checks the
 * file that lands in the folder ConfigurationReader names. The voice and greeting downloads fetch
 * a text file from the server replacement, and their bytes are compared with a fresh read of the
 * same URL. The photo is copied from AddressBook, registered as the contacts provider. Each test
 * waits with TestAccounts.waitFor, because the service may write its file after startCommand
 * returns.
 */
package com.welravo.instavoice.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.provider.ContactsContract;

import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.sync.AddressBook;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.MessageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The download services, started with the intents the app's own starters build (MessageUtil for
 * message voice and greetings, ContactRepository for contact photos), as Android runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {

    /**
     * Grants the storage and contacts permissions on a fresh TestApp device before any starter
     * runs, so every test runs with them.
     */
    private static Application device() {
        Application app = (Application) TestApp.device();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS");
        return app;
    }

    /** Runs the service the app last started, as Android would. */
    private static void runStartedService(Application app) throws Exception {
        // Keeps the last started intent whose component lies in the app's package, passing over
        // intents aimed at other packages. If none matches, started stays null and the class
        // lookup below throws.
        Intent started = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                started = i;
            }
        }
        // Loads the component's class by name and narrows it to a Service subclass, so
        // buildService runs the exact service the starter chose.
        Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** A file the server replacement serves, and its bytes. */
    private static String servedUrl() {
        // served() reads this same URL, so the expected bytes come from the server itself rather
        // than from a copy kept in the test.
        return TestApp.server().url + "/vobolo/lingua.txt";
    }

    private static byte[] served() throws Exception {
        try (InputStream in = new URL(servedUrl()).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void messageVoiceIsDownloadedIntoTheReceivedFolder() throws Exception {
        Application app = device();

        // The download is for message 77, direction "r", format "pcm". getMediaPath is queried
        // with the same three values to find the file.
        MessageUtil.startAudioDownload(77L, servedUrl(), "r", app, false, "pcm", false, "iv");
        runStartedService(app);

        // Waits until getMediaPath gives a path for message 77. The file must then sit directly in
        // the received folder.
        TestAccounts.waitFor("the voice file", () -> MessageUtil.getMediaPath(77L, "r", "pcm") != null);
        File voice = new File(MessageUtil.getMediaPath(77L, "r", "pcm"));
        assertEquals(Engine.getInstance().getConfigurationReader().getReceivedDir(), voice.getParentFile());
        assertArrayEquals(served(), Files.readAllBytes(voice.toPath()));
    }

    @Test
    public void greetingIsDownloadedIntoTheGreetingsFolder() throws Exception {
        Application app = device();
        // The expected file is the greeting name plus ".wav", inside the greetings folder.
        File greeting = new File(Engine.getInstance().getConfigurationReader().getGreetingsDir(), "welcome_audio_greetings.wav");

        MessageUtil.startGreetingDownload(servedUrl(), "welcome_audio_greetings", app, "pcm");
        runStartedService(app);

        TestAccounts.waitFor("the greeting file", greeting::exists);
        assertArrayEquals(served(), Files.readAllBytes(greeting.toPath()));
    }

    @Test
    public void contactPhotoIsCopiedIntoTheImagesFolder() throws Exception {
        Application app = device();
        // Registers AddressBook for the contacts authority, so contact photo reads return its
        // static photo bytes.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // The photo is five bytes, so the wait below checks for length 5, which is reached only
        // once the whole copy is written.
        AddressBook.photo = new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        File photo = new File(Engine.getInstance().getConfigurationReader().getIvImagesDir(), "ct_7.jpg");

        // Contact id 7 with target name "ct_7.jpg", the file expected in the images folder.
        ContactRepository.downloadImage(7L, "ct_7.jpg", app);
        runStartedService(app);

        TestAccounts.waitFor("the contact photo", () -> photo.length() == 5);
        assertArrayEquals(AddressBook.photo, Files.readAllBytes(photo.toPath()));
    }
}
