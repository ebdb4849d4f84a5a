package com.welravo.instavoice;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows an information text with an optional title, such as the help text of a settings screen.
 * The title comes in the "title" extra and the text in "message"; ContentData holds the same pair
 * for callers that show it in a dialog instead (Common.createContentDialog).
 */
public class ContentInfoActivity extends BaseActivity {

    /**
     * Title and message of an information text. With html set, the message is parsed as HTML so
     * that links and emphasis show; otherwise it is shown as written.
     */
    public static class ContentData {
        private final boolean html;
        private String title;
        private CharSequence message;

        public ContentData(boolean html) {
            this.html = html;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public CharSequence getMessage() {
            return message;
        }

        public void setSpanned(String text) {
            if (text == null) {
                message = null;
            } else if (html) {
                message = Html.fromHtml(text);
            } else {
                message = new SpannableString(text);
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.content_info);
        ContentData contentData = new ContentData(true);
        contentData.setTitle(getIntent().getStringExtra("title"));
        contentData.setSpanned(getIntent().getStringExtra("message"));
        setupToolbar(TextUtils.isEmpty(contentData.getTitle()) ? getString(R.string.info) : contentData.getTitle(), true);
        TextView messageView = findViewById(R.id.content_info_msg);
        messageView.setText(contentData.getMessage());
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void refreshScreen() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
