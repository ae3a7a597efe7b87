/*
 * Drives PlaylistManager's save methods and its import against the in-memory DatabaseRef that App
 * creates, and reads the results back with one-shot reads. The checks cover: a second save of a
 * key removes it; m3u keys lose every slash and dot; only movie saves set the refresh flag; each
 * watch mode reports its sections to the playlist's observers; and loadCategories copies a backup
 * with fresh timestamps before calling back.
 */
package app.playlist;

import core.App;
import model.CancellableTask;
import model.Playlist;
import remote.DataError;
import remote.DataListener;
import remote.DataSnapshot;
import remote.DatabaseRef;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Toggling, watching and importing favourites in the cloud database.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * The shape the four save methods share, so one loop can run each of them.
     */
    private interface Save {
        void save(Context context, String key, String data);
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlaylistManager manager = new PlaylistManager();

    /**
     * Each key is the section name its method writes under, so valueAt can read back what the
     * method stored; LinkedHashMap keeps the order Movie, LiveTv, Series, Radio.
     */
    private Map<String, Save> saveMethods() {
        Map<String, Save> methods = new LinkedHashMap<>();
        methods.put("Movie", manager::saveMovie);
        methods.put("LiveTv", manager::saveLiveTv);
        methods.put("Series", manager::saveSeries);
        methods.put("Radio", manager::saveRadio);
        return methods;
    }

    /**
     * In this DatabaseRef, readOnce calls the listener before it returns, so the array is filled
     * by then; a path never written, or removed, reads as null.
     */
    private static Object valueAt(String section, String key) {
        Object[] value = new Object[1];
        App.getDatabaseRef().child(section).child(key).readOnce(new DataListener() {
            @Override
            public void onData(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DataError error) {
            }
        });
        return value[0];
    }

    @Test
    public void eachSaveMethodAddsItsFavouriteThenRemovesIt() {
        manager.setup(new Playlist(), 3);
        long before = App.getTimestamp();

        for (Map.Entry<String, Save> method : saveMethods().entrySet()) {
            method.getValue().save(context, "42", null);
            // The stored value is a Long holding the save time in milliseconds, so it is at least
            // the time read before the loop.
            assertTrue(method.getKey(), (Long) valueAt(method.getKey(), "42") >= before);

            // Saving the same key a second time toggles it off and leaves nothing at the path.
            method.getValue().save(context, "42", null);
            assertNull(method.getKey(), valueAt(method.getKey(), "42"));
        }
        // The manager's task is expected to be cancelled once the loop is done.
        assertTrue(manager.task.isCancelled());
    }

    @Test
    public void m3uKeysLoseEverySlashAndDot() {
        // apply updates the in-memory preferences at once, so the saves below already see the m3u
        // login.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("login_type", "m3u").apply();

        for (Map.Entry<String, Save> method : saveMethods().entrySet()) {
            method.getValue().save(context, "http://tv.example/s/1.ts", null);
            assertTrue(method.getKey(), valueAt(method.getKey(), "http:tvexamples1ts") instanceof Long);
        }
    }

    @Test
    public void onlySaveMovieAsksForARefresh() {
        // The flag is cleared first, so only the saves below can set it.
        manager.setNeedsRefresh(false);
        manager.saveLiveTv(context, "1", null);
        manager.saveRadio(context, "1", null);
        manager.saveSeries(context, "1", null);
        assertFalse(manager.needsRefresh);

        manager.saveMovie(context, "1", null);
        assertTrue(manager.needsRefresh);
    }

    @Test
    public void eachModeTellsThePlaylistsObserversOfItsSections() {
        // The sections each mode reports: modes 0, 1 and 2 one each, mode 4 all three, mode 5 only
        // section 1, and mode 3 none. Although four saves are made, each reported section appears
        // only once.
        Map<Integer, List<Integer>> expected = new LinkedHashMap<>();
        expected.put(0, Arrays.asList(0));
        expected.put(1, Arrays.asList(1));
        expected.put(2, Arrays.asList(2));
        expected.put(4, Arrays.asList(0, 1, 2));
        expected.put(5, Arrays.asList(1));
        expected.put(3, Arrays.asList());

        for (Map.Entry<Integer, List<Integer>> mode : expected.entrySet()) {
            Playlist playlist = new Playlist();
            List<Integer> told = new ArrayList<>();
            playlist.addObserver((observable, task) -> told.add(((CancellableTask) task).getSection()));
            PlaylistManager watcher = new PlaylistManager();
            watcher.setup(playlist, mode.getKey());
            // Drops anything setup reported, so only the notifications caused by the saves are
            // compared.
            told.clear();

            for (Save method : saveMethods().values()) {
                method.save(context, "7", null);
            }
            assertEquals("mode " + mode.getKey(), mode.getValue(), told);
        }
    }

    @Test
    public void importCopiesEachEntryWithATimestampThenCallsBack() {
        // The backup is a branch of the same database and holds the old timestamp 1 for each key.
        DatabaseRef backup = App.getDatabaseRef().child("backup");
        backup.child("Movie").child("42").setValue(1L);
        backup.child("Series").child("7").setValue(1L);
        long before = App.getTimestamp();
        boolean[] called = {false};

        // The flag is checked right after this call, so the import is expected to finish and call
        // back before loadCategories returns.
        manager.loadCategories(context, backup, () -> called[0] = true);

        assertTrue(called[0]);
        assertTrue((Long) valueAt("Movie", "42") >= before);
        assertTrue((Long) valueAt("Series", "7") >= before);
    }

}
