/*
 * Drives a CoolRefreshView pull header that shows an arrow and a status text through four states:
 * pull, release, refreshing and complete. createHeaderView must run first, because it inflates the
 * layout and fills the view fields that every other callback uses. showPull runs on creation, at
 * pull begin and on reset, and it returns the header to the pull state. The busy flag freezes the
 * text from onRefreshing until the next showPull, and releaseShown keeps onPositionChange from
 * touching the views on every move.
 */
package com.jalnelia.template.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.shizhefei.view.coolrefreshview.CoolRefreshView;
import com.shizhefei.view.coolrefreshview.PullHeader;
import com.shizhefei.view.coolrefreshview.R;

/**
 * 下拉刷新头部：箭头 + 文字（下拉刷新 / 释放立即刷新 / 正在刷新… / 刷新完成）
 */
public class DefaultHeader implements PullHeader {
    // Layout, ids and texts come from the library's R (public.xml pins the same numbers).
    private View headerView;
    private ImageView arrowImage;
    private ImageView progressImage;
    private TextView textView;
    /**
     * Holds the state last drawn, so the arrow and text are changed only when the distance crosses
     * the refresh threshold.
     */
    private boolean releaseShown;
    /** Set from refreshing until the header is back at rest, when pulling does not change the text. */
    private boolean busy;

    @Override
    public View createHeaderView(CoolRefreshView refreshView) {
        headerView = LayoutInflater.from(refreshView.getContext())
                .inflate(R.layout.coolrefreshview_defaultheader, refreshView, false);
        arrowImage = (ImageView) headerView.findViewById(R.id.coolrefresh_defaultheader_imageView);
        progressImage = (ImageView) headerView.findViewById(R.id.coolrefresh_defaultheader_progress_imageView);
        textView = (TextView) headerView.findViewById(R.id.coolrefresh_defaultheader_textView);
        // Starts the new views in the pull state and clears both flags.
        showPull();
        return headerView;
    }

    @Override
    public void onPullBegin(CoolRefreshView refreshView) {
        showPull();
    }

    @Override
    public void onPositionChange(CoolRefreshView refreshView, int currentDistance, int refreshDistance) {
        // Without this guard, distance changes during a refresh or after completion would replace
        // the refreshing or complete text with pull or release.
        if (busy) {
            return;
        }
        // The arrow turns up and the text changes once a release would refresh.
        boolean release = refreshDistance > 0 && currentDistance >= refreshDistance;
        // With refreshDistance 120, a distance of 119 shows pull and 120 shows release; a
        // refreshDistance of 0 or less never shows release.
        if (release != releaseShown) {
            releaseShown = release;
            arrowImage.setRotation(release ? 180 : 0);
            textView.setText(release ? R.string.coolrefreshview_release_to_refresh
                    : R.string.coolrefreshview_pull_down_to_refresh);
        }
    }

    @Override
    public void onRefreshing(CoolRefreshView refreshView) {
        busy = true;
        arrowImage.setVisibility(View.GONE);
        progressImage.setVisibility(View.VISIBLE);
        // Spins the progress image about its own centre, one turn every 800 ms, until
        // clearAnimation in onPullRefreshComplete or showPull stops it.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        progressImage.startAnimation(rotate);
        textView.setText(R.string.coolrefreshview_refreshing);
    }

    @Override
    public void onPullRefreshComplete(CoolRefreshView refreshView) {
        // busy stays set and the arrow stays hidden, so the complete text remains until showPull
        // runs.
        progressImage.clearAnimation();
        progressImage.setVisibility(View.GONE);
        textView.setText(R.string.coolrefreshview_complete);
    }

    @Override
    public void onReset(CoolRefreshView refreshView) {
        showPull();
    }

    private void showPull() {
        busy = false;
        releaseShown = false;
        // Undoes all that onRefreshing and onPullRefreshComplete changed, so the header can
        // restart from any state.
        progressImage.clearAnimation();
        progressImage.setVisibility(View.GONE);
        arrowImage.setVisibility(View.VISIBLE);
        arrowImage.setRotation(0);
        textView.setText(R.string.coolrefreshview_pull_down_to_refresh);
    }
}
