// Stand-in for Firestore's WriteBatch: writes to the in-memory database kept until commit, then applied all or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(documentRef.setWrite(data, null));
        return this;
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(documentRef.setWrite(data, options));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value) {
        writes.add(documentRef.updateWrite(field, value));
        return this;
    }

    /**
     * Writes are applied in the order given; an update of a document that is not there, even
     * after the writes before it, fails the whole batch.
     */
    public Task<Void> commit() {
        return firestore.commit(writes);
    }
}
