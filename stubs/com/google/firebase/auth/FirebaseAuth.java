// Stand-in for Firebase Authentication: keeps who is signed in on this device; no accounts, passwords or server.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Nobody is signed in at process start. Listeners are called on the main thread when added and
 * on every sign-in and sign-out, as the real client does.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        if (currentUser == null) return;
        currentUser = null;
        notifyListeners();
    }

    /**
     * Used by the stand-in sign-in screen (com.firebase.ui.auth.SignInStandInActivity): signs in
     * as the e-mail address. The same address always gives the same uid; the display name is the
     * part before '@'.
     */
    public void signInWithEmail(String email) {
        String address = email.trim().toLowerCase(Locale.ROOT);
        String uid = UUID.nameUUIDFromBytes(address.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        int at = address.indexOf('@');
        currentUser = new FirebaseUser(uid, address, at < 0 ? address : address.substring(0, at));
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners)
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }
}
