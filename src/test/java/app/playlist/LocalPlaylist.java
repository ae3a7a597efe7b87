/*
 * Writes rows straight into the two tables that PlaylistDatabase creates, in column order, and
 * opens and closes a helper for each row. Values go in as bound arguments, so quotes in names or
 * urls need no escaping. The stream type ("", "live" or "radio_streams") decides whether a row
 * counts as a movie, a live channel or a radio station.
 */
package app.playlist;

import data.PlaylistDatabase;

import android.content.Context;

/**
 * Fills the local playlist, as the app's playlist download would, for the tests and the example.
 */
class LocalPlaylist {

    static void addStream(Context context, String id, String name, String number, String type, String categoryId, String url) {
        try (PlaylistDatabase db = new PlaylistDatabase(context)) {
            db.getWritableDatabase().execSQL("INSERT INTO streams VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{id, name, number, type, categoryId, url});
        }
    }

    static void addSeries(Context context, String id, String title, String categoryId, String url, String timestamp) {
        try (PlaylistDatabase db = new PlaylistDatabase(context)) {
            db.getWritableDatabase().execSQL("INSERT INTO series VALUES (?, ?, ?, ?, ?)",
                    new Object[]{id, title, categoryId, url, timestamp});
        }
    }

}
