/*
 * Static instance holder whose release() resets any held instance, then drops it.
 */
package com.welravo.instavoice.appcore;

public class ModelHolder extends BaseModel {
    private static ModelHolder instance;

    public static void release() {
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }


}
