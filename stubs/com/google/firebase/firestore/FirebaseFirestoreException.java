// Stand-in for FirebaseFirestoreException: an error of the in-memory database, with its status code.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    /**
     * The status codes the callers know (7, 8, 14) and the one this database raises (5).
     */
    public enum Code {
        NOT_FOUND(5),
        PERMISSION_DENIED(7),
        RESOURCE_EXHAUSTED(8),
        UNAVAILABLE(14);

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
