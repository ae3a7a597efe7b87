/*
 * Stand-in for the cloud realtime database and its client library, which can't be had here.
 * Every ref of one database is a path into the same in-memory tree; values are stored, read and
 * removed for real, and listeners are told of each change at, above or below their path.
 */
package remote;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseRef {

    private final TreeMap<String, Object> root;
    private final List<Map.Entry<DatabaseRef, DataListener>> listeners;
    private final List<String> path;

    /**
     * A new, empty database; the ref points at its root.
     */
    public DatabaseRef() {
        this(new TreeMap<>(), new ArrayList<>(), new ArrayList<>());
    }

    private DatabaseRef(TreeMap<String, Object> root, List<Map.Entry<DatabaseRef, DataListener>> listeners, List<String> path) {
        this.root = root;
        this.listeners = listeners;
        this.path = path;
    }

    public DatabaseRef child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseRef(root, listeners, childPath);
    }

    /**
     * Stores value at this path, which is below the root, replacing what was there.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        TreeMap<String, Object> node = root;
        for (String name : path.subList(0, path.size() - 1)) {
            if (!(node.get(name) instanceof TreeMap)) {
                node.put(name, new TreeMap<String, Object>());
            }
            node = (TreeMap<String, Object>) node.get(name);
        }
        node.put(path.get(path.size() - 1), value);
        changed();
    }

    public void remove() {
        removeBelow(root, 0);
        changed();
    }

    /**
     * Removes the path below node, starting at path[depth], and drops the parents it leaves empty.
     */
    @SuppressWarnings("unchecked")
    private void removeBelow(TreeMap<String, Object> node, int depth) {
        String name = path.get(depth);
        if (depth == path.size() - 1) {
            node.remove(name);
        } else if (node.get(name) instanceof TreeMap) {
            TreeMap<String, Object> next = (TreeMap<String, Object>) node.get(name);
            removeBelow(next, depth + 1);
            if (next.isEmpty()) {
                node.remove(name);
            }
        }
    }

    public void readOnce(DataListener listener) {
        listener.onData(snapshot());
    }

    public void listen(DataListener listener) {
        listeners.add(new AbstractMap.SimpleEntry<>(this, listener));
        listener.onData(snapshot());
    }

    private void changed() {
        for (Map.Entry<DatabaseRef, DataListener> entry : new ArrayList<>(listeners)) {
            List<String> listened = entry.getKey().path;
            int shorter = Math.min(listened.size(), path.size());
            if (listened.subList(0, shorter).equals(path.subList(0, shorter))) {
                entry.getValue().onData(entry.getKey().snapshot());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot() {
        Object value = root;
        for (String name : path) {
            value = value instanceof TreeMap ? ((TreeMap<String, Object>) value).get(name) : null;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), copy(value));
    }

    /**
     * A snapshot holds a copy, so that writing while its children are read changes nothing in it.
     */
    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof TreeMap)) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy.isEmpty() ? null : copy;
    }

}
