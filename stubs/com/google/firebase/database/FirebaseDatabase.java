/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves: one in-memory tree
 * for this process, with no server, no persistence and no sync. Children are kept in Firebase's
 * key order, a write of null removes the node and the parents it leaves empty, numbers are stored
 * as Long and objects through their getters, and every callback is posted to the main looper,
 * never called inline. A write notifies the value listeners on its path, above it and below it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // Keys that are 32-bit integers come first, in numeric order; the others follow as strings.
    private static final Comparator<String> KEY_ORDER = Comparator
            .comparing(FirebaseDatabase::keyAsInt, Comparator.nullsLast(Comparator.naturalOrder()))
            .thenComparing(Comparator.naturalOrder());

    private final Map<String, Object> root = newNode();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void set(String path, Object value) {
        Object data = toData(value);
        String[] keys = split(path);
        if (keys.length == 0) {
            root.clear();
            // A value that is not a map leaves the root empty, whereas Firebase stores a leaf
            // value at the root.
            if (data instanceof Map) {
                root.putAll(castNode(data));
            }
        } else if (data == null) {
            remove(root, keys, 0);
        } else {
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = newNode();
                    node.put(keys[i], child);
                }
                node = castNode(child);
            }
            node.put(keys[keys.length - 1], data);
        }
        for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
            String listened = entry.getKey();
            if (onOneLine(listened, path)) {
                for (ValueEventListener listener : entry.getValue()) {
                    post(listened, listener, false);
                }
            }
        }
    }

    void addListener(String path, ValueEventListener listener) {
        listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        post(path, listener, false);
    }

    void removeListener(String path, ValueEventListener listener) {
        List<ValueEventListener> registered = listeners.get(path);
        if (registered != null) {
            registered.remove(listener);
        }
    }

    /** Delivers the data at path as it stands when the main looper runs the callback. */
    void post(String path, ValueEventListener listener, boolean once) {
        mainHandler.post(() -> {
            List<ValueEventListener> registered = listeners.get(path);
            if (once || (registered != null && registered.contains(listener))) {
                DataSnapshot live = new DataSnapshot(null, root).child(path);
                listener.onDataChange(new DataSnapshot(live.getKey(), copy(live.getValue())));
            }
        });
    }

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static boolean onOneLine(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /** Removes keys[i..] under node; returns whether node is left empty, so its parent drops it. */
    private static boolean remove(Map<String, Object> node, String[] keys, int i) {
        Object child = node.get(keys[i]);
        if (i == keys.length - 1 || (child instanceof Map && remove(castNode(child), keys, i + 1))) {
            node.remove(keys[i]);
        }
        return node.isEmpty();
    }

    private static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putData(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            // An object is stored as its bean properties: getB_val() becomes "b_val".
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                // Only get… methods are read; is… getters and public fields are skipped, unlike
                // Firebase, which maps all three. A List also comes out empty, because get(int) is
                // excluded, so it is stored as null, whereas Firebase stores it as index-keyed
                // children.
                if (name.startsWith("get") && name.length() > 3 && method.getParameterCount() == 0
                        && method.getDeclaringClass() != Object.class) {
                    try {
                        putData(node, Character.toLowerCase(name.charAt(3)) + name.substring(4), method.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("Cannot read " + name + " of " + value, e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putData(Map<String, Object> node, String key, Object value) {
        Object data = toData(value);
        if (data != null) {
            node.put(key, data);
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = newNode();
        for (Map.Entry<String, Object> entry : castNode(node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castNode(Object node) {
        return (Map<String, Object>) node;
    }

    private static Integer keyAsInt(String key) {
        try {
            return key.matches("-?\\d+") ? Integer.valueOf(key) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
