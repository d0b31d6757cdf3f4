/*
 * Checked exception pairing a message with the underlying cause.
 */
package io.radiobox.net;

@SuppressWarnings("unused")
final class DownloaderException extends Exception {
    DownloaderException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
