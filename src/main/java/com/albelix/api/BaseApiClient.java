/*
 * Runs one JSON request to the API on a background thread and hands the parsed answer, or an
 * MFResponseError, to a Listener. fire starts a thread that calls send. send picks between a live
 * request and the text cached in the "api_cache" preferences under path plus query. It then calls
 * the subclass's parse and stores the text for requests without a body. request makes the HTTP
 * call, and read turns its stream into a string. Subclasses set path, query params and body before
 * fire; setting them afterwards races the worker thread.
 */
package com.albelix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A request to the club's API, sent on a background thread. The last good answer to each request
 * without a body is kept, and answers it while there is no network, unless forceRefresh is set.
 */
public abstract class BaseApiClient<T> {

    /**
     * Both callbacks run on the worker thread that fire starts, not on the UI thread, so UI work
     * in them must be posted to the main thread.
     */
    public interface Listener<T> {
        void onSuccessResponse(BaseApiClient api, T response);

        void onErrorResponse(BaseApiClient api, MFResponseError error);
    }

    /**
     * Together with the query, the path makes both the URL suffix and the cache key.
     */
    public final String path;
    private final Listener<T> listener;
    /**
     * Grows with each addParam call; nothing clears it, so the same param added twice is sent
     * twice.
     */
    private final StringBuilder query = new StringBuilder();
    /**
     * Null means a request without a body, which may be cached and replayed offline. A non-null
     * body is written to the connection and is never cached.
     */
    protected JSONObject body;
    private boolean forceRefresh = false;

    protected BaseApiClient(String path, Listener<T> listener) {
        this.path = path;
        this.listener = listener;
    }

    public void addParam(String name, Object value) {
        // The first param starts with "?" and later ones with "&". For example, addParam("clubId",
        // 7) then addParam("q", "a b") gives "?clubId=7&q=a%20b", because Uri.encode escapes the
        // space.
        query.append(query.length() == 0 ? "?" : "&").append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Each call starts a new thread and sends again; nothing stops two sends of the same object
     * from running at once.
     */
    public void fire() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send();
            }
        }).start();
    }

    /** Makes the answer's object from the answer's JSON. */
    protected abstract T parse(JSONObject json) throws JSONException;

    /**
     * The key is path plus query, such as "config?clubId=7", so the same path with different
     * params is cached separately.
     */
    private void send() {
        SharedPreferences cache = App.instance().getSharedPreferences("api_cache", Context.MODE_PRIVATE);
        String key = path + query;
        try {
            String text;
            // With a network, the request always goes to the server, even when a cached answer
            // exists; the cache is only the offline fallback.
            if (NetworkUtils.isNetworkAvailable()) {
                text = request(key);
            } else if (!forceRefresh && body == null && cache.contains(key)) {
                text = cache.getString(key, null);
            } else {
                // Reached when offline and the request is forced, has a body, or has never been
                // answered before.
                throw new MFResponseError(1002, "No network", "Connect to the internet and try again.");
            }
            T result;
            try {
                // A JSONException covers both text that is not JSON and a subclass's parse failing
                // on a missing field; both become error 1006.
                result = parse(new JSONObject(text));
            } catch (JSONException e) {
                throw new MFResponseError(1006, "Unexpected answer", "The server's answer could not be read.");
            }
            // The text is written only after parse succeeds, so an unreadable answer never
            // replaces a good cached one. Text served from the cache is written back unchanged.
            if (body == null) {
                cache.edit().putString(key, text).apply();
            }
            // With a null listener the result is dropped, but the cache is still updated.
            if (listener != null) listener.onSuccessResponse(this, result);
        } catch (MFResponseError error) {
            if (listener != null) listener.onErrorResponse(this, error);
        }
    }

    /**
     * Returns the body text for statuses below 400. For other statuses it throws the server's own
     * error or 1006, and I/O failures, including timeouts, become 1004.
     */
    private String request(String target) throws MFResponseError {
        try {
            // The target is appended straight to getApiUrl(), so any separator between them has to
            // come from the configured URL.
            HttpURLConnection connection = (HttpURLConnection) new URL(Config.getInstance().getApiUrl() + target).openConnection();
            // Waits 10 seconds to connect and 20 seconds per read; a timeout raises an
            // IOException, which ends as error 1004.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // A forced refresh also bypasses any HTTP cache between the app and the server.
            if (forceRefresh) {
                connection.setUseCaches(false);
                connection.setRequestProperty("Cache-Control", "no-cache");
            }
            if (body != null) {
                // setDoOutput makes HttpURLConnection send the request as POST, carrying the body
                // as UTF-8 JSON.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode is the call that actually sends the request and waits for the
            // status.
            int status = connection.getResponseCode();
            // For statuses of 400 and above the body is on the error stream, which can be null;
            // read then returns "".
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status < 400) {
                return text;
            }
            try {
                // An error body such as {"code":42,"title":"…","description":"…"} becomes an
                // MFResponseError with those fields.
                throw new MFResponseError(new JSONObject(text));
            } catch (JSONException e) {
                // An empty or non-JSON error body, for example on a 502, gives 1006 with "The
                // server answered 502."
                throw new MFResponseError(1006, "Unexpected answer", "The server answered " + status + ".");
            }
        } catch (IOException e) {
            // MFResponseError is not an IOException, so the errors thrown above pass through this
            // catch unchanged.
            throw new MFResponseError(1004, "Server unreachable", "The club's server could not be reached. Try again later.");
        }
    }

    /**
     * Reads in 8192-byte chunks until read returns -1. A null stream gives an empty string, which
     * later fails JSON parsing as 1006.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
