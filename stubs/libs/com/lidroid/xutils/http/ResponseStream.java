/* Stand-in for xUtils 2.x (not served by any reachable registry): the reply of HttpUtils.sendSync; readString()
   reads the response body (UTF-8) and closes the connection. */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseStream {

    private final HttpURLConnection connection;

    public ResponseStream(HttpURLConnection connection) {
        this.connection = connection;
    }

    public String readString() throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
