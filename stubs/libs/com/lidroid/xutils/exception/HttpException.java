/* Stand-in for xUtils 2.x (not served by any reachable registry): the failure reported by HttpUtils, carrying the
   HTTP status code when the server answered with an error status (0 when the request itself failed). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
