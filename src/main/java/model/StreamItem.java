/*
 * Holds one stream's name, number and category id, all strings fixed at construction, plus a
 * timestamp that starts null until set; PlaylistDatabase.findStreams sets it to the favourite's
 * timestamp.
 */
package model;

/**
 * A stream of the local playlist.
 */
public class StreamItem {

    private final String name;
    private final String number;
    private final String categoryId;
    private String timestamp;

    public StreamItem(String name, String number, String categoryId) {
        this.name = name;
        this.number = number;
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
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
