/* Stand-in for xUtils 2.x (not served by any reachable registry): holds the HTTP method names used with
   HttpUtils.send/sendSync. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
