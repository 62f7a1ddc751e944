// Stand-in for Firebase Realtime Database (not served here): one in-memory tree per database URL, its listeners and push ids.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

final class Repo {
    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIndex(a), ib = asIndex(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    /**
     * Data lives only in this process's memory, with one tree per URL, and reaches no server, so
     * it is lost when the process ends.
     */
    private static final Map<String, Repo> REPOS = new HashMap<>();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    final String url;
    private Object root;
    private final Map<String, Object> info = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private Handler handler;

    private Repo(String url) {
        this.url = url;
        // The .info node holds only connected, set once to true and never changed; the real client
        // reports the live connection state there and also serverTimeOffset.
        info.put("connected", Boolean.TRUE);
    }

    static synchronized Repo forUrl(String url) {
        Repo repo = REPOS.get(url);
        if (repo == null) {
            repo = new Repo(url);
            REPOS.put(url, repo);
        }
        return repo;
    }

    static Integer asIndex(String key) {
        if (key.isEmpty() || key.length() > 11 || (key.length() > 1 && key.charAt(0) == '0')) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        StringBuilder id = new StringBuilder(new String(timeChars));
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) lastRandChars[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            for (; i >= 0 && lastRandChars[i] == 63; i--) lastRandChars[i] = 0;
            lastRandChars[i]++;
        }
        for (int c : lastRandChars) id.append(PUSH_CHARS.charAt(c));
        return id.toString();
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        int i = 0;
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            node = info;
            i = 1;
        }
        for (; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    void write(List<String> path, Object value) {
        synchronized (this) {
            root = setAt(root, path, 0, value);
        }
        dispatch();
    }

    void update(List<String> path, Map<List<String>, Object> values) {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> e : values.entrySet()) {
                List<String> full = new ArrayList<>(path);
                full.addAll(e.getKey());
                root = setAt(root, full, 0, e.getValue());
            }
        }
        dispatch();
    }

    /** Copies the maps along the path, so every snapshot handed out stays as it was. */
    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> old = (Map<String, Object>) node;
            map.putAll(old);
        }
        Object child = setAt(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    void addRegistration(Registration registration) {
        synchronized (this) {
            registrations.add(registration);
        }
        dispatch();
    }

    synchronized void removeRegistrations(List<String> path, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener() == listener && r.query.path.equals(path)) registrations.remove(i);
        }
    }

    private synchronized boolean isActive(Registration registration) {
        return registrations.contains(registration);
    }

    /** Works out what each listener has not yet seen and posts it to the main thread. */
    private void dispatch() {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            if (handler == null) handler = new Handler(Looper.getMainLooper());
            for (Registration r : new ArrayList<>(registrations)) {
                Object view = r.query.view(read(r.query.path));
                if (r.valueListener != null) {
                    if (r.delivered && Objects.equals(view, r.last)) continue;
                    r.delivered = true;
                    r.last = view;
                    if (r.once) registrations.remove(r);
                    DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), view);
                    events.add(() -> {
                        if (r.once || isActive(r)) r.valueListener.onDataChange(snapshot);
                    });
                } else {
                    // Only added, changed and removed events come from this comparison;
                    // onChildMoved, which the real client raises when a child's position in the
                    // query order changes, is never raised.
                    Map<String, Object> old = children(r.last);
                    Map<String, Object> now = children(view);
                    r.last = view;
                    for (Map.Entry<String, Object> e : old.entrySet()) {
                        if (!now.containsKey(e.getKey())) {
                            DataSnapshot s = new DataSnapshot(r.query.getRef().child(e.getKey()), e.getValue());
                            events.add(() -> { if (isActive(r)) r.childListener.onChildRemoved(s); });
                        }
                    }
                    String previous = null;
                    for (Map.Entry<String, Object> e : now.entrySet()) {
                        DataSnapshot s = new DataSnapshot(r.query.getRef().child(e.getKey()), e.getValue());
                        String prev = previous;
                        if (!old.containsKey(e.getKey())) {
                            events.add(() -> { if (isActive(r)) r.childListener.onChildAdded(s, prev); });
                        } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                            events.add(() -> { if (isActive(r)) r.childListener.onChildChanged(s, prev); });
                        }
                        previous = e.getKey();
                    }
                }
            }
        }
        for (Runnable event : events) handler.post(event);
    }

    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }
}
