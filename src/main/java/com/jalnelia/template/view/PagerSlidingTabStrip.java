/*
 * Builds a horizontal tab row bound to a ViewPager. notifyDataSetChanged creates one equal-width
 * FrameLayout per page, with the title TextView as child 0 and, for MessageTagProvider adapters, a
 * badge TextView as child 1. PageListener copies the pager's scroll position into currentPosition
 * and currentPositionOffset and then forwards each event to the delegate listener. onDraw uses
 * those two fields to slide the underline between tabs, and scrollToChild uses them to keep the
 * active tab centred. Badge counts, colours and visibility live in sparse arrays keyed by tab
 * index, so they survive rebuilds and can be set before the tabs exist.
 */
package com.jalnelia.template.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrivia.car.R;

/**
 * Tab row for a ViewPager: one tab per page titled by getPageTitle, an underline under the
 * current page that follows swipes, and a tap on a tab opens its page. When the pager's adapter is
 * a {@link MessageTagProvider}, each tab also carries a small message badge set through
 * {@link #setMessageCount(int, int)} and {@link #setMessageVisible(int, boolean)}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Marks a pager adapter whose tabs carry message badges. The titles still come from
     * PagerAdapter.getPageTitle, so it adds no method.
     */
    public interface MessageTagProvider {
    }

    private static final int MAX_COUNT = 99;

    /**
     * getTitleView and getBadgeView depend on each child being a FrameLayout with the title first
     * and the optional badge second.
     */
    private final LinearLayout tabsContainer;
    /**
     * Kept as a single instance so setViewPager can remove it from the old pager before adding it
     * to the new one.
     */
    private final PageListener pageListener = new PageListener();
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ViewPager pager;

    /**
     * Count from the last rebuild; it bounds setCurrentPage, the style loop and the underline, and
     * it trails the adapter until notifyDataSetChanged runs again.
     */
    private int tabCount;
    private int currentPosition = 0;
    /**
     * The fraction, from 0 up to 1, that the underline has moved from currentPosition toward the
     * next tab.
     */
    private float currentPositionOffset = 0f;

    private final Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private int underlineHeight;
    private int textSize;
    private int textColor;
    private int selectedTextColor;
    private int underlineColor;
    private int badgeColor;
    private int tabPadding;

    /** badge counts, badge color resources and badge visibility by tab index, kept across rebuilds */
    private final SparseIntArray messageCounts = new SparseIntArray();
    /**
     * A value of 0 means no colour was set, and updateBadge then falls back to badgeColor.
     */
    private final SparseIntArray messageColors = new SparseIntArray();
    /**
     * An explicit entry here overrides the default, which shows the badge only when its count is
     * above 0.
     */
    private final SparseBooleanArray messageVisible = new SparseBooleanArray();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to the strip's width when the tabs are narrower, so the weight-1
        // tabs share the full width.
        setFillViewport(true);
        // Makes sure onDraw runs, because the underline and indicator are painted there rather
        // than by a child.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(getResources().getColor(R.color.white));

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        tabPadding = dp(12);
        textSize = getResources().getDimensionPixelSize(R.dimen.text_size_small_14);
        textColor = getResources().getColor(R.color.main_menu_bottom_text_color);
        selectedTextColor = getResources().getColor(R.color.tab_select);
        underlineColor = getResources().getColor(R.color.car_detail_gray_bg);
        badgeColor = getResources().getColor(R.color.tab_message_badge);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Converts dp to pixels and truncates the result; for example, dp(12) at density 1.5 gives 18.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Binds the strip to a pager whose adapter is already set.
     */
    public void setViewPager(ViewPager pager) {
        // Without an adapter there is no page count and there are no titles to build from.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Detaches from the previous pager so that its page changes no longer move this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Page events of the bound pager are passed on to this listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's current adapter, e.g. after the adapter was replaced.
     */
    public void notifyDataSetChanged() {
        // There is nothing to build from until setViewPager has run.
        if (pager == null) {
            return;
        }
        // Badges are restored from the sparse arrays below, not from the views removed here.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter == null ? 0 : adapter.getCount();
        boolean withBadge = adapter instanceof MessageTagProvider;
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty label, so toString is never called on null.
            addTab(i, title == null ? "" : title.toString(), withBadge);
        }
        // Takes the page the pager already shows, so the highlight is correct even when that page
        // is not 0.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
        // Reapplies the stored badge state to the new views; for adapters without badges, each
        // call returns early.
        for (int i = 0; i < tabCount; i++) {
            updateBadge(i);
        }
        invalidate();
    }

    /**
     * position is captured as final so that each tab's click opens its own page.
     */
    private void addTab(final int position, String title, boolean withBadge) {
        FrameLayout tab = new FrameLayout(getContext());
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });

        TextView text = new TextView(getContext());
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        // textSize holds pixels from getDimensionPixelSize, so it is applied in px and not scaled
        // again.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Places the badge 16dp tall and at least 16dp wide at the top-right corner; with the
        // dp(8) corners set in updateBadge, a one-digit count shows as a round dot. It starts
        // hidden until updateBadge runs.
        if (withBadge) {
            TextView badge = new TextView(getContext());
            badge.setGravity(Gravity.CENTER);
            badge.setTextColor(getResources().getColor(R.color.white));
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            badge.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.RIGHT);
            lp.topMargin = dp(4);
            tab.addView(badge, lp);
        }
        // Tabs share the strip's width evenly.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Returns null for an index with no tab, for example after a rebuild with fewer pages.
     */
    private TextView getTitleView(int index) {
        FrameLayout tab = (FrameLayout) tabsContainer.getChildAt(index);
        return tab == null ? null : (TextView) tab.getChildAt(0);
    }

    private TextView getBadgeView(int index) {
        FrameLayout tab = (FrameLayout) tabsContainer.getChildAt(index);
        // Tabs built without a badge have one child, so this returns null for them as well as for
        // missing indices.
        return tab == null || tab.getChildCount() < 2 ? null : (TextView) tab.getChildAt(1);
    }

    /**
     * Changes only the title colours; the underline is positioned separately in onDraw.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView title = getTitleView(i);
            if (title != null) {
                title.setTextColor(i == currentPosition ? selectedTextColor : textColor);
            }
        }
    }

    /**
     * Shows the badge as last set: by its count (above 0 shows it, 99+ past 99) or by
     * setMessageVisible, with no number when it has no count.
     */
    private void updateBadge(int index) {
        TextView badge = getBadgeView(index);
        if (badge == null) {
            return;
        }
        int count = messageCounts.get(index, 0);
        int colorRes = messageColors.get(index, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(8));
        // Builds a new rounded background on each call, so a changed colour resource takes effect
        // at once.
        bg.setColor(colorRes != 0 ? getResources().getColor(colorRes) : badgeColor);
        badge.setBackgroundDrawable(bg);
        // For example, 5 shows "5", 120 shows "99+", and 0 or less shows no text.
        badge.setText(count > MAX_COUNT ? MAX_COUNT + "+" : (count > 0 ? String.valueOf(count) : ""));
        boolean visible = messageVisible.get(index, count > 0);
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the badge number of a tab (index from 0); 0 hides it.
     */
    public void setMessageCount(int index, int count) {
        // Writing the visibility together with the count means that a later count of 0 hides a
        // badge that setMessageVisible had shown.
        messageCounts.put(index, count);
        messageVisible.put(index, count > 0);
        updateBadge(index);
    }

    /**
     * Sets the badge number of a tab and its background color resource.
     */
    public void setMessageCount(int index, int count, int colorRes) {
        // The colour is stored before the count so that the update inside setMessageCount draws
        // with the new colour.
        messageColors.put(index, colorRes);
        setMessageCount(index, count);
    }

    /**
     * Shows or hides a tab's badge without changing its number.
     */
    public void setMessageVisible(int index, boolean visible) {
        // Stored even when the tab or badge does not exist yet, so it applies at the next rebuild.
        messageVisible.put(index, visible);
        TextView badge = getBadgeView(index);
        if (badge != null) {
            updateBadge(index);
            if (!visible) {
                badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a page and marks its tab.
     */
    public void setCurrentPage(int index) {
        // Ignores out-of-range indices and calls made before setViewPager.
        if (pager != null && index >= 0 && index < tabCount) {
            if (pager.getCurrentItem() != index) {
                pager.setCurrentItem(index);
            }
            // Sets the position here instead of waiting for PageListener, so the highlight and
            // scroll update at once, also when the pager was already on that page.
            currentPosition = index;
            currentPositionOffset = 0f;
            updateTabStyles();
            scrollToChild(index, 0);
            invalidate();
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        View child = tabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        // For example, a 200px tab at left 400 in a 600px strip with offset 0 gives 400 - (600 -
        // 200) / 2 = 200, which centres it; negative results become 0.
        int newScrollX = child.getLeft() + offset;
        // Keeps the current tab roughly in the middle.
        newScrollX -= (getWidth() - child.getWidth()) / 2;
        scrollTo(Math.max(0, newScrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // Draws the full-width baseline first, then the thicker indicator over it in the selected
        // colour.
        indicatorPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, indicatorPaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Between two pages the underline slides from one tab toward the next.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            // For example, an offset of 0.25 from a tab spanning 0–200 toward one spanning 200–400
            // draws the line from 50 to 250.
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        indicatorPaint.setColor(selectedTextColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the swipe; the scroll offset is the same
            // fraction of that tab's width, so the strip follows the swipe smoothly.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View child = tabsContainer.getChildAt(position);
            if (child != null) {
                scrollToChild(position, (int) (positionOffset * child.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Snaps to the settled page so that an offset left over from the last scroll callback
            // does not leave the underline between two tabs.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The offset is left untouched, so the underline keeps following the swipe until
            // scrolling goes idle.
            currentPosition = position;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
