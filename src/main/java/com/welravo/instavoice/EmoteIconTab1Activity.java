package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welravo.instavoice.adapter.ImageGridAdapter;
import com.welravo.instavoice.utility.MessageTextFormatter;

/**
 * First tab of the chat screen's emoticon keyboard. Each tab shows one emoticon category in a grid
 * and reports a pick to the chat screen by posting arg1 = category, arg2 = index to
 * MessageTextFormatter.handler. The other tabs differ only in their category.
 */
public class EmoteIconTab1Activity extends Activity {

    /**
     * The emoticon category this tab shows, 0 for the first tab.
     */
    protected int getCategory() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoticon_grid);
        final int category = getCategory();
        GridView grid = findViewById(R.id.emoticon_grid);
        grid.setAdapter(new ImageGridAdapter(this, category));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MessageTextFormatter.handler != null) {
                    Message msg = MessageTextFormatter.handler.obtainMessage();
                    msg.arg1 = category;
                    msg.arg2 = position;
                    MessageTextFormatter.handler.sendMessage(msg);
                }
            }
        });
    }
}
