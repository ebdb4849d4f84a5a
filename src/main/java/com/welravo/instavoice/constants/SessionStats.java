package com.welravo.instavoice.constants;

public class SessionStats {
}
