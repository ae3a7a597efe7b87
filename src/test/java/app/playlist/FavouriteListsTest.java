/*
 * Fills the local playlist through LocalPlaylist, saves favourites with PlaylistManager, and
 * checks what refreshAll leaves in LiveCache and SeriesCache and in what order it tells its
 * listener. One save-and-load scenario runs for each login type (numeric ids, onestream keys and
 * m3u urls), because each type keys favourites differently. The sort tests set a preference before
 * each call and expect the result to follow it, so the sort methods are expected to read the
 * preference on every call.
 */
package app.playlist;

import core.App;
import model.LiveCache;
import model.SeriesCache;
import model.StreamItem;
import vod.VodItem;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Favourite lists resolved in the local playlist, and sorting by preference.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteListsTest {

    /**
     * Robolectric's application, so App.onCreate has run and App's database and exclusion list
     * exist.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final PlaylistManager manager = new PlaylistManager();
    /**
     * Collects listener callbacks in the order they arrive, for comparing with the expected
     * sequence.
     */
    private final List<String> told = new ArrayList<>();

    private void setPreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Each callback only records its list's name, and the tests assert right after this returns,
     * so all four callbacks are expected before refreshAll returns.
     */
    private void refreshAll() {
        manager.refreshAll(context, new PlaylistManager.LoadListener() {
            @Override
            public void onMoviesLoaded() {
                told.add("movies");
            }

            @Override
            public void onLiveTvLoaded() {
                told.add("live");
            }

            @Override
            public void onSeriesLoaded() {
                told.add("series");
            }

            @Override
            public void onRadioLoaded() {
                told.add("radio");
            }
        });
    }

    private static List<String> names(ArrayList<StreamItem> streams) {
        List<String> names = new ArrayList<>();
        for (StreamItem item : streams) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Saves, in this order, movie 1, movie 3 of a hidden category, live channel 4, radio station 5
     * (m3u logins have no radio), series 6, movie 2 and a key with no stream, each keyed as the
     * login type keys it, then loads the lists.
     */
    private void saveAndLoad(String loginType) throws InterruptedException {
        setPreference("login_type", loginType);
        // The category "hidden" is excluded, so Movie Hidden is expected to be left out of the
        // loaded movies.
        App.getExclusions().add("hidden");
        String idPrefix = loginType.equals("onestream_api") ? "k" : "";
        boolean m3u = loginType.equals("m3u");
        // Index 0 stays null and unused; index 9 has no stream, to check that a favourite matching
        // nothing is dropped.
        String[] keys = new String[10];
        for (int n = 1; n < keys.length; n++) {
            keys[n] = m3u ? "http://tv.example/" + n : idPrefix + n;
        }
        // Each url equals the m3u key of the same number, so a stream can be found by its stripped
        // url as well as by its id.
        LocalPlaylist.addStream(context, idPrefix + 1, "Movie A", "1", "", "c", "http://tv.example/1");
        LocalPlaylist.addStream(context, idPrefix + 2, "Movie B", "2", "", "c", "http://tv.example/2");
        LocalPlaylist.addStream(context, idPrefix + 3, "Movie Hidden", "3", "", "hidden", "http://tv.example/3");
        LocalPlaylist.addStream(context, idPrefix + 4, "Live A", "4", "live", "c", "http://tv.example/4");
        LocalPlaylist.addStream(context, idPrefix + 5, "Radio A", "5", "radio_streams", "c", "http://tv.example/5");
        LocalPlaylist.addSeries(context, idPrefix + 6, "Series A", "c", "http://tv.example/6", "1");

        manager.saveMovie(context, keys[1], null);
        // The pauses give later saves a later millisecond timestamp; movie 2 is saved after movie
        // 1, so the newest-first list puts Movie B first.
        Thread.sleep(2);
        manager.saveMovie(context, keys[3], null);
        manager.saveLiveTv(context, keys[4], null);
        // No radio favourite is saved for m3u, which is why the m3u test expects a null radio
        // cache.
        if (!m3u) {
            manager.saveRadio(context, keys[5], null);
        }
        manager.saveSeries(context, keys[6], null);
        Thread.sleep(2);
        manager.saveMovie(context, keys[2], null);
        manager.saveMovie(context, keys[9], null);

        // The saves ran in a different order, yet the listener is expected to hear series, movies,
        // live, radio.
        refreshAll();

        assertEquals(Arrays.asList("series", "movies", "live", "radio"), told);
        // Movie Hidden is excluded by its category and key 9 matches no stream, so two movies
        // remain, newest first.
        assertEquals(Arrays.asList("Movie B", "Movie A"), names(LiveCache.getInstance().getMovieStreams()));
        assertEquals(Arrays.asList("Live A"), names(LiveCache.getInstance().getLiveStreams()));
        assertEquals("Series A", SeriesCache.getInstance().getSeries().get(0).getTitle());
        assertEquals(1, SeriesCache.getInstance().getSeries().size());
    }

    @Test
    public void loadsNumericIdFavouritesNewestFirst() throws InterruptedException {
        // xtream is neither m3u nor onestream_api, so it takes the numeric-id path.
        saveAndLoad("xtream");
        assertEquals(Arrays.asList("Radio A"), names(LiveCache.getInstance().getRadioStreams()));
    }

    @Test
    public void loadsOnestreamKeyFavouritesNewestFirst() throws InterruptedException {
        saveAndLoad("onestream_api");
        assertEquals(Arrays.asList("Radio A"), names(LiveCache.getInstance().getRadioStreams()));
    }

    @Test
    public void loadsM3uUrlFavouritesNewestFirst() throws InterruptedException {
        saveAndLoad("m3u");
        // Radio was never saved for m3u, so the cache is expected to stay null rather than become
        // an empty list.
        assertNull(LiveCache.getInstance().getRadioStreams());
    }

    @Test
    public void noFavouritesLeaveTheCachesNullAndStillTellTheListener() {
        // The lists start non-null, so the nulls asserted below show that refreshAll overwrote
        // them.
        LiveCache.getInstance().setMovieStreams(new ArrayList<>());
        LiveCache.getInstance().setLiveStreams(new ArrayList<>());
        LiveCache.getInstance().setRadioStreams(new ArrayList<>());
        SeriesCache.getInstance().setSeries(new ArrayList<>());

        refreshAll();

        // The listener is still told of all four lists, in the same order, even when there is
        // nothing to load.
        assertEquals(Arrays.asList("series", "movies", "live", "radio"), told);
        assertNull(LiveCache.getInstance().getMovieStreams());
        assertNull(LiveCache.getInstance().getLiveStreams());
        assertNull(LiveCache.getInstance().getRadioStreams());
        assertNull(SeriesCache.getInstance().getSeries());
    }

    @Test
    public void anM3uKeyMatchingSeveralStreamsKeepsTheFirst() {
        setPreference("login_type", "m3u");
        // Both streams share a url, so both match the stripped key and findM3uStreams returns them
        // in rowid order.
        LocalPlaylist.addStream(context, "1", "First", "1", "live", "c", "http://tv.example/1.ts");
        LocalPlaylist.addStream(context, "2", "Second", "2", "live", "c", "http://tv.example/1.ts");
        manager.saveLiveTv(context, "http://tv.example/1.ts", null);

        refreshAll();

        // Only the first inserted stream is expected in the live list.
        assertEquals(Arrays.asList("First"), names(LiveCache.getInstance().getLiveStreams()));
    }

    private static ArrayList<StreamItem> streams() {
        // abc has number 10 and Zed has 9; uppercase Z comes before lowercase a by character code,
        // and 9 comes before 10 numerically, so name order and number order both put Zed first.
        return new ArrayList<>(Arrays.asList(new StreamItem("abc", "10", "c"), new StreamItem("Zed", "9", "c")));
    }

    @Test
    public void sortsStreamsByNameInCharacterOrderAndByNumberNumerically() {
        setPreference("stream_sort_order", "2");
        assertEquals(Arrays.asList("Zed", "abc"), names(manager.sortStreamsByOption(context, streams())));
        setPreference("stream_sort_order", "3");
        assertEquals(Arrays.asList("abc", "Zed"), names(manager.sortStreamsByOption(context, streams())));
        setPreference("stream_sort_order", "4");
        // Order 4 compares numbers as numbers; compared as strings, "10" would come before "9".
        assertEquals(Arrays.asList("Zed", "abc"), names(manager.sortStreamsByOption(context, streams())));
        setPreference("stream_sort_order", "5");
        assertEquals(Arrays.asList("abc", "Zed"), names(manager.sortStreamsByOption(context, streams())));
    }

    @Test
    public void sortsTitlesAndNamesEachByItsOwnPreference() {
        // Two titles that differ only in case; by character code, uppercase B sorts before b.
        ArrayList<VodItem> items = new ArrayList<>(Arrays.asList(new VodItem("b", "c", "1"), new VodItem("B", "c", "2")));
        setPreference("vod_sort_order", "2");
        assertEquals("B", manager.sortVodByPreference(context, items).get(0).getTitle());
        setPreference("vod_sort_order", "3");
        // The same list is sorted again, and descending order puts b first whatever order the
        // previous call left.
        assertEquals("b", manager.sortVodByPreference(context, items).get(0).getTitle());

        // Stream names follow stream_name_sort_order, a separate key from the stream_sort_order
        // used above.
        setPreference("stream_name_sort_order", "2");
        assertEquals(Arrays.asList("Zed", "abc"), names(manager.sortStreamsByPreference(context, streams())));
        setPreference("stream_name_sort_order", "3");
        assertEquals(Arrays.asList("abc", "Zed"), names(manager.sortStreamsByPreference(context, streams())));
    }

    @Test
    public void anUnknownPreferenceKeepsTheOrder() {
        // 9 and 4 lie outside the codes each preference lists, so every list is expected back in
        // the order it was given.
        setPreference("stream_sort_order", "9");
        setPreference("vod_sort_order", "4");
        setPreference("stream_name_sort_order", "4");
        ArrayList<VodItem> items = new ArrayList<>(Arrays.asList(new VodItem("b", "c", "1"), new VodItem("B", "c", "2")));

        assertEquals(Arrays.asList("abc", "Zed"), names(manager.sortStreamsByOption(context, streams())));
        assertEquals("b", manager.sortVodByPreference(context, items).get(0).getTitle());
        assertEquals(Arrays.asList("abc", "Zed"), names(manager.sortStreamsByPreference(context, streams())));
    }

}
