// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Creates cores, addresses and credentials, and keeps the engine's log: to logcat in debug mode,
 * and to "linphone.log" in the log collection folder while collection is enabled.
 */
public class Factory {
    private static final Factory INSTANCE = new Factory();
    private static final String LOG_FILE = "linphone.log";

    private boolean debug;
    private String tag = "linphone";
    private LogCollectionState logCollection = LogCollectionState.Disabled;
    private String logCollectionPath;

    private Factory() {
    }

    public static Factory instance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean enable, String tag) {
        this.debug = enable;
        if (tag != null) this.tag = tag;
    }

    public void enableLogCollection(LogCollectionState state) {
        logCollection = state;
    }

    public void setLogCollectionPath(String path) {
        logCollectionPath = path;
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core(configPath, factoryConfigPath, context);
    }

    /** Null when the text is no SIP address. */
    public Address createAddress(String address) {
        return Address.parse(address);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain);
    }

    synchronized void log(String message) {
        if (debug) Log.d(tag, message);
        if (logCollection != LogCollectionState.Enabled || logCollectionPath == null) return;
        try (FileWriter out = new FileWriter(new File(logCollectionPath, LOG_FILE), true)) {
            out.write(System.currentTimeMillis() + " " + message + "\n");
        } catch (IOException e) {
            Log.w(tag, "log collection: " + e);
        }
    }

    synchronized void resetLogCollection() {
        if (logCollectionPath != null) new File(logCollectionPath, LOG_FILE).delete();
    }
}
