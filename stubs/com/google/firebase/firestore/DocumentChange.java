// Stand-in for Firestore's DocumentChange: how one document entered, changed in or left a query's result.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {ADDED, MODIFIED, REMOVED}

    private final DocumentSnapshot document;
    private final Type type;

    DocumentChange(DocumentSnapshot document, Type type) {
        this.document = document;
        this.type = type;
    }

    /**
     * For REMOVED, the document as it last was in the result.
     */
    public DocumentSnapshot getDocument() {
        return document;
    }

    public Type getType() {
        return type;
    }
}
