// Stand-in for FirebaseUI's AuthUI: its sign-in intent opens SignInStandInActivity, which signs the stand-in FirebaseAuth in.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.List;

public class AuthUI {

    private final Context context;

    private AuthUI(Context context) {
        this.context = context;
    }

    /**
     * For the default FirebaseApp, which must have been initialised.
     */
    public static AuthUI getInstance() {
        return new AuthUI(FirebaseApp.getInstance().getApplicationContext());
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public class SignInIntentBuilder {
        private int theme;
        private int logo;

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        /**
         * The stand-in screen always signs in by e-mail, whatever providers are given.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        /**
         * The stand-in screen keeps no credentials, so there is nothing to turn off.
         */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            return new Intent(context, SignInStandInActivity.class)
                    .putExtra(SignInStandInActivity.EXTRA_THEME, theme)
                    .putExtra(SignInStandInActivity.EXTRA_LOGO, logo);
        }
    }

    /**
     * A sign-in provider; the stand-in screen does not tell them apart.
     */
    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
