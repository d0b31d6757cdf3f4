/*
 * One shared receiver turns three app actions into calls on the single registered callback.
 * Registering again replaces the earlier callback. Intents that arrive with no callback or no
 * action are dropped, and so are actions that none of the cases name.
 */
package io.radiobox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the app's local broadcasts on to one AppLocalBroadcastReceiverCallback.
 */
public class AppLocalBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_CURRENT_INDEX_ON_QUEUE_CHANGED = "io.radiobox.CURRENT_INDEX_ON_QUEUE_CHANGED";
    public static final String ACTION_LOCATION_COUNTRY_CODE = "io.radiobox.LOCATION_COUNTRY_CODE";
    public static final String ACTION_LOCATION_DISABLED = "io.radiobox.LOCATION_DISABLED";

    /**
     * getInstance always returns this object, so a callback registered through any reference is
     * the one onReceive uses.
     */
    private static final AppLocalBroadcastReceiver INSTANCE = new AppLocalBroadcastReceiver();
    private AppLocalBroadcastReceiverCallback callback;

    private AppLocalBroadcastReceiver() {
    }

    public static AppLocalBroadcastReceiver getInstance() {
        return INSTANCE;
    }

    public void registerListener(AppLocalBroadcastReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_CURRENT_INDEX_ON_QUEUE_CHANGED:
                // A missing "index" extra reads as 0, and a missing "stationId" reads as null.
                callback.onCurrentIndexOnQueueChanged(intent.getIntExtra("index", 0), intent.getStringExtra("stationId"));
                break;
            case ACTION_LOCATION_COUNTRY_CODE:
                // countryCode is null when the intent carries no such extra.
                callback.onLocationCountryCode(intent.getStringExtra("countryCode"));
                break;
            case ACTION_LOCATION_DISABLED:
                callback.onLocationDisabled();
                break;
        }
    }
}
