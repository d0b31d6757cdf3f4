/*
 * Callbacks for an activity that talks to the playback service: onConnected comes once a media
 * controller exists, and the other three pass on that controller's own change events.
 */
package io.radiobox.business;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;

/**
 * Receives the playback service's connection, state, queue and metadata changes.
 */
public interface MediaResourceManagerListener {

    void onConnected(List<MediaSessionCompat.QueueItem> queue);

    void onPlaybackStateChanged(PlaybackStateCompat state);

    void onQueueChanged(List<MediaSessionCompat.QueueItem> queue);

    /**
     * The queue is the controller's current queue, read when the metadata changes.
     */
    void onMetadataChanged(MediaMetadataCompat metadata, List<MediaSessionCompat.QueueItem> queue);
}
