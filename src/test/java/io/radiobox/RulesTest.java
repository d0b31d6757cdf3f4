/*
 * Robolectric checks of the rules under the lists and playback, called directly with no activity.
 * They cover when OpenRadioService.clearAndCopyNewList treats a list as new, and that
 * HTTPDownloaderImpl returns empty data for an unreachable address or an unknown path. They also
 * cover how Recorder reads, updates and removes the records kept in the session. stations and
 * record build the media items and record entries the checks use.
 */
package io.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;

import io.radiobox.net.HTTPDownloaderImpl;
import io.radiobox.service.OpenRadioService;
import io.radiobox.session.Session;
import io.radiobox.utils.MediaItemHelper;
import io.radiobox.utils.Recorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the station lists and playback rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Each id serves as both id and name; parentId sets the list that the items say they come
     * from.
     */
    private static List<MediaBrowserCompat.MediaItem> stations(String parentId, String... ids) throws Exception {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (String id : ids) {
            items.add(MediaItemHelper.buildMediaItem(new JSONObject().put("id", id).put("name", id), parentId, RuntimeEnvironment.getApplication()));
        }
        return items;
    }

    @Test
    public void theQueueIsNewUnlessTheSameListComesAgain() throws Exception {
        // A fresh list returns true. The same parent and ids in the same order return false even
        // with another start id, while a new order, a new parent or a different set of ids each
        // return true.
        assertTrue(OpenRadioService.clearAndCopyNewList(stations("__LOCAL__", "a", "b"), "a", RuntimeEnvironment.getApplication()));
        assertFalse(OpenRadioService.clearAndCopyNewList(stations("__LOCAL__", "a", "b"), "b", RuntimeEnvironment.getApplication()));
        assertTrue(OpenRadioService.clearAndCopyNewList(stations("__LOCAL__", "b", "a"), "a", RuntimeEnvironment.getApplication()));
        assertTrue(OpenRadioService.clearAndCopyNewList(stations("__FAVORITES__", "b", "a"), "a", RuntimeEnvironment.getApplication()));
        assertTrue(OpenRadioService.clearAndCopyNewList(stations("__FAVORITES__", "b"), "b", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anUnreachableOrFailingServerGivesNoData() throws Exception {
        HTTPDownloaderImpl downloader = new HTTPDownloaderImpl();
        // With no server at this address, the result is an empty array rather than an exception.
        assertEquals(0, downloader.downloadDataFromUri(Uri.parse("http://127.0.0.1:9/categories")).length);
        String url = AppHost.startServer();
        // An unknown path on a running server also gives an empty array, while a known one gives
        // data.
        assertEquals(0, downloader.downloadDataFromUri(Uri.parse(url + "no/such/list")).length);
        assertTrue(downloader.downloadDataFromUri(Uri.parse(url + "categories")).length > 0);
    }

    private static JSONObject record(String url, long date) throws Exception {
        // An entry with the fields that stored records use; the title carries the date so each
        // entry can be told apart.
        return new JSONObject().put("title", "Radyo " + date).put("subTitle", "").put("imageUrl", "")
                .put("url", url).put("radioUrl", "").put("length", "00:05").put("date", date);
    }

    @Test
    public void recordsListNewestFirstWithPositionIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stored in the order date 2, then date 1.
        Session.getSession(context).put("records", new JSONArray().put(record("/r/b.mp3", 2)).put(record("/r/a.mp3", 1)).toString());
        List<MediaBrowserCompat.MediaItem> items = Recorder.getList(context);
        assertEquals(2, items.size());
        // Item 0 is the date-2 entry with id "1": media ids are positions counted from 1.
        assertEquals("1", items.get(0).getMediaId());
        assertEquals("Radyo 2", items.get(0).getDescription().getTitle().toString());
        assertEquals("/r/b.mp3", items.get(0).getDescription().getMediaUri().toString());
        assertEquals("2", items.get(1).getMediaId());
        assertEquals("__RECORD__", items.get(1).getDescription().getExtras().getString("parentId"));
    }

    @Test
    public void recordsAreUpdatedAndRemovedByPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File wav = File.createTempFile("RadioBox-3", ".wav");
        Session.getSession(context).put("records", new JSONArray().put(record(wav.getPath(), 3))
                .put(record("/r/b.wav", 2)).put(record("/r/b.wav", 1)).toString());
        // Only the first entry with this path is changed to .mp3; the second one stays .wav.
        Recorder.updateByPath(context, "/r/b.wav");
        JSONArray records = new JSONArray(Session.getSession(context).getString("records"));
        assertEquals("/r/b.mp3", records.getJSONObject(1).getString("url"));
        assertEquals("/r/b.wav", records.getJSONObject(2).getString("url"));

        // Removing by path drops the entry and deletes its file, and the other entries keep their
        // order, with date 2 first.
        Recorder.removeByPath(context, wav.getPath());
        records = new JSONArray(Session.getSession(context).getString("records"));
        assertEquals(2, records.length());
        assertFalse(wav.exists());
        assertEquals(2, records.getJSONObject(0).getLong("date"));
    }
}
