/*
 * Builds a short hash for each signing certificate of the running app from the package name and
 * the signature text. getAppSignatures reads the signatures through the package manager and passes
 * each one to computeHash. computeHash digests "packageName signature" with SHA-256 and keeps an
 * 11-character Base64 prefix. Failures are logged rather than thrown, so callers get an empty or
 * shorter list instead of an exception.
 */
package com.welravo.instavoice.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This is a helper class to generate your message hash to be included in your compose sms message.
 */
public class AppSignatureHelper extends ContextWrapper {
    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * Get all the app signatures for the current package
     *
     * @return the hashes of the package signatures
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            // Get all package signatures for the current package
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            @SuppressLint("PackageManagerGetSignatures") Signature[] signatures =
                    packageManager.getPackageInfo(packageName,
                            PackageManager.GET_SIGNATURES).signatures;

            // For each signature create a compatible hash
            for (Signature signature : signatures) {
                String hash = null;
                // Below KitKat no hash is computed, so on those releases a signature adds nothing
                // to the list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    hash = computeHash(packageName, signature.toCharsString());
                }
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().error("Unable to find package to obtain hash. : : " + e);
            }
        }

        // The list is empty when the package lookup fails or when no hash could be computed.
        return appCodes;
    }

    private static String computeHash(String packageName, String signature) {
        // The single space between the two parts is part of the hashed input, so changing the
        // separator changes every hash.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = messageDigest.digest();

            // truncated to the first 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING
                    | Base64.NO_WRAP);
            // Nine bytes are 72 bits, which Base64 writes as exactly 12 characters with no
            // padding; the substring keeps the first 11.
            base64Hash = base64Hash.substring(0, 11);

            if ((Engine.loggingEnabled))WelravoApp.getLogger().error(String.format("pkg: %s -- hash: %s",
                    packageName, base64Hash));
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().error("hash:NoSuchAlgorithm : : " + e);
            }
        }
        // Reached only when SHA-256 is unavailable; getAppSignatures then leaves this signature
        // out.
        return null;
    }
}
