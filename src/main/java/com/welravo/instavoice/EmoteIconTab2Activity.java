package com.welravo.instavoice;

/**
 * Tab 2 of the chat screen's emoticon keyboard: emoticon category 1.
 */
public class EmoteIconTab2Activity extends EmoteIconTab1Activity {

    @Override
    protected int getCategory() {
        return 1;
    }
}
