// Stand-in for the Realtime Database's ValueEventListener: the callback of a value listener on the in-memory tree.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
