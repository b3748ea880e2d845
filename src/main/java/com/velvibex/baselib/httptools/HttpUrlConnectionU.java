/*
 * Runs HTTP GET and POST calls on a shared cached thread pool and delivers the outcome on the main
 * thread through an OnResponse. get() appends URL-encoded query parameters and postJson() sends a
 * UTF-8 JSON body. Both go through request(), which opens the connection, applies timeouts and
 * reads the body. For a 2xx code it posts onResponse with the text; for anything else it posts
 * onFailure with the status code and a message. Each request posts one of the two callbacks, and
 * the connection is disconnected in finally on every path.
 */
package com.velvibex.baselib.httptools;

import android.os.Handler;
import android.os.Looper;

import com.velvibex.baselib.utils.LogU;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HttpURLConnection 请求：在工作线程中执行，结果回到主线程
 */
public class HttpUrlConnectionU {
    /**
     * Applies to both connect and read, so a stalled call fails after at most 15 s at each stage.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * An unbounded cached pool: concurrent requests each get a thread, and idle threads are
     * reused.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postJson(String url, String jsonBody, OnResponse<String> callback) {
        request("POST", url, jsonBody, callback);
    }

    public static void get(String url, Map<String, String> params, OnResponse<String> callback) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // Uses & when the URL already has a query. For example, url "a?x=1" with {y: "b c"}
            // becomes "a?x=1&y=b+c".
            sb.append(url.contains("?") ? "&" : "?");
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    sb.append("&");
                }
                first = false;
                sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
            }
        }
        request("GET", sb.toString(), null, callback);
    }

    /**
     * A null value is encoded as an empty string. UTF-8 is a charset every JVM must support, so
     * the catch branch should not be reached.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void request(final String method, final String url, final String body, final OnResponse<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                // Stays -1 when the failure comes before a status is read, such as a malformed URL
                // or a connect timeout. That value is the errCode onFailure receives.
                int code = -1;
                String result;
                try {
                    LogU.d("http " + method + " " + url);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestProperty("Accept", "application/json");
                    // A body turns on output mode and sets a JSON content type. get() passes null,
                    // so no body is written.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = conn.getResponseCode();
                    // Only 2xx counts as success. The return skips the failure path, while finally
                    // still disconnects.
                    if (code >= 200 && code < 300) {
                        final String text = read(conn.getInputStream());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(text);
                            }
                        });
                        return;
                    }
                    // For a non-2xx code, the text of the error stream (possibly empty) goes into
                    // the message, e.g. "http code 404: ...".
                    result = "http code " + code + ": " + read(conn.getErrorStream());
                } catch (Exception e) {
                    // Any exception lands here, including one thrown while reading a 2xx body. In
                    // that case code already holds the status that was read.
                    result = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Copied into final locals so the anonymous Runnable can capture them.
                final int errCode = code;
                final String err = result;
                LogU.e("http " + method + " " + url + " fail: " + err);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errCode, err);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream() can return null, which is treated as empty text.
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // response declares.
            return out.toString("UTF-8");
        }
    }
}
