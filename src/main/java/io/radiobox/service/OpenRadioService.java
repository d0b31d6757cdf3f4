/*
 * Runs a media browser service whose browse children are fetched from the API on a thread pool,
 * and whose MediaSessionCompat plays the static queue that clearAndCopyNewList fills. Session
 * callbacks pick an index and call play, which releases the old renderer, bumps generation,
 * publishes queue, metadata and BUFFERING, then opens the stream on the pool. Renderer events, ICY
 * titles and logo loads return through handler on the main looper and are applied only while their
 * generation is still current, so a late callback from an earlier item can not change what the
 * session shows. state mirrors the last published state and steers resume and pause.
 */
package io.radiobox.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.radiobox.exo.IcyInputStream;
import io.radiobox.exo.IcyInputStreamListener;
import io.radiobox.net.Downloader;
import io.radiobox.net.HTTPDownloaderImpl;
import io.radiobox.net.UrlBuilder;
import io.radiobox.utils.AppLogger;
import io.radiobox.utils.MediaIDHelper;
import io.radiobox.utils.MediaItemHelper;
import io.radiobox.utils.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media browser service: serves the browse tree from the RadioBox API and plays the queue that
 * the activity hands in with clearAndCopyNewList, through a MediaSessionCompat.
 */
public class OpenRadioService extends MediaBrowserServiceCompat {
    /**
     * Static, so the activity can fill it through clearAndCopyNewList without binding; the copy,
     * onCreate and onPlayFromMediaId lock on it.
     */
    private static final List<MediaBrowserCompat.MediaItem> queue = new ArrayList<>();
    /**
     * The activity that handed in the queue: the renderer hands it a finished record, so that its
     * open records list shows the record.
     */
    private static Context queueContext;
    /**
     * setState publishes this whole set with every state, whatever the current state is.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;

    /**
     * Runs browse fetches, stream opening and logo loads; shutdownNow in onDestroy interrupts
     * them.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Posts results back to the main looper, so renderer events, metadata and logo changes touch
     * the session and fields from one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Downloader downloader = new HTTPDownloaderImpl();
    private MediaSessionCompat session;
    private MediaCodecAudioRenderer renderer;
    /**
     * Stays -1 until the first play; onPlay treats an index outside the queue as having no current
     * item.
     */
    private int currentIndex = -1;
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * Counts the items played, so that callbacks of an item that was left are dropped.
     */
    private int generation = 0;
    /**
     * The playing station's logo once loaded, and the song title the metadata shows.
     */
    private Bitmap logo;
    private String songTitle;

    /**
     * Makes items the queue. Returns true when the list differs from the queue (by media ids and
     * the lists they come from, in order), false when it is the same list, which is then kept.
     */
    public static boolean clearAndCopyNewList(List<MediaBrowserCompat.MediaItem> items, String mediaId, Context context) {
        synchronized (queue) {
            // The context is stored even when the list is unchanged, so the renderer gets the
            // latest caller's context.
            queueContext = context;
            // Lists of different sizes skip the comparison and replace the queue. Equal ids from
            // different lists still count as different, e.g. [a,b] from "__FAVORITES__" against
            // [a,b] from "__SEARCH__SESSION" returns true.
            if (items.size() == queue.size()) {
                boolean same = true;
                for (int i = 0; i < items.size() && same; i++) {
                    same = items.get(i).getMediaId().equals(queue.get(i).getMediaId())
                            && String.valueOf(items.get(i).getDescription().getExtras().getString("parentId"))
                            .equals(queue.get(i).getDescription().getExtras().getString("parentId"));
                }
                if (same) {
                    return false;
                }
            }
            queue.clear();
            queue.addAll(items);
            return true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue is static and can still hold a list from an earlier service instance, so each
        // new instance starts empty.
        synchronized (queue) {
            queue.clear();
        }
        session = new MediaSessionCompat(this, "OpenRadioService");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new SessionCallback());
        // A NONE state with the actions is published before the session goes active, so
        // controllers see the actions from the start.
        setState(PlaybackStateCompat.STATE_NONE, null);
        session.setActive(true);
        // Lets browser clients connect to this session.
        setSessionToken(session.getSessionToken());
    }

    @Override
    public void onDestroy() {
        releaseRenderer();
        session.release();
        // Runs after the renderer is released; it interrupts fetches and stream opening still
        // running.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, with no check on the package or uid.
        return new BrowserRoot(MediaIDHelper.MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull final String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // detach lets the fetch finish on the executor, which sends the result later.
        result.detach();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                result.sendResult(loadChildren(parentId));
            }
        });
    }

    /**
     * Fetches the list under parentId; a failed fetch gives an empty list.
     */
    private List<MediaBrowserCompat.MediaItem> loadChildren(String parentId) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        Uri uri;
        if (parentId.equals(MediaIDHelper.MEDIA_ID_CATEGORIES)) {
            uri = UrlBuilder.getCategories();
        } else if (parentId.startsWith(MediaIDHelper.MEDIA_ID_GENRE)) {
            // The genre part of parentId is not read here; the URL comes from
            // UrlBuilder.SELECTED_GENRE.
            uri = UrlBuilder.getStationsByGenre(this, UrlBuilder.SELECTED_GENRE);
        } else if (parentId.equals(MediaIDHelper.MEDIA_ID_LOCAL)) {
            uri = UrlBuilder.getLocalStations(this);
        } else if (parentId.equals(MediaIDHelper.MEDIA_ID_POPULAR_STATIONS)) {
            uri = UrlBuilder.getPopularStations(this);
        } else if (parentId.equals(MediaIDHelper.MEDIA_ID_SEARCH)) {
            uri = UrlBuilder.getSearchStations(this, Utils.getSearchQuery());
        } else {
            // The root and any other id give an empty list without a network call.
            return items;
        }
        byte[] data = downloader.downloadDataFromUri(uri);
        try {
            // The answer must be a JSON array; its bytes are decoded as UTF-8.
            JSONArray array = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // Categories become browsable genre nodes; every other list gives playable
                // stations tagged with parentId.
                items.add(parentId.equals(MediaIDHelper.MEDIA_ID_CATEGORIES) ? buildCategory(json)
                        : MediaItemHelper.buildMediaItem(json, parentId, this));
            }
        } catch (JSONException | IOException e) {
            // Items parsed before the failure are kept and returned.
            AppLogger.w("No list for " + parentId + ": " + e.getMessage());
        }
        return items;
    }

    /**
     * Category id "pop" gives the node id "__GENRE__pop", which loadChildren routes by its prefix.
     */
    private static MediaBrowserCompat.MediaItem buildCategory(JSONObject category) {
        Bundle extras = new Bundle();
        extras.putString("parentId", MediaIDHelper.MEDIA_ID_CATEGORIES);
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(MediaIDHelper.MEDIA_ID_GENRE + category.optString("id"))
                .setTitle(category.optString("name"))
                .setIconUri(Uri.parse(category.optString("logopath")))
                .setExtras(extras)
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            synchronized (queue) {
                // Plays the first queue item with that id; an id not in the queue does nothing.
                for (int i = 0; i < queue.size(); i++) {
                    if (queue.get(i).getMediaId().equals(mediaId)) {
                        play(i);
                        return;
                    }
                }
            }
        }

        @Override
        public void onSkipToQueueItem(long id) {
            if (id >= 0 && id < queue.size()) {
                play((int) id);
            }
        }

        @Override
        public void onPlay() {
            // Resume needs the paused renderer. Otherwise the current item is reopened from the
            // network, or the first item is played when no item is current.
            if (state == PlaybackStateCompat.STATE_PAUSED && renderer != null) {
                renderer.resume();
                setState(PlaybackStateCompat.STATE_PLAYING, null);
            } else if (currentIndex >= 0 && currentIndex < queue.size()) {
                play(currentIndex);
            } else if (!queue.isEmpty()) {
                play(0);
            }
        }

        @Override
        public void onPause() {
            // Pause works only from PLAYING, so a pause during BUFFERING is ignored.
            if (renderer != null && state == PlaybackStateCompat.STATE_PLAYING) {
                renderer.pause();
                setState(PlaybackStateCompat.STATE_PAUSED, null);
            }
        }

        @Override
        public void onStop() {
            // The renderer is dropped, so the next onPlay reopens currentIndex from scratch.
            releaseRenderer();
            setState(PlaybackStateCompat.STATE_STOPPED, null);
        }

        @Override
        public void onSkipToNext() {
            // Skipping does not wrap: nothing happens at the last item or, going back, at the
            // first.
            if (currentIndex + 1 < queue.size()) {
                play(currentIndex + 1);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (currentIndex > 0 && currentIndex - 1 < queue.size()) {
                play(currentIndex - 1);
            }
        }
    }

    /**
     * Plays the queue item at index: BUFFERING while its stream opens, PLAYING once audio flows,
     * STOPPED at its end, ERROR when it can not be played.
     */
    private void play(int index) {
        // The old renderer is released before generation is bumped; callbacks it already posted
        // then carry a stale number and are dropped.
        releaseRenderer();
        final int playing = ++generation;
        currentIndex = index;
        final MediaBrowserCompat.MediaItem item = queue.get(index);
        // The session queue is rebuilt from the whole queue on each play, with each item's index
        // as its queue id, which onSkipToQueueItem takes back.
        List<MediaSessionCompat.QueueItem> sessionQueue = new ArrayList<>();
        for (int i = 0; i < queue.size(); i++) {
            sessionQueue.add(new MediaSessionCompat.QueueItem(queue.get(i).getDescription(), i));
        }
        session.setQueue(sessionQueue);
        // Clearing logo first keeps the previous station's bitmap out of the new metadata; the
        // song title starts as null.
        logo = null;
        setMetadata(item, null);
        loadLogo(playing, item);
        setState(PlaybackStateCompat.STATE_BUFFERING, null);
        // Items from the "__RECORD__" list are not added to the played history.
        if (!"__RECORD__".equals(item.getDescription().getExtras().getString("parentId"))) {
            MediaItemHelper.updateLastPlayedFromSession(item, this);
        }
        // The renderer gets queueContext, the activity that handed in the queue, not this service.
        final MediaCodecAudioRenderer next = new MediaCodecAudioRenderer(queueContext, new MediaCodecAudioRenderer.Listener() {
            @Override
            public void onPlaying() {
                post(playing, PlaybackStateCompat.STATE_PLAYING, null);
            }

            @Override
            public void onEnded() {
                post(playing, PlaybackStateCompat.STATE_STOPPED, null);
            }

            @Override
            public void onError(String message) {
                post(playing, PlaybackStateCompat.STATE_ERROR, message);
            }
        });
        // Assigned before the stream opens, so onStop or a new play during opening still releases
        // it.
        renderer = next;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // open blocks on the network, which is why it runs on the executor thread.
                    next.start(open(item.getDescription().getMediaUri(), new IcyInputStreamListener() {
                        @Override
                        public void onMetadata(final Map<String, String> metadata) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A title is applied only while this item is current; a block
                                    // without "StreamTitle" sets a null subtitle.
                                    if (playing == generation) {
                                        setMetadata(item, metadata.get("StreamTitle"));
                                    }
                                }
                            });
                        }
                    }));
                } catch (IOException e) {
                    post(playing, PlaybackStateCompat.STATE_ERROR, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * An http(s) stream is asked for its ICY metadata, which is then stripped from the audio; any
     * other address is read as a file.
     */
    static InputStream open(Uri uri, IcyInputStreamListener listener) throws IOException {
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            // Any non-http(s) URI is read from its path as a local file.
            return new FileInputStream(uri.getPath());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // Asks the server to interleave ICY metadata; icy-metaint is the count of audio bytes
        // between metadata blocks, e.g. 16000 means 16000 audio bytes and then a block.
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // Codes of 400 and up fail before any audio is read, and the catch in play turns the
        // failure into ERROR.
        if (connection.getResponseCode() >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
        }
        String metaInt = connection.getHeaderField("icy-metaint");
        InputStream in = connection.getInputStream();
        // With no icy-metaint header the raw stream is played as it comes.
        return metaInt == null ? in : new IcyInputStream(in, Integer.parseInt(metaInt.trim()), listener);
    }

    /**
     * A stale generation is dropped. Every state except PLAYING, which here means STOPPED at the
     * end or ERROR, releases the renderer before it is published.
     */
    private void post(final int playing, final int newState, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing == generation) {
                    if (newState != PlaybackStateCompat.STATE_PLAYING) {
                        releaseRenderer();
                    }
                    setState(newState, message);
                }
            }
        });
    }

    private void releaseRenderer() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    /**
     * Loads the station's logo off the main thread, then sets the metadata again with it; a logo
     * that can not be loaded leaves the metadata as it is.
     */
    private void loadLogo(final int playing, final MediaBrowserCompat.MediaItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // loadImageSync blocks the pool thread; an item without an icon URI asks for the
                // text "null".
                final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(String.valueOf(item.getDescription().getIconUri()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap leaves the current metadata unchanged.
                        if (playing == generation && bitmap != null) {
                            logo = bitmap;
                            // The stored song title is passed again, so a late logo does not erase
                            // the ICY title.
                            setMetadata(item, songTitle);
                        }
                    }
                });
            }
        });
    }

    private void setMetadata(MediaBrowserCompat.MediaItem item, String songTitle) {
        // Kept so that loadLogo can reissue the metadata with the same subtitle.
        this.songTitle = songTitle;
        MediaDescriptionCompat description = item.getDescription();
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.getMediaId())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, String.valueOf(description.getTitle()))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, songTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, String.valueOf(description.getIconUri()))
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, logo)
                .build());
    }

    private void setState(int newState, String message) {
        state = newState;
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder().setActions(ACTIONS)
                .setState(newState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f);
        if (message != null) {
            // Only error posts carry a message, which adds the APP_ERROR code to the state.
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, message);
        }
        session.setPlaybackState(builder.build());
    }
}
