// Stand-in for Firebase Firestore (not served here): a collection path in the in-process database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(DocumentStore.checkPath(path, 1));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }

    public DocumentReference document() {
        return document(DocumentStore.newId());
    }

    /**
     * Task is done at once; Firebase's finishes when the server commits.
     */
    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document();
        reference.set(data);
        return Tasks.forResult(reference);
    }
}
