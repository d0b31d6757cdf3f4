/*
 * Writes an info log line when the screen turns on or off; intents with any other action, or none,
 * are ignored.
 */
package io.radiobox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.radiobox.utils.AppLogger;

/**
 * Logs the screen turning on and off.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            AppLogger.i("Screen on");
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppLogger.i("Screen off");
        }
    }
}
