/*
 * Callback contract for delivering a stream's metadata as string key-value pairs.
 */
package io.radiobox.exo;

import java.util.Map;

public interface IcyInputStreamListener {
    void onMetadata(Map<String, String> metadata);
}
