// Stand-in for Firebase Realtime Database (not served here): a location in the in-memory tree; writes fire the listeners.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, Collections.unmodifiableList(path));
    }

    static List<String> parsePath(String pathString) {
        List<String> segments = new ArrayList<>();
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (!s.equals(".info") && (s.contains(".") || s.contains("#") || s.contains("$") || s.contains("[") || s.contains("]"))) {
                throw new DatabaseException("Invalid Firebase Database path: " + pathString
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            segments.add(s);
        }
        return segments;
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> full = new ArrayList<>(path);
        full.addAll(parsePath(pathString));
        return new DatabaseReference(repo, full);
    }

    public DatabaseReference push() {
        return child(Repo.nextPushId());
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(repo, path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(repo, new ArrayList<>());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * The returned task is already complete when it comes back, because the write only changes the
     * in-memory tree; the real task completes once the server has accepted the write.
     */
    public Task<Void> setValue(Object value) {
        repo.write(path, CustomClassMapper.serialize(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * No check here that one update path lies under another, which the real client rejects with a
     * DatabaseException.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(parsePath(e.getKey()), CustomClassMapper.serialize(e.getValue()));
        }
        repo.update(path, values);
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Segments are joined as they are, while the real reference URL-encodes each key.
        return repo.url + "/" + String.join("/", path);
    }
}
