/*
 * Keeps the list of recordings as a JSON array saved under "records" in the Session, and describes
 * the recording in progress through static fields. add reads those fields, puts the new entry at
 * the front of the list and starts converting its .wav file to .mp3, then clears the fields with
 * flush. When a conversion finishes, the entry's url is rewritten to .mp3; when neither file
 * exists, the entry is dropped. getList turns the saved array into playable media items, and
 * maybeNeedRefreshList reloads the records screen when it is showing.
 */
package io.radiobox.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import io.radiobox.activity.MainActivity;
import io.radiobox.fragment.RecordsFragment;
import io.radiobox.session.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything is static, so only one recording can be described at a time, and its fields must be
 * filled in before add is called.
 */
public class Recorder {
    /**
     * Only flush touches this here, and it sets it back to false.
     */
    public static Boolean isRec =  false;
    public static String title = "";
    public static String subTitle = "";
    public static String radioUrl = "";
    public static String imageUrl = "";
    /**
     * Start time in epoch milliseconds; add uses it both for the elapsed time and for the file
     * name RadioBox-<date>.wav.
     */
    public static long date = 0;
    /**
     * Overwritten by add with the "mm:ss" duration before it is stored.
     */
    public static String length = "";

    /**
     * Starts at most one conversion, for the first record still pointing to a .wav file. With loop
     * set to true, each finished step calls this again, so records are converted one at a time
     * until none ends in .wav or a conversion fails.
     */
    public static void checkWavs(final Context context) {
        Session session = Session.getSession(context);
        String recordsJsonString = session.getString("records");
        try {
            if (!Utils.isEmpty(recordsJsonString)) {
                JSONArray records = new JSONArray(recordsJsonString);
                for (int i = 0; i < records.length(); i++) {
                    if (records.getJSONObject(i).getString("url").endsWith(".wav")) {
                        wavToMp3ByPath(context, records.getJSONObject(i).getString("url"), true);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void add(final Context context) {
        Date startDate = new Date();
        startDate.setTime(date);
        Map<TimeUnit, Long> result = Utils.computeDiff(startDate, new Date());
        // Pads each part to two digits: 5 minutes and 7 seconds from computeDiff gives "05:07",
        // while longer values stay as they are, so 125 minutes and 7 seconds gives "125:07".
        length = (String.valueOf(result.get(TimeUnit.MINUTES)).length() == 1 ? "0" : "") +
                String.valueOf(result.get(TimeUnit.MINUTES)) + ":" +
                (String.valueOf(result.get(TimeUnit.SECONDS)).length() == 1 ? "0" : "") +
                String.valueOf(result.get(TimeUnit.SECONDS));

        Session session = Session.getSession(context);
        JSONArray recNew = new JSONArray();
        String recordsJsonString = session.getString("records");
        try {
            JSONObject data = new JSONObject();
            data.put("title", title);
            data.put("subTitle", subTitle);
            data.put("imageUrl", imageUrl);
            // The .mp3 made later has the same path with ".wav" replaced by ".mp3", which is how
            // the other methods find and update this entry.
            data.put("url", Constants.RECORD_PATH + "/RadioBox-" + date + ".wav");
            data.put("radioUrl", radioUrl);
            data.put("length", length);
            data.put("date", date);
            JSONArray records;
            if (Utils.isEmpty(recordsJsonString)) {
                records = new JSONArray();
            } else {
                records = new JSONArray(session.getString("records"));
            }
            // The new entry goes first and the old ones follow, so the list runs newest first.
            recNew.put(data);
            for (int i = 0; i < records.length(); i++) {
                recNew.put(records.getJSONObject(i));
            }
            session.put("records", recNew.toString());
            // Passing false converts only this file; the entry keeps its .wav url until the
            // success callback calls updateByPath.
            wavToMp3ByPath(context, data.getString("url"), false);
            Recorder.flush();
            maybeNeedRefreshList(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void flush() {
        isRec = false;
        title = "";
        subTitle = "";
        radioUrl = "";
        imageUrl = "";
        date = 0;
        length = "";
    }

    /**
     * Converts a single record's file; with loop true, every path that finishes normally calls
     * checkWavs to pick the next .wav record.
     */
    public static void wavToMp3ByPath(final Context context, final String path, final Boolean loop) {
        File wavFile = new File(path);
        // With the .wav gone, an existing .mp3 means an earlier conversion finished, so only the
        // url is updated; with no file at all, the entry is removed.
        if (!wavFile.exists()) {
            File mp3File = new File(path.replace(".wav", ".mp3"));
            if (!mp3File.exists()) {
                removeByPath(context, path);
            } else {
                updateByPath(context, path);
            }
            // The entry no longer ends in .wav, so checkWavs moves on to another record rather
            // than this one.
            if(loop) {
                checkWavs(context);
            }
            return;
        }

        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                // If the .wav has already vanished, the url is not rewritten and the chain stops
                // here.
                if(wavFile.exists()) {
                    wavFile.delete();
                    updateByPath(context, path);
                    if(loop) {
                        checkWavs(context);
                    }
                }
            }
            @Override
            public void onFailure(Exception error) {
                // Deletes any partial .mp3 so the .wav stays the only copy. The chain stops here,
                // since checkWavs would pick this same .wav record again.
                File mp3File = new File(path.replace(".wav", ".mp3"));
                if(mp3File.exists()) {
                    mp3File.delete();
                }
            }
        };
        AndroidAudioConverter.with(context)
                .setFile(wavFile)
                .setFormat(AudioFormat.MP3)
                .setCallback(callback)
                .convert();
    }

    /**
     * Only the first entry whose url exactly matches path is changed. If nothing matches, the
     * unchanged list is saved again and the screen still refreshes.
     */
    public static void updateByPath(final Context context, final String path) {
        Session session = Session.getSession(context);
        String recordsJsonString = session.getString("records");
        try {
            if (!Utils.isEmpty(recordsJsonString)) {
                JSONArray records = new JSONArray(recordsJsonString);
                for (int i = 0; i < records.length(); i++) {
                    if(records.getJSONObject(i).getString("url").equals(path)) {
                        records.getJSONObject(i).put("url", path.replace(".wav", ".mp3"));
                        break;
                    }
                }
                session.put("records", records.toString());
                maybeNeedRefreshList(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file, then drops every entry with that url, not just the first. The records
     * screen is not refreshed here.
     */
    public static void removeByPath(final Context context, final String path) {
        File f = new File(path);
        if(f.exists()) {
            f.delete();
        }

        Session session = Session.getSession(context);
        String recordsJsonString = session.getString("records");
        JSONArray recordsNew = new JSONArray();
        try {
            if (!Utils.isEmpty(recordsJsonString)) {
                JSONArray records = new JSONArray(recordsJsonString);
                for (int i = 0; i < records.length(); i++) {
                    if(!records.getJSONObject(i).getString("url").equals(path)) {
                        recordsNew.put(records.getJSONObject(i));
                    }
                }
                session.put("records", recordsNew.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one playable item per stored record, in stored order, so the newest record comes
     * first.
     */
    public static List<MediaBrowserCompat.MediaItem> getList(final Context context) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        Session session = Session.getSession(context);
        String recordsJsonString = session.getString("records");
        try {
            if (!Utils.isEmpty(recordsJsonString)) {
                JSONArray records = new JSONArray(recordsJsonString);
                // A record missing any of the read keys throws JSONException, so the items built
                // before it are returned and the rest are skipped.
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    String imageUrl = record.getString("imageUrl");
                    String name = record.getString("title");
                    // Ids are 1-based positions, so id "1" is the newest record, and every id
                    // shifts when add inserts a new one.
                    String id = String.valueOf(i + 1);
                    String url = record.getString("url");
                    String radioUrl = record.getString("radioUrl");
                    String subTitle = record.getString("subTitle");
                    String length = record.getString("length");

                    Bundle bundle = new Bundle();
                    // Every record item is marked as not liked and tagged with parent
                    // "__RECORD__".
                    bundle.putBoolean("liked", false);
                    bundle.putString("parentId", "__RECORD__");
                    bundle.putInt("id", i + 1);
                    bundle.putLong("date", record.getLong("date"));
                    bundle.putString("name", name);
                    bundle.putString("imageUrl", imageUrl);
                    bundle.putString("radioUrl", radioUrl);

                    // The duration text is carried in the description field, and the media uri is
                    // the file path, which is .wav or .mp3 depending on conversion.
                    MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat.Builder()
                            .setDescription(length)
                            .setMediaId(id)
                            .setTitle(name)
                            .setSubtitle(subTitle)
                            .setExtras(bundle)
                            .setIconUri(Uri.parse(imageUrl))
                            .setMediaUri(Uri.parse(url))
                            .build();
                    MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(
                            mediaDescription,
                            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                    );
                    mediaItems.add(mediaItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaItems;
    }

    /**
     * Does nothing unless the context is MainActivity and its current fragment is RecordsFragment,
     * so calls made with any other context leave the list as it is.
     */
    public static void maybeNeedRefreshList(final Context context) {
        if (context instanceof MainActivity) {
            Fragment activeFragment = ((MainActivity)context).getCurrentFragment();
            if (activeFragment instanceof RecordsFragment) {
                ((RecordsFragment) activeFragment).getAndRefleshList();
            }
        }
    }
}
