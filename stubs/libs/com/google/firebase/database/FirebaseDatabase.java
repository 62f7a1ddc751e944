// Stand-in for Firebase Realtime Database (not served here): the entry point; one in-memory tree per database URL.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

public class FirebaseDatabase {
    /** The tree used by an app whose options name no database URL. */
    static final String DEFAULT_URL = "https://default-rtdb.firebaseio.com";

    private final Repo repo;

    private FirebaseDatabase(Repo repo) {
        this.repo = repo;
    }

    public static FirebaseDatabase getInstance() {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            return getInstance(DEFAULT_URL);
        }
        return getInstance(app);
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        String url = app.getOptions().getDatabaseUrl();
        return getInstance(url == null || url.isEmpty() ? DEFAULT_URL : url);
    }

    public static FirebaseDatabase getInstance(String url) {
        String key = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return new FirebaseDatabase(Repo.forUrl(key));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(repo, DatabaseReference.parsePath(path));
    }
}
