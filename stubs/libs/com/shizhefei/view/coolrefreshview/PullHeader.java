/* Stand-in for CoolRefreshView (not served by any reachable registry): the header shown above the content;
   it makes its view and follows the same pull callbacks as the listeners. Its view's height is the
   distance a pull must reach to refresh. */
package com.shizhefei.view.coolrefreshview;

import android.view.View;

public interface PullHeader extends OnPullListener {

    View createHeaderView(CoolRefreshView refreshView);
}
