/*
 * Robolectric tests that drive MainActivity through AppHost as a user would, checking search, list
 * filters and the country choice against the rows the server returns. Each test starts the app,
 * switches tabs or clicks labelled views, and types into the search field. It then polls with
 * AppHost.runUntil until the shown list reaches the expected count. row reads one shown item as a
 * MediaItem, so its id, title and extras can be checked. The asserted counts and names are the
 * ones the server's data gives.
 */
package io.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ListView;

import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.MediaItemHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Search, the lists' filters and the country setting, as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ListsTest {

    /**
     * Casts the adapter item to MediaItem, so lists holding other item types, such as the
     * JSONObject country rows below, cannot be read through here.
     */
    static MediaBrowserCompat.MediaItem row(MainActivity main, int position) {
        return (MediaBrowserCompat.MediaItem) AppHost.shownList(main).getItemAtPosition(position);
    }

    @Test
    public void searchSendsFromThreeLettersAndKeepsTappedResults() throws Exception {
        final MainActivity main = AppHost.startApp();
        main.getTabBar().setCurrentTab(2);
        AppHost.runUntil(() -> false, 300);
        // Two letters must not send a search: after half a second the list is still missing or
        // empty.
        AppHost.type(main, "ra");
        AppHost.runUntil(() -> false, 500);
        assertTrue(AppHost.shownList(main) == null || AppHost.shownList(main).getCount() == 0);
        AppHost.type(main, "rad");
        // Three letters send the search. runUntil's result is asserted, so a 10 s timeout fails
        // the test.
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main) != null && AppHost.shownList(main).getCount() == 1, 10000));
        assertEquals("Radyo Güneş", row(main, 0).getDescription().getTitle().toString());
        AppHost.clickRow(AppHost.shownList(main), 0);
        // The result is played, and the test then expects it among the searched stations.
        assertTrue(AppHost.runUntil(() -> PlaybackTest.state(main) == PlaybackStateCompat.STATE_PLAYING, 15000));
        // An empty field shows the searched stations.
        AppHost.type(main, "");
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main) != null && AppHost.shownList(main).getCount() == 1, 5000));
        // The parentId extra shows the row comes from the searched-stations list rather than from
        // a new search.
        assertEquals("__SEARCH__SESSION", row(main, 0).getDescription().getExtras().getString("parentId"));
        assertEquals(1, MediaItemHelper.getLastSearchedChannelsFromSession(main).size());
        // The cross removes a searched station.
        AppHost.runUntil(() -> false, 200);
        AppHost.clickImage(AppHost.shownList(main).getChildAt(0), R.drawable.cross_icon);
        assertEquals(0, MediaItemHelper.getLastSearchedChannelsFromSession(main).size());
        // Removing the station empties both the stored list and the one on screen.
        assertEquals(0, AppHost.shownList(main).getCount());
    }

    @Test
    public void filtersNarrowTheLists() throws Exception {
        final MainActivity main = AppHost.startApp();
        // On the categories list, the search icon opens a filter; "ro" leaves one category, Rock.
        AppHost.clickImage(main, R.drawable.search_icon);
        AppHost.type(main, "ro");
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 1, 5000));
        assertEquals("Rock", row(main, 0).getDescription().getTitle().toString());

        main.getTabBar().setCurrentTab(3);
        AppHost.runUntil(() -> false, 300);
        AppHost.click(main, main.getString(R.string.LOCAL_RADIO));
        // The local list has seven rows before filtering, and "rock" leaves one station, so the
        // filter narrows station lists as well as categories.
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 7, 15000));
        AppHost.clickImage(main, R.drawable.search_icon);
        AppHost.type(main, "rock");
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 1, 5000));
        assertEquals("Boğaziçi Rock", row(main, 0).getDescription().getTitle().toString());
    }

    @Test
    public void theCountrySearchNarrowsTheCountries() throws Exception {
        final MainActivity main = ScreensTest.openBrowse(AppHost.startApp());
        AppHost.click(main, main.getString(R.string.COUNTRY));
        AppHost.runUntil(() -> false, 300);
        // Count of all countries, kept to check that clearing the text or closing the search
        // restores it.
        int all = AppHost.shownList(main).getCount();
        AppHost.clickImage(main, R.drawable.search_icon);
        // Upper-case "ALMAN" still matches "Almanya". The count is checked at once, with no wait,
        // so the filter must act synchronously.
        AppHost.type(main, "ALMAN");
        assertEquals(1, AppHost.shownList(main).getCount());
        assertEquals("Almanya", ((JSONObject) AppHost.shownList(main).getItemAtPosition(0)).getString("name"));
        AppHost.type(main, "zzz");
        assertEquals(0, AppHost.shownList(main).getCount());
        AppHost.type(main, "");
        assertEquals(all, AppHost.shownList(main).getCount());
        // Text left in the field is dropped when the back arrow closes the search, and the full
        // list returns.
        AppHost.type(main, "zzz");
        AppHost.clickImage(main, R.drawable.search_back);
        assertEquals(all, AppHost.shownList(main).getCount());
    }

    @Test
    public void aNewCountryReloadsTheLists() throws Exception {
        final MainActivity main = AppHost.startApp();
        main.getTabBar().setCurrentTab(3);
        AppHost.runUntil(() -> false, 300);
        AppHost.click(main, main.getString(R.string.COUNTRY));
        AppHost.runUntil(() -> false, 300);
        AppHost.click(main, "Almanya");
        // Picking a country stores its code in the session; the lists opened afterwards reflect
        // it.
        assertEquals("de", Session.getSession(main).getString("countryCode"));
        main.onBackPressed();
        AppHost.runUntil(() -> false, 300);
        AppHost.click(main, main.getString(R.string.LOCAL_RADIO));
        // The local list now shows the German data: four rows, with a Berlin station at position
        // 1.
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 4, 15000));
        assertEquals("de-berlin-pop", row(main, 1).getMediaId());

        main.getTabBar().setCurrentTab(0);
        AppHost.runUntil(() -> false, 300);
        // On the first tab, the first category row also opens a list that reflects the new
        // country.
        AppHost.clickRow(AppHost.shownList(main), 0);
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 2, 15000));
        assertEquals("de-berlin-pop", row(main, 1).getMediaId());
    }
}
