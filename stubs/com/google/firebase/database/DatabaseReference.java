/*
 * Stand-in for the Firebase Realtime Database (not served by any registry here): a path into the
 * in-memory tree of FirebaseDatabase.
 */
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Skips empty segments and checks no key, whereas Firebase rejects keys containing '.', '#',
     * '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String key : FirebaseDatabase.split(pathString)) {
            if (!key.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(key);
            }
        }
        return new DatabaseReference(database, joined.toString());
    }

    public DatabaseReference getParent() {
        if (path.isEmpty()) {
            return null;
        }
        return new DatabaseReference(database, path.substring(0, Math.max(path.lastIndexOf('/'), 0)));
    }

    /**
     * Returns nothing, unlike Firebase, which returns a Task.
     */
    public void setValue(Object value) {
        database.set(path, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.post(path, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
