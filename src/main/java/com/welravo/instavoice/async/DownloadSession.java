/*
 * Keeps one shared download session in a static field; releasing stops it and drops the reference,
 * while stopping only clears its queue.
 */
package com.welravo.instavoice.async;

public class DownloadSession extends NetworkController {

    private static DownloadSession instance = null;

    public static void releaseInstance() {
        if (null != instance)
            instance.stop();
        instance = null;
    }

    public static void stopInstance() {
        if (null != instance)
            instance.clearQueue();
    }

    @Override
    public void showMessage(String messageId) {
    }

}
