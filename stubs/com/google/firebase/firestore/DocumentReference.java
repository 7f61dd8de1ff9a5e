// Stand-in for Firestore's DocumentReference: one document's path in the in-memory database, and its reads and writes.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A document's path in the in-memory database: get answers at once from memory, where the real
 * client fetches from the server when online.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(getId(), firestore.read(path)));
    }

    public Task<Void> set(Object data) {
        return firestore.commit(Collections.singletonList(setWrite(data, null)));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return firestore.commit(Collections.singletonList(setWrite(data, options)));
    }

    public Task<Void> update(String field, Object value) {
        return firestore.commit(Collections.singletonList(updateWrite(field, value)));
    }

    public Task<Void> delete() {
        return firestore.commit(Collections.singletonList(documents -> documents.remove(path)));
    }

    /**
     * Delivers the document (or its absence) at once, then again each time it changes.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Object[] last = {null};
        boolean[] first = {true};
        return firestore.listen(() -> {
            Map<String, Object> now = firestore.read(path);
            if (!first[0] && Objects.equals(last[0], now)) return;
            first[0] = false;
            last[0] = now;
            // The error argument is always null here; the real listener can be handed one, such as
            // PERMISSION_DENIED.
            listener.onEvent(new DocumentSnapshot(getId(), now), null);
        });
    }

    //---------------------------------------------------------------------------------------------
    // Writes are taken in their stored form when asked for, and applied at commit.

    /** Without options the document is replaced; with mergeFields only those fields are. */
    FirebaseFirestore.Write setWrite(Object data, SetOptions options) {
        Map<String, Object> tree = ObjectMapping.toMap(data);
        return documents -> {
            if (options == null) {
                documents.put(path, tree);
                return;
            }
            Map<String, Object> old = documents.get(path);
            Map<String, Object> document = old == null ? new LinkedHashMap<>() : ObjectMapping.toMap(old);
            for (String field : options.fields) {
                Object value = FirebaseFirestore.getField(tree, field);
                if (value != FirebaseFirestore.MISSING) FirebaseFirestore.setField(document, field, value);
            }
            documents.put(path, document);
        };
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    FirebaseFirestore.Write updateWrite(String field, Object value) {
        Object tree = ObjectMapping.toTree(value);
        return documents -> {
            Map<String, Object> old = documents.get(path);
            if (old == null)
                throw new FirebaseFirestoreException("No document to update: " + path,
                        FirebaseFirestoreException.Code.NOT_FOUND);
            Map<String, Object> document = ObjectMapping.toMap(old);
            FirebaseFirestore.setField(document, field, tree);
            documents.put(path, document);
        };
    }

    @Override
    public String toString() {
        return path;
    }
}
