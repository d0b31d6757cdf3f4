package io.radiobox.utils;

/**
 * Media ids of the browse tree. A child id is its parent prefix followed by a sample id, as in
 * "__GENRE__pop".
 */
public class MediaIDHelper {
    public static final String MEDIA_ID_ROOT = "__ROOT__";
    public static final String MEDIA_ID_CATEGORIES = "__CATEGORIES__";
    public static final String MEDIA_ID_GENRE = "__GENRE__";
    public static final String MEDIA_ID_LOCAL = "__LOCAL__";
    public static final String MEDIA_ID_POPULAR_STATIONS = "__POPULAR_STATIONS__";
    public static final String MEDIA_ID_SEARCH = "__SEARCH__";

    /**
     * The part after the "__XYZ__" prefix: "__GENRE__pop" gives "pop". An id without a prefix is
     * returned as it is.
     */
    public static String getSampleId(String mediaId) {
        if (mediaId.startsWith("__")) {
            int end = mediaId.indexOf("__", 2);
            if (end > 0) {
                return mediaId.substring(end + 2);
            }
        }
        return mediaId;
    }
}
