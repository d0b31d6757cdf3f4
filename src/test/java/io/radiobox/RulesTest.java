package io.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;

import io.radiobox.net.HTTPDownloaderImpl;
import io.radiobox.service.OpenRadioService;
import io.radiobox.utils.MediaItemHelper;

import java.util.ArrayList;
import java.util.List;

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

    private static List<MediaBrowserCompat.MediaItem> stations(String parentId, String... ids) throws Exception {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (String id : ids) {
            items.add(MediaItemHelper.buildMediaItem(new JSONObject().put("id", id).put("name", id), parentId, RuntimeEnvironment.getApplication()));
        }
        return items;
    }

    @Test
    public void theQueueIsNewUnlessTheSameListComesAgain() throws Exception {
        assertTrue(OpenRadioService.clearAndCopyNewList(stations("__LOCAL__", "a", "b"), "a", RuntimeEnvironment.getApplication()));
        assertFalse(OpenRadioService.clearAndCopyNewList(stations("__LOCAL__", "a", "b"), "b", RuntimeEnvironment.getApplication()));
        assertTrue(OpenRadioService.clearAndCopyNewList(stations("__LOCAL__", "b", "a"), "a", RuntimeEnvironment.getApplication()));
        assertTrue(OpenRadioService.clearAndCopyNewList(stations("__FAVORITES__", "b", "a"), "a", RuntimeEnvironment.getApplication()));
        assertTrue(OpenRadioService.clearAndCopyNewList(stations("__FAVORITES__", "b"), "b", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anUnreachableOrFailingServerGivesNoData() throws Exception {
        HTTPDownloaderImpl downloader = new HTTPDownloaderImpl();
        assertEquals(0, downloader.downloadDataFromUri(Uri.parse("http://127.0.0.1:9/categories")).length);
        String url = AppHost.startServer();
        assertEquals(0, downloader.downloadDataFromUri(Uri.parse(url + "no/such/list")).length);
        assertTrue(downloader.downloadDataFromUri(Uri.parse(url + "categories")).length > 0);
    }
}
