package model;

/**
 * A saved favourite of an m3u login: its key, the stream url without "/" and ".", and when it
 * was saved.
 */
public class M3uEntry {

    private String key;
    private String timestamp;
    private String source;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

}
