/*
 * Wraps Firebase Authentication together with the FirebaseUI sign-in screen. Init registers a
 * single auth-state listener, then calls LogIn. When no one is signed in, the listener runs
 * failure. Otherwise it tags Crashlytics with the user's id and email and loads the app user
 * through mUser.ReadCurrentUser, which receives success. LogIn can sign out first, and it launches
 * the sign-in activity unless a user is already signed in; the calling activity receives the
 * result under FAUTH_CODE.
 */
package com.torvenex.for_ev_a.mlib;

import android.app.Activity;
import android.content.Context;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.Objects;

public class mFirebaseAuth {

    /**
     * Filled by getAuth, and it stays null if FirebaseAuth.getInstance throws.
     */
    private static FirebaseAuth firebaseAuth;
    private static FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Request code passed to startActivityForResult; the calling activity must match this value in
     * onActivityResult.
     */
    public static final int FAUTH_CODE = 123;

    public static void Init(Context context, int LogoRes, int AuthThemeRes,boolean logout, Runnable success, Runnable failure)
        {
        mCommon.Log("AUTH", "Init");
        // Each Init replaces the listener of the Init before, so one stands at a time. Firebase
        // calls it on registration and on each sign-in change.
        if (authStateListener != null) getAuth().removeAuthStateListener(authStateListener);
        getAuth().addAuthStateListener(authStateListener = firebaseAuth ->
            {

                mCommon.Log("AUTH", "AuthStateListener: " + firebaseAuth.getCurrentUser());

                // Firebase also calls this listener when it is registered. So if a user is already
                // signed in when Init runs, this goes straight to ReadCurrentUser, even though
                // LogIn then returns early.
                if(firebaseAuth.getCurrentUser() == null)
                    {
                    if(failure != null)
                        failure.run();
                    }
                  else
                    {
                    // A missing uid or email is stored as "-". The Crashlytics keys are set before
                    // the app user is loaded.
                    FirebaseCrashlytics.getInstance().setCustomKey("user_id", Objects.requireNonNullElse(getUser().getUid(), "-"));
                    FirebaseCrashlytics.getInstance().setCustomKey("user_email", Objects.requireNonNullElse(getUser().getEmail(), "-"));

                    mUser.ReadCurrentUser(context, getUser().getUid(), success);
                    }
            });

        LogIn(context, LogoRes, AuthThemeRes, logout);
        }

    private static FirebaseAuth getAuth() {

        if(firebaseAuth == null)
            try
                {
                firebaseAuth = FirebaseAuth.getInstance();
                }
            catch (Exception e)
                { mCommon.AlertET(null, e, ""); }





        return firebaseAuth;
        }

    public static FirebaseUser getUser()
        {
        return getAuth().getCurrentUser();
        }

    public static void LogIn(Context context, int LogoRes, int AuthTheme, boolean logout)
       {
        mCommon.Log("AUTH", "LogIn");

        // With logout, the cached app user is cleared before signing out, so code that reads
        // mUser.currentUser finds no user. Without logout, a user who is already signed in means
        // no sign-in screen is shown.
        if(logout)
            {
            mUser.currentUser = null;
            LogOut();
            }
        else
            if(getUser() != null) return;

        AuthUI.SignInIntentBuilder aib = AuthUI.getInstance().
                createSignInIntentBuilder().
                setTheme(AuthTheme).
                setLogo(LogoRes).
                setAvailableProviders(Arrays.asList(
                                new AuthUI.IdpConfig.EmailBuilder().build(),
                                new AuthUI.IdpConfig.GoogleBuilder().build()
                        ));

           // After a forced logout, Smart Lock is turned off so saved credentials are not offered
           // automatically. context must be an Activity, because the cast that follows throws
           // otherwise.
           if(logout) aib.setIsSmartLockEnabled(false);
        ((Activity)context).startActivityForResult(aib.build(), FAUTH_CODE);
        }

    public static void LogOut()
       {
        mCommon.Log("AUTH", "LogOut");
        getAuth().signOut();
       }

    public static void UpdateName(String displayName)
        {
        // With no signed-in user there is nothing to update. A failure is reported through
        // AlertET; when the task carries no exception, an mException built from the task text is
        // reported instead.
        if(mFirebaseAuth.getAuth().getCurrentUser() == null) return;

        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(displayName)
                .build();



        mFirebaseAuth.getAuth().getCurrentUser().updateProfile(profileUpdates)
                .addOnCompleteListener(task ->
                        {
                        if(! task.isSuccessful())  mCommon.AlertET(null,
                                Objects.requireNonNullElseGet(task.getException(), () -> new mException("UpdateName", task.toString())), "");
                        });

        }
    }
