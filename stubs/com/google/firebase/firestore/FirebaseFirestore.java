// Stand-in for Firebase Firestore: an in-memory database for this app, not the Google client.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Documents are kept by path ("E/{id}/K/{kid}") for the life of the process, each a tree of maps,
 * lists and plain values (see ObjectMapping). Writes apply at once; task results and snapshot
 * listeners are delivered on the main thread, as the real client does.
 */
public class FirebaseFirestore {

    /** Marks a field path that is not in a document. */
    static final Object MISSING = new Object();

    private static FirebaseFirestore instance;

    private TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Runnable> listeners = new ArrayList<>();

    /** One write of a commit, applied to the documents as they are after the writes before it. */
    interface Write {
        void apply(TreeMap<String, Map<String, Object>> documents) throws FirebaseFirestoreException;
    }

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * The in-memory database has no settings to apply.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * There is no network: the data is here either way, so both complete at once.
     */
    public Task<Void> enableNetwork() {
        return Tasks.forResult(null);
    }

    public Task<Void> disableNetwork() {
        return Tasks.forResult(null);
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Applies all writes or, if one fails, none; then lets every snapshot listener look again.
     */
    synchronized Task<Void> commit(List<Write> writes) {
        TreeMap<String, Map<String, Object>> next = new TreeMap<>(documents);
        try {
            for (Write w : writes) w.apply(next);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
        documents = next;
        onMainThread(this::refreshListeners);
        return Tasks.forResult(null);
    }

    /** A copy of the document at the path, or null. */
    synchronized Map<String, Object> read(String documentPath) {
        Map<String, Object> data = documents.get(documentPath);
        return data == null ? null : ObjectMapping.toMap(data);
    }

    /** Copies of the documents of the collection, by id in id order. */
    synchronized LinkedHashMap<String, Map<String, Object>> readCollection(String collectionPath) {
        LinkedHashMap<String, Map<String, Object>> out = new LinkedHashMap<>();
        // Every path "collectionPath/..." sorts between "collectionPath/" and "collectionPath0".
        for (Map.Entry<String, Map<String, Object>> e
                : documents.subMap(collectionPath + "/", collectionPath + "0").entrySet()) {
            String id = e.getKey().substring(collectionPath.length() + 1);
            if (!id.contains("/")) out.put(id, ObjectMapping.toMap(e.getValue()));
        }
        return out;
    }

    /**
     * refresh compares what its listener last got with the data now and delivers the difference;
     * it runs once on the main thread after registering and again after every commit.
     */
    ListenerRegistration listen(Runnable refresh) {
        synchronized (this) {
            listeners.add(refresh);
        }
        onMainThread(() -> runIfRegistered(refresh));
        return () -> {
            synchronized (FirebaseFirestore.this) {
                listeners.remove(refresh);
            }
        };
    }

    private void refreshListeners() {
        List<Runnable> now;
        synchronized (this) {
            now = new ArrayList<>(listeners);
        }
        for (Runnable refresh : now) runIfRegistered(refresh);
    }

    private void runIfRegistered(Runnable refresh) {
        synchronized (this) {
            if (!listeners.contains(refresh)) return;
        }
        refresh.run();
    }

    static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    //---------------------------------------------------------------------------------------------
    // Dotted field paths ("rm.uid") inside a document.

    @SuppressWarnings("unchecked")
    static Object getField(Map<String, Object> document, String fieldPath) {
        Object node = document;
        for (String name : fieldPath.split("\\.")) {
            if (!(node instanceof Map) || !((Map<String, Object>) node).containsKey(name)) return MISSING;
            node = ((Map<String, Object>) node).get(name);
        }
        return node;
    }

    /** Sets the value, making maps on the way where there are none. */
    @SuppressWarnings("unchecked")
    static void setField(Map<String, Object> document, String fieldPath, Object value) {
        String[] names = fieldPath.split("\\.");
        Map<String, Object> node = document;
        for (int i = 0; i < names.length - 1; i++) {
            Object child = node.get(names[i]);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(names[i], child);
            }
            node = (Map<String, Object>) child;
        }
        node.put(names[names.length - 1], value);
    }
}
