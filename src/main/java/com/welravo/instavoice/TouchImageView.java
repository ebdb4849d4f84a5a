/*
 * Shows an image through a matrix: baseMatrix holds the fitted, centred transform and drawMatrix
 * holds the current transform applied with setImageMatrix. fitImage resets drawMatrix to the fit
 * whenever the drawable or the view size changes. Pinches go through a ScaleGestureDetector that
 * clamps the zoom, and one-finger drags move the image only while it is zoomed. After every change
 * keepInside corrects drawMatrix before it is applied.
 */
package com.welravo.instavoice;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Full-screen image view that can be zoomed with two fingers (1x to 4x) and moved with one finger
 * while zoomed. The image starts fitted and centred in the view; a new image starts fitted again.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Written only in fitImage, where it seeds drawMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final float[] values = new float[9];
    /**
     * Zoom relative to the fitted size rather than the matrix's own scale, so 1 always means
     * fitted.
     */
    private float scale = MIN_SCALE;
    private float lastX, lastY;
    private boolean dragging = false;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Without the MATRIX scale type the view would ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: at scale 3.5 a factor of 1.2 would give 4.2, so the target is clamped
                // to 4 and the factor becomes 4 / 3.5 ≈ 1.143, which lands the matrix on exactly
                // 4x.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                setImageMatrix(drawMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the view has a size fitImage changes nothing, so this call usually does the first
        // fit.
        fitImage();
    }

    /**
     * Fits the whole image into the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Also skips drawables with no intrinsic size, such as a plain colour, which report -1.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio. For example, a 2000x1000 image in a 1000x1500 view is
        // scaled by 0.5 to 1000x500 and shifted down by 500.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        drawMatrix.set(baseMatrix);
        scale = MIN_SCALE;
        setImageMatrix(drawMatrix);
    }

    /**
     * Moves the image back so that no empty border shows on a side the image is wider or taller
     * than the view, and centres it on a side where it is smaller.
     */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(imageRect);
        float dx = 0, dy = 0;
        if (imageRect.width() <= getWidth()) {
            // Example: an 800-wide image with left at 50 in a 1000-wide view gives dx = 100 - 50 =
            // 50, which centres it.
            dx = (getWidth() - imageRect.width()) / 2 - imageRect.left;
        } else if (imageRect.left > 0) {
            dx = -imageRect.left;
        } else if (imageRect.right < getWidth()) {
            dx = getWidth() - imageRect.right;
        }
        if (imageRect.height() <= getHeight()) {
            dy = (getHeight() - imageRect.height()) / 2 - imageRect.top;
        } else if (imageRect.top > 0) {
            dy = -imageRect.top;
        } else if (imageRect.bottom < getHeight()) {
            dy = getHeight() - imageRect.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress is current when ACTION_MOVE is
        // checked.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    drawMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                    setImageMatrix(drawMatrix);
                }
                // The last position is updated even when nothing moves, so a later drag starts
                // from the current finger and does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            // dragging is set again only on ACTION_DOWN, so after a pinch the remaining finger
            // does not pan until a new touch begins.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // While zoomed the pager around the image must not take the drag.
        if (scale > MIN_SCALE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
