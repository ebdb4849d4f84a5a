package com.welravo.instavoice.model;

import com.welravo.instavoice.constants.RequestState;

/**
 * How the sign-in screen is used; passed to it as the MODE_OF_USE extra.
 */
public class UseMode {
    public static final int NORMAL = RequestState.typeTwo;
}
