/*
 * Stand-in for the cloud realtime database's client library: told of the data at a path.
 */
package remote;

public interface DataListener {

    void onData(DataSnapshot snapshot);

    void onCancelled(DataError error);

}
