// Stand-in for Firebase Firestore (not served here): a value computed by the database when it is written.
package com.google.firebase.firestore;

public class FieldValue {
    private final long delta;

    private FieldValue(long delta) {
        this.delta = delta;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    Object applyTo(Object old) {
        if (old instanceof Double) {
            return (Double) old + delta;
        }
        return old instanceof Long ? (Long) old + delta : delta;
    }
}
