package com.welravo.instavoice;

/**
 * Tab 3 of the chat screen's emoticon keyboard: emoticon category 2.
 */
public class EmoteIconTab3Activity extends EmoteIconTab1Activity {

    @Override
    protected int getCategory() {
        return 2;
    }
}
