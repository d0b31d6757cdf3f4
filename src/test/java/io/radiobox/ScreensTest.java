/*
 * Each test builds MainActivity through AppHost or PlaybackTest, moves through it by tapping
 * images and labels, and checks the result in three places: Session values, the intents and
 * dialogs Robolectric's shadows record, and the current fragment or the views on screen. Waiting
 * is done with AppHost.runUntil. Given a condition that never holds, it serves as a timed wait
 * that lets queued main-thread work run. Tests that wait for a result pass a real condition and
 * assert that it came true. Each read of a started intent through getNextStartedActivity removes
 * it from Robolectric's queue, so later reads see later starts.
 */
package io.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;

import io.radiobox.activity.MainActivity;
import io.radiobox.fragment.BrowseFragment;
import io.radiobox.fragment.PrivacyPolicyFragment;
import io.radiobox.fragment.SettingsFragment;
import io.radiobox.fragment.SleepModeFragment;
import io.radiobox.session.Session;
import io.radiobox.utils.MediaItemHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings, About, the sleep timer, the rating prompt, voice input and back, as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreensTest {

    /**
     * Tab index 3 is the tab the back test expects to show BrowseFragment. The activity is
     * returned so a call can wrap AppHost.startApp() directly, as the tests do.
     */
    static MainActivity openBrowse(MainActivity main) throws Exception {
        main.getTabBar().setCurrentTab(3);
        AppHost.runUntil(() -> false, 300);
        return main;
    }

    /**
     * A fixed 300 wait with a condition that never holds, used after each tap that swaps a
     * fragment or opens a dialog.
     */
    static void idle() throws Exception {
        AppHost.runUntil(() -> false, 300);
    }

    /**
     * Takes the next intent started from the application, which must be a chooser, and returns the
     * intent wrapped in its EXTRA_INTENT. Since the read consumes the start, the mail check and
     * the share check each get their own intent.
     */
    static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void settingsAreStoredAndShown() throws Exception {
        final MainActivity main = openBrowse(AppHost.startApp());
        AppHost.clickImage(main, R.drawable.settings_black_icon);
        idle();
        assertTrue(main.getCurrentFragment() instanceof SettingsFragment);
        // The switch is found by its current image. Tapping the off drawable turns cellularData
        // on, and tapping the redrawn on drawable turns it off again.
        AppHost.clickImage(main, R.drawable.switch_passive);
        assertTrue(Session.getSession(main).getBoolean("cellularData"));
        AppHost.clickImage(main, R.drawable.switch_active);
        assertFalse(Session.getSession(main).getBoolean("cellularData"));

        // The data flow row shows BEST before any choice. Tapping it opens a list whose Yüksek
        // entry stores the value high, and after back the settings screen must show the HIGH
        // label.
        AppHost.click(main, main.getString(R.string.BEST));
        idle();
        AppHost.click(main, "Yüksek");
        assertEquals("high", Session.getSession(main).getString("dataFlow"));
        main.onBackPressed();
        idle();
        AppHost.findText(main.getWindow().getDecorView(), main.getString(R.string.HIGH));

        AppHost.click(main, main.getString(R.string.WHITE));
        assertEquals(main.getString(R.string.MODULE_NOT_ACTİVE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aboutRatesContactsSharesAndShowsThePrivacyPage() throws Exception {
        final MainActivity main = openBrowse(AppHost.startApp());
        AppHost.clickImage(main, R.drawable.settings_black_icon);
        idle();
        AppHost.click(main, main.getString(R.string.ABOUT));
        idle();
        AppHost.findText(main.getWindow().getDecorView(), "1.0");

        // No store app: the store's web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws for any started intent that no activity
        // resolves. A resolver is registered only for the web URL, so the store intent fails and
        // the web page is the one that starts.
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=io.radiobox"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        AppHost.click(main, main.getString(R.string.RATE_ON_GOOGLE_PLAY));
        assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        // Turned off again so the mail and share choosers below start without needing a resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        AppHost.click(main, main.getString(R.string.CONTACT_US));
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        AppHost.click(main, main.getString(R.string.SHARE));
        Intent share = chosen(main);
        // Only the start of the share text is checked; it must begin with the RECOMMEND string.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.RECOMMEND)));

        AppHost.click(main, main.getString(R.string.CONFIDENTIALITY_AGREEMENT));
        idle();
        assertTrue(main.getCurrentFragment() instanceof PrivacyPolicyFragment);
        WebView page = findWebView(main.getWindow().getDecorView());
        // The privacy page counts as shown once its WebView has loaded any address starting with
        // http, which covers both http and https.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http"));
    }

    /**
     * Depth-first search of the view tree in child order. It checks the view itself first, returns
     * the first WebView it meets, and returns null when the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSleepTimerPausesPlaybackAndItsButtonsCancelIt() throws Exception {
        // Starts with a station already playing, so the timer's end has playback to pause.
        final MainActivity main = PlaybackTest.playFirstPopStation();
        openBrowse(main);
        AppHost.click(main, main.getString(R.string.SLEEP_MODE));
        idle();
        // The minute rows live in the dialog's window, so the label is looked up under the
        // dialog's decor view rather than the activity's.
        AppHost.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "5 " + main.getString(R.string.MINUTE));
        AppHost.runUntil(() -> false, 1500);
        assertEquals(View.VISIBLE, main.getPlayBar().getCountDownFrame().getVisibility());
        // After the 1500 wait the 5-minute countdown must have begun ticking, so the label reads
        // between 04:50 and 04:59.
        assertTrue(main.getPlayBar().getTimeTv().getText().toString().startsWith("04:5"));
        // Advancing the main looper's clock by the full 5 minutes lets the timer run out, which
        // must pause playback and hide the countdown frame.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MINUTES);
        assertTrue(PlaybackTest.waitState(main, PlaybackStateCompat.STATE_PAUSED));
        assertEquals(View.INVISIBLE, main.getPlayBar().getCountDownFrame().getVisibility());

        // From the more menu; the dialog's buttons cancel a running timer.
        RecordingTest.pickEntry(main, R.id.sleepMode);
        idle();
        AppHost.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "10 " + main.getString(R.string.MINUTE));
        assertEquals(View.VISIBLE, main.getPlayBar().getCountDownFrame().getVisibility());
        // The dialog is opened again while the 10-minute timer runs; its negative button must stop
        // that timer and hide the countdown.
        RecordingTest.pickEntry(main, R.id.sleepMode);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.INVISIBLE, main.getPlayBar().getCountDownFrame().getVisibility());
    }

    /**
     * Counts ImageButton views in the subtree, including the view itself and ignoring visibility.
     * For example, a row layout that holds one ImageButton among TextViews gives 1.
     */
    private static int ticks(View view) {
        int ticks = view instanceof ImageButton ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ticks += ticks(((ViewGroup) view).getChildAt(i));
        }
        return ticks;
    }

    @Test
    public void theSleepListTicksOnlyTheChosenRow() throws Exception {
        MainActivity main = AppHost.startApp();
        // Stored before the fragment is built; the test expects position 1 to be the row for this
        // value.
        Session.getSession(main).put("sleepTime", "20 Dakika");
        main.addFragment(new SleepModeFragment(main));
        idle();
        ListView list = AppHost.shownList(main);
        // A null convertView makes the adapter inflate a fresh row. The next two calls pass that
        // same row back as convertView, once for its own position and once for another.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(1, ticks(row));
        // Bound again, the row keeps one tick; recycled for another entry, it shows none.
        list.getAdapter().getView(1, row, list);
        assertEquals(1, ticks(row));
        list.getAdapter().getView(2, row, list);
        assertEquals(0, ticks(row));
    }

    /**
     * Scans every dialog Robolectric has recorded as shown and returns the first RatingDialog
     * still on screen. The AssertionError gives a named failure instead of a later
     * NullPointerException.
     */
    private static Dialog ratingDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RatingDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("No rating dialog");
    }

    @Test
    public void theThirdLaunchAsksForARating() throws Exception {
        // A stored count of 3 before launch is what brings the prompt up. The launch raises the
        // count to 4, as checked below.
        Session.getSession(RuntimeEnvironment.getApplication()).putInt("loginCount", 3);
        MainActivity main = AppHost.startApp();
        Dialog rating = ratingDialog();
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(5);
        idle();
        // After five stars, the negative button of the latest alert dialog must start an intent
        // with the market scheme.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
        assertEquals(4, Session.getSession(main).getInt("loginCount"));

        // Fewer stars open the feedback form, which sends a mail.
        Session.getSession(main).putInt("loginCount", 3);
        // A second launch after the count is reset to 3, so the prompt appears again.
        main = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        rating = ratingDialog();
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(2);
        // Idling after two stars lets the dialog show its feedback field. The text typed there
        // must arrive unchanged as the mail body.
        idle();
        ((EditText) rating.findViewById(R.id.dialog_rating_feedback)).setText("Daha çok radyo");
        rating.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        Intent mail = chosen(main);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Daha çok radyo", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voiceInputFillsTheSearchField() throws Exception {
        final MainActivity main = AppHost.startApp();
        AppHost.clickImage(main, R.drawable.search_icon);
        AppHost.clickImage(main, R.drawable.microphone_icon);
        // The microphone starts speech recognition for a result. The shadow hands back that same
        // intent so the reply below is routed to it.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Rock", "Rok"))));
        // Of the two recognition results, only the first, Rock, must reach the search field. The
        // list must then narrow to one row within 5000.
        AppHost.findText(main.getWindow().getDecorView(), "Rock");
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 1, 5000));
    }

    @Test
    public void theHistoryMicrophoneFillsItsSearch() throws Exception {
        final MainActivity main = PlaybackTest.playFirstPopStation();
        main.getPlayBar().clickNext();
        // Skipping to the next station adds a second history entry. Entry 1 is the title spoken
        // into the history search below.
        assertTrue(AppHost.runUntil(() -> MediaItemHelper.getLastPlayedMediaItems(main).size() == 2, 5000));
        String older = MediaItemHelper.getLastPlayedMediaItems(main).get(1).getDescription().getTitle().toString();
        openBrowse(main);
        AppHost.click(main, main.getString(R.string.HISTORY));
        idle();
        AppHost.clickImage(main, R.drawable.search_icon);
        AppHost.clickImage(main, R.drawable.microphone_icon);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(older))));
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main).getCount() == 1, 5000));
    }

    @Test
    public void backPopsTheTabAndASecondBackLeaves() throws Exception {
        final MainActivity main = openBrowse(AppHost.startApp());
        AppHost.clickImage(main, R.drawable.settings_black_icon);
        idle();
        // Back from Settings pops to the tab's root, BrowseFragment.
        main.onBackPressed();
        idle();
        assertTrue(main.getCurrentFragment() instanceof BrowseFragment);
        // Reselecting the tab clears its stack.
        AppHost.clickImage(main, R.drawable.settings_black_icon);
        idle();
        // Settings is opened again, and selecting tab 3 while on it must return to BrowseFragment
        // without a back press.
        main.getTabBar().setCurrentTab(3);
        idle();
        assertTrue(main.getCurrentFragment() instanceof BrowseFragment);
        // Showing the tab again keeps its one root.
        main.getTabBar().setCurrentTab(0);
        idle();
        main.getTabBar().setCurrentTab(3);
        idle();

        // At the tab's root the first back must leave the activity running; only the second
        // finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
