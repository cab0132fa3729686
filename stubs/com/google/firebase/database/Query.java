// Stand-in for Firebase Realtime Database (com.google.firebase.database.Query):
// orderByChild (a nested path allowed) / orderByValue with equalTo over the in-memory tree, and
// single reads answered later on the main thread.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each ordering or filter call returns a new Query, and a single read happens only when its posted
 * task runs.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final List<String> orderChild;
    private final boolean orderValue;
    private final boolean filtered;
    private final String equalValue;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, null, false, false, null);
    }

    private Query(FirebaseDatabase database, List<String> path, List<String> orderChild,
                  boolean orderValue, boolean filtered, String equalValue) {
        this.database = database;
        this.path = path;
        this.orderChild = orderChild;
        this.orderValue = orderValue;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String path) {
        List<String> childPath = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) childPath.add(key);
        }
        // A second orderBy call silently replaces the first here, whereas Firebase throws
        // IllegalArgumentException.
        return new Query(database, this.path, childPath, false, filtered, equalValue);
    }

    public Query orderByValue() {
        return new Query(database, path, null, true, filtered, equalValue);
    }

    public Query equalTo(String value) {
        // Calling equalTo again overwrites the value here, whereas Firebase throws.
        return new Query(database, path, orderChild, orderValue, true, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        MemoryTree.onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    /** The data at this location now, ordered and filtered as the query asks. */
    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot() {
        DatabaseReference ref = new DatabaseReference(database, path);
        Object node = database.tree.read(path);
        // Without an orderBy, the equalTo filter is ignored here, whereas Firebase then filters by
        // priority.
        if (orderChild == null && !orderValue) return new DataSnapshot(ref, node);
        if (!(node instanceof Map)) return new DataSnapshot(ref, null);

        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (filtered) {
            List<Map.Entry<String, Object>> kept = new ArrayList<>();
            for (Map.Entry<String, Object> child : children) {
                if (Objects.equals(sortValue(child.getValue()), equalValue)) kept.add(child);
            }
            children = kept;
        }
        Collections.sort(children, (a, b) -> {
            int byValue = compareValues(sortValue(a.getValue()), sortValue(b.getValue()));
            return byValue != 0 ? byValue : MemoryTree.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        if (children.isEmpty()) return new DataSnapshot(ref, null);
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) result.put(child.getKey(), child.getValue());
        return new DataSnapshot(ref, result);
    }

    private Object sortValue(Object child) {
        if (orderValue) return child;
        Object node = child;
        for (String key : orderChild) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Order of values: null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) return Integer.compare(rankA, rankB);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
