// Stand-in for Firebase Authentication's UserProfileChangeRequest: the new display name for the stand-in FirebaseUser.
package com.google.firebase.auth;

/**
 * Unset name clears it here; the real request leaves it unchanged.
 */
public class UserProfileChangeRequest {

    private final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static class Builder {
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
