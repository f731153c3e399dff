/*
 * Sends one HTTP request per doHttpAction call on a new thread and reports through an
 * ActionCallBack on that same thread. Headers and the POST body are set beforehand and read when
 * the request runs; packGetUrl builds the query for GET URLs.
 */
package com.calnelor.platform.action;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one HTTP request off the UI thread. Type 2 posts the raw content, any other type is a GET.
 */
public class HttpAction {
    public static final int TYPE_POST = 2;
    /**
     * Milliseconds, applied separately to the connect and to the read.
     */
    private static final int TIMEOUT = 15000;

    private Context mContext;
    private Map<String, String> mHeaders = new HashMap<String, String>();
    private String mPostRawContent = null;

    public HttpAction(Context context) {
        mContext = context;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setPostRawContent(String content) {
        mPostRawContent = content;
    }

    public String packGetUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> p : params.entrySet()) {
                builder.append(separator).append(URLEncoder.encode(p.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    public void doHttpAction(final int type, final String url, final ActionCallBack callBack) {
        // The callback is invoked on this worker thread, not the UI thread, so callers must switch
        // threads before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(type, url, callBack);
            }
        }).start();
    }

    private void request(int type, String url, ActionCallBack callBack) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> h : mHeaders.entrySet()) {
                connection.setRequestProperty(h.getKey(), h.getValue());
            }
            if (type == TYPE_POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Set after the custom headers, so it replaces any Content-Type given there.
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                // A null body is sent as an empty one.
                out.write((mPostRawContent == null ? "" : mPostRawContent).getBytes(StandardCharsets.UTF_8));
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other status, even 201 or 204, goes to onError with
            // that code and its reason phrase.
            if (code != HttpURLConnection.HTTP_OK) {
                callBack.onError(code, connection.getResponseMessage());
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            callBack.onComplete(body.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure to connect, write or read, including a null header map, is reported with
            // code -1 and the exception text.
            callBack.onError(-1, e.toString());
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
