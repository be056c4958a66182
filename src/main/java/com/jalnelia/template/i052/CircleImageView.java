/*
 * Draws its picture cropped to fill the view and clipped to a circle. onDraw builds a circle
 * centred in the padded content area with half the shorter side as its radius, clips the canvas to
 * it around the normal ImageView drawing, and then restores the canvas.
 */
package com.jalnelia.template.i052;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cropped to its centre and clipped to the largest circle centred in
 * its content area.
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    {
        // Runs after the superclass constructor, so it overrides any scaleType given in the layout
        // attributes.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // With no drawable or no room inside the padding, it draws normally with no clip.
        if (getDrawable() == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // Example: 100x60 content with no padding gives a centre of (50, 30) and a radius of 30.
        clipPath.addCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // Saving and restoring keeps the clip from affecting anything drawn on this canvas
        // afterwards.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
