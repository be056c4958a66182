/* Stand-in for MarqueeView (not served by any reachable registry): a ViewAnimator that shows the given texts one
   line at a time, moving to the next every few seconds (while attached to a window) with the given in/out
   animations, and reports a tap with the position of the text shown. */
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.List;

public class MarqueeView extends ViewAnimator {

    private static final int INTERVAL = 3000;

    private OnItemClickListener onItemClickListener;

    private final Runnable flipTask = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, INTERVAL);
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View current = getCurrentView();
                if (onItemClickListener != null && current instanceof TextView) {
                    onItemClickListener.onItemClick(getDisplayedChild(), (TextView) current);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Shows the texts from the first one and starts cycling through them. */
    public void startWithList(List<? extends CharSequence> list, int inAnimResId, int outAnimResId) {
        removeCallbacks(flipTask);
        removeAllViews();
        clearAnimation();
        setInAnimation(AnimationUtils.loadAnimation(getContext(), inAnimResId));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), outAnimResId));
        if (list == null) {
            return;
        }
        for (CharSequence notice : list) {
            addView(createTextView(notice));
        }
        scheduleFlip();
    }

    private void scheduleFlip() {
        removeCallbacks(flipTask);
        if (getChildCount() > 1) {
            postDelayed(flipTask, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleFlip();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flipTask);
        super.onDetachedFromWindow();
    }

    private TextView createTextView(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(0xFF333333);
        textView.setText(text);
        return textView;
    }
}
