/*
 * Keeps four sets of stream ids, for movies, live TV, series and radio, as children of the Movie,
 * LiveTv, Series and Radio nodes of the remote database, each child holding a timestamp value. The
 * save methods toggle one id in a node and cancel the shared task. refreshAll clears that flag and
 * starts four loaders. Each loader reads a node through a fetch method that returns the ids newest
 * first, resolves each id in the local PlaylistDatabase, drops excluded categories, sorts again
 * and publishes the list to LiveCache or SeriesCache before notifying the LoadListener. setup must
 * set config and task before any section listener fires, because those callbacks read both fields.
 * The static comparators at the end sort lists by name, number or title according to user
 * preferences.
 */
package app.playlist;

import model.CancellableTask;
import model.LiveCache;
import model.M3uEntry;
import model.Playlist;
import model.SeriesCache;
import model.StreamInfo;
import model.StreamItem;
import vod.VodItem;
import data.PlaylistDatabase;
import data.Prefs;
import remote.DataError;
import remote.DataListener;
import remote.DataSnapshot;
import remote.DatabaseRef;
import core.App;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One instance holds the state that its anonymous listeners share: config, task, listener and
 * completion are all read when a callback fires, not when it is created.
 */
public class PlaylistManager {

    /**
     * Receives notifyChanged(task) whenever a listened node changes. setup assigns it, and it must
     * be non-null before the database delivers any data to the section listeners.
     */
    public Playlist config;
    /**
     * Starts true. It is set to true again when a section listener is cancelled and whenever
     * saveMovie runs. This class only writes it and never reads it.
     */
    public boolean needsRefresh = true;

    /**
     * Each method is called once for every completed load of its section, including an empty one
     * where the cache was set to null. It is not called when the read fails or when
     * App.getDatabaseRef() returns null, because the fetch callback never runs in those cases.
     */
    public interface LoadListener {
        void onMoviesLoaded();
        void onLiveTvLoaded();
        void onSeriesLoaded();
        void onRadioLoaded();
    }

    /**
     * Called by loadCategories after every copy write has been issued. It is not called when the
     * source read is cancelled.
     */
    public interface CategoriesCallback {
        void onCategoriesLoaded();
    }

    /**
     * refreshAll replaces this on every call. Loader callbacks read the field at the moment they
     * run, so a newer refreshAll also receives results from loads that an earlier call started.
     */
    public LoadListener listener;
    /**
     * Overwritten by every loadCategories call. The read callback uses the field rather than its
     * own argument, so overlapping calls all report to the most recent callback.
     */
    public CategoriesCallback completion;

    /**
     * Created by setup and shared by every section listener. The save methods mark it cancelled,
     * refreshAll clears that mark, and each listener writes its section number into it before
     * passing it to config.
     */
    public CancellableTask task;


    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * mode selects the nodes to listen to. 0 is Movie, 1 is LiveTv, 2 is Series, 5 is Radio, and 4
     * is Movie, LiveTv and Series together. Any other mode, for example 3, still stores config and
     * creates a new task but registers nothing. A second call adds more listeners, and the
     * listeners from the first call then write into the new task.
     */
    public void setup(Playlist config, int mode) {

        this.config = config;

        // The task is created before addCategoryTabs runs, because a listener that fires right
        // away would otherwise read a null task.
        task = new CancellableTask();

        switch (mode) {
            case 0:
                addCategoryTabs(true, false, false, false);
                break;

            case 1:
                addCategoryTabs(false, true, false, false);
                break;

            case 5:
                addCategoryTabs(false, false, false, true);
                break;

            case 2:
                addCategoryTabs(false, false, true, false);
                break;

            case 4:
                addCategoryTabs(true, true, true, false);
                break;

        }

    }

    /**
     * Attaches a listener that keeps firing to each requested node, and does nothing at all when
     * App.getDatabaseRef() returns null. Each data event tags the shared task with a section
     * number and passes it to config.notifyChanged: Movie uses 0, LiveTv 1, Series 2 and Radio 1.
     * A cancelled listener only sets needsRefresh.
     */
    public final void addCategoryTabs(boolean movies, boolean live, boolean series, boolean radio) {

        if (App.getDatabaseRef() != null) {

            if (movies) {

                App.getDatabaseRef().child("Movie").listen(new DataListener() {
                    @Override
                    public void onData(DataSnapshot snapshot) {
                        // The section is written right before notifying because every listener
                        // shares one task object, and only the most recent write is visible to
                        // config.
                        task.setSection(0);
                        config.notifyChanged(task);
                    }

                    @Override
                    public void onCancelled(DataError error) {
                        // The listener is not re-attached here. The cancellation only marks that
                        // the data should be loaded again.
                        setNeedsRefresh(true);
                    }
                });

            }

            if (series) {

                App.getDatabaseRef().child("Series").listen(new DataListener() {
                    @Override
                    public void onData(DataSnapshot snapshot) {
                        // Series events report section 2.
                        task.setSection(2);
                        config.notifyChanged(task);
                    }

                    @Override
                    public void onCancelled(DataError error) {
                        setNeedsRefresh(true);
                    }
                });

            }

            if (live) {

                App.getDatabaseRef().child("LiveTv").listen(new DataListener() {
                    @Override
                    public void onData(DataSnapshot snapshot) {
                        // LiveTv events report section 1.
                        task.setSection(1);
                        config.notifyChanged(task);
                    }

                    @Override
                    public void onCancelled(DataError error) {
                        setNeedsRefresh(true);
                    }
                });

            }

            if (radio) {

                App.getDatabaseRef().child("Radio").listen(new DataListener() {
                    @Override
                    public void onData(DataSnapshot snapshot) {
                        // Radio events also report section 1, the same number LiveTv uses.
                        task.setSection(1);
                        config.notifyChanged(task);
                    }

                    @Override
                    public void onCancelled(DataError error) {
                        setNeedsRefresh(true);
                    }
                });

            }

        }

    }

    /**
     * Reads ref once and copies its two-level layout into the app's database. Each grandchild key
     * is written under the same section name, and the value is the current App.getTimestamp(), not
     * the source value. For example, if ref has a Movie child with keys 12 and 40, the paths
     * Movie/12 and Movie/40 are written with the new timestamp, and any existing values there are
     * replaced.
     */
    public void loadCategories(Context context, DatabaseRef ref, CategoriesCallback completion) {
        this.completion = completion;

        ref.readOnce(new DataListener() {
            @Override
            public void onData(DataSnapshot snapshot) {

                for (DataSnapshot section : snapshot.getChildren()) {

                    for (DataSnapshot data : section.getChildren()) {
                        // A section whose key is null is skipped with all its items. The key is
                        // read again for each item, but it stays the same within one section.
                        String sectionKey = section.getKey();

                        if (sectionKey != null) {
                            // copy each entry under the section named by its key
                            App.getDatabaseRef().child(sectionKey).child(String.valueOf(data.getKey())).setValue(App.getTimestamp());
                        }
                    }

                }

                // Runs once, after every write has been issued, however many sections or items
                // there were. With an empty snapshot it runs immediately and writes nothing.
                PlaylistManager.this.completion.onCategoriesLoaded();

            }

            @Override
            public void onCancelled(DataError error) {
                // A failed read only writes a log line, and onCategoriesLoaded is not called.
                Log.e("MyActivity", "DatabaseError: " + error.getMessage());
            }
        });


    }

    /**
     * Toggles key in the Movie node. A single read decides whether to delete the existing child or
     * to create it with the current timestamp, so two calls with the same key return the node to
     * its starting state. Before that, it cancels the shared task and sets needsRefresh.
     */
    public void saveMovie(Context context, String key, String mData) {

        // Marks the shared task cancelled. Only refreshAll clears this flag again.
        if (task != null) {
            task.setCancelled(true);
        }

        setNeedsRefresh(true);

        if (Prefs.getLoginType(context).equals("m3u")) {

            if (key != null && key.length() > 0) {
                // replaceAll treats its pattern as a regex, so the dot is escaped to remove
                // literal dots only. For example "films/42.mkv" becomes "films42mkv". Different
                // keys can collapse to the same child, since "a/b" and "ab" both become "ab".
                key = key.replaceAll("/", "").replaceAll("\\.", "");
            }

        }

        if (App.getDatabaseRef() != null) {

            // key is reassigned above and so is not effectively final. This copy lets the
            // anonymous listener capture the sanitised value.
            String childKey = key;

            // String.valueOf(Object) turns a null key into the path segment "null".
            App.getDatabaseRef().child("Movie").child(String.valueOf(key)).readOnce(new DataListener() {
                @Override
                public void onData(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // The path exists, so delete it
                        App.getDatabaseRef().child("Movie").child(String.valueOf(childKey)).remove();

                    } else {
                        // The path does not exist, so set the value
                        App.getDatabaseRef().child("Movie").child(String.valueOf(childKey)).setValue(App.getTimestamp());
                    }
                }
                @Override
                public void onCancelled(DataError error) {
                    Log.e( "devlog", error.toString());
                }
            });
        }

    }

    /**
     * Performs the same toggle as saveMovie on the LiveTv node, with the same m3u key cleanup. It
     * leaves needsRefresh unchanged, prints any exception raised while starting the read, and does
     * nothing when the read is cancelled.
     */
    public void saveLiveTv(Context context, String key, String mData) {

        if (task != null) {
            task.setCancelled(true);
        }

        if (Prefs.getLoginType(context).equals("m3u")) {

            if (key != null && key.length() > 0) {
                key = key.replaceAll("/", "").replaceAll("\\.", "");

            }

        }

        try {

            if (App.getDatabaseRef() != null) {

                // Captured copy of the sanitised key for the listener, for the same reason as in
                // saveMovie.
                String childKey = key;

                App.getDatabaseRef().child("LiveTv").child(String.valueOf(key)).readOnce(new DataListener() {
                    @Override
                    public void onData(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // The path exists, so delete it
                            App.getDatabaseRef().child("LiveTv").child(String.valueOf(childKey)).remove();

                        } else {
                            // The path does not exist, so set the value
                            App.getDatabaseRef().child("LiveTv").child(String.valueOf(childKey)).setValue(App.getTimestamp());
                        }
                    }
                    @Override
                    public void onCancelled(DataError error) {
                    }
                });
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Performs the same toggle on the Radio node. Like saveLiveTv, it leaves needsRefresh
     * untouched and ignores a cancelled read.
     */
    public void saveRadio(Context context, String key, String mData) {

        if (task != null) {
            task.setCancelled(true);
        }

        if (Prefs.getLoginType(context).equals("m3u")) {

            if (key != null && key.length() > 0) {

                key = key.replaceAll("/", "").replaceAll("\\.", "");

            }

        }

        try {

            if (App.getDatabaseRef() != null) {

                // Copy of the key after cleanup, so the anonymous listener can capture it.
                String childKey = key;

                App.getDatabaseRef().child("Radio").child(String.valueOf(key)).readOnce(new DataListener() {
                    @Override
                    public void onData(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // The path exists, so delete it
                            App.getDatabaseRef().child("Radio").child(String.valueOf(childKey)).remove();

                        } else {
                            // The path does not exist, so set the value
                            App.getDatabaseRef().child("Radio").child(String.valueOf(childKey)).setValue(App.getTimestamp());
                        }
                    }
                    @Override
                    public void onCancelled(DataError error) {
                    }
                });
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Performs the same toggle on the Series node, keyed by key alone. A cancelled read is logged,
     * and needsRefresh is left as it is.
     */
    public void saveSeries(Context context, String key, String episodeId) {

        if (task != null) {
            task.setCancelled(true);
        }

        if (Prefs.getLoginType(context).equals("m3u")) {

            if (key != null && key.length() > 0) {

                key = key.replaceAll("/", "").replaceAll("\\.", "");

            }

        }

        try {

            if (App.getDatabaseRef() != null) {

                // Copy of the key after cleanup, so the anonymous listener can capture it.
                String childKey = key;

                App.getDatabaseRef().child("Series").child(String.valueOf(key)).readOnce(new DataListener() {
                    @Override
                    public void onData(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // The path exists, so delete it
                            App.getDatabaseRef().child("Series").child(String.valueOf(childKey)).remove();

                        } else {
                            // The path does not exist, so set the value
                            App.getDatabaseRef().child("Series").child(String.valueOf(childKey)).setValue(App.getTimestamp());
                        }
                    }
                    @Override
                    public void onCancelled(DataError error) {
                        Log.e( "devlog", error.toString());
                    }
                });
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /*
        **************************************************************************************************
        * -------------------------------- LOAD ALL SAVED STREAMS AND LOOK THEM UP IN THE DATABASE
        * STORES THE RESULTS IN LiveCache AND SeriesCache
        **************************************************************************************************
     */

    public void refreshAll(Context context, LoadListener listener) {

        // Stored in the field, so every loader's callback reports to this listener, including
        // loads that were still running from an earlier call.
        this.listener = listener;

        // Clears the cancelled flag that any earlier save set, so the shared task is no longer
        // marked cancelled.
        if (task != null) {
            task.setCancelled(false);
        }

        // All four loads start one after another and no call waits for the previous one. Each load
        // reports separately through its own listener method.
        loadSeries(context);
        loadMovies(context);
        loadLiveTv(context);
        loadRadio(context);

    }

    /**
     * Fills the radio cache. fetchRadio supplies saved ids newest first. Each id is resolved with
     * findStream using the type argument "radio_streams", unresolved ids and excluded categories
     * are dropped, and the rest are sorted by the StreamItem's own timestamp. The result goes to
     * LiveCache before onRadioLoaded is called.
     */
    public final void loadRadio(Context context) {

        // Category ids to hide, read once per load. A null or empty list turns filtering off.
        ArrayList<String> exclusions = App.getExclusions();

        // Declared outside the callback so the anonymous class can capture it. It is only filled
        // inside onStreamsLoaded.
        ArrayList<StreamItem> filteredStreams = new ArrayList<>();

        // try-with-resources closes the database when this block ends. The catch below only covers
        // exceptions thrown while opening it or starting the fetch.
        try (PlaylistDatabase db = new PlaylistDatabase(context)) {

            fetchRadio(context, new StreamCallback() {
                @Override
                public void onStreamsLoaded(ArrayList<StreamInfo> entries) {

                    // Stays null when the node had no entries, and that null is what ends up in
                    // the cache.
                    ArrayList<StreamItem> streams = null;

                    if (entries != null && entries.size() > 0) {

                        for (StreamInfo entry : entries) {

                            StreamItem item = null;

                            // With the onestream_api login type, ids are text keys. Otherwise they
                            // are numeric stream ids. This matches how fetchRadio filled each
                            // StreamInfo.
                            if (Prefs.getLoginType(context).equals("onestream_api")) {

                                item = db.findStream(entry.getSource(), String.valueOf(entry.getStreamKey()), entry.getTimestamp(), "radio_streams");

                                // An id that has no matching local stream is skipped without any
                                // message.
                                if (item == null) {
                                    continue;
                                }

                                if (exclusions != null && exclusions.size() > 0) {

                                    // For example, with exclusions ["5", "9"], an item whose
                                    // category id is "9" is skipped and one with "3" is kept.
                                    if (exclusions.contains(item.getCategoryId())) {
                                        continue;
                                    }

                                }

                            } else {

                                item = db.findStream(entry.getSource(), String.valueOf(entry.getStreamId()), entry.getTimestamp(), "radio_streams");

                                if (item == null) {
                                    continue;
                                }

                                if (exclusions != null && exclusions.size() > 0) {

                                    if (exclusions.contains(item.getCategoryId())) {
                                        continue;
                                    }

                                }

                            }

                            filteredStreams.add(item);

                        }


                        // The cache is cleared first and then assigned the sorted list below. It
                        // is only cleared when at least one entry arrived.
                        LiveCache.getInstance().setRadioStreams(null);
                        // sortStreams reorders filteredStreams in place, newest first, and returns
                        // the same list object.
                        streams = sortStreams(filteredStreams);

                    }

                    // Also reached when there was no input, in which case the cache becomes null
                    // rather than an empty list.
                    LiveCache.getInstance().setRadioStreams(streams);

                    if (listener != null) {
                        listener.onRadioLoaded();
                    }

                }

                @Override
                public void onError(Exception e) {
                    // A failed read only prints a stack trace. Neither the cache nor the listener
                    // is touched.
                    e.printStackTrace();
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Fills SeriesCache. m3u logins use fetchSeriesEntries and findM3uSeries with source, key and
     * timestamp. Other logins use fetchSeries and findSeries, which receives only the id. In both
     * branches excluded categories are dropped and the result is sorted newest first by the
     * VodItem's timestamp.
     */
    public final void loadSeries(Context context) {

        ArrayList<String> exclusions = App.getExclusions();

        ArrayList<VodItem> filteredStreams = new ArrayList<>();

        try (PlaylistDatabase db = new PlaylistDatabase(context)) {

            // This inner try catches exceptions raised while starting either fetch. The outer
            // try-with-resources has no catch, so an unchecked exception from opening or closing
            // the database leaves this method.
            try {

                if (Prefs.getLoginType(context).equals("m3u")) {

                    fetchSeriesEntries(context, new EntryCallback() {
                        @Override
                        public void onEntriesLoaded(ArrayList<M3uEntry> entries) {

                            ArrayList<VodItem> streams = null;

                            if (entries != null && entries.size() > 0) {

                                for (M3uEntry entry : entries) {

                                    // A null result means the entry has no matching local series,
                                    // and it is skipped.
                                    VodItem item = db.findM3uSeries(entry.getSource(), entry.getKey(), entry.getTimestamp());

                                    if (item != null) {

                                        if (exclusions != null && exclusions.size() > 0) {

                                            if (exclusions.contains(item.getCategoryId())) {
                                                continue;
                                            }

                                        }

                                        filteredStreams.add(item);

                                    }

                                }

                                // sortVodItems compares the timestamps carried by the VodItems
                                // themselves, newest first.
                                streams = sortVodItems(filteredStreams);

                            }

                            // SeriesCache is assigned directly, with no prior clear, and is null
                            // when the node was empty.
                            SeriesCache.getInstance().setSeries(streams);

                            if (listener != null) {
                                listener.onSeriesLoaded();

                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });

                } else {

                    fetchSeries(context, new StreamCallback() {
                        @Override
                        public void onStreamsLoaded(ArrayList<StreamInfo> entries) {

                            ArrayList<VodItem> streams = null;

                            if (entries != null && entries.size() > 0) {

                                for (StreamInfo entry : entries) {

                                    VodItem item = null;

                                    if (Prefs.getLoginType(context).equals("onestream_api")) {

                                        // findSeries receives only the id, so the later sort uses
                                        // whatever timestamp findSeries put on the VodItem, not
                                        // the one from the database node.
                                        item = db.findSeries(String.valueOf(entry.getStreamKey()));

                                        if (item == null) {
                                            continue;
                                        }

                                        if (exclusions != null && exclusions.size() > 0) {

                                            if (exclusions.contains(item.getCategoryId())) {
                                                continue;
                                            }

                                        }

                                    } else {

                                        // For login types other than onestream_api, the numeric
                                        // stream id is converted to text for the lookup.
                                        item = db.findSeries(String.valueOf(entry.getStreamId()));

                                        if (item == null) {
                                            continue;
                                        }

                                        if (exclusions != null && exclusions.size() > 0) {

                                            if (exclusions.contains(item.getCategoryId())) {
                                                continue;
                                            }

                                        }

                                    }

                                    filteredStreams.add(item);

                                }

                                // Sorts the surviving series newest first in place.
                                streams = sortVodItems(filteredStreams);

                            }

                            // Null when the node was empty, just as in the m3u branch.
                            SeriesCache.getInstance().setSeries(streams);

                            if (listener != null) {
                                listener.onSeriesLoaded();

                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                        }
                    });


                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }

        }

    }

    /**
     * Fills the movie list in LiveCache. m3u logins resolve entries with findM3uStreams. Other
     * logins use findStream with an empty type argument. Excluded categories are dropped, and the
     * list is sorted newest first before onMoviesLoaded.
     */
    public final void loadMovies(Context context) {

        ArrayList<String> exclusions = App.getExclusions();

        ArrayList<StreamItem> filteredStreams = new ArrayList<>();

        try (PlaylistDatabase db = new PlaylistDatabase(context)) {

            if (Prefs.getLoginType(context).equals("m3u")) {

                fetchMovieEntries(context, new EntryCallback() {
                    @Override
                    public void onEntriesLoaded(ArrayList<M3uEntry> entries) {

                        ArrayList<StreamItem> streams = null;

                        if (entries != null && entries.size() > 0) {

                            for (M3uEntry entry : entries) {

                                // findM3uStreams can return several matches for one entry. Only
                                // the first is kept, and its category alone decides whether the
                                // entry is excluded.
                                ArrayList<StreamItem> items = db.findM3uStreams(entry.getSource(), entry.getKey(), entry.getTimestamp());

                                if (items != null && items.size() > 0) {

                                    if (exclusions != null && exclusions.size() > 0) {

                                        if (exclusions.contains(items.get(0).getCategoryId())) {
                                            continue;
                                        }

                                    }

                                    filteredStreams.add(items.get(0));

                                }

                            }

                            // Newest first by each StreamItem's own timestamp.
                            streams = sortStreams(filteredStreams);

                        }

                        // Unlike the radio and live loaders, the movie cache is not cleared before
                        // this assignment. It becomes null on empty input.
                        LiveCache.getInstance().setMovieStreams(streams);

                        if (listener != null) {
                            listener.onMoviesLoaded();
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });


            } else {

                fetchMovies(context, new StreamCallback() {
                    @Override
                    public void onStreamsLoaded(ArrayList<StreamInfo> entries) {

                        ArrayList<StreamItem> streams = null;

                        if (entries != null && entries.size() > 0) {

                            for (StreamInfo entry : entries) {

                                StreamItem item = null;

                                if (Prefs.getLoginType(context).equals("onestream_api")) {

                                    // The type argument is empty for movies, while radio passes
                                    // "radio_streams" and live TV passes "live".
                                    item = db.findStream(entry.getSource(), String.valueOf(entry.getStreamKey()), entry.getTimestamp(), "");

                                    if (item == null) {
                                        continue;
                                    }

                                    if (exclusions != null && exclusions.size() > 0) {

                                        if (exclusions.contains(item.getCategoryId())) {
                                            continue;
                                        }

                                    }

                                } else {

                                    item = db.findStream(entry.getSource(), String.valueOf(entry.getStreamId()), entry.getTimestamp(), "");

                                    if (item == null) {
                                        continue;
                                    }

                                    if (exclusions != null && exclusions.size() > 0) {

                                        if (exclusions.contains(item.getCategoryId())) {
                                            continue;
                                        }

                                    }

                                }

                                filteredStreams.add(item);

                            }

                            // The list is sorted after all lookups, so items that were dropped
                            // never take part in the comparison.
                            streams = sortStreams(filteredStreams);

                        }

                        LiveCache.getInstance().setMovieStreams(streams);

                        if (listener != null) {
                            listener.onMoviesLoaded();
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });


            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Fills the live TV list in LiveCache, using the same m3u and id-based branches as loadMovies.
     * The non-m3u lookup passes the type argument "live". The cache is cleared before it receives
     * the sorted list, and onLiveTvLoaded is called afterwards.
     */
    public final void loadLiveTv(Context context) {

        ArrayList<String> exclusions = App.getExclusions();

        ArrayList<StreamItem> filteredStreams = new ArrayList<>();

        try (PlaylistDatabase db = new PlaylistDatabase(context)) {

            if (Prefs.getLoginType(context).equals("m3u")) {

                fetchLiveTvEntries(context, new EntryCallback() {
                    @Override
                    public void onEntriesLoaded(ArrayList<M3uEntry> entries) {

                        ArrayList<StreamItem> streams = null;

                        if (entries != null && entries.size() > 0) {

                            for (M3uEntry entry : entries) {

                                // Only the first match per entry counts, as in loadMovies.
                                ArrayList<StreamItem> items = db.findM3uStreams(entry.getSource(), entry.getKey(), entry.getTimestamp());

                                if (items != null && items.size() > 0) {

                                    if (exclusions != null && exclusions.size() > 0) {

                                        if (exclusions.contains(items.get(0).getCategoryId())) {
                                            continue;
                                        }

                                    }

                                    filteredStreams.add(items.get(0));

                                }

                            }

                            // Cleared and then assigned the sorted list. This only happens when
                            // some entries arrived.
                            LiveCache.getInstance().setLiveStreams(null);
                            streams = sortStreams(filteredStreams);

                        }

                        LiveCache.getInstance().setLiveStreams(streams);

                        if (listener != null) {
                            listener.onLiveTvLoaded();
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });


            } else {

                fetchLiveTv(context, new StreamCallback() {
                    @Override
                    public void onStreamsLoaded(ArrayList<StreamInfo> entries) {

                        ArrayList<StreamItem> streams = null;

                        if (entries != null && entries.size() > 0) {

                            for (StreamInfo entry : entries) {

                                StreamItem item = null;

                                if (Prefs.getLoginType(context).equals("onestream_api")) {

                                    // Live TV lookups pass "live" as the type argument.
                                    item = db.findStream(entry.getSource(), String.valueOf(entry.getStreamKey()), entry.getTimestamp(), "live");

                                    if (item == null) {
                                        continue;
                                    }

                                    if (exclusions != null && exclusions.size() > 0) {

                                        if (exclusions.contains(item.getCategoryId())) {
                                            continue;
                                        }

                                    }

                                } else {

                                    item = db.findStream(entry.getSource(), String.valueOf(entry.getStreamId()), entry.getTimestamp(), "live");

                                    if (item == null) {
                                        continue;
                                    }

                                    if (exclusions != null && exclusions.size() > 0) {

                                        if (exclusions.contains(item.getCategoryId())) {
                                            continue;
                                        }

                                    }

                                }

                                filteredStreams.add(item);

                            }

                            LiveCache.getInstance().setLiveStreams(null);
                            streams = sortStreams(filteredStreams);

                        }

                        // Null when the node was empty. The listener is still told the load
                        // finished.
                        LiveCache.getInstance().setLiveStreams(streams);

                        if (listener != null) {
                            listener.onLiveTvLoaded();
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                });


            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }




    /*
        **************************************************************************************************
        * -------------------------------- LOAD ALL IDS AND RETURN THEM TO THE CALLBACK
        **************************************************************************************************
     */

    public void fetchMovies(Context context, StreamCallback completion) {
        // Reads the Movie node once. Each child becomes a StreamInfo holding its id and its value
        // as a timestamp string, and the list goes to completion sorted newest first. When
        // App.getDatabaseRef() is null, completion is never called.
        if (App.getDatabaseRef() != null) {
            App.getDatabaseRef().child("Movie").readOnce(new DataListener() {
                @Override
                public void onData(DataSnapshot snapshot) {
                    ArrayList<StreamInfo> movies = new ArrayList<>();

                    for (DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey();
                        Object value = child.getValue();
                        // Defaults to 0. The default is kept for values that are neither numbers
                        // nor parseable text, such as null or a nested object.
                        long longValue = 0;

                        // The value can arrive as a number or as text, and both become a long. For
                        // example, 1712 and "1712" both give 1712, while "abc" prints a stack
                        // trace and leaves 0.
                        if (value instanceof Number) {
                            longValue = ((Number) value).longValue();
                        } else if (value instanceof String) {
                            try {
                                longValue = Long.parseLong((String) value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();

                            }
                        }

                        StreamInfo mInfo = new StreamInfo();

                        if (key != null) {
                            // The login type is compared ignoring case here. For other logins the
                            // key must be a decimal number within int range: "42" gives 42, but a
                            // key like "x1" makes Integer.parseInt throw, and nothing inside
                            // onData catches that.
                            if (Prefs.getLoginType(context).equalsIgnoreCase("onestream_api")) {
                                mInfo.setStreamKey(key);
                            } else {
                                mInfo.setStreamId(Integer.parseInt(key));

                            }
                        }

                        // Stored as text because the comparators parse it back. A value that
                        // failed to parse becomes "0".
                        mInfo.setTimestamp(String.valueOf(longValue));

                        movies.add(mInfo);

                    }

                    Log.e("devlog", "size" + movies.size());

                    // Sorted newest first before the callback, so loaders receive ids in timestamp
                    // order. The loaders still sort again after the lookup.
                    completion.onStreamsLoaded(sortByTimestamp(movies));

                }

                @Override
                public void onCancelled(DataError error) {
                    // A cancelled read reaches the loader's onError, which only prints.
                    completion.onError(error.toException());
                }
            });
        }

    }

    /**
     * Performs the same read of the Movie node as fetchMovies but builds M3uEntry objects. These
     * keep the raw key text, so no number parsing happens and no login type check is needed.
     */
    public void fetchMovieEntries(Context context, EntryCallback completion) {
        App.log("fetch movie");

        if (App.getDatabaseRef() != null) {
            App.getDatabaseRef().child("Movie").readOnce(new DataListener() {
                @Override
                public void onData(DataSnapshot snapshot) {
                    ArrayList<M3uEntry> entryArrayList = new ArrayList<>();

                    for (DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey();
                        Object value = child.getValue();
                        long longValue = 0;

                        if (value instanceof Number) {
                            longValue = ((Number) value).longValue();
                        } else if (value instanceof String) {
                            try {
                                longValue = Long.parseLong((String) value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();

                            }
                        }

                        M3uEntry mEntry = new M3uEntry();
                        // The key is kept exactly as stored. Any cleanup was already applied when
                        // saveMovie wrote it.
                        mEntry.setKey(key);
                        mEntry.setTimestamp(String.valueOf(longValue));

                        entryArrayList.add(mEntry);

                    }

                    Log.e("devlog", "size" + entryArrayList.size());

                    // Entries are sorted newest first by their parsed timestamp.
                    completion.onEntriesLoaded(sortEntriesByTimestamp(entryArrayList));

                }

                @Override
                public void onCancelled(DataError error) {
                    completion.onError(error.toException());
                }
            });
        }

    }

    /**
     * Mirrors fetchMovies for the LiveTv node. Values become timestamps, keys become keys or int
     * ids depending on the login type, and the list is returned newest first.
     */
    public void fetchLiveTv(Context context, StreamCallback completion) {
        if (App.getDatabaseRef() != null) {
            App.getDatabaseRef().child("LiveTv").readOnce(new DataListener() {
                @Override
                public void onData(DataSnapshot snapshot) {
                    ArrayList<StreamInfo> favourites = new ArrayList<>();

                    for (DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey();
                        Object value = child.getValue();
                        long longValue = 0;

                        if (value instanceof Number) {
                            longValue = ((Number) value).longValue();
                        } else if (value instanceof String) {
                            try {
                                longValue = Long.parseLong((String) value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();

                            }
                        }

                        StreamInfo mInfo = new StreamInfo();

                        if (key != null) {
                            if (Prefs.getLoginType(context).equalsIgnoreCase("onestream_api")) {
                                mInfo.setStreamKey(key);
                            } else {
                                // For login types other than onestream_api, a key that is not
                                // numeric throws here, as in fetchMovies.
                                mInfo.setStreamId(Integer.parseInt(key));

                            }
                        }

                        mInfo.setTimestamp(String.valueOf(longValue));

                        favourites.add(mInfo);

                    }

                    Log.e("devlog", "size" + favourites.size());

                    completion.onStreamsLoaded(sortByTimestamp(favourites));

                }

                @Override
                public void onCancelled(DataError error) {
                    completion.onError(error.toException());
                }
            });
        }

    }

    /**
     * Mirrors fetchMovieEntries for the LiveTv node, keeping raw keys for the m3u lookup path.
     */
    public void fetchLiveTvEntries(Context context, EntryCallback completion) {

        if (App.getDatabaseRef() != null) {

            App.getDatabaseRef().child("LiveTv").readOnce(new DataListener() {
                @Override
                public void onData(DataSnapshot snapshot) {
                    ArrayList<M3uEntry> entryArrayList = new ArrayList<>();

                    for (DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey();
                        Object value = child.getValue();
                        long longValue = 0;

                        if (value instanceof Number) {
                            longValue = ((Number) value).longValue();
                        } else if (value instanceof String) {
                            try {
                                longValue = Long.parseLong((String) value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();

                            }
                        }

                        M3uEntry mEntry = new M3uEntry();
                        mEntry.setKey(key);
                        mEntry.setTimestamp(String.valueOf(longValue));

                        entryArrayList.add(mEntry);

                    }

                    Log.e("devlog", "size" + entryArrayList.size());

                    completion.onEntriesLoaded(sortEntriesByTimestamp(entryArrayList));

                }

                @Override
                public void onCancelled(DataError error) {
                    completion.onError(error.toException());
                }
            });

        }

    }

    /**
     * Mirrors fetchMovies for the Radio node. completion is not called when the database reference
     * is null.
     */
    public void fetchRadio(Context context, StreamCallback completion) {

        if (App.getDatabaseRef() != null) {

            App.getDatabaseRef().child("Radio").readOnce(new DataListener() {
                @Override
                public void onData(DataSnapshot snapshot) {
                    ArrayList<StreamInfo> favourites = new ArrayList<>();

                    for (DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey();
                        Object value = child.getValue();
                        long longValue = 0;

                        if (value instanceof Number) {
                            longValue = ((Number) value).longValue();
                        } else if (value instanceof String) {
                            try {
                                longValue = Long.parseLong((String) value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();

                            }
                        }

                        StreamInfo mInfo = new StreamInfo();

                        if (key != null) {
                            if (Prefs.getLoginType(context).equalsIgnoreCase("onestream_api")) {
                                mInfo.setStreamKey(key);
                            } else {
                                // Numeric ids are required here for login types other than
                                // onestream_api.
                                mInfo.setStreamId(Integer.parseInt(key));

                            }
                        }

                        mInfo.setTimestamp(String.valueOf(longValue));

                        favourites.add(mInfo);

                    }

                    Log.e("devlog", "size" + favourites.size());

                    completion.onStreamsLoaded(sortByTimestamp(favourites));

                }

                @Override
                public void onCancelled(DataError error) {
                    completion.onError(error.toException());
                }
            });

        }

    }

    /**
     * Mirrors fetchMovies for the Series node, producing StreamInfo entries for the non-m3u series
     * lookup.
     */
    public void fetchSeries(Context context, StreamCallback completion) {

        if (App.getDatabaseRef() != null) {

            App.getDatabaseRef().child("Series").readOnce(new DataListener() {
                @Override
                public void onData(DataSnapshot snapshot) {
                    ArrayList<StreamInfo> favourites = new ArrayList<>();

                    for (DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey();
                        Object value = child.getValue();
                        long longValue = 0;

                        if (value instanceof Number) {
                            longValue = ((Number) value).longValue();
                        } else if (value instanceof String) {
                            try {
                                longValue = Long.parseLong((String) value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();

                            }
                        }

                        StreamInfo mInfo = new StreamInfo();

                        if (key != null) {
                            if (Prefs.getLoginType(context).equalsIgnoreCase("onestream_api")) {
                                mInfo.setStreamKey(key);
                            } else {
                                mInfo.setStreamId(Integer.parseInt(key));

                            }
                        }

                        mInfo.setTimestamp(String.valueOf(longValue));

                        favourites.add(mInfo);

                    }

                    Log.e("devlog", "size" + favourites.size());
                    completion.onStreamsLoaded(sortByTimestamp(favourites));

                }

                @Override
                public void onCancelled(DataError error) {
                    // This is the only error path in these fetch methods that checks completion
                    // for null before calling it.
                    if (completion != null) {
                        completion.onError(error.toException());
                    }
                }
            });

        }

    }

    /**
     * Mirrors fetchMovieEntries for the Series node. The raw keys feed findM3uSeries.
     */
    public void fetchSeriesEntries(Context context, EntryCallback completion) {
        App.log("fetch series");

        if (App.getDatabaseRef() != null) {

            App.getDatabaseRef().child("Series").readOnce(new DataListener() {
                @Override
                public void onData(DataSnapshot snapshot) {
                    ArrayList<M3uEntry> entryArrayList = new ArrayList<>();

                    for (DataSnapshot child : snapshot.getChildren()) {
                        String key = child.getKey();
                        Object value = child.getValue();
                        long longValue = 0;

                        if (value instanceof Number) {
                            longValue = ((Number) value).longValue();
                        } else if (value instanceof String) {
                            try {
                                longValue = Long.parseLong((String) value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();

                            }
                        }

                        M3uEntry mEntry = new M3uEntry();
                        mEntry.setKey(key);
                        mEntry.setTimestamp(String.valueOf(longValue));

                        entryArrayList.add(mEntry);

                    }

                    Log.e("devlog", "size" + entryArrayList.size());

                    // Newest first, so series entries reach the loader in timestamp order.
                    completion.onEntriesLoaded(sortEntriesByTimestamp(entryArrayList));

                }

                @Override
                public void onCancelled(DataError error) {
                    completion.onError(error.toException());
                }
            });

        }

    }





    /*
        **************************************************************************************************
        * -------------------------------- SORTING
        * Sorts items in descending order of their timestamp
        **************************************************************************************************
     */

    public ArrayList<StreamInfo> sortByTimestamp(ArrayList<StreamInfo> streams) {

        // Sorts in place and returns the same list. The comparator parses o2 before o1, which
        // reverses the usual order: timestamps "5", "9" and "7" come out as 9, 7, 5. A null or
        // unparseable timestamp makes parseLong throw NumberFormatException, which is caught and
        // counted as 0, so that item sorts after every positive timestamp. Collections.sort is
        // stable, so equal timestamps keep their input order.
        Collections.sort(streams, new Comparator<StreamInfo>() {

            @Override
            public int compare(StreamInfo o1, StreamInfo o2) {

                long longValue1 = 0;
                long longValue2 = 0;

                try {
                    longValue1 = Long.parseLong(o2.getTimestamp());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    longValue2 = Long.parseLong(o1.getTimestamp());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                return Long.compare(longValue1, longValue2);
            }
        });

        return streams;
    }

    public ArrayList<M3uEntry> sortEntriesByTimestamp(ArrayList<M3uEntry> entries) {

        Collections.sort(entries, new Comparator<M3uEntry>() {

            @Override
            public int compare(M3uEntry o1, M3uEntry o2) {

                long longValue1 = 0;
                long longValue2 = 0;

                // null is checked first here, so it counts as 0 without printing a stack trace.
                // Text that fails to parse still prints one and counts as 0.
                if (o2.getTimestamp() != null) {

                    try {
                        longValue1 = Long.parseLong(o2.getTimestamp());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                if (o1.getTimestamp() != null) {

                    try {
                        longValue2 = Long.parseLong(o1.getTimestamp());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                // Arguments are swapped as in sortByTimestamp, giving newest first. Two entries
                // that both count as 0 keep their relative order.
                return Long.compare(longValue1, longValue2);
            }
        });

        return entries;
    }

    public ArrayList<StreamItem> sortStreams(ArrayList<StreamItem> streams) {

        // Same descending comparison as sortEntriesByTimestamp, applied to StreamItem timestamps.
        // The loaders call it after lookup and filtering.
        Collections.sort(streams, new Comparator<StreamItem>() {

            @Override
            public int compare(StreamItem o1, StreamItem o2) {

                long longValue1 = 0;
                long longValue2 = 0;

                if (o2.getTimestamp() != null) {

                    try {
                        longValue1 = Long.parseLong(o2.getTimestamp());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                if (o1.getTimestamp() != null) {

                    try {
                        longValue2 = Long.parseLong(o1.getTimestamp());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                return Long.compare(longValue1, longValue2);
            }
        });

        return streams;
    }

    public ArrayList<VodItem> sortVodItems(ArrayList<VodItem> items) {

        // Same descending comparison for VodItem timestamps. Used by loadSeries in both login
        // branches.
        Collections.sort(items, new Comparator<VodItem>() {

            @Override
            public int compare(VodItem o1, VodItem o2) {

                long longValue1 = 0;
                long longValue2 = 0;

                if (o2.getTimestamp() != null) {

                    try {
                        longValue1 = Long.parseLong(o2.getTimestamp());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                if (o1.getTimestamp() != null) {

                    try {
                        longValue2 = Long.parseLong(o1.getTimestamp());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                return Long.compare(longValue1, longValue2);
            }
        });

        return items;
    }

    public ArrayList<StreamItem> sortStreamsByOption(Context context, ArrayList<StreamItem> mList) {

        // Applies the stored stream sort preference in place and returns the same list. "2" and
        // "3" sort by name ascending or descending, and "4" and "5" sort by number ascending or
        // descending. Any other value, for example "1", leaves the order untouched. A null
        // preference value makes the string switch throw NullPointerException.
        switch (Prefs.getStreamSortOrder(context)) {
            case "2": // NAME_ORDER_ASC
                // Name comparison is case-sensitive, so "Zeta" sorts before "alpha" because
                // upper-case letters have lower character codes.
                Collections.sort(mList, (o1, o2) -> compareByName(o1, o2));
                break;
            case "3": // NAME_ORDER_DESC
                Collections.sort(mList, (o1, o2) -> compareByNameDesc(o1, o2));
                break;
            case "4": // NUMBER_ASC
                // Numbers are compared as integers, so "9" sorts before "10". A plain string
                // comparison would put "10" first.
                Collections.sort(mList, (o1, o2) -> compareByNumber(o1, o2));
                break;
            case "5": // NUMBER_DSC
                Collections.sort(mList, (o1, o2) -> compareByNumberDesc(o1, o2));
                break;
        }

        return mList;
    }

    /**
     * Compares raw names with String.compareTo, so a null name throws NullPointerException.
     */
    public static int compareByName(StreamItem item1, StreamItem item2) {
        return item1.getName().compareTo(item2.getName());
    }

    public static int compareByNameDesc(StreamItem item1, StreamItem item2) {
        return item2.getName().compareTo(item1.getName());
    }

    /**
     * Both numbers are parsed with Integer.parseInt. An empty or non-numeric number throws
     * NumberFormatException, and the exception leaves Collections.sort.
     */
    public static int compareByNumber(StreamItem item1, StreamItem item2) {
        return Integer.compare(Integer.parseInt(item1.getNumber()), Integer.parseInt(item2.getNumber()));
    }

    /**
     * Arguments are swapped, so the largest number comes first.
     */
    public static int compareByNumberDesc(StreamItem item1, StreamItem item2) {
        return Integer.compare(Integer.parseInt(item2.getNumber()), Integer.parseInt(item1.getNumber()));
    }

    /**
     * Applies the stored VOD sort preference in place. "2" sorts titles ascending and "3"
     * descending, and any other value keeps the current order.
     */
    public ArrayList<VodItem> sortVodByPreference(Context context, ArrayList<VodItem> items) {

        switch (Prefs.getVodSortOrder(context)) {
            case "2": // ascending
                Collections.sort(items, (o1, o2) -> compareByTitle(o1, o2));
                break;
            case "3": // descending
                Collections.sort(items, (o1, o2) -> compareByTitleDesc(o1, o2));
                break;
        }

        return items;
    }

    /**
     * The comparison is case-sensitive String.compareTo, and a null title throws.
     */
    public static int compareByTitle(VodItem item1, VodItem item2) {
        return item1.getTitle().compareTo(item2.getTitle());
    }

    /**
     * Same comparison as compareByTitle with the arguments swapped, so titles run from high to
     * low.
     */
    public static int compareByTitleDesc(VodItem item1, VodItem item2) {
        return item2.getTitle().compareTo(item1.getTitle());
    }

    /**
     * Uses a separate name-only preference, read through getStreamNameSortOrder. Only "2" and "3"
     * change the order, and every other value returns the list unchanged.
     */
    public ArrayList<StreamItem> sortStreamsByPreference(Context context, ArrayList<StreamItem> items) {

        switch (Prefs.getStreamNameSortOrder(context)) {
            case "2": // NAME_ORDER_ASC
                Collections.sort(items, (o1, o2) -> compareByNameOrder(o1, o2));
                break;
            case "3": // NAME_ORDER_DESC
                Collections.sort(items, (o1, o2) -> compareByNameOrderDesc(o1, o2));
                break;
        }

        return items;
    }

    /**
     * Gives the same result as compareByName: a case-sensitive ascending comparison of names,
     * where a null name throws.
     */
    public static int compareByNameOrder(StreamItem item1, StreamItem item2) {
        return item1.getName().compareTo(item2.getName());
    }

    /**
     * Descending version of compareByNameOrder, with the arguments swapped.
     */
    public static int compareByNameOrderDesc(StreamItem item1, StreamItem item2) {
        return item2.getName().compareTo(item1.getName());
    }

}
