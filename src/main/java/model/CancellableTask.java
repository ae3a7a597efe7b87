/*
 * Carries a section number and a cancelled flag; Playlist.notifyChanged passes one to its
 * observers, which read the section.
 */
package model;

public class CancellableTask {

    private int section;
    private boolean cancelled;

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

}
