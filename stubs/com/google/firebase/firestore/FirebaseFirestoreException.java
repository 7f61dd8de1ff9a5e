// Stand-in for FirebaseFirestoreException: an error of the in-memory database, with its status code.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    /** The status code this database raises. */
    public enum Code {
        NOT_FOUND(5);

        private final int value;

        Code(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
