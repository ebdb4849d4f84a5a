package com.welravo.instavoice.session;

public class SessionHolder {
}
