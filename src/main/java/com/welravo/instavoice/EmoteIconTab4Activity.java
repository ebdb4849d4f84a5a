package com.welravo.instavoice;

/**
 * Tab 4 of the chat screen's emoticon keyboard: emoticon category 3.
 */
public class EmoteIconTab4Activity extends EmoteIconTab1Activity {

    @Override
    protected int getCategory() {
        return 3;
    }
}
