package io.radiobox.net;

import android.net.Uri;
import android.support.v4.util.Pair;

import java.util.List;

@SuppressWarnings("unused")
public interface Downloader {
    /**
     * Downloads the data at the given {@link android.net.Uri}.
     *
     * @param uri     The URI to download from.
     * @param headers Header name/value pairs to send with the request.
     * @return Downloaded data
     */
    byte[] downloadDataFromUri(Uri uri, List<Pair<String, String>> headers);
    /**
     * Same download, sent with no extra request headers.
     */
    byte[] downloadDataFromUri(Uri uri);
}
