/*
 * Builds an HTTP request from a method, a URL and JSON params, runs it on a new thread, and hands
 * the parsed answer or the failure to the Remotable on that thread. callAsync puts the params in
 * the query string and callJsonAsync puts them in the body; both end in call, which can show the
 * loading screen first and dismisses it through the UI thread before the Remotable hears anything.
 * Bodies of answers below 400 go through toJson, other codes reach failed with the body text, and
 * I/O or parse errors report code "-1".
 */
package io.radiobox.remote;

import android.net.Uri;

import io.radiobox.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls a JSON web service on a worker thread and hands the answer to a Remotable there. An
 * array answer comes as {"array": [...]}; an HTTP error or an I/O failure calls failed.
 */
public class Remote {
    private final MainActivity activity;
    private final Remotable remotable;

    public Remote(MainActivity activity, Remotable remotable) {
        this.activity = activity;
        this.remotable = remotable;
    }

    /**
     * Sends params as query fields.
     */
    public void callAsync(String method, String url, JSONObject params, String tag, boolean showLoading) {
        // Query fields already in url are kept and each key is appended with its optString text,
        // e.g. "…/search?page=1" with {"q":"jazz"} becomes "…/search?page=1&q=jazz".
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.appendQueryParameter(key, params.optString(key));
        }
        call(method, builder.build().toString(), null, tag, showLoading);
    }

    /**
     * Sends params as a JSON body; a GET with no params sends none.
     */
    public void callJsonAsync(String method, String url, JSONObject params, String tag, boolean showLoading) {
        // A null body makes call skip the output stream; every other method, and a GET with
        // params, sends params.toString(), which is "{}" for empty params.
        boolean noBody = "GET".equals(method) && params.length() == 0;
        call(method, url, noBody ? null : params.toString(), tag, showLoading);
    }

    /**
     * The loading screen is shown on the caller's thread before the worker starts; finish takes it
     * down later from the worker.
     */
    private void call(final String method, final String url, final String body, final String tag, final boolean showLoading) {
        if (showLoading) {
            activity.showLoadingActivity();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // A connect or read that waits past 15 seconds throws an IOException, which
                    // ends in failed("-1").
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Codes of 400 and up are read from the error stream, which can be null; that
                    // case gives empty text.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String text = in == null ? "" : read(in);
                    connection.disconnect();
                    finish(showLoading);
                    if (code < 400) {
                        // A body that is not JSON throws JSONException inside toJson, so it
                        // reaches the catch below and is reported as "-1", not as the HTTP code.
                        remotable.responsed(tag, toJson(text));
                    } else {
                        // The raw body goes under "error", e.g. a 404 answering "Not found" gives
                        // failed("404", {"error":"Not found"}).
                        remotable.failed(String.valueOf(code), new JSONObject().put("error", text));
                    }
                } catch (IOException | JSONException e) {
                    finish(showLoading);
                    try {
                        // String.valueOf turns an exception without a message into the text
                        // "null".
                        remotable.failed("-1", new JSONObject().put("error", String.valueOf(e.getMessage())));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }).start();
    }

    /**
     * Called from the worker thread, so the dismissal has to be posted to the UI thread.
     */
    private void finish(boolean showLoading) {
        if (showLoading) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismisLoadingActivity();
                }
            });
        }
    }

    /**
     * After trimming, text opening with "[" is wrapped, so "[1,2]" gives {"array":[1,2]}; anything
     * else must be a JSON object, and an empty body throws JSONException.
     */
    static JSONObject toJson(String text) throws JSONException {
        text = text.trim();
        if (text.startsWith("[")) {
            return new JSONObject().put("array", new JSONArray(text));
        }
        return new JSONObject(text);
    }

    /**
     * Reads to the end in 8 KB chunks, closes the stream and decodes the bytes as UTF-8, whatever
     * charset the server names.
     */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
