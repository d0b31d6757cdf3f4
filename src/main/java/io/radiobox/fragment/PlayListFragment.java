package io.radiobox.fragment;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;

/**
 * Receives the media items loaded for a parent media id.
 */
public  interface PlayListFragment {
    /**
     * Called with the parent media id and the items loaded under it.
     */
    void onChildrenLoaded(String mediaId, List<MediaBrowserCompat.MediaItem> children);
}
