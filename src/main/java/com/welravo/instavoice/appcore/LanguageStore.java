package com.welravo.instavoice.appcore;

public class LanguageStore {
}
