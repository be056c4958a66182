/* Stand-in for the Baidu location SDK (not served by any reachable registry): receives LocationClient
   results on the main thread. */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
