/*
 * Loads the native kopus library once, when this class is first initialized.
 */
package com.welravo.opus.header;

public abstract class KopusNativeLoader {

    static {
        try {
            System.loadLibrary("kopus");
        } catch (Exception e) {
        }
    }
}
