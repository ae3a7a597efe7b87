package data;

import model.StreamItem;
import vod.VodItem;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The local playlist. Streams have the type "live", "radio_streams", or "" for movies. An m3u
 * stream is found by its url without "/" and ".", the form that the favourites store as its key.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

    private static final String STRIPPED_URL = "replace(replace(url, '/', ''), '.', '') = ?";

    public PlaylistDatabase(Context context) {
        // Schema version 1. SQLiteOpenHelper calls onUpgrade only when this number rises.
        super(context, "playlist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are filled by position, so inserts must follow this order; LocalPlaylist does.
        db.execSQL("CREATE TABLE streams (id TEXT, name TEXT, number TEXT, type TEXT, category_id TEXT, url TEXT)");
        db.execSQL("CREATE TABLE series (id TEXT, title TEXT, category_id TEXT, url TEXT, timestamp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stream of that id and type, stamped with the favourite's timestamp, or null.
     */
    public StreamItem findStream(String source, String id, String timestamp, String type) {
        // Of several matches, the first by rowid is kept.
        ArrayList<StreamItem> items = findStreams("id = ? AND type = ?", new String[]{id, type}, timestamp);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Every stream whose url matches the m3u key, each stamped with the favourite's timestamp.
     */
    public ArrayList<StreamItem> findM3uStreams(String source, String key, String timestamp) {
        return findStreams(STRIPPED_URL, new String[]{key}, timestamp);
    }

    /**
     * The series of that id with its own timestamp, or null.
     */
    public VodItem findSeries(String id) {
        return findOneSeries("id = ?", id);
    }

    /**
     * The series whose url matches the m3u key, stamped with the favourite's timestamp, or null.
     */
    public VodItem findM3uSeries(String source, String key, String timestamp) {
        VodItem item = findOneSeries(STRIPPED_URL, key);
        if (item != null) {
            // Only the m3u lookup replaces the stored timestamp; findSeries keeps the series' own.
            item.setTimestamp(timestamp);
        }
        return item;
    }

    private ArrayList<StreamItem> findStreams(String where, String[] args, String timestamp) {
        ArrayList<StreamItem> items = new ArrayList<>();
        // Rowid order puts the earliest inserted first, so with two streams of one url the first
        // added wins.
        try (Cursor cursor = getReadableDatabase().query("streams", new String[]{"name", "number", "category_id"},
                where, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                StreamItem item = new StreamItem(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                // Streams have no timestamp column. The favourite's save time is what orders them
                // newest first.
                item.setTimestamp(timestamp);
                items.add(item);
            }
        }
        return items;
    }

    private VodItem findOneSeries(String where, String arg) {
        try (Cursor cursor = getReadableDatabase().query("series", new String[]{"title", "category_id", "timestamp"},
                where, new String[]{arg}, null, null, "rowid", "1")) {
            return cursor.moveToFirst() ? new VodItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)) : null;
        }
    }

}
