package model;

/**
 * A saved favourite: its stream id, or its key for onestream_api logins, and when it was saved.
 */
public class StreamInfo {

    /**
     * Only one id form applies per login type; whichever is left unset stays 0 or null.
     */
    private int streamId;
    private String streamKey;
    private String timestamp;
    private String source;

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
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
