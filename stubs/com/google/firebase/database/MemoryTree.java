// Part of the Firebase Realtime Database stand-in (no public counterpart): the in-memory JSON tree.
// A node is a leaf (String, Long, Double, Boolean) or a map of children ordered as the real
// database orders keys (keys that are 32-bit integers first, numerically, then the others as text).
// Empty nodes do not exist: writing null or an empty value removes the node and any parent left empty.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MemoryTree {

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);

    /** A 32-bit integer written without sign, leading zeros or spaces, else null. */
    static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 10) return null;
        if (key.length() > 1 && key.charAt(0) == '0') return null;
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) return null;
        }
        long v = Long.parseLong(key);
        return v <= Integer.MAX_VALUE ? (int) v : null;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** A copy of the node at the path, or null when there is none. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
            if (node == null) return null;
        }
        return copy(node);
    }

    /** Replaces the node at the path with a tree value (null removes it). */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        if (value == null) {
            remove(root, path, 0);
            return;
        }
        TreeMap<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                next = newNode();
                node.put(path.get(i), next);
            }
            node = (TreeMap<String, Object>) next;
        }
        node.put(path.get(path.size() - 1), value);
    }

    /** Removes path[index..] below node; true when node is left empty. */
    @SuppressWarnings("unchecked")
    private static boolean remove(TreeMap<String, Object> node, List<String> path, int index) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            node.remove(key);
        } else {
            Object next = node.get(key);
            if (!(next instanceof TreeMap)) return node.isEmpty();
            if (remove((TreeMap<String, Object>) next, path, index + 1)) node.remove(key);
        }
        return node.isEmpty();
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> out = newNode();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** Answers are given later on the main thread, as the real database does. */
    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
