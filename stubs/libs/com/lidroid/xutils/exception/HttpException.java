/* Stand-in for xUtils 2.x (not served by any reachable registry): the failure reported by HttpUtils, carrying the
   server's error status text, or the cause of a request that failed. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(int exceptionCode, String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
