/*
 * Robolectric tests of station lists and playback through MainActivity, driven by clicks and
 * AppHost polling. state and metadata read what the activity and its media controller report at
 * the moment. waitState polls state for up to 15 s, so each step waits for the session's reply
 * instead of assuming it. playFirstPopStation is the shared setup, which RecordingTest reuses: it
 * opens the first category, waits for its header and two stations, taps the first station and
 * waits for playback. Further tests cover the play bar, headset unplugging, activity recreation,
 * stream errors, the local and popular lists, and car mode.
 */
package io.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageView;
import android.widget.ListView;

import io.radiobox.activity.MainActivity;
import io.radiobox.fragment.CarModeFragment;
import io.radiobox.utils.MediaItemHelper;
import io.radiobox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Station lists and playback as a user runs them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlaybackTest {

    /**
     * A null mPlaybackState, before any state has arrived, reads as STATE_NONE, so polling lambdas
     * can compare without a null check.
     */
    static int state(MainActivity main) {
        return main.mPlaybackState == null ? PlaybackStateCompat.STATE_NONE : main.mPlaybackState.getState();
    }

    static MediaMetadataCompat metadata(MainActivity main) {
        // Reads through the controller attached to the activity, so it gives what the session last
        // published.
        return MediaControllerCompat.getMediaController(main).getMetadata();
    }

    static boolean waitState(final MainActivity main, final int state) throws Exception {
        // Returns false once 15000 ms pass without the state, and callers assert that result.
        return AppHost.runUntil(() -> state(main) == state, 15000);
    }

    /**
     * Categories, then Pop: the genre header and its stations; a tap plays the station.
     */
    static MainActivity playFirstPopStation() throws Exception {
        return playFirstPopStation(AppHost.startApp());
    }

    static MainActivity playFirstPopStation(final MainActivity main) throws Exception {
        // Row 0 of the categories list opens Pop, whose list has 3 rows: the genre header and two
        // stations.
        AppHost.clickRow(AppHost.shownList(main), 0);
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 3, 15000));
        // Row 1 is the first station, because row 0 is the header.
        AppHost.clickRow(AppHost.shownList(main), 1);
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PLAYING));
        return main;
    }

    @Test
    public void categoryStationPlaysWithItsSongTitle() throws Exception {
        final MainActivity main = AppHost.startApp();
        // The list's height before anything plays; it is compared below to show that the list
        // shrinks once a station plays.
        int fullHeight = AppHost.shownList(main).getLayoutParams().height;
        AppHost.clickRow(AppHost.shownList(main), 0);
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 3, 15000));
        ListView list = AppHost.shownList(main);
        // The header row carries the genre id, and each station names that id as its parentId.
        assertEquals("__GENRE__pop", ((MediaBrowserCompat.MediaItem) list.getItemAtPosition(0)).getMediaId());
        MediaBrowserCompat.MediaItem station = (MediaBrowserCompat.MediaItem) list.getItemAtPosition(1);
        assertEquals("__GENRE__pop", station.getDescription().getExtras().getString("parentId"));

        AppHost.clickRow(list, 1);
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PLAYING));
        assertTrue(AppHost.shownList(main).getLayoutParams().height < fullHeight);
        assertEquals(station.getMediaId(), metadata(main).getDescription().getMediaId());
        // The result is unused; the call looks for the station's title in the view tree.
        AppHost.findText(main.getWindow().getDecorView(), station.getDescription().getTitle().toString());
        // The song arrives after the station starts, so the test waits for a non-empty subtitle.
        assertTrue(AppHost.runUntil(() -> !Utils.isEmpty(metadata(main).getDescription().getSubtitle()), 15000));
        String song = metadata(main).getDescription().getSubtitle().toString();
        // The song line joins artist and title with " - ".
        assertTrue(song.contains(" - "));
        AppHost.runUntil(() -> false, 100);
        // The screen shows the song with its first letter upper-cased by Utils.firstLetterToUpper,
        // so the search uses that form.
        AppHost.findText(main.getWindow().getDecorView(), Utils.firstLetterToUpper(song));
        // The station heads the history.
        assertEquals(station.getMediaId(), MediaItemHelper.getLastPlayedMediaItems(main).get(0).getMediaId());
    }

    @Test
    public void thePlayBarShowsTheStationsLogo() throws Exception {
        final MainActivity main = playFirstPopStation();
        // logoIv is a private field of the play bar, so ReflectionHelpers reads it.
        final ImageView logo = ReflectionHelpers.getField(main.getPlayBar(), "logoIv");
        // The logo begins as default_radio_icon. getCreatedFromResId tells that resource apart
        // from an image loaded for the station.
        assertTrue(AppHost.runUntil(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.default_radio_icon, 5000));
        final Drawable first = logo.getDrawable();
        main.getPlayBar().clickNext();
        // Compared by identity: next must put a different drawable object into the view.
        assertTrue(AppHost.runUntil(() -> logo.getDrawable() != first, 5000));
        assertTrue(metadata(main).getDescription().getIconBitmap() != null);
    }

    @Test
    public void playPauseNextAndPrevious() throws Exception {
        final MainActivity main = playFirstPopStation();
        String first = metadata(main).getDescription().getMediaId();
        // clickPlay toggles, pausing while playing and playing while paused.
        main.getPlayBar().clickPlay();
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PAUSED));
        main.getPlayBar().clickPlay();
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PLAYING));
        main.getPlayBar().clickNext();
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PLAYING));
        assertFalse(first.equals(metadata(main).getDescription().getMediaId()));
        // Past the end of the queue nothing happens.
        String second = metadata(main).getDescription().getMediaId();
        // The Pop queue holds two stations, so a second next has nowhere to go. The 300 ms pause
        // gives it time to act before the check.
        main.getPlayBar().clickNext();
        AppHost.runUntil(() -> false, 300);
        assertEquals(second, metadata(main).getDescription().getMediaId());
        main.getPlayBar().clickBack();
        assertTrue(AppHost.runUntil(() -> first.equals(metadata(main).getDescription().getMediaId()), 5000));
        // At the first station, back likewise leaves the station unchanged.
        main.getPlayBar().clickBack();
        AppHost.runUntil(() -> false, 300);
        assertEquals(first, metadata(main).getDescription().getMediaId());
    }

    /**
     * Collects the receivers registered on the application whose filter includes the headset-plug
     * action, as read from Robolectric's shadow.
     */
    static List<BroadcastReceiver> headsetReceivers() {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(AudioManager.ACTION_HEADSET_PLUG)) {
                receivers.add(wrapper.getBroadcastReceiver());
            }
        }
        return receivers;
    }

    @Test
    public void unpluggingTheHeadsetPauses() throws Exception {
        MainActivity main = playFirstPopStation();
        // Android hands a receiver the context that registered it: here the activity.
        Intent unplugged = new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0);
        for (BroadcastReceiver receiver : headsetReceivers()) {
            // A state extra of 0 means unplugged. Each receiver is called directly, with the
            // activity as its context.
            receiver.onReceive(main, unplugged);
        }
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PAUSED));
    }

    @Test
    public void aRecreatedActivityTakesOverAndTheOldOneLetsGo() throws Exception {
        // A controller is used so that the test can recreate the activity later.
        ActivityController<MainActivity> app = AppHost.startAppController();
        MainActivity before = playFirstPopStation(app.get());
        // The system recreates the activity, as on a rotation, while a genre's stations show.
        app.recreate();
        final MainActivity after = app.get();
        // The new activity must load a list and learn the playing state from the session before it
        // is used.
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(after) != null && AppHost.shownList(after).getCount() > 0, 20000));
        assertTrue(waitState(after, PlaybackStateCompat.STATE_PLAYING));
        after.onPlayPauseClick();
        assertTrue(waitState(after, PlaybackStateCompat.STATE_PAUSED));
        // The destroyed activity no longer hears the session, and its headset receiver is gone.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(before));
        // Exactly one receiver remains, so the destroyed activity unregistered its own.
        assertEquals(1, headsetReceivers().size());
    }

    @Test
    public void anUnreachableStreamEndsInError() throws Exception {
        MainActivity main = AppHost.startApp();
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Nothing serves this loopback address, so the stream cannot open.
        items.add(MediaItemHelper.buildMediaItem(new JSONObject()
                .put("id", "gone").put("name", "Gone").put("streamurl", "http://127.0.0.1:9/stream/gone"), "__LOCAL__", main));
        // Plays position 0 of a one-item queue.
        main.playRadio(items, 0);
        assertTrue(waitState(main, PlaybackStateCompat.STATE_ERROR));
        assertNotNull(main.mPlaybackState.getErrorMessage());
    }

    @Test
    public void browseLocalAndPopularRadios() throws Exception {
        final MainActivity main = AppHost.startApp();
        main.getTabBar().setCurrentTab(3);
        AppHost.runUntil(() -> false, 300);
        AppHost.click(main, main.getString(R.string.LOCAL_RADIO));
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 7, 15000));
        MediaBrowserCompat.MediaItem station = (MediaBrowserCompat.MediaItem) AppHost.shownList(main).getItemAtPosition(1);
        assertEquals("__LOCAL__", station.getDescription().getExtras().getString("parentId"));
        // Returns from the local list to the tab's menu before POPULAR is opened.
        main.onBackPressed();
        AppHost.runUntil(() -> false, 300);
        AppHost.click(main, main.getString(R.string.POPULAR));
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 4, 15000));
        AppHost.clickRow(AppHost.shownList(main), 2);
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PLAYING));
        // The playing list's parent id shows that the queue came from the popular list.
        assertEquals("__POPULAR_STATIONS__", main.getPlayingListParentId());
    }

    @Test
    public void carModePlaysHistoryAndFavourites() throws Exception {
        final MainActivity main = playFirstPopStation();
        // Moving to the second Pop station makes the history hold two entries.
        main.getPlayBar().clickNext();
        assertTrue(AppHost.runUntil(() -> MediaItemHelper.getLastPlayedMediaItems(main).size() == 2, 5000));
        // Tapping the passive like icon marks the playing station as a favourite, which gives car
        // mode one favourite.
        AppHost.clickImage(main, R.drawable.like_passive);
        main.getTabBar().setCurrentTab(3);
        AppHost.runUntil(() -> false, 300);
        AppHost.clickImage(main, R.drawable.car_mode_icon);
        AppHost.runUntil(() -> false, 300);
        assertTrue(main.getCurrentFragment() instanceof CarModeFragment);
        // It opens with the button for the current state: stop while playing.
        AppHost.clickImage(main, R.drawable.car_mode_stop);
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PAUSED));
        // The first list holds the two history entries and the second holds the one favourite, as
        // the counts show.
        List<ListView> lists = AppHost.shownLists(main.getWindow().getDecorView(), new ArrayList<ListView>());
        assertEquals(2, lists.get(0).getCount());
        assertEquals(1, lists.get(1).getCount());
        AppHost.clickRow(lists.get(1), 0);
        // Tapping a favourite makes __FAVORITES__ the playing list.
        assertTrue(AppHost.runUntil(() -> "__FAVORITES__".equals(main.getPlayingListParentId()), 5000));
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PLAYING));

        // History ids are copied now, so that next and back below can be checked against positions
        // 1 and 0.
        final List<String> history = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : MediaItemHelper.getLastPlayedMediaItems(main)) {
            history.add(item.getMediaId());
        }
        AppHost.clickRow(lists.get(0), 0);
        assertTrue(AppHost.runUntil(() -> "__LAST_PLAYED__".equals(main.getPlayingListParentId()), 5000));
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PLAYING));
        AppHost.clickImage(main, R.drawable.car_mode_stop);
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PAUSED));
        AppHost.clickImage(main, R.drawable.car_mode_play);
        assertTrue(waitState(main, PlaybackStateCompat.STATE_PLAYING));
        AppHost.clickImage(main, R.drawable.car_mode_next);
        // Next moves from history entry 0 to entry 1, and back returns to entry 0.
        assertTrue(AppHost.runUntil(() -> history.get(1).equals(metadata(main).getDescription().getMediaId()), 5000));
        AppHost.clickImage(main, R.drawable.car_mode_back);
        assertTrue(AppHost.runUntil(() -> history.get(0).equals(metadata(main).getDescription().getMediaId()), 5000));

        // Exiting car mode replaces the current fragment.
        AppHost.click(main, main.getString(R.string.EXIT_CARMODE));
        AppHost.runUntil(() -> false, 300);
        assertFalse(main.getCurrentFragment() instanceof CarModeFragment);
    }
}
