/*
 * Runs the whole favourites flow once and prints the results instead of asserting them. It fills
 * the local playlist with two movies, a live channel, a radio station and a series, then saves
 * each as a favourite. It loads every list through refreshAll, printing each cache as its callback
 * fires, and finally prints the movies re-sorted by name.
 */
package app.playlist;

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

/**
 * The example: what the app's screens do with the favourites, with core.App made from the
 * manifest. Run it with: mvn -q test -Dtest=PlaylistExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistExample {

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // xtream is neither m3u nor onestream_api, so favourites are keyed by the numeric stream
        // ids; sort order 2 is name ascending.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("login_type", "xtream").putString("stream_sort_order", "2").apply();

        // Movies have the empty type; each id here must equal the key saved below, because
        // findStream looks streams up by id and type.
        LocalPlaylist.addStream(context, "11", "Arrival", "1", "", "7", "http://tv.example/movie/11.mp4");
        LocalPlaylist.addStream(context, "12", "Blade Runner", "2", "", "7", "http://tv.example/movie/12.mp4");
        LocalPlaylist.addStream(context, "21", "World News", "3", "live", "8", "http://tv.example/live/21.ts");
        LocalPlaylist.addStream(context, "31", "Jazz FM", "4", "radio_streams", "9", "http://tv.example/radio/31.mp3");
        LocalPlaylist.addSeries(context, "41", "The Expanse", "10", "http://tv.example/series/41", "1700000000");

        PlaylistManager manager = new PlaylistManager();
        manager.saveMovie(context, "11", null);
        // The pause gives Blade Runner a later timestamp than Arrival for the newest-first list.
        Thread.sleep(5);
        manager.saveMovie(context, "12", null);
        manager.saveLiveTv(context, "21", null);
        manager.saveRadio(context, "31", null);
        manager.saveSeries(context, "41", null);

        // Each callback prints the cache it is named for, so the lines appear in the order the
        // lists finish loading.
        manager.refreshAll(context, new PlaylistManager.LoadListener() {
            @Override
            public void onMoviesLoaded() {
                print("Movies, newest first", LiveCache.getInstance().getMovieStreams());
            }

            @Override
            public void onLiveTvLoaded() {
                print("Live TV", LiveCache.getInstance().getLiveStreams());
            }

            @Override
            public void onSeriesLoaded() {
                ArrayList<String> titles = new ArrayList<>();
                for (VodItem item : SeriesCache.getInstance().getSeries()) {
                    titles.add(item.getTitle());
                }
                System.out.println("Series: " + titles);
            }

            @Override
            public void onRadioLoaded() {
                print("Radio", LiveCache.getInstance().getRadioStreams());
            }
        });

        // The cached list is copied before sorting, so the newest-first list held in LiveCache is
        // left unchanged even if the sort works in place.
        print("Movies by name (stream_sort_order 2)",
                manager.sortStreamsByOption(context, new ArrayList<>(LiveCache.getInstance().getMovieStreams())));
    }

    private static void print(String title, ArrayList<StreamItem> streams) {
        ArrayList<String> names = new ArrayList<>();
        for (StreamItem item : streams) {
            names.add(item.getName());
        }
        System.out.println(title + ": " + names);
    }

}
