/*
 * Call create() first, since connect, disconnect, subscribe and unsubscribe use mediaBrowser
 * directly. Call connect() next. When the browser connects, onConnected builds a
 * MediaControllerCompat from the session token, registers controllerCallback, sets the controller
 * on the activity and passes the queue to the listener. Until then mediaController is null: the
 * transport methods do nothing and getPlaybackState returns null.
 */
package io.radiobox.business;

import android.content.ComponentName;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import io.radiobox.service.OpenRadioService;
import io.radiobox.utils.AppLogger;

import java.util.List;

/**
 * Connects an activity to OpenRadioService: browsing through a MediaBrowserCompat, playback
 * through the MediaControllerCompat it sets on the activity once connected.
 */
public class MediaResourcesManager {
    private final FragmentActivity activity;
    private final MediaResourceManagerListener listener;
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;

    /**
     * Passes each controller event to the listener. It is registered only after a controller is
     * built, and disconnect unregisters it.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            listener.onPlaybackStateChanged(state);
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            listener.onQueueChanged(queue);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // The controller's metadata event carries no queue, so the current queue is read here.
            // This callback runs only after onConnected has set mediaController.
            listener.onMetadataChanged(metadata, mediaController.getQueue());
        }
    };

    public MediaResourcesManager(FragmentActivity activity, MediaResourceManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void create() {
        // Binds the browser to OpenRadioService with no root hints. Nothing connects until
        // connect() is called.
        mediaBrowser = new MediaBrowserCompat(activity, new ComponentName(activity, OpenRadioService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        try {
                            mediaController = new MediaControllerCompat(activity, mediaBrowser.getSessionToken());
                        } catch (RemoteException e) {
                            AppLogger.e("Can not create media controller: " + e);
                            return;
                        }
                        mediaController.registerCallback(controllerCallback);
                        // Once it is set on the activity,
                        // MediaControllerCompat.getMediaController(activity) returns this
                        // controller to other code.
                        MediaControllerCompat.setMediaController(activity, mediaController);
                        listener.onConnected(mediaController.getQueue());
                    }

                    @Override
                    public void onConnectionFailed() {
                        AppLogger.e("Connection to the playback service failed");
                    }
                }, null);
    }

    public void connect() {
        mediaBrowser.connect();
    }

    public void disconnect() {
        // The controller is null when the connection never succeeded, and then there is no
        // callback to remove.
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
        }
        mediaBrowser.disconnect();
    }

    public PlaybackStateCompat getPlaybackState() {
        return mediaController == null ? null : mediaController.getPlaybackState();
    }

    public void subscribe(String parentId, MediaBrowserCompat.SubscriptionCallback callback) {
        mediaBrowser.subscribe(parentId, callback);
    }

    public void unsubscribe(String parentId) {
        mediaBrowser.unsubscribe(parentId);
    }

    public void transportControlsPlay() {
        // Before the connection completes, the request is dropped without notice.
        if (mediaController != null) {
            mediaController.getTransportControls().play();
        }
    }

    public void transportControlsPause() {
        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    public void transportControlsStop() {
        if (mediaController != null) {
            mediaController.getTransportControls().stop();
        }
    }

    public void transportControlsNext() {
        if (mediaController != null) {
            mediaController.getTransportControls().skipToNext();
        }
    }

    public void transportControlsPrevious() {
        if (mediaController != null) {
            mediaController.getTransportControls().skipToPrevious();
        }
    }

    /**
     * The id is a queue item's id, as returned by QueueItem.getQueueId.
     */
    public void transportControlsSkipToQueueItem(long id) {
        if (mediaController != null) {
            mediaController.getTransportControls().skipToQueueItem(id);
        }
    }
}
