/*
 * Hands a caller the loaded m3u entries, or an exception instead.
 */
package app.playlist;

import model.M3uEntry;

import java.util.ArrayList;

public interface EntryCallback {

    void onEntriesLoaded(ArrayList<M3uEntry> entries);

    void onError(Exception e);

}
