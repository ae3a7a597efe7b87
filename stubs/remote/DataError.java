/*
 * Stand-in for the cloud realtime database's client library: why a read was cancelled. The
 * in-memory stand-in never cancels a read, so nothing here makes one.
 */
package remote;

public class DataError {

    private final String message;

    public DataError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Exception toException() {
        return new Exception(message);
    }

    @Override
    public String toString() {
        return "DataError: " + message;
    }

}
