/*
 * Holds a series' title and category id, fixed at construction, and a timestamp given at
 * construction that setTimestamp may replace, as PlaylistDatabase.findM3uSeries does with the
 * favourite's timestamp.
 */
package vod;

/**
 * A series of the local playlist.
 */
public class VodItem {

    private final String title;
    private final String categoryId;
    private String timestamp;

    public VodItem(String title, String categoryId, String timestamp) {
        this.title = title;
        this.categoryId = categoryId;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
