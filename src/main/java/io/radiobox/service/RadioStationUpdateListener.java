package io.radiobox.service;

import android.support.v4.media.MediaMetadataCompat;

/**
 * Callback for station metadata updates. Being package-private, it is only implemented inside
 * io.radiobox.service.
 */
interface RadioStationUpdateListener {

    /**
     * Called when the media metadata has been updated.
     * @param metadata The retrieved meta data
     */
    void onComplete(MediaMetadataCompat metadata);

}
