package com.jalnelia.template.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrivia.car.R;

/**
 * ListView with pull-down refresh and load-more at the bottom.
 * <p>
 * Pulling down at the top opens a refresh row; released past {@link #REFRESH_HEIGHT_DP} it calls
 * {@link KJRefreshListener#onRefresh()} and stays open until {@link #stopPullRefresh()}. Reaching
 * the footer by scrolling, or pulling up while it shows, calls
 * {@link KJRefreshListener#onLoadMore()} once until {@link #stopLoadMore()}.
 * <p>
 * The refresh row sits in one header container at list position 0, and headers added with
 * {@link #addHeaderView(View)} go into that same container. So the first adapter row is always at
 * position 1 (callers read {@code getItem(position - 1)}), and the container itself is not
 * clickable.
 */
public class KJListView extends ListView implements AbsListView.OnScrollListener {

    /** pull distance past which a release refreshes */
    private static final int REFRESH_HEIGHT_DP = 60;
    /** finger movement is divided by this while pulling */
    private static final float PULL_RATIO = 2.0f;

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_LOAD_MORE = "上拉加载更多";
    private static final String TEXT_LOADING = "正在加载...";

    private KJRefreshListener mRefreshListener;

    private LinearLayout headerContainer;
    private TextView refreshView;
    private LinearLayout footerContainer;
    private TextView footerView;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private String loadMoreText = TEXT_LOADING;

    private int refreshHeight;
    private int touchSlop;
    private float lastY = -1;
    private float downY = -1;
    private int scrollState = SCROLL_STATE_IDLE;

    public KJListView(Context context) {
        this(context, null);
    }

    public KJListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public KJListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        refreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int padding = (int) getResources().getDimension(R.dimen.ten);
        int textColor = getResources().getColor(R.color.gray_text_color);

        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        refreshView = new TextView(context);
        refreshView.setGravity(Gravity.CENTER);
        refreshView.setTextColor(textColor);
        refreshView.setText(TEXT_PULL);
        headerContainer.addView(refreshView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        super.addHeaderView(headerContainer, null, false);

        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(textColor);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setText(TEXT_LOAD_MORE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerContainer.addView(footerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        super.addFooterView(footerContainer, null, false);

        super.setOnScrollListener(this);
    }

    /**
     * Puts the view into the header container under the refresh row, so list positions stay as
     * with a single header.
     */
    @Override
    public void addHeaderView(View v) {
        headerContainer.addView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(KJRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Turning pull refresh off also closes an open refresh row.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            refreshing = false;
            setRefreshHeight(0);
        }
    }

    /**
     * Off hides the footer, for example after the last page; on shows it ready for the next load.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setText(loadingMore ? loadMoreText : TEXT_LOAD_MORE);
        } else {
            loadingMore = false;
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Text the footer shows while a load is running.
     */
    public void setLoadMoreText(String text) {
        loadMoreText = text;
        if (loadingMore) {
            footerView.setText(text);
        }
    }

    public void stopPullRefresh() {
        if (refreshing) {
            refreshing = false;
            refreshView.setText(TEXT_PULL);
        }
        setRefreshHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText(TEXT_LOAD_MORE);
    }

    /**
     * Ends whichever of refresh and load-more is running.
     */
    public void stopRefreshData() {
        stopPullRefresh();
        stopLoadMore();
    }

    private int getRefreshHeight() {
        return refreshView.getLayoutParams().height;
    }

    private void setRefreshHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
        if (lp.height != height) {
            lp.height = Math.max(0, height);
            refreshView.setLayoutParams(lp);
        }
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        refreshView.setText(TEXT_REFRESHING);
        setRefreshHeight(refreshHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        // Only when the adapter has rows: the first page is the caller's own request.
        if (getAdapter() == null || getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0) {
            return;
        }
        loadingMore = true;
        footerView.setText(loadMoreText);
        if (mRefreshListener != null) {
            mRefreshListener.onLoadMore();
        }
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getPaddingTop();
    }

    private boolean isFooterShown() {
        return getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
            downY = lastY;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnable && !refreshing && isAtTop()
                        && (getRefreshHeight() > 0 || deltaY > 0)) {
                    setRefreshHeight(getRefreshHeight() + (int) (deltaY / PULL_RATIO));
                    refreshView.setText(getRefreshHeight() > refreshHeight ? TEXT_RELEASE : TEXT_PULL);
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // ACTION_UP / ACTION_CANCEL
                float total = ev.getRawY() - downY;
                lastY = -1;
                downY = -1;
                if (pullRefreshEnable && !refreshing && getRefreshHeight() > 0) {
                    if (getRefreshHeight() > refreshHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setRefreshHeight(0);
                        refreshView.setText(TEXT_PULL);
                    }
                } else if (total < -touchSlop && isFooterShown()) {
                    // Pulled up with the footer in view, also when the rows fit on one screen.
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only scrolling by the user loads more; a layout pass alone does not.
        if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
