/*
 * The wheel's position is currentItem plus scrollingOffset pixels, and onDraw draws from these two
 * alone. A drag reaches doScroll straight from onScroll. A fling starts the Scroller, and
 * computeScroll turns each frame's movement into a doScroll delta. When a gesture ends without a
 * fling, or a fling runs out, justify runs the Scroller briefly to the nearest item. Every index
 * change goes through changeCurrentItem, which tells the listeners.
 */
package com.jalnelia.template.view.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.jalrivia.car.R;

import java.util.LinkedList;
import java.util.List;

/**
 * (滾輪視圖) Wheel picker drawn in code. The items of a {@link WheelAdapter} are shown in a
 * column, the current item in the middle between two lines. Dragging or flinging turns the wheel;
 * when it stops it settles on the nearest item. A cyclic wheel wraps around at both ends.
 */
public class WheelView extends View {

    /** items shown at once (odd, so that one is in the middle) */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** time to settle on an item, ms */
    private static final int JUSTIFY_DURATION = 300;

    /** text size in pixels; callers may change it before the wheel is laid out */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    /**
     * Index of the item in the centre slot; scrollingOffset is counted from its rest place.
     */
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    /** pixels the items are moved down (positive) or up (negative) from their rest place */
    private int scrollingOffset;
    /**
     * Set by a drag or fling. While it is set, finishScrolling zeroes scrollingOffset and onDown
     * stops the Scroller.
     */
    private boolean isScrollingPerformed;
    /**
     * True while the Scroller runs a settle rather than a fling, so computeScroll ends it instead
     * of settling again.
     */
    private boolean justifying;
    /**
     * The Scroller Y already applied. Each Scroller run starts at 0, so this is reset to 0 before
     * each run.
     */
    private int lastScrollY;
    private GestureDetector gestureDetector;
    private Scroller scroller;

    private Paint itemPaint;
    private Paint centerPaint;
    private Paint linePaint;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        // 18 sp in pixels, e.g. 36 with a scaled density of 2.
        TEXT_SIZE = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press on, a finger held still before dragging would get no more scroll calls.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);

        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(getResources().getColor(R.color.gray_text_color));
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(getResources().getColor(R.color.black));
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.i102_tab6_color));
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * Sets the items. The current index is kept, but moved to the last item when the new adapter
     * is shorter.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Clamped directly, not through changeCurrentItem, so listeners are not told. E.g. item 30
        // with a new 28-item adapter becomes 27.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // A part-way drag offset belongs to the old items. The layout is redone because the
        // measured width depends on the longest item.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects an item and tells the changing listeners. Out of range it wraps on a cyclic wheel
     * and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (isCyclic) {
                // Wraps both ways, e.g. with 12 items -1 becomes 11 and 13 becomes 1.
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        // A running fling or settle would otherwise move the wheel away from the chosen item.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            justifying = false;
        }
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // At least 1, so doScroll never divides by zero even with TEXT_SIZE 0.
        return Math.max(1, TEXT_SIZE * 2);
    }

    /**
     * Text of the item at index, wrapped on a cyclic wheel; null when there is none.
     */
    private String getItemText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (isCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            centerPaint.setTextSize(TEXT_SIZE);
            float maxText = 0;
            for (int i = 0; i < getItemsCount(); i++) {
                String text = adapter.getItem(i);
                if (text != null) {
                    maxText = Math.max(maxText, centerPaint.measureText(text));
                }
            }
            width = (int) Math.ceil(maxText) + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // E.g. TEXT_SIZE 36 gives 72 px items, so 5 visible items take 360 px plus padding.
            height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int itemHeight = getItemHeight();
        final float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        final float x = getWidth() / 2f;

        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);

        if (getItemsCount() == 0) {
            return;
        }
        itemPaint.setTextSize(TEXT_SIZE);
        centerPaint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // ascent is negative, so this centres the text on y. E.g. ascent -30 and descent 8 give a
        // shift of 11.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        // With 5 visible items, half is 3 and 7 rows are drawn; the extra row at each end fills
        // the edge while the items move.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getItemText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = center + i * itemHeight + scrollingOffset;
            float distance = Math.abs(y - center);
            Paint paint;
            if (distance < itemHeight / 2f) {
                paint = centerPaint;
            } else {
                // Items fade out toward the edges.
                float fade = Math.min(1f, distance / (itemHeight * half));
                // Alpha falls from 255 toward 76. E.g. item height 72, half 3 and distance 72 give
                // fade 1/3 and alpha 195.
                itemPaint.setAlpha((int) (255 * (1f - 0.7f * fade)));
                paint = itemPaint;
            }
            canvas.drawText(text, x, y + baselineShift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking the vertical drag once the finger is down.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The detector does not consume a lift without a fling, so the wheel settles here; after a
        // fling, computeScroll settles it.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items by delta pixels (positive = down, toward earlier items), changing the
     * current item each time a whole item height has passed.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        final int itemHeight = getItemHeight();
        final int count = getItemsCount();
        // Division truncates toward zero. E.g. item height 72, item 5, offset 150: passed 2, the
        // item becomes 3 and the offset 6.
        int passed = scrollingOffset / itemHeight;
        int pos = currentItem - passed;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // E.g. from item 1 with offset 200, only one item passes, leaving 128, which is then
            // capped to half an item.
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        // Saved before the listeners run, because setAdapter or setCurrentItem on this wheel
        // resets scrollingOffset to 0.
        int offset = scrollingOffset;
        changeCurrentItem(pos);
        scrollingOffset = offset - passed * itemHeight;
        if (!isCyclic) {
            // A wheel with ends can be pulled only half an item past them.
            if (currentItem == 0 && scrollingOffset > itemHeight / 2) {
                scrollingOffset = itemHeight / 2;
            }
            if (currentItem == count - 1 && scrollingOffset < -itemHeight / 2) {
                scrollingOffset = -itemHeight / 2;
            }
        }
        invalidate();
    }

    /**
     * Settles on the nearest item after a drag or fling.
     */
    private void justify() {
        if (getItemsCount() == 0) {
            return;
        }
        lastScrollY = 0;
        int offset = scrollingOffset;
        int itemHeight = getItemHeight();
        // At a non-cyclic end there is no next item that way, so the wheel returns to its rest
        // place.
        boolean canMove = offset > 0 ? (isCyclic || currentItem > 0)
                : (isCyclic || currentItem < getItemsCount() - 1);
        int distance;
        if (canMove && Math.abs(offset) > itemHeight / 2) {
            // E.g. item height 72 and offset 50 give 22: the offset reaches 72 and doScroll steps
            // one item back. Offset 20 gives -20.
            distance = offset > 0 ? itemHeight - offset : -itemHeight - offset;
        } else {
            distance = -offset;
        }
        if (distance != 0) {
            justifying = true;
            scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    private void startScrolling() {
        isScrollingPerformed = true;
    }

    private void finishScrolling() {
        justifying = false;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            scrollingOffset = 0;
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int currY = scroller.getCurrY();
        int delta = currY - lastScrollY;
        lastScrollY = currY;
        if (delta != 0) {
            doScroll(delta);
        }
        // A wheel with ends stops flinging at them.
        if (!justifying && !isCyclic && (currentItem == 0 && delta > 0
                || currentItem == getItemsCount() - 1 && delta < 0)) {
            // The justify that follows pulls back the overshoot of up to half an item that
            // doScroll allowed.
            scroller.forceFinished(true);
        }
        // Within a pixel of the end counts as done. A finished fling is followed by a settle, and
        // a finished settle by finishScrolling.
        if (scroller.isFinished() || Math.abs(currY - scroller.getFinalY()) < 1) {
            scroller.forceFinished(true);
            if (justifying) {
                finishScrolling();
            } else {
                justify();
            }
        } else {
            invalidate();
        }
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch during a fling or settle catches the wheel where it is.
            if (isScrollingPerformed) {
                scroller.forceFinished(true);
                justifying = false;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the old y minus the new, so a finger moving down brings earlier items
            // to the centre.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            justifying = false;
            // Starts at 0 like lastScrollY; the wide bounds leave the fling's length to the
            // velocity.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
            invalidate();
            return true;
        }
    };
}
