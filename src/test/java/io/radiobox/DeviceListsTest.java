/*
 * Drives the app through AppHost as a user would, tapping rows and heart images and typing into
 * the search field, then checks both the rows on screen and what MediaItemHelper and Session hold.
 * Each test begins with AppHost.startApp or PlaybackTest.playFirstPopStation. A runUntil whose
 * condition is always false just runs the main looper for that long so lists settle.
 * filterAndPlayTheOnlyRow is shared by the favourite and history checks.
 */
package io.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.MediaBrowserCompat;
import android.widget.ListView;

import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.MediaItemHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Favourites, history, songs and their cover art, as a user sees them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DeviceListsTest {

    @Test
    public void likedStationsFillTheFavoritesTab() throws Exception {
        final MainActivity main = AppHost.startApp();
        // The first category row opens a list that must reach three rows before rows are read by
        // position.
        AppHost.clickRow(AppHost.shownList(main), 0);
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 3, 15000));
        // The never-true condition only runs the looper for 200 ms, so the rows are laid out
        // before getChildAt reads them.
        AppHost.runUntil(() -> false, 200);
        ListView channels = AppHost.shownList(main);
        String liked = ((MediaBrowserCompat.MediaItem) channels.getItemAtPosition(1)).getMediaId();
        String likedName = ((MediaBrowserCompat.MediaItem) channels.getItemAtPosition(1)).getDescription().getTitle().toString();
        // A station that is not liked shows like_passive; tapping it must store the station as a
        // favourite.
        AppHost.clickImage(channels.getChildAt(1), R.drawable.like_passive);
        assertTrue(MediaItemHelper.checkFavori(liked, main));

        // Tab 1 lists favourites; the one liked station is its only row.
        main.getTabBar().setCurrentTab(1);
        AppHost.runUntil(() -> false, 300);
        ListView favorites = AppHost.shownList(main);
        assertEquals(1, favorites.getCount());
        assertEquals(liked, ((MediaBrowserCompat.MediaItem) favorites.getItemAtPosition(0)).getMediaId());
        AppHost.clickImage(main, R.drawable.search_icon);
        AppHost.type(main, "zzz");
        // A query that matches no title empties the list, and an empty query brings the row back.
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 0, 5000));
        AppHost.type(main, "");
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 1, 5000));
        AppHost.runUntil(() -> false, 200);
        // The row's heart now shows like_active; tapping it unlikes the station and empties the
        // stored favourites.
        AppHost.clickImage(AppHost.shownList(main).getChildAt(0), R.drawable.like_active);
        AppHost.runUntil(() -> false, 300);
        assertEquals(0, MediaItemHelper.getFavoriteMediaItems(main).size());
        // The filter does not bring the unliked station back; the empty view shows.
        AppHost.type(main, likedName);
        AppHost.runUntil(() -> false, 300);
        assertEquals(0, AppHost.shownList(main).getCount());
        AppHost.type(main, "");
        AppHost.runUntil(() -> false, 300);
        assertEquals(0, AppHost.shownList(main).getCount());
        // findText throws an AssertionError when the text is not on screen, so this line is the
        // check.
        AppHost.findText(main.getWindow().getDecorView(), main.getString(R.string.FAVORITE_EMPTY));

        // The station list shows the heart as it is now.
        main.getTabBar().setCurrentTab(0);
        AppHost.runUntil(() -> false, 300);
        assertEquals(false, ((MediaBrowserCompat.MediaItem) AppHost.shownList(main).getItemAtPosition(1))
                .getDescription().getExtras().getBoolean("liked"));
    }

    /**
     * Searches for the station's title, expects exactly one row, taps row 0 and waits up to 5 s
     * for the playing media id to be that station's.
     */
    static void filterAndPlayTheOnlyRow(final MainActivity main, final MediaBrowserCompat.MediaItem station) throws Exception {
        AppHost.clickImage(main, R.drawable.search_icon);
        AppHost.type(main, station.getDescription().getTitle().toString());
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 1, 5000));
        AppHost.clickRow(AppHost.shownList(main), 0);
        assertTrue(AppHost.runUntil(() -> station.getMediaId().equals(PlaybackTest.metadata(main).getDescription().getMediaId()), 5000));
    }

    @Test
    public void aFilteredFavoriteOrHistoryRowPlaysItsOwnStation() throws Exception {
        final MainActivity main = PlaybackTest.playFirstPopStation();
        AppHost.runUntil(() -> false, 200);
        ListView channels = AppHost.shownList(main);
        // Two stations are liked so that the favourite picked below, index 1, is not the first
        // stored one.
        AppHost.clickImage(channels.getChildAt(1), R.drawable.like_passive);
        AppHost.clickImage(channels.getChildAt(2), R.drawable.like_passive);
        List<MediaBrowserCompat.MediaItem> favorites = MediaItemHelper.getFavoriteMediaItems(main);

        main.getTabBar().setCurrentTab(1);
        AppHost.runUntil(() -> false, 300);
        // After filtering, favorites.get(1) is row 0, so the tap must play it and not the
        // unfiltered list's first entry.
        filterAndPlayTheOnlyRow(main, favorites.get(1));

        // History is read after the favourite played, and its second entry is filtered and played
        // the same way.
        List<MediaBrowserCompat.MediaItem> history = MediaItemHelper.getLastPlayedMediaItems(main);
        ScreensTest.openBrowse(main);
        AppHost.click(main, main.getString(R.string.HISTORY));
        AppHost.runUntil(() -> false, 300);
        filterAndPlayTheOnlyRow(main, history.get(1));
    }

    @Test
    public void theHistoryHeartLikesAndUnlikes() throws Exception {
        final MainActivity main = PlaybackTest.playFirstPopStation();
        String played = PlaybackTest.metadata(main).getDescription().getMediaId();
        ScreensTest.openBrowse(main);
        AppHost.click(main, main.getString(R.string.HISTORY));
        AppHost.runUntil(() -> false, 300);
        // Row 0 of history is the station just played, as the only one played so far.
        AppHost.clickImage(AppHost.shownList(main).getChildAt(0), R.drawable.like_passive);
        assertTrue(MediaItemHelper.checkFavori(played, main));
        AppHost.clickImage(AppHost.shownList(main).getChildAt(0), R.drawable.like_active);
        assertFalse(MediaItemHelper.checkFavori(played, main));
        // No assert follows: clickImage throws when no like_passive image shows, so the tap checks
        // that the heart turned back.
        AppHost.clickImage(AppHost.shownList(main).getChildAt(0), R.drawable.like_passive);
    }

    @Test
    public void historyListsPlayedStationsAndSongsWithTheirArt() throws Exception {
        final MainActivity main = PlaybackTest.playFirstPopStation();
        final Session session = Session.getSession(main);
        // Waits up to 20 s until the stored songs JSON contains 400x400, then reads its first
        // song.
        assertTrue(AppHost.runUntil(() -> session.getString("lastSongs").contains("400x400"), 20000));
        JSONObject song = new JSONArray(session.getString("lastSongs")).getJSONObject(0);
        assertEquals(PlaybackTest.metadata(main).getDescription().getTitle().toString(), song.getString("title"));
        // The art link must lie under itunes.url, which AppHost.startServer sets.
        assertTrue(song.getString("albumArtUrl").startsWith(System.getProperty("itunes.url") + "art/"));

        main.getTabBar().setCurrentTab(3);
        AppHost.runUntil(() -> false, 300);
        AppHost.click(main, main.getString(R.string.HISTORY));
        AppHost.runUntil(() -> false, 300);
        // One station was played, so history holds one row.
        assertEquals(1, AppHost.shownList(main).getCount());
        AppHost.click(main, main.getString(R.string.SONGS));
        AppHost.runUntil(() -> false, 300);
        assertTrue(AppHost.shownList(main).getCount() >= 1);
        // Passes only if the song's subtitle shows on screen.
        AppHost.findText(main.getWindow().getDecorView(), song.getString("subTitle"));
    }
}
