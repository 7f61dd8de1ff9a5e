// Stand-in for Firestore's Query: filters over one collection of the in-memory database, listened to live.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * The result is the collection's documents that pass every filter, in id order, at most limit of
 * them. A filter on a field the document does not have fails.
 */
public class Query {

    final FirebaseFirestore firestore;
    final String path;
    private final List<Predicate<Map<String, Object>>> filters;
    private final long limit;
    private final String description;

    Query(FirebaseFirestore firestore, String path, List<Predicate<Map<String, Object>>> filters,
          long limit, String description) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.limit = limit;
        this.description = description;
    }

    /** Numbers compare by value, whole or not. */
    public Query whereEqualTo(String field, Object value) {
        return where(field, " == ", value, false);
    }

    /** Only values of the same kind as the given one compare (strings with strings, ...). */
    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, " >= ", value, true);
    }

    public Query limit(long limit) {
        return new Query(firestore, path, filters, limit, description + " limit " + limit);
    }

    /**
     * The first snapshot has every document of the result as ADDED; later ones, after a write,
     * have those that entered the result (ADDED), changed in it (MODIFIED) or left it (REMOVED).
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        boolean[] first = {true};
        return firestore.listen(() -> {
            LinkedHashMap<String, Map<String, Object>> now = result();
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : last.entrySet())
                if (!now.containsKey(e.getKey()))
                    changes.add(new DocumentChange(new DocumentSnapshot(e.getKey(), e.getValue()),
                            DocumentChange.Type.REMOVED));
            for (Map.Entry<String, Map<String, Object>> e : now.entrySet()) {
                Map<String, Object> old = last.get(e.getKey());
                if (old != null && old.equals(e.getValue())) continue;
                changes.add(new DocumentChange(new DocumentSnapshot(e.getKey(), e.getValue()),
                        old == null ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED));
            }
            if (changes.isEmpty() && !first[0]) return;
            first[0] = false;
            last.clear();
            last.putAll(now);
            listener.onEvent(new QuerySnapshot(changes), null);
        });
    }

    @Override
    public String toString() {
        return description;
    }

    //---------------------------------------------------------------------------------------------

    private Query where(String field, String operator, Object value, boolean atLeast) {
        Object wanted = ObjectMapping.toTree(value);
        List<Predicate<Map<String, Object>>> more = new ArrayList<>(filters);
        more.add(document -> matches(FirebaseFirestore.getField(document, field), wanted, atLeast));
        return new Query(firestore, path, more, limit, description + " where " + field + operator + value);
    }

    @SuppressWarnings("unchecked")
    private static boolean matches(Object actual, Object wanted, boolean atLeast) {
        if (actual == FirebaseFirestore.MISSING) return false;
        if (actual instanceof Number && wanted instanceof Number && !(actual instanceof Long && wanted instanceof Long)) {
            actual = ((Number) actual).doubleValue();
            wanted = ((Number) wanted).doubleValue();
        }
        if (!atLeast) return Objects.equals(actual, wanted);
        return actual != null && wanted != null && actual.getClass() == wanted.getClass()
                && actual instanceof Comparable && ((Comparable<Object>) actual).compareTo(wanted) >= 0;
    }

    /** Copies of the result's documents, by id. */
    private LinkedHashMap<String, Map<String, Object>> result() {
        LinkedHashMap<String, Map<String, Object>> documents = firestore.readCollection(path);
        long kept = 0;
        for (Iterator<Map<String, Object>> i = documents.values().iterator(); i.hasNext(); ) {
            Map<String, Object> document = i.next();
            boolean passes = limit < 0 || kept < limit;
            for (Predicate<Map<String, Object>> filter : filters) passes = passes && filter.test(document);
            if (passes) kept++;
            else i.remove();
        }
        return documents;
    }
}
