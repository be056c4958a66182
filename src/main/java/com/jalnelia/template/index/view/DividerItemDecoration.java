/*
 * Reserves a strip after each child and paints a divider into it. RecyclerView first asks
 * getItemOffsets for every child, then calls onDraw, which paints the divider drawable into that
 * strip for each attached child. Both steps size the strip with the same dividerHeight or
 * dividerWidth, so the painted line matches the reserved space. The drawable is read from the
 * theme once, in the constructor, and the orientation picks whether the bottom or the right edge
 * is used.
 */
package com.jalnelia.template.index.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a vertical list (or the columns of a
 * horizontal one) and leaves room for it under each item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;
    private int mOrientation;

    /**
     * @param orientation {@link #VERTICAL_LIST} (1) or {@link #HORIZONTAL_LIST} (0)
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // obtainStyledAttributes needs the array recycled after reading; only the drawable is
        // kept.
        a.recycle();
        if (mDivider == null) {
            // A theme without a list divider gets a light gray line.
            mDivider = new ColorDrawable(0xFFE0E0E0);
        }
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 pass; any other value throws here. Because of that, onDraw's else branch
        // can treat everything that is not vertical as horizontal.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /** a drawable without its own size (e.g. a plain color) is drawn 1 px thick */
    private int dividerHeight() {
        // getIntrinsicHeight returns -1 for a ColorDrawable, and max(1, -1) gives 1; a 2 px shape
        // keeps its 2 px.
        return Math.max(1, mDivider.getIntrinsicHeight());
    }

    private int dividerWidth() {
        return Math.max(1, mDivider.getIntrinsicWidth());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // Lines span the list's inner width, so padding on the RecyclerView indents them on both
        // sides.
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin and follows its translationY, so
            // a row moved by an animation carries its divider along; e.g. bottom 200, margin 8 and
            // translation 0 give a 1 px line from 208 to 209.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            final int bottom = top + dividerHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same rule on the right edge for horizontal lists, this time following translationX.
            final int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            final int right = left + dividerWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            // Only the bottom side (or the right side in the other branch) gets space, matching
            // where onDraw paints. The last item gets this space and a divider too.
            outRect.set(0, 0, 0, dividerHeight());
        } else {
            outRect.set(0, 0, dividerWidth(), 0);
        }
    }
}
