// Stand-in for the Firebase Realtime Database: an in-memory tree for this app's presence and server clock, not the Google client.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The tree lives for the process. ".info/connected" is true and ".info/serverTimeOffset" is 0:
 * this device is the server. Value listeners are called on the main thread, as the real client
 * does.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();
    private final Map<ValueEventListener, Runnable> refreshes = new HashMap<>();

    private FirebaseDatabase() {
        write(".info/connected", true);
        write(".info/serverTimeOffset", 0d);
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /**
     * The tree is kept in memory either way.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    //---------------------------------------------------------------------------------------------

    /** "a//b/" → "a/b". */
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(name);
        }
        return out.toString();
    }

    /** A copy of the value at the path: a HashMap for a node with children, or null. */
    @SuppressWarnings("unchecked")
    synchronized Object read(String path) {
        Object node = root;
        for (String name : path.isEmpty() ? new String[0] : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(name);
        }
        return copy(node);
    }

    /**
     * Sets the value (null removes it, and then any node left without children), then lets every
     * value listener look again.
     */
    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        if (ServerValue.TIMESTAMP.equals(value))
            value = System.currentTimeMillis() + ((Double) read(".info/serverTimeOffset")).longValue();
        String[] names = path.split("/");
        List<Map<String, Object>> nodes = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < names.length - 1; i++) {
            nodes.add(node);
            Object child = node.get(names[i]);
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new HashMap<String, Object>();
                node.put(names[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value != null) node.put(names[names.length - 1], copy(value));
        else {
            node.remove(names[names.length - 1]);
            for (int i = nodes.size() - 1; i >= 0 && node.isEmpty(); i--) {
                nodes.get(i).remove(names[i]);
                node = nodes.get(i);
            }
        }
        new Handler(Looper.getMainLooper()).post(this::refreshListeners);
    }

    /**
     * Calls the listener on the main thread now and whenever the value at the path changes, until
     * unlisten.
     */
    void listen(String path, ValueEventListener listener) {
        Object[] last = {null};
        boolean[] first = {true};
        Runnable refresh = () -> {
            Object now = read(path);
            if (!first[0] && Objects.equals(last[0], now)) return;
            first[0] = false;
            last[0] = now;
            listener.onDataChange(new DataSnapshot(copy(now)));
        };
        synchronized (this) {
            listeners.add(refresh);
            refreshes.put(listener, refresh);
        }
        new Handler(Looper.getMainLooper()).post(refresh);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.remove(refreshes.remove(listener));
    }

    private void refreshListeners() {
        List<Runnable> now;
        synchronized (this) {
            now = new ArrayList<>(listeners);
        }
        for (Runnable refresh : now) refresh.run();
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
            map.put(e.getKey(), copy(e.getValue()));
        return map;
    }
}
