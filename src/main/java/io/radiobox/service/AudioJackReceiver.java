/*
 * Pauses playback through MainActivity's media manager when a headset-unplug broadcast arrives,
 * and only logs plug and unknown states.
 */
package io.radiobox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import io.radiobox.activity.MainActivity;

public class AudioJackReceiver extends BroadcastReceiver {
    private static final String TAG = "MainActivity";

    MainActivity activity;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast requires registering this receiver with the MainActivity as context.
        activity = (MainActivity) context;
        if ( intent.getAction().equals( AudioManager.ACTION_HEADSET_PLUG ) ) {
            // A missing extra yields -1, which falls to the default branch and is only logged.
            int state = intent.getIntExtra( "state", -1 );
            switch ( state ) {
                case 0:
                    Log.d(TAG, "Headset is unplugged");
                    activity.mMediaResourcesManager.transportControlsPause();
                    break;
                case 1:
                    Log.d(TAG, "Headset is plugged");
                    break;
                default:
                    Log.d(TAG, "I have no idea what the headset state is");
            }
        }
    }
}
