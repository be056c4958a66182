/* Stand-in for the Baidu map search SDK (not served by any reachable registry): receives suggestions on
   the main thread. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
