/* Stand-in for PhotoView (not served by any reachable registry): an ImageView that fits its image in the
   view and lets the user pinch-zoom it (ScaleGestureDetector, between the minimum and maximum scale)
   and drag it while zoomed, through the image matrix. */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Only pinch and drag act here; PhotoView also zooms on a double tap, stepping through its medium
 * and maximum scales, and lets a fling carry the image on, neither of which this stub handles.
 */
public class PhotoView extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private float minScale = 1f;
    /**
     * The maximum scale is fixed at 3 here and there is no medium scale; PhotoView exposes both
     * through setMaximumScale and setMediumScale.
     */
    private float maxScale = 3f;
    private float lastX, lastY;
    private int lastPointerCount;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float target = Math.max(minScale, Math.min(maxScale, current * detector.getScaleFactor()));
                float factor = target / current;
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** The smallest zoom, relative to the fitted image (1 = fitted). */
    public void setMinimumScale(float minimumScale) {
        // The value is taken as given in this stub, unlike PhotoView, which throws
        // IllegalArgumentException when the minimum is not below the medium and maximum scales.
        minScale = minimumScale;
    }

    private float currentScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** Fits the drawable centred in the view and drops the user's zoom. */
    private void resetMatrix() {
        if (userMatrix == null) {
            return; // called from the ImageView constructor
        }
        baseMatrix.reset();
        userMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && currentScale() > 1f) {
                    userMatrix.postTranslate(x - lastX, y - lastY);
                    keepInView();
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    /** Stops a drag from moving the zoomed image's edge past the view's edge. */
    private void keepInView() {
        Drawable d = getDrawable();
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(userMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0, dy = 0;
        if (rect.width() > vw) {
            if (rect.left > 0) dx = -rect.left;
            else if (rect.right < vw) dx = vw - rect.right;
        }
        if (rect.height() > vh) {
            if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < vh) dy = vh - rect.bottom;
        }
        userMatrix.postTranslate(dx, dy);
    }
}
