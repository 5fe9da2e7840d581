// Stand-in for Firestore's DocumentReference (firebase-firestore is not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;
    private final String id;

    DocumentReference(FirebaseFirestore store, String path, String id) {
        this.store = store;
        this.path = path;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, path + "/" + id + "/" + name);
    }

    public Task<Void> set(Map<String, Object> data) {
        store.write(path, id, data);
        // Already complete here; Firestore's task waits for the server.
        return Tasks.forResult(null);
    }
}
