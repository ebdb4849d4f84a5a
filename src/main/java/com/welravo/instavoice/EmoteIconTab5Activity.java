package com.welravo.instavoice;

/**
 * Tab 5 of the chat screen's emoticon keyboard: emoticon category 4.
 */
public class EmoteIconTab5Activity extends EmoteIconTab1Activity {

    @Override
    protected int getCategory() {
        return 4;
    }
}
