/* Stand-in for CoolRefreshView (not served by any reachable registry): what a CoolRefreshView tells its
   listeners and its header while it is pulled and refreshes. */
package com.shizhefei.view.coolrefreshview;

public interface OnPullListener {

    /** A pull from the resting position has begun. */
    void onPullBegin(CoolRefreshView refreshView);

    /**
     * The header moved: currentDistance is how far the content is pulled down (px), refreshDistance
     * how far a pull must go to refresh on release.
     */
    void onPositionChange(CoolRefreshView refreshView, int currentDistance, int refreshDistance);

    void onRefreshing(CoolRefreshView refreshView);

    /** Refreshing was ended with setRefreshing(false); the header goes back up next. */
    void onPullRefreshComplete(CoolRefreshView refreshView);

    /** Back at rest, after a pull that did not refresh or after a completed refresh. */
    void onReset(CoolRefreshView refreshView);
}
