/*
 * Each address is Constants.URL followed by a path. The country and language come from the
 * session's stored codes, lowercased and URI-encoded, so the same code always gives the same path
 * segment.
 */
package io.radiobox.net;

import android.content.Context;
import android.net.Uri;

import io.radiobox.session.Session;
import io.radiobox.utils.Constants;

/**
 * Builds the RadioBox API addresses for the session's country and language.
 */
public class UrlBuilder {
    /**
     * The genre whose stations are loaded next; ChannelsFragment sets it before it subscribes.
     */
    public static String SELECTED_GENRE = "";

    public static Uri getCategories() {
        return Uri.parse(Constants.URL + "categories");
    }

    public static Uri getLocalStations(Context context) {
        // With countryCode "TR" and countryLanguageCode "TR" the path is
        // "radios/country/tr/lang/tr/city/all".
        return Uri.parse(Constants.URL + "radios/country/" + country(context) + "/lang/"
                + Uri.encode(Session.getSession(context).getString("countryLanguageCode").toLowerCase()) + "/city/all");
    }

    public static Uri getStationsByGenre(Context context, String genre) {
        // The genre is encoded as one path segment, so "Pop Rock" becomes "Pop%20Rock" and a "/"
        // in it cannot add a segment.
        return Uri.parse(Constants.URL + "radios/genre/" + Uri.encode(genre) + "/country/" + country(context));
    }

    public static Uri getPopularStations(Context context) {
        return Uri.parse(Constants.URL + "radios/popular/country/" + country(context));
    }

    public static Uri getSearchStations(Context context, String query) {
        // The query is encoded the same way, so any spaces or slashes stay inside the search
        // segment.
        return Uri.parse(Constants.URL + "radios/search/" + Uri.encode(query) + "/country/" + country(context));
    }

    private static String country(Context context) {
        return Uri.encode(Session.getSession(context).getString("countryCode").toLowerCase());
    }
}
