package io.radiobox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.radiobox.activity.MainActivity;
import io.radiobox.service.OpenRadioService;
import io.radiobox.session.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the Android host's part for the app under Robolectric, and no more: starts the stand-in
 * server and points the app at it, lets MediaBrowserCompat reach OpenRadioService, launches
 * activities as the system would and runs the main looper.
 */
public class AppHost {
    private static ServiceController<OpenRadioService> running;

    /**
     * Starts stubs/server/RadioServer.java once per JVM and points radiobox.url and itunes.url at it.
     */
    public static String startServer() throws IOException {
        String url = System.getProperty("radiobox.url");
        if (url != null) {
            return url;
        }
        final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/RadioServer.java", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("RadioServer listening on ")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IOException("The stand-in server did not start");
        }
        url = line.substring("RadioServer listening on ".length()).trim();
        System.setProperty("radiobox.url", url);
        System.setProperty("itunes.url", url);
        return url;
    }

    /**
     * Lets MediaBrowserCompat bind OpenRadioService, as the system would. Under Robolectric the
     * service answers a browser created in an activity's onCreate only after a first browser has
     * connected, so the host connects one from the application first.
     */
    public static OpenRadioService bindService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An earlier test's service would go on playing into this one: the system would have
        // ended it with its app.
        if (running != null) {
            running.destroy();
        }
        running = Robolectric.buildService(OpenRadioService.class).create();
        OpenRadioService service = running.get();
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        ComponentName component = new ComponentName(app, OpenRadioService.class);
        intent.setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        final MediaBrowserCompat browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        runUntil(browser::isConnected, 5000);
        return service;
    }

    /**
     * Launches the activity as the launcher icon or a started intent would, up to resumed.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static boolean hasNextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /**
     * The activity that the app started first of those not launched yet, launched.
     */
    public static Activity launchNextStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds or the
     * time runs out; gives the last answer.
     */
    public static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * The text views that show on screen and have text, in drawing order.
     */
    public static void collectTexts(View view, List<TextView> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A started app whose introduction was seen before, its categories loaded.
     */
    public static MainActivity startApp() throws Exception {
        return startAppController().get();
    }

    /**
     * As startApp, with the controller that can recreate the activity as the system does.
     */
    public static ActivityController<MainActivity> startAppController() throws Exception {
        startServer();
        bindService();
        Session.getSession(RuntimeEnvironment.getApplication()).putBoolean("isLearned", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        final MainActivity main = controller.get();
        if (!runUntil(() -> shownList(main) != null && shownList(main).getCount() > 0, 20000)) {
            throw new AssertionError("The categories did not load");
        }
        return controller;
    }

    /**
     * The first list that shows on screen, or null.
     */
    public static ListView shownList(Activity activity) {
        List<ListView> lists = shownLists(activity.getWindow().getDecorView(), new ArrayList<ListView>());
        return lists.isEmpty() ? null : lists.get(0);
    }

    public static List<ListView> shownLists(View view, List<ListView> lists) {
        if (view instanceof ListView && view.isShown()) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
        return lists;
    }

    /**
     * Taps the text on screen: the list row or the nearest clickable view that holds it.
     */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps the text inside root, a dialog's window for one.
     */
    public static void click(View root, String text) {
        View view = findText(root, text);
        while (!view.isClickable()) {
            if (view.getParent() instanceof ListView) {
                ListView list = (ListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Taps the list's row at position.
     */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /**
     * Taps the image that shows the drawable resource.
     */
    public static void clickImage(Activity activity, int drawableId) {
        clickImage(activity.getWindow().getDecorView(), drawableId);
    }

    /**
     * Taps the image inside root that shows the drawable resource.
     */
    public static void clickImage(View root, int drawableId) {
        View view = find(root, drawableId);
        if (view == null) {
            throw new AssertionError("No image " + root.getResources().getResourceEntryName(drawableId) + " on screen");
        }
        view.performClick();
    }

    private static View find(View view, int drawableId) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawableId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), drawableId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Types into the text field that shows.
     */
    public static void type(Activity activity, String text) {
        List<TextView> texts = new ArrayList<>();
        collectAll(activity.getWindow().getDecorView(), texts);
        for (TextView view : texts) {
            if (view instanceof EditText) {
                view.setText(text);
                return;
            }
        }
        throw new AssertionError("No text field on screen");
    }

    private static void collectAll(View view, List<TextView> texts) {
        if (view.isShown() && view instanceof TextView) {
            texts.add((TextView) view);
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static TextView findText(View root, String text) {
        List<TextView> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (TextView view : texts) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("No \"" + text + "\" on screen");
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
