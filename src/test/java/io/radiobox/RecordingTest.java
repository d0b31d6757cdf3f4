/*
 * Robolectric tests of recording. Each test starts a Pop station through PlaybackTest, records
 * through the play bar's more menu, and checks the records that Session keeps as a JSON array
 * string under "records". pickEntry opens the menu and fires an item, and record grants the
 * storage permission and records for a set time. converted polls until every record points at an
 * .mp3 and the count matches, and openRecords shows the records list. The tests cover a new record
 * in an open list, playback and deletion, two records played in a row, a denied permission and a
 * .wav left from an earlier run.
 */
package io.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ListView;
import android.widget.PopupMenu;

import io.radiobox.activity.MainActivity;
import io.radiobox.session.Session;
import io.radiobox.utils.Constants;
import io.radiobox.utils.Recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Recording a playing station and the records list, as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RecordingTest {

    /**
     * Opens the play bar's more menu and picks the entry; gives its title.
     */
    static String pickEntry(MainActivity main, int id) {
        AppHost.clickImage(main, R.drawable.more_icon);
        // Robolectric keeps the popup that the click on the more icon just opened.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The title is read before the click, so record can tell whether the entry offered
        // recording or stopping.
        String title = popup.getMenu().findItem(id).getTitle().toString();
        // The item's listener is called directly, as a tap on the item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        return title;
    }

    /**
     * Records the playing station for about the given time, with the permission granted.
     */
    static void record(final MainActivity main, long millis) throws Exception {
        assertEquals(main.getString(R.string.RECORD), pickEntry(main, R.id.record));
        // Picking record asks for permission with request code 200. The test grants it and then
        // delivers the result itself.
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // isRec is a static flag, so its value is shared by every activity in the process.
        assertTrue(Recorder.isRec);
        // A never-true condition makes runUntil wait the full time, and that time sets the
        // record's length.
        AppHost.runUntil(() -> false, millis);
        // The same entry now reads as stop, and picking it ends the recording.
        assertEquals(main.getString(R.string.STOP_RECORDING), pickEntry(main, R.id.record));
        assertFalse(Recorder.isRec);
    }

    /**
     * A mono 16-bit WAV of silence.
     */
    static byte[] wav(int sampleRate, int dataLength) {
        // A 44-byte header plus the data. For example, wav(22050, 44100) gives 44144 bytes, one
        // second of mono 16-bit sound at 22050 Hz.
        ByteBuffer wav = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, which is 36 + data. Format 1 is PCM, with one
        // channel, a byte rate of sampleRate × 2 and a block align of 2.
        wav.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
        // The data bytes are left at zero from allocate, which is silence in 16-bit PCM.
        return wav.array();
    }

    static JSONArray records(MainActivity main) throws Exception {
        return new JSONArray(Session.getSession(main).getString("records"));
    }

    static boolean converted(final MainActivity main, final int count) throws Exception {
        // True when the array holds exactly count records and none still points at a file other
        // than .mp3; polls for up to 20 s.
        return AppHost.runUntil(() -> {
            JSONArray records = records(main);
            for (int i = 0; i < records.length(); i++) {
                if (!records.getJSONObject(i).getString("url").endsWith(".mp3")) {
                    return false;
                }
            }
            return records.length() == count;
        }, 20000);
    }

    static void openRecords(MainActivity main) throws Exception {
        main.getTabBar().setCurrentTab(3);
        AppHost.runUntil(() -> false, 300);
        AppHost.click(main, main.getString(R.string.MY_RECORDS));
        AppHost.runUntil(() -> false, 300);
    }

    @Test
    public void anOpenRecordsListShowsANewRecord() throws Exception {
        final MainActivity main = PlaybackTest.playFirstPopStation();
        openRecords(main);
        record(main, 1500);
        // The open list shows the record as soon as recording stops, before conversion finishes.
        assertEquals(1, AppHost.shownList(main).getCount());
        assertTrue(converted(main, 1));
        // After conversion, the row's media uri points at the .mp3.
        assertTrue(((MediaBrowserCompat.MediaItem) AppHost.shownList(main).getItemAtPosition(0))
                .getDescription().getMediaUri().toString().endsWith(".mp3"));
    }

    @Test
    public void aRecordIsMadePlayedBackAndDeleted() throws Exception {
        final MainActivity main = PlaybackTest.playFirstPopStation();
        String station = PlaybackTest.metadata(main).getDescription().getTitle().toString();
        // Records for 2.5 s; the stored length is matched as 00:01 to 00:04 to allow for timing.
        record(main, 2500);
        assertTrue(converted(main, 1));
        JSONObject saved = records(main).getJSONObject(0);
        assertEquals(station, saved.getString("title"));
        assertTrue(new File(saved.getString("url")).length() > 0);
        // Conversion leaves no .wav beside the .mp3.
        assertFalse(new File(saved.getString("url").replace(".mp3", ".wav")).exists());
        assertTrue(saved.getString("length").matches("00:0[1-4]"));

        openRecords(main);
        final ListView list = AppHost.shownList(main);
        assertEquals(1, list.getCount());
        AppHost.findText(main.getWindow().getDecorView(), saved.getString("length"));
        AppHost.clickRow(list, 0);
        assertTrue(AppHost.runUntil(() -> "__RECORD__".equals(main.getPlayingListParentId())
                && PlaybackTest.state(main) == PlaybackStateCompat.STATE_PLAYING, 10000));

        // The long-click listener is called directly for the first row before the delete icon is
        // tapped.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppHost.clickImage(main, R.drawable.delete_icon);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms the deletion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> false, 300);
        assertEquals(0, records(main).length());
        // Deleting removes the file as well as the entry.
        assertFalse(new File(saved.getString("url")).exists());
        AppHost.findText(main.getWindow().getDecorView(), main.getString(R.string.RECORD_EMPTY));
    }

    @Test
    public void twoRecordsPlayBackToBack() throws Exception {
        final MainActivity main = PlaybackTest.playFirstPopStation();
        record(main, 1500);
        record(main, 1500);
        assertTrue(converted(main, 2));
        openRecords(main);
        final ListView list = AppHost.shownList(main);
        // Id of the second row, used to check that playback moves on to it from the first.
        final String second = ((MediaBrowserCompat.MediaItem) list.getItemAtPosition(1)).getMediaId();
        AppHost.clickRow(list, 0);
        // Tapping the first record must lead to the second one playing, which shows that the
        // records play back to back.
        assertTrue(AppHost.runUntil(() -> second.equals(PlaybackTest.metadata(main).getDescription().getMediaId())
                && PlaybackTest.state(main) == PlaybackStateCompat.STATE_PLAYING, 15000));
    }

    @Test
    public void recordingWithoutThePermissionStartsNothing() throws Exception {
        MainActivity main = PlaybackTest.playFirstPopStation();
        pickEntry(main, R.id.record);
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(Recorder.isRec);
        // The records entry stays empty, so no record was saved.
        assertEquals("", Session.getSession(main).getString("records"));
    }

    @Test
    public void aWavLeftFromAnEarlierRunIsConvertedAtStart() throws Exception {
        // A file named like the app's records and placed in its record folder before the app
        // starts.
        File wav = new File(Constants.RECORD_PATH + "/RadioBox-1000.wav");
        wav.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(wav(22050, 44100));
        }
        // A session entry pointing at the .wav, as an unconverted recording would have.
        Session.getSession(RuntimeEnvironment.getApplication()).put("records", new JSONArray().put(new JSONObject()
                .put("title", "Radyo").put("subTitle", "").put("imageUrl", "").put("url", wav.getPath())
                .put("radioUrl", "").put("length", "00:01").put("date", 1000L)).toString());
        MainActivity main = AppHost.startApp();
        // Starting the app converts the file: the entry points at an .mp3, the .wav is gone and
        // the .mp3 has content.
        assertTrue(converted(main, 1));
        assertFalse(wav.exists());
        assertTrue(new File(wav.getPath().replace(".wav", ".mp3")).length() > 0);
    }
}
