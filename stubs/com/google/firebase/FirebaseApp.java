// Stand-in for FirebaseApp (firebase-common): names the default app and keeps its application context.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> apps = new ArrayList<>();

    private final String name;
    private final Context applicationContext;

    private FirebaseApp(String name, Context applicationContext) {
        this.name = name;
        this.applicationContext = applicationContext;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps);
    }

    /**
     * Creates the default app on the first call; later calls return the same app.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        for (FirebaseApp app : apps) {
            if (app.name.equals("[DEFAULT]")) return app;
        }
        FirebaseApp app = new FirebaseApp("[DEFAULT]", context.getApplicationContext());
        apps.add(app);
        return app;
    }

    /**
     * The default app; initializeApp must have run first.
     */
    public static synchronized FirebaseApp getInstance() {
        for (FirebaseApp app : apps) {
            if (app.name.equals("[DEFAULT]")) return app;
        }
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }

    public String getName() {
        return name;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
