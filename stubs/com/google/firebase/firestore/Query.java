// Stand-in for Firebase Firestore (not served here): a query over the documents of one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Query {
    final String path;

    Query(String path) {
        this.path = path;
    }

    public Task<QuerySnapshot> get() {
        // The task is already complete, unlike Firestore's read.
        return Tasks.forResult(new QuerySnapshot(DocumentStore.query(path)));
    }
}
