// Stand-in for Firestore's EventListener: the callback of a snapshot listener on the in-memory database.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
