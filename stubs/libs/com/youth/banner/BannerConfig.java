/* Stand-in for the youth Banner 1.4 library (not served by any reachable registry): the banner styles accepted by
   Banner.setBannerStyle. */
package com.youth.banner;

public class BannerConfig {

    /** No page indicator. */
    public static final int NOT_INDICATOR = 0;
    /** A row of dots at the bottom, the current page's dot highlighted (the default). */
    public static final int CIRCLE_INDICATOR = 1;
}
