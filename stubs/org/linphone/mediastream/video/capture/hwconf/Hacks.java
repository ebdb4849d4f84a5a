// Stand-in for linphone-sdk's org.linphone.mediastream.video.capture.hwconf.Hacks, which no registry
// here serves: it tells from android.os.Build whether the device needs an audio work-around.
package org.linphone.mediastream.video.capture.hwconf;

import android.os.Build;

public final class Hacks {
    private Hacks() {
    }

    /** Samsung phones from before Android 4.0 do not leave call audio mode by themselves. */
    public static boolean needGalaxySAudioHack() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT < 14;
    }

    /** Before API 15 the voice-call volume is applied in software (VoipManager.adjustVolume). */
    public static boolean needSoftvolume() {
        return Build.VERSION.SDK_INT < 15;
    }
}
