/* Stand-in for CoolRefreshView (not served by any reachable registry): an OnPullListener whose callbacks
   do nothing, to override the ones wanted. */
package com.shizhefei.view.coolrefreshview;

public abstract class SimpleOnPullListener implements OnPullListener {

    @Override
    public void onPullBegin(CoolRefreshView refreshView) {
    }

    @Override
    public void onPositionChange(CoolRefreshView refreshView, int currentDistance, int refreshDistance) {
    }

    @Override
    public void onRefreshing(CoolRefreshView refreshView) {
    }

    @Override
    public void onPullRefreshComplete(CoolRefreshView refreshView) {
    }

    @Override
    public void onReset(CoolRefreshView refreshView) {
    }
}
