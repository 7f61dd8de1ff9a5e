// Stand-in for Firestore's ListenerRegistration: removes a snapshot listener from the in-memory database.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
