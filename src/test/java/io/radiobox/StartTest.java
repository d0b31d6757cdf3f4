/*
 * The tests set up the app through AppHost: a server, the bound service, or both. Each then
 * launches MainActivity and follows the activities it starts. The Session flag isLearned decides
 * the path: unset, MainActivity starts the onboarding screen, and finishing that screen sets the
 * flag and starts a new MainActivity that lists the server's categories.
 */
package io.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;
import android.widget.ListView;

import io.radiobox.activity.MainActivity;
import io.radiobox.activity.OnBoardingActivity;
import io.radiobox.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start as a user sees it: onboarding on the first start, then the categories of the
 * stand-in server in the Categories tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {

    @Test
    public void firstStartShowsOnboardingThenCategories() throws Exception {
        AppHost.startServer();
        AppHost.bindService();
        Activity first = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // On a first start MainActivity must start OnBoardingActivity, which is taken here as the
        // next started activity.
        Activity onBoarding = AppHost.launchNextStarted();
        assertTrue(onBoarding instanceof OnBoardingActivity);
        ((OnBoardingActivity) onBoarding).start();
        assertTrue(onBoarding.isFinishing());
        assertTrue(Session.getSession(first).getBoolean("isLearned"));

        final MainActivity main = (MainActivity) AppHost.launchNextStarted();
        // Waits up to 20000 for the category list to appear and fill.
        assertTrue(AppHost.runUntil(() -> AppHost.shownList(main) != null && AppHost.shownList(main).getCount() > 0, 20000));
        ListView list = AppHost.shownList(main);
        assertEquals(6, list.getCount());
        MediaBrowserCompat.MediaItem pop = (MediaBrowserCompat.MediaItem) list.getItemAtPosition(0);
        assertEquals("__GENRE__pop", pop.getMediaId());
        assertEquals("Pop", pop.getDescription().getTitle().toString());
        assertTrue(pop.isBrowsable());
    }

    @Test
    public void theIntroductionComesBackWhenTheSystemRecreatesIt() throws Exception {
        ActivityController<OnBoardingActivity> intro = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        // recreate runs the destroy and rebuild the system does on a configuration change. The
        // intro must still show its Keşfet text afterwards.
        intro.recreate();
        AppHost.runUntil(() -> false, 100);
        AppHost.findText(intro.get().getWindow().getDecorView(), "Keşfet");
    }

    @Test
    public void laterStartGoesStraightToTheApp() throws Exception {
        AppHost.bindService();
        Session.getSession(RuntimeEnvironment.getApplication()).putBoolean("isLearned", true);
        AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // With isLearned already set, the launch must start no other activity.
        assertTrue(!AppHost.hasNextStarted());
    }
}
