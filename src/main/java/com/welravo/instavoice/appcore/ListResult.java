package com.welravo.instavoice.appcore;

public class ListResult {
}
