// Stand-in for Firebase Authentication's FirebaseUser: the user the stand-in FirebaseAuth signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Fields live in memory; updateProfile succeeds at once, unlike the real server call.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private volatile String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.getDisplayName();
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return displayName + " <" + email + "> " + uid;
    }
}
