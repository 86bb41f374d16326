/*
 * Stand-in for the Firebase Realtime Database (not served by any registry here): a copy of one
 * node of FirebaseDatabase's tree, taken when the callback runs.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Converts only numbers to Integer and otherwise casts, so asking for a model class throws
     * ClassCastException, whereas Firebase maps the node onto that class.
     */
    public <T> T getValue(Class<T> valueType) {
        if (valueType == Integer.class && value instanceof Number) {
            return valueType.cast(((Number) value).intValue());
        }
        return valueType.cast(value);
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String childKey : FirebaseDatabase.split(path)) {
            Object node = snapshot.value instanceof Map ? FirebaseDatabase.castNode(snapshot.value).get(childKey) : null;
            snapshot = new DataSnapshot(childKey, node);
        }
        return snapshot;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : FirebaseDatabase.castNode(value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? FirebaseDatabase.castNode(value).size() : 0;
    }
}
