/* Stand-in for CoolRefreshView (not served by any reachable registry): a pull-to-refresh container. It
   holds one content view (its first child, e.g. from XML) and the view of its PullHeader above it. Dragging
   down while the content cannot scroll up pulls both down; releasing past the header's height starts
   refreshing (the header stays shown and every listener gets onRefreshing), otherwise they go back up.
   setRefreshing(false) ends a refresh. */
package com.shizhefei.view.coolrefreshview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CoolRefreshView extends ViewGroup {
    /** Content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    private static final int MOVE_DURATION = 250;
    /** How long the completed state stays shown before the header goes back up. */
    private static final int COMPLETE_DELAY = 300;

    private final List<OnPullListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private PullHeader pullHeader;
    private View headerView;
    private int offset;
    private boolean refreshing;
    private boolean dragging;
    private float downX, downY, lastY;
    private ValueAnimator animator;

    public CoolRefreshView(Context context) {
        this(context, null);
    }

    public CoolRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The first child that is not the header. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public void setPullHeader(PullHeader header) {
        if (headerView != null) {
            removeView(headerView);
        }
        pullHeader = header;
        headerView = header == null ? null : header.createHeaderView(this);
        if (headerView != null) {
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addView(headerView, lp);
        }
        requestLayout();
    }

    public void addOnPullListener(OnPullListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Shows the header and refreshes (true), or ends a refresh and hides the header (false). */
    public void setRefreshing(boolean refresh) {
        if (refresh && !refreshing) {
            if (offset == 0) {
                notifyPullBegin();
            }
            startRefreshing();
        } else if (!refresh && refreshing) {
            refreshing = false;
            if (pullHeader != null) {
                pullHeader.onPullRefreshComplete(this);
            }
            for (OnPullListener l : new ArrayList<>(listeners)) {
                l.onPullRefreshComplete(this);
            }
            moveTo(0, COMPLETE_DELAY);
        }
    }

    private int refreshDistance() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private void startRefreshing() {
        refreshing = true;
        moveTo(refreshDistance(), 0);
        if (pullHeader != null) {
            pullHeader.onRefreshing(this);
        }
        for (OnPullListener l : new ArrayList<>(listeners)) {
            l.onRefreshing(this);
        }
    }

    private void notifyPullBegin() {
        if (pullHeader != null) {
            pullHeader.onPullBegin(this);
        }
        for (OnPullListener l : new ArrayList<>(listeners)) {
            l.onPullBegin(this);
        }
    }

    private void notifyReset() {
        if (pullHeader != null) {
            pullHeader.onReset(this);
        }
        for (OnPullListener l : new ArrayList<>(listeners)) {
            l.onReset(this);
        }
    }

    private void setOffset(int newOffset) {
        int delta = newOffset - offset;
        if (delta == 0) {
            return;
        }
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
        if (pullHeader != null) {
            pullHeader.onPositionChange(this, offset, refreshDistance());
        }
        for (OnPullListener l : new ArrayList<>(listeners)) {
            l.onPositionChange(this, offset, refreshDistance());
        }
    }

    private void moveTo(final int target, int delay) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(MOVE_DURATION);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                setOffset(target);
                if (target == 0 && !refreshing) {
                    notifyReset();
                }
            }
        });
        animator.start();
    }

    private boolean canPull() {
        return isEnabled() && headerView != null && !refreshing;
    }

    private boolean contentCanScrollUp() {
        View contentView = content();
        return contentView != null && contentView.canScrollVertically(-1);
    }

    /** Starts a drag when the finger has moved down, mostly vertically, and the content is at its top. */
    private boolean beginsDrag(float x, float y) {
        float dy = y - downY;
        return dy > touchSlop && dy > Math.abs(x - downX) && !contentCanScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && beginsDrag(ev.getX(), ev.getY())) {
                    startDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void startDrag(float y) {
        dragging = true;
        lastY = y;
        if (animator != null) {
            animator.cancel();
        }
        if (offset == 0) {
            notifyPullBegin();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!beginsDrag(ev.getX(), ev.getY())) {
                        return true;
                    }
                    startDrag(ev.getY());
                }
                int next = Math.max(0, offset + Math.round((ev.getY() - lastY) * DRAG_RATE));
                lastY = ev.getY();
                setOffset(next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && refreshDistance() > 0 && offset >= refreshDistance()) {
                        startRefreshing();
                    } else {
                        moveTo(0, 0);
                    }
                }
                return true;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int hPad = getPaddingLeft() + getPaddingRight();
        int vPad = getPaddingTop() + getPaddingBottom();
        View contentView = content();
        if (contentView != null && contentView.getVisibility() != GONE) {
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            width = contentView.getMeasuredWidth() + hPad;
            height = contentView.getMeasuredHeight() + vPad;
        }
        width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (contentView != null && contentView.getVisibility() != GONE) {
            // The content fills the container.
            contentView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - hPad), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - vPad), MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            int hSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            headerView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - hPad), MeasureSpec.EXACTLY), hSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        View contentView = content();
        if (contentView != null && contentView.getVisibility() != GONE) {
            contentView.layout(left, top, left + contentView.getMeasuredWidth(),
                    top + contentView.getMeasuredHeight());
        }
        if (headerView != null) {
            int h = headerView.getMeasuredHeight();
            headerView.layout(left, top - h, left + headerView.getMeasuredWidth(), top);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
