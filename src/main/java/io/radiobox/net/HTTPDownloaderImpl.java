/*
 * Each download makes one GET-style request with the given headers and reads the whole body into
 * memory. Non-success status codes and I/O failures both become a DownloaderException, which the
 * public methods log and turn into an empty array.
 */
package io.radiobox.net;

import android.net.Uri;
import android.support.v4.util.Pair;

import io.radiobox.utils.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Downloads over HttpURLConnection. A failed download gives no data: an empty array.
 */
public class HTTPDownloaderImpl implements Downloader {

    @Override
    public byte[] downloadDataFromUri(Uri uri) {
        // This is the same request with no extra headers.
        return downloadDataFromUri(uri, Collections.<Pair<String, String>>emptyList());
    }

    @Override
    public byte[] downloadDataFromUri(Uri uri, List<Pair<String, String>> headers) {
        try {
            return download(uri, headers);
        } catch (DownloaderException e) {
            AppLogger.w("Download failed: " + e.getMessage() + " " + e.getCause());
            return new byte[0];
        }
    }

    private static byte[] download(Uri uri, List<Pair<String, String>> headers) throws DownloaderException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // The 15-second limit applies separately to connecting and to each read. A timeout
            // surfaces as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (Pair<String, String> header : headers) {
                connection.setRequestProperty(header.first, header.second);
            }
            int code = connection.getResponseCode();
            // A 4xx or 5xx status fails the download without reading the body, e.g. 404 gives
            // "HTTP 404 for <uri>".
            if (code >= 400) {
                connection.disconnect();
                throw new DownloaderException("HTTP " + code + " for " + uri, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return out.toByteArray();
        } catch (IOException e) {
            throw new DownloaderException("Can not download " + uri, e);
        }
    }
}
