/* Stand-in for the youth Banner 1.4 library (not served by any reachable registry): told which image of a Banner
   was tapped (position in the list given to setImages/update). */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
