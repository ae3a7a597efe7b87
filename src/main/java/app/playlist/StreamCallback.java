/*
 * Hands a caller the loaded stream infos, or an exception instead.
 */
package app.playlist;

import model.StreamInfo;

import java.util.ArrayList;

public interface StreamCallback {

    void onStreamsLoaded(ArrayList<StreamInfo> streams);

    void onError(Exception e);

}
