/*
 * Drives the app end to end inside a JUnit run. main runs the single start test through JUnitCore
 * and turns its outcome into the process exit code. start starts the server through AppHost, binds
 * the service and launches MainActivity from a launcher intent. It then launches each activity the
 * app asked to start, paging through the onboarding screens when they appear, and finally waits up
 * to 20 s for MainActivity's list to fill. show records each step: it pauses, saves a PNG named by
 * screen order and prints the texts that AppHost.collectTexts gathers from the window.
 */
package io.radiobox;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import io.radiobox.activity.MainActivity;
import io.radiobox.activity.OnBoardingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app in Robolectric on a 1080x1920 screen against the
 * stand-in server, as a person would start it, and shows what is on screen (texts printed,
 * screenshots under target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        // JUnitCore lets the test run as a plain Java program; each failure's stack trace is
        // printed below.
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the run passed and 1 otherwise, so a calling script can
        // check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + AppHost.startServer());
        AppHost.bindService();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Activity activity = AppHost.launch(MainActivity.class, launcher);
        // Screen counter shared by the show calls. Onboarding pages take 1, 2, … and the main
        // screen gets the next number; with three pages, main is saved as 4-main.png.
        int screen = 1;
        // Each activity that the app starts is launched in turn, as the system would.
        while (AppHost.hasNextStarted()) {
            activity = AppHost.launchNextStarted();
            if (activity instanceof OnBoardingActivity) {
                // Pages through the introduction, then presses its start button.
                ViewPager pager = activity.findViewById(R.id.onboarding_pager);
                // The page count comes from the pager's adapter, so each page is shown once; false
                // jumps to it without animation.
                for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page, false);
                    show(activity, screen++, "onboarding");
                }
                // After this click, the loop checks again for activities the app has asked to
                // start.
                AppHost.findText(activity.getWindow().getDecorView(), activity.getString(R.string.START)).performClick();
            }
        }
        // The cast expects the last launched activity to be a MainActivity; any other type throws
        // ClassCastException here.
        final MainActivity main = (MainActivity) activity;
        // Waits up to 20000 ms for the list to exist and hold at least one row. A timeout is
        // printed, not failed.
        boolean loaded = AppHost.runUntil(() -> AppHost.shownList(main) != null && AppHost.shownList(main).getCount() > 0, 20000);
        System.out.println(loaded ? "Categories loaded." : "Categories did not load in 20 s.");
        show(main, screen, "main");
    }

    private static void show(Activity activity, int number, String name) throws Exception {
        // A condition that never holds makes runUntil use its whole 300 ms, giving pending work
        // and layout time before the screenshot.
        AppHost.runUntil(() -> false, 300);
        File file = new File("target/screens/" + number + "-" + name + ".png");
        AppHost.screenshot(activity, file);
        List<TextView> texts = new ArrayList<>();
        AppHost.collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen " + number + " (" + activity.getClass().getSimpleName() + "), saved as " + file + ":");
        for (TextView text : texts) {
            System.out.println("  " + text.getText());
        }
    }
}
