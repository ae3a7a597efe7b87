package model;

import java.util.Observable;

/**
 * The playlist that the screens observe; each observer is handed the task of a change.
 */
public class Playlist extends Observable {

    public void notifyChanged(CancellableTask task) {
        // Observable tells no observer unless setChanged comes first.
        setChanged();
        notifyObservers(task);
    }

}
