/* Stand-in for xUtils 2.x (not served by any reachable registry): a successful reply from HttpUtils.send; result
   is the response body as a String. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
