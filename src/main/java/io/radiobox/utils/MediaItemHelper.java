/*
 * Keeps each list as a JSON array string in Session under its key. getArray reads a list back, the
 * update methods build a changed array and write the whole array back, and getMediaItems turns the
 * stored station objects into playable items through buildMediaItem with a parentId for each list.
 * toJson turns an item back into the stored station shape, so stations pass between API, storage
 * and browse lists. Station lists match entries by "id": favourites grow at the end, while history
 * and searches move the newest entry to the front. Played songs match entries by title and
 * subtitle.
 */
package io.radiobox.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import io.radiobox.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds station media items and keeps the lists stored on the device: favourites, played
 * stations (history), searched stations and played songs. Stations are stored as the API gives
 * them: {"id","name","logopath","streamurl"}.
 */
public class MediaItemHelper {
    /**
     * Session keys of the four stored lists.
     */
    private static final String FAVORITES = "favorites";
    private static final String LAST_PLAYED = "lastPlayed";
    private static final String LAST_SEARCHED = "lastSearched";
    private static final String LAST_SONGS = "lastSongs";

    /**
     * A playable station item; its extras hold parentId and whether it is a favourite.
     */
    public static MediaBrowserCompat.MediaItem buildMediaItem(JSONObject station, String parentId, Context context) {
        // Missing fields read as "" through optString, so such a station gets empty URIs.
        String id = station.optString("id");
        Bundle extras = new Bundle();
        extras.putString("parentId", parentId);
        // Reads and parses the stored favourites once for each item built.
        extras.putBoolean("liked", checkFavori(id, context));
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(id)
                .setTitle(station.optString("name"))
                .setIconUri(Uri.parse(station.optString("logopath")))
                .setMediaUri(Uri.parse(station.optString("streamurl")))
                .setExtras(extras)
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    public static List<MediaBrowserCompat.MediaItem> getFavoriteMediaItems(Context context) {
        // The parentId strings mark the list an item came from; clearAndCopyNewList in
        // OpenRadioService compares them.
        return getMediaItems(FAVORITES, "__FAVORITES__", context);
    }

    public static List<MediaBrowserCompat.MediaItem> getLastPlayedMediaItems(Context context) {
        return getMediaItems(LAST_PLAYED, "__LAST_PLAYED__", context);
    }

    public static List<MediaBrowserCompat.MediaItem> getLastSearchedChannelsFromSession(Context context) {
        return getMediaItems(LAST_SEARCHED, "__SEARCH__SESSION", context);
    }

    public static boolean checkFavori(String mediaId, Context context) {
        return indexOf(getArray(FAVORITES, context), mediaId) != -1;
    }

    /**
     * Sets the item's liked flag and adds it to the end of the favourites, or removes it.
     */
    public static void updateFavoriteFieldAndSession(MediaBrowserCompat.MediaItem mediaItem, boolean liked, Context context) {
        // The flag is set even when the store does not change; liking a stored station or unliking
        // an absent one only writes the same array back.
        mediaItem.getDescription().getExtras().putBoolean("liked", liked);
        JSONArray favorites = getArray(FAVORITES, context);
        int index = indexOf(favorites, mediaItem.getMediaId());
        if (liked && index == -1) {
            favorites.put(toJson(mediaItem));
        } else if (!liked && index != -1) {
            favorites.remove(index);
        }
        Session.getSession(context).put(FAVORITES, favorites.toString());
    }

    /**
     * Refreshes the liked flag of each item from the stored favourites.
     */
    public static void updateMediaItemsForFavorite(List<MediaBrowserCompat.MediaItem> mediaItems, Context context) {
        JSONArray favorites = getArray(FAVORITES, context);
        for (MediaBrowserCompat.MediaItem mediaItem : mediaItems) {
            mediaItem.getDescription().getExtras().putBoolean("liked", indexOf(favorites, mediaItem.getMediaId()) != -1);
        }
    }

    /**
     * Puts the station at the front of the history, once.
     */
    public static void updateLastPlayedFromSession(MediaBrowserCompat.MediaItem mediaItem, Context context) {
        // E.g. history [B, A] with A played becomes [A, B].
        putFirst(LAST_PLAYED, toJson(mediaItem), context);
    }

    public static void updateLastSearchedChannelsFromSession(MediaBrowserCompat.MediaItem mediaItem, Context context) {
        putFirst(LAST_SEARCHED, toJson(mediaItem), context);
    }

    public static void removeLastSearchedChannelFromSession(Context context, int position) {
        JSONArray searched = getArray(LAST_SEARCHED, context);
        searched.remove(position);
        Session.getSession(context).put(LAST_SEARCHED, searched.toString());
    }

    /**
     * Puts the song ({"title","subTitle","albumArtUrl"}) at the front of the played songs; an
     * older entry with the same title and subtitle is dropped.
     */
    public static void updateLastSongFromSession(JSONObject song, Context context) throws JSONException {
        JSONArray songs = getArray(LAST_SONGS, context);
        // The song is stored as a copy made from its text, so later changes to the caller's object
        // do not reach the list. E.g. [X, Y] with Y gives [Y, X].
        JSONArray updated = new JSONArray().put(new JSONObject(song.toString()));
        for (int i = 0; i < songs.length(); i++) {
            if (!sameSong(songs.getJSONObject(i), song)) {
                updated.put(songs.getJSONObject(i));
            }
        }
        Session.getSession(context).put(LAST_SONGS, updated.toString());
    }

    /**
     * Stores the song's album art on the played song with the same title and subtitle.
     */
    public static void updateLastSongByTitleAndSubTitle(JSONObject song, Context context) throws JSONException {
        JSONArray songs = getArray(LAST_SONGS, context);
        for (int i = 0; i < songs.length(); i++) {
            if (sameSong(songs.getJSONObject(i), song)) {
                // Every matching entry is updated. A song without "albumArtUrl" throws at the
                // first match, before anything is saved.
                songs.getJSONObject(i).put("albumArtUrl", song.getString("albumArtUrl"));
            }
        }
        Session.getSession(context).put(LAST_SONGS, songs.toString());
    }

    private static boolean sameSong(JSONObject a, JSONObject b) {
        // Missing titles and subtitles compare as "".
        return a.optString("title").equals(b.optString("title")) && a.optString("subTitle").equals(b.optString("subTitle"));
    }

    private static void putFirst(String key, JSONObject station, Context context) {
        JSONArray list = getArray(key, context);
        // The new station comes first, and entries with its id are left out, so it appears only
        // once.
        JSONArray updated = new JSONArray().put(station);
        for (int i = 0; i < list.length(); i++) {
            if (!list.optJSONObject(i).optString("id").equals(station.optString("id"))) {
                updated.put(list.optJSONObject(i));
            }
        }
        Session.getSession(context).put(key, updated.toString());
    }

    private static List<MediaBrowserCompat.MediaItem> getMediaItems(String key, String parentId, Context context) {
        JSONArray list = getArray(key, context);
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            mediaItems.add(buildMediaItem(list.optJSONObject(i), parentId, context));
        }
        return mediaItems;
    }

    /**
     * String.valueOf stores a missing title or URI as the text "null".
     */
    private static JSONObject toJson(MediaBrowserCompat.MediaItem mediaItem) {
        MediaDescriptionCompat description = mediaItem.getDescription();
        JSONObject station = new JSONObject();
        try {
            station.put("id", description.getMediaId());
            station.put("name", String.valueOf(description.getTitle()));
            station.put("logopath", String.valueOf(description.getIconUri()));
            station.put("streamurl", String.valueOf(description.getMediaUri()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return station;
    }

    /**
     * A linear scan that returns the first entry with the id, or -1.
     */
    private static int indexOf(JSONArray stations, String id) {
        for (int i = 0; i < stations.length(); i++) {
            if (stations.optJSONObject(i).optString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONArray getArray(String key, Context context) {
        String text = Session.getSession(context).getString(key);
        try {
            // Text that Utils.isEmpty accepts, or text that is not a JSON array, reads as an empty
            // list, which the next update writes over.
            return Utils.isEmpty(text) ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
