/* Stand-in for SuspensionIndexBar (not served by any reachable registry): a RecyclerView decoration that
   draws a section title bar (the item's suspension tag) above the first item of each tag, and keeps the
   current section's title pinned at the top of the list while it scrolls (pushed up by the next one).
   Adapter positions are offset by the header view count. */
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private List<? extends ISuspensionInterface> datas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private int titleHeight;
    private int colorTitleBg = 0xFFEFEFEF;
    private int colorTitleFont = Color.DKGRAY;
    private int headerViewCount;
    private final int textPaddingLeft;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        this.datas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        titleHeight = (int) (30 * density);
        textPaddingLeft = (int) (10 * density);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setmDatas(List<? extends ISuspensionInterface> datas) {
        this.datas = datas;
        return this;
    }

    public SuspensionDecoration setmTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
        return this;
    }

    public SuspensionDecoration setColorTitleBg(int color) {
        colorTitleBg = color;
        return this;
    }

    public SuspensionDecoration setTitleFontSize(int size) {
        paint.setTextSize(size);
        return this;
    }

    public SuspensionDecoration setColorTitleFont(int color) {
        colorTitleFont = color;
        return this;
    }

    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    /** The data index of an adapter position, or -1 outside the data. */
    private int dataIndex(int adapterPosition) {
        int i = adapterPosition - headerViewCount;
        return datas == null || i < 0 || i >= datas.size() ? -1 : i;
    }

    /** Whether the item at a data index starts a section. */
    private boolean startsSection(int i) {
        ISuspensionInterface item = datas.get(i);
        if (!item.isShowSuspension() || item.getSuspensionTag() == null) {
            return false;
        }
        return i == 0 || !item.getSuspensionTag().equals(datas.get(i - 1).getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int i = dataIndex(((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition());
        if (i >= 0 && startsSection(i)) {
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int k = 0; k < parent.getChildCount(); k++) {
            View child = parent.getChildAt(k);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int i = dataIndex(params.getViewLayoutPosition());
            if (i >= 0 && startsSection(i)) {
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, right, bottom - titleHeight, bottom, datas.get(i).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        int i = dataIndex(first);
        if (i < 0) {
            return;
        }
        ISuspensionInterface item = datas.get(i);
        if (!item.isShowSuspension() || item.getSuspensionTag() == null) {
            return;
        }
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(first);
        int top = parent.getPaddingTop();
        // The next section's title pushes this one up as it arrives.
        if (holder != null && i + 1 < datas.size() && startsSection(i + 1)) {
            View child = holder.itemView;
            if (child.getBottom() < top + titleHeight) {
                top = child.getBottom() - titleHeight;
            }
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(),
                top, top + titleHeight, item.getSuspensionTag());
    }

    private void drawTitle(Canvas c, int left, int right, int top, int bottom, String tag) {
        paint.setColor(colorTitleBg);
        c.drawRect(left, top, right, bottom, paint);
        paint.setColor(colorTitleFont);
        paint.getTextBounds(tag, 0, tag.length(), bounds);
        c.drawText(tag, left + textPaddingLeft, top + (bottom - top) / 2f + bounds.height() / 2f, paint);
    }
}
