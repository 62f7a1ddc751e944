// Stand-in for Firebase Realtime Database (not served here): a location with ordering, range and limit, and its listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final Repo repo;
    final List<String> path;
    private String orderBy; // null (by key), "$key", "$value" or a child path
    private Object start, end;
    private boolean hasStart, hasEnd;
    private int limit;
    private boolean limitLast;

    Query(Repo repo, List<String> path) {
        this.repo = repo;
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addRegistration(new Repo.Registration(this, listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.addRegistration(new Repo.Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.addRegistration(new Repo.Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.removeRegistrations(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.removeRegistrations(path, listener);
    }

    public Query orderByChild(String child) {
        // The real client throws an IllegalArgumentException for "$key" or "$value" here; this
        // stub turns either into a child path of that name instead.
        return copy("$key".equals(child) || "$value".equals(child) ? "/" + child : child);
    }

    public Query orderByKey() {
        return copy("$key");
    }

    public Query orderByValue() {
        return copy("$value");
    }

    /**
     * No check for an earlier startAt or equalTo, which the real client rejects; here a later call
     * replaces the earlier bound.
     */
    public Query startAt(String value) {
        Query q = copy(orderBy);
        q.start = value;
        q.hasStart = true;
        return q;
    }

    public Query startAt(double value) {
        return startAt((String) null).withStart(value);
    }

    public Query startAt(boolean value) {
        return startAt((String) null).withStart(value);
    }

    public Query endAt(String value) {
        Query q = copy(orderBy);
        q.end = value;
        q.hasEnd = true;
        return q;
    }

    public Query endAt(double value) {
        return endAt((String) null).withEnd(value);
    }

    public Query endAt(boolean value) {
        return endAt((String) null).withEnd(value);
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public Query equalTo(double value) {
        return startAt(value).endAt(value);
    }

    public Query equalTo(boolean value) {
        return startAt(value).endAt(value);
    }

    /**
     * Any limit of zero or below means no limit here, since view only applies a limit above zero;
     * the real client rejects such a limit, and a second limit call, with an
     * IllegalArgumentException.
     */
    public Query limitToFirst(int limit) {
        Query q = copy(orderBy);
        q.limit = limit;
        q.limitLast = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy(orderBy);
        q.limit = limit;
        q.limitLast = true;
        return q;
    }

    private Query withStart(Object value) {
        start = CustomClassMapper.serialize(value);
        return this;
    }

    private Query withEnd(Object value) {
        end = CustomClassMapper.serialize(value);
        return this;
    }

    private Query copy(String orderBy) {
        Query q = new Query(repo, path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.limit = limit;
        q.limitLast = limitLast;
        return q;
    }

    /** The node as this query sees it: children ordered, filtered and limited. */
    Object view(Object node) {
        if (orderBy == null && !hasStart && !hasEnd && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(map.entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> Repo.KEY_ORDER.compare(a.getKey(), b.getKey());
        entries.sort(orderBy == null || orderBy.equals("$key") ? byKey
                : Comparator.<Map.Entry<String, Object>, Object>comparing(this::orderValue, Query::compareValues).thenComparing(byKey));
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            Object v = orderBy == null || orderBy.equals("$key") ? e.getKey() : orderValue(e);
            if (hasStart && compareValues(v, start) < 0) continue;
            if (hasEnd && compareValues(v, end) > 0) continue;
            kept.add(e);
        }
        if (limit > 0 && kept.size() > limit) {
            kept = limitLast ? kept.subList(kept.size() - limit, kept.size()) : kept.subList(0, limit);
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) result.put(e.getKey(), e.getValue());
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> entry) {
        if (orderBy.equals("$value")) return entry.getValue();
        Object node = entry.getValue();
        for (String segment : orderBy.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Firebase's value order: null, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
