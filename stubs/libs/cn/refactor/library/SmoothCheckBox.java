/* Stand-in for SmoothCheckBox (not served by any reachable registry): a round check box drawn in code. A
   click toggles it; the tick is drawn in over a short animation. */
package cn.refactor.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SmoothCheckBox extends View implements Checkable {
    private static final int COLOR_CHECKED = 0xFF3F9FE0;
    private static final int COLOR_UNCHECKED_STROKE = 0xFFDFDFDF;
    private static final int DEFAULT_SIZE_DP = 25;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final float density;
    private boolean checked;
    /** 0 = unchecked look, 1 = checked look. */
    private float progress;
    private ValueAnimator animator;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        // Layout attributes reach only View here; the colours, the 25 dp size and the 250 ms
        // duration are fixed. The published SmoothCheckBox reads its own styled attributes for
        // these.
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
        setOnClickListener(null);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        apply(checked, false);
    }

    private void apply(boolean checked, boolean animate) {
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    public void toggle() {
        apply(!checked, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        float radius = Math.min(w, h) / 2 - density;
        if (radius <= 0) {
            return;
        }
        // Outline, then the fill grows from the centre.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(COLOR_UNCHECKED_STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
        if (progress > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_CHECKED);
            canvas.drawCircle(cx, cy, radius * progress, paint);
            tick.reset();
            tick.moveTo(cx - radius * 0.45f, cy);
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (255 * progress));
            canvas.drawPath(tick, paint);
            paint.setAlpha(255);
        }
    }
}
