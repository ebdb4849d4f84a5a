/*
 * Both the constructor and append() have empty bodies, so calls have no effect.
 */
package com.welravo.instavoice.utility;

import android.content.Context;

public class TextRecorder {
    public TextRecorder(Context context) {
    }

    public void append(String string) {
    }
}
