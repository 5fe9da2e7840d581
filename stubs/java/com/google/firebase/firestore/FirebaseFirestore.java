// Stand-in for Cloud Firestore (firebase-firestore is not served): a small in-memory document store
// with the collection, document, query and snapshot-listener calls the app makes. The backend (and
// its replacement, or a test) writes into the same store through getInstance().
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Collection path ("messages", "messages/ID/received") to its documents by id. */
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();

    /**
     * Needs no initialized FirebaseApp, unlike Firestore's getInstance, which throws
     * IllegalStateException when the default app is missing.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Stores (or replaces) one document and lets the listeners of its collection see the change. */
    void write(String path, String id, Map<String, Object> data) {
        List<Query.Registration> affected = new ArrayList<>();
        synchronized (this) {
            Map<String, Map<String, Object>> documents = collections.get(path);
            if (documents == null) collections.put(path, documents = new LinkedHashMap<>());
            Map<String, Object> stored = new HashMap<>();
            // Firestore keeps whole numbers as Long and decimals as Double.
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object value = entry.getValue();
                // Only top-level values are converted here, while Firestore also reads numbers
                // inside nested maps and lists back as Long or Double.
                if (value instanceof Integer || value instanceof Short || value instanceof Byte) value = ((Number) value).longValue();
                if (value instanceof Float) value = ((Float) value).doubleValue();
                stored.put(entry.getKey(), value);
            }
            documents.put(id, stored);
            for (Query.Registration registration : registrations) {
                if (registration.query.path.equals(path)) affected.add(registration);
            }
        }
        for (Query.Registration registration : affected) registration.refresh();
    }
}
