package data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the app's default shared preferences. A setting not yet made
 * reads as "".
 */
public class Prefs {

    /**
     * "m3u", "onestream_api", or anything else for logins with numeric stream ids.
     */
    public static String getLoginType(Context context) {
        // A login type not yet set reads as "", which falls into the numeric-id case.
        return get(context, "login_type");
    }

    /**
     * "2" name ascending, "3" name descending, "4" number ascending, "5" number descending.
     */
    public static String getStreamSortOrder(Context context) {
        return get(context, "stream_sort_order");
    }

    /**
     * "2" title ascending, "3" title descending.
     */
    public static String getVodSortOrder(Context context) {
        return get(context, "vod_sort_order");
    }

    /**
     * "2" name ascending, "3" name descending.
     */
    public static String getStreamNameSortOrder(Context context) {
        return get(context, "stream_name_sort_order");
    }

    private static String get(Context context, String key) {
        // A missing key gives "", never null, so callers can compare the result without a null
        // check.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

}
