// Stand-in for Firebase Firestore (not served here): the content of one document as read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data == null ? null : DocumentStore.copy(data);
    }

    public String getString(String field) {
        // A dotted name is one key here, not a nested path as in Firestore.
        return data == null ? null : (String) data.get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentStore.toObject(data, valueType);
    }
}
