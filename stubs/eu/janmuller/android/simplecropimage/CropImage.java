// Stand-in for simple-crop-image-lib (eu.janmuller.android.simplecropimage.CropImage), which no registry
// here serves: an activity that crops the image file named by the "image-path" extra to the
// "aspectX":"aspectY" shape (the largest such area, centred), shows the result, and on OK writes it
// back to the same file and returns RESULT_OK; Cancel or an unreadable file returns RESULT_CANCELED.
// The crop area is fixed: it cannot be moved or resized by hand.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
    private static final int MAX_SIDE = 2048;

    private String path;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("image-path");
        Bitmap source = path != null ? decode(path) : null;
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = crop(source, getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(cropped);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> save());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttons);
        setContentView(layout);
    }

    /** The image, halved until its longer side is at most MAX_SIDE. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The largest centred area of the given shape; the whole image when no shape is given. */
    static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (aspectX <= 0 || aspectY <= 0) return source;
        int cw = w;
        int ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        return Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private void save() {
        Bitmap.CompressFormat format = path.toLowerCase(java.util.Locale.ROOT).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(format, 90, out);
            setResult(RESULT_OK, getIntent());
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
