package com.welravo.instavoice;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.utility.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Preview of the images about to be sent to a chat, with an optional caption. The images come in
 * "recordedfilepath" and the chat in convType, receiver_id and receiver_type; image_from tells
 * where they came from. Started without images (the in-app picker action ACTION_PICK), it first
 * lets the user pick one from the gallery.
 *
 * Started for a result (from the chat screen) it hands the first image back as storeMessage with
 * the caption as annotation and duration 0, and sends any further images itself; Cancel returns
 * "cancel" so the chat screen removes its temporary files. Otherwise (sharing, or the picker) it
 * sends every image itself.
 */
public class SendMediaActivity extends BaseActivity {

    private static final int PICK_IMAGE_REQUEST = 1;

    private ArrayList<String> imagePaths;
    private int conversationType;
    private String receiverId;
    private String receiverType;

    private ImageView previewImage;
    private TextView countText;
    private EditText captionInput;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        imagePaths = intent.getStringArrayListExtra("recordedfilepath");
        conversationType = intent.getIntExtra("convType", 1);
        receiverId = intent.getStringExtra("receiver_id");
        receiverType = intent.getStringExtra("receiver_type");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_media);
        previewImage = findViewById(R.id.send_media_preview_iv);
        countText = findViewById(R.id.send_media_count_tv);
        captionInput = findViewById(R.id.send_media_caption_et);
        AppCompatButton cancelButton = findViewById(R.id.send_media_cancel_btn);
        AppCompatButton sendButton = findViewById(R.id.send_media_send_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        if (imagePaths == null || imagePaths.isEmpty()) {
            imagePaths = new ArrayList<String>();
            startActivityForResult(Common.createImagePickIntent(), PICK_IMAGE_REQUEST);
        } else {
            showImages();
        }
    }

    @Override
    protected void refreshScreen() {

    }

    private void showImages() {
        Glide.with(this).load(new File(imagePaths.get(0))).into(previewImage);
        countText.setText(getResources().getQuantityString(R.plurals.send_media_count, imagePaths.size(), imagePaths.size()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST) {
            return;
        }
        String path = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            path = getImagePath(data.getData());
        }
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        imagePaths.add(path);
        showImages();
    }

    /**
     * The file path of a picked image: the media store's data column, else for a content Uri a copy
     * of its content in the media folder (null if it can't be read), else the Uri's own path.
     */
    private String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            if (cursor.moveToFirst() && columnIndex >= 0) {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(path) && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            File copy = new File(Common.getMediaDir(), Common.getDefaultImageName());
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(copy)) {
                Common.copyStream(in, out);
                return copy.getPath();
            } catch (Exception e) {
                return null;
            }
        }
        return path != null ? path : uri.getPath();
    }

    private void cancel() {
        if (getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra("cancel", true);
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }

    private void send() {
        String caption = captionInput.getText().toString().trim();
        int first = 0;
        if (getCallingActivity() != null) {
            // The chat screen sends the first image itself and shows it in its list.
            Intent result = new Intent();
            result.putExtra("cancel", false);
            result.putExtra("storeMessage", imagePaths.get(0));
            result.putExtra("duration", 0);
            result.putExtra("annotation", caption);
            setResult(Activity.RESULT_OK, result);
            first = 1;
        }
        for (int i = first; i < imagePaths.size(); i++) {
            MessageBean messageBean = Common.createMessageBean(imagePaths.get(i), 0, caption,
                    receiverId, receiverType, conversationType, false);
            Engine.getInstance().sendMessage(messageBean);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
