/* Stand-in for xUtils 2.x (not served by any reachable registry): HTTP over HttpURLConnection. send() runs the
   request on a background thread and reports to a RequestCallBack on the main thread; sendSync() blocks and returns
   the reply. A RequestParams holding a file goes out as multipart/form-data, otherwise as a urlencoded form. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    public HttpUtils() {
    }

    /**
     * Returns nothing in this stub, unlike xUtils, whose send returns an HttpHandler that can
     * cancel the request.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onStart();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                String message = null;
                try {
                    // The request is tried once. xUtils retries a failed request, three times by
                    // default, and this stub does not.
                    HttpURLConnection connection = execute(method, url, params);
                    int code = connection.getResponseCode();
                    if (code >= 300) {
                        String status = connection.getResponseMessage();
                        error = new HttpException(code, status);
                        message = readError(connection);
                        if (message == null || message.length() == 0) {
                            message = code + " " + status;
                        }
                    } else {
                        body = new ResponseStream(connection).readString();
                    }
                } catch (Exception e) {
                    error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    message = String.valueOf(e.getMessage());
                }
                final String result = body;
                final HttpException failure = error;
                final String failureMessage = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (failure != null) {
                            callBack.onFailure(failure, failureMessage);
                        } else {
                            // The reply body is always handed over as a String, whatever T the
                            // callback declares. xUtils builds the result for the request instead,
                            // for example a File for a download.
                            callBack.onSuccess(new ResponseInfo<T>((T) result));
                        }
                    }
                });
            }
        });
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            HttpURLConnection connection = execute(method, url, params);
            int code = connection.getResponseCode();
            if (code >= 300) {
                String message = connection.getResponseMessage();
                readError(connection);
                throw new HttpException(code, message);
            }
            return new ResponseStream(connection);
        } catch (IOException | RuntimeException e) {
            throw new HttpException(e);
        }
    }

    private static HttpURLConnection execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException {
        if (params == null) {
            params = new RequestParams();
        }
        if (method == HttpRequest.HttpMethod.GET) {
            String query = formBody(params);
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod(method.name());
        connection.setUseCaches(false);
        if (method == HttpRequest.HttpMethod.POST) {
            connection.setDoOutput(true);
            if (params.hasFile()) {
                writeMultipart(connection, params);
            } else {
                byte[] body = formBody(params).getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
        }
        return connection;
    }

    private static String formBody(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (RequestParams.Part part : params.getParts()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(part.name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(part.value), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(HttpURLConnection connection, RequestParams params) throws IOException {
        String boundary = "----HttpUtils" + Long.toHexString(System.nanoTime());
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // each part: its header bytes, then the file (or nothing for a text field whose value is in the header)
        int count = params.getParts().size();
        byte[][] heads = new byte[count][];
        File[] files = new File[count];
        long length = 0;
        for (int i = 0; i < count; i++) {
            RequestParams.Part part = params.getParts().get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            if (part.value instanceof File) {
                File file = (File) part.value;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("Content-Disposition: form-data; name=\"").append(part.name)
                        .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                        .append("\r\n\r\n");
                files[i] = file;
                if (!file.isFile()) {
                    throw new IOException("file not found: " + file);
                }
                length += file.length();
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(part.name).append("\"\r\n")
                        .append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
                        .append(part.value == null ? "" : String.valueOf(part.value));
            }
            heads[i] = head.toString().getBytes(StandardCharsets.UTF_8);
            length += heads[i].length + 2;
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        length += tail.length;
        connection.setFixedLengthStreamingMode(length);

        byte[] crlf = {'\r', '\n'};
        try (OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int i = 0; i < count; i++) {
                out.write(heads[i]);
                if (files[i] != null) {
                    try (InputStream in = new FileInputStream(files[i])) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                out.write(crlf);
            }
            out.write(tail);
        }
    }

    private static String readError(HttpURLConnection connection) {
        InputStream in = connection.getErrorStream();
        if (in == null) {
            connection.disconnect();
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            connection.disconnect();
        }
    }
}
