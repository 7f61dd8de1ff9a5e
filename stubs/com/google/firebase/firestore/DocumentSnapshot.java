// Stand-in for Firestore's DocumentSnapshot: a copy of one document of the in-memory database, or its absence.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    /** null when the document does not exist. */
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * A new object of the class filled from the document (see ObjectMapping), or null if it does
     * not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : ObjectMapping.toObject(data, valueType);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{id=" + id + ", data=" + data + "}";
    }
}
