package io.radiobox.utils;

import android.os.Environment;

/**
 * Addresses and fixed values shared by the app. URL and ITUNES_URL can be pointed at another
 * server with the system properties radiobox.url and itunes.url.
 */
public class Constants {
    public static final String URL = System.getProperty("radiobox.url", "https://api.radiobox.io/");
    public static final String ITUNES_URL = System.getProperty("itunes.url", "https://itunes.apple.com/");
    public static final String RECORD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RadioBox";
    /**
     * Tab tags in TabBar's tab order.
     */
    public static final String[] TABS = {"category", "favorite", "search", "browse"};
}
