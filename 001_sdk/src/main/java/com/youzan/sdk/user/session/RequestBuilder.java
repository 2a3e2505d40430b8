/*
 * Sends a URL-encoded form POST and answers with the session cookie of the response. Callers chain
 * url and put, then post builds the form on a new thread, writes it over HttpURLConnection, and
 * hands the response headers to CookieUtils.findSessionCookie. The cookie or the failure is then
 * posted to the main looper, where OnQuery gets one of its two callbacks. That thread reads the
 * params map, so the map should be complete before post is called.
 */
package com.youzan.sdk.user.session;

import android.os.Handler;
import android.os.Looper;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.http.engine.OnQuery;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.util.CookieUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form post whose answer is the session cookie of the response.
 */
final class RequestBuilder {
    private String url;
    /**
     * Insertion order is kept, so fields appear in the form in the order put was called.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A null value is left out of the form.
     */
    RequestBuilder put(String key, Object value) {
        // Skipping null keeps String.valueOf from sending the literal text "null".
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * Posts off the main thread; onSuccess gets the session cookie, both callbacks run on the main thread.
     */
    void post(final OnQuery<String> query) {
        // Created before the thread starts and bound to the main looper, whatever thread calls
        // post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String cookie = null;
                QueryError error = null;
                HttpURLConnection connection = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // Only the first pair lacks the leading "&": put("a", 1).put("b", "x y")
                        // gives "a=1&b=x+y", since URLEncoder writes a space as "+".
                        form.append(form.length() == 0 ? "" : "&")
                                .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    // A null or malformed url makes this throw MalformedURLException, an
                    // IOException, which becomes the failure.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    // Forces the exchange to complete before the headers are read; the status
                    // value itself is not used, and only the cookie lookup decides the outcome.
                    connection.getResponseCode();
                    cookie = CookieUtils.findSessionCookie(connection.getHeaderFields());
                } catch (YouzanException e) {
                    // A YouzanException from the cookie lookup passes its message on unchanged; an
                    // I/O failure uses toString, which includes the exception class.
                    error = new QueryError(e.getMsg());
                } catch (IOException e) {
                    error = new QueryError(e.toString());
                } finally {
                    if (connection != null) {
                        // Runs on success and failure alike, so the connection is released before
                        // the answer is posted.
                        connection.disconnect();
                    }
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final String answer = cookie;
                final QueryError failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            query.onSuccess(answer);
                        } else {
                            query.onFailed(failure);
                        }
                    }
                });
            }
        }.start();
    }
}
