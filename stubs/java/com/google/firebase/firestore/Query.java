// Stand-in for Firestore's Query (firebase-firestore is not served): equality and greater-than
// filters, one ascending order, one-time reads and snapshot listeners that see later writes.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseFirestore store;
    final String path;
    private final Query parent;
    private final Object[] clause;

    Query(FirebaseFirestore store, String path, Query parent, Object[] clause) {
        this.store = store;
        this.path = path;
        this.parent = parent;
        this.clause = clause;
    }

    public Query whereEqualTo(String field, Object value) {
        return new Query(store, path, this, new Object[]{"==", field, value});
    }

    public Query whereGreaterThan(String field, Object value) {
        return new Query(store, path, this, new Object[]{">", field, value});
    }

    /**
     * Documents that lack the field are not filtered out here, while Firestore's orderBy leaves
     * them out of the result.
     */
    public Query orderBy(String field) {
        return new Query(store, path, this, new Object[]{"order", field, null});
    }

    /**
     * The task is already complete when returned, and its snapshot lists no document changes,
     * while Firestore's get completes later, after the read.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(run(), new ArrayList<DocumentChange>()));
    }

    /** The listener first gets every matching document as ADDED, then each change, on the main thread. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(this, listener);
        synchronized (store) {
            store.registrations.add(registration);
        }
        registration.refresh();
        return registration;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        return a.getClass() == b.getClass() && a instanceof Comparable ? ((Comparable) a).compareTo(b) : (a.equals(b) ? 0 : 1);
    }

    private boolean matches(Map<String, Object> data) {
        for (Query q = this; q.clause != null; q = q.parent) {
            Object value = data.get((String) q.clause[1]);
            if (!data.containsKey((String) q.clause[1])) return false;
            if (q.clause[0].equals("==") && compare(value, q.clause[2]) != 0) return false;
            if (q.clause[0].equals(">") && (value == null || compare(value, q.clause[2]) <= 0)) return false;
        }
        return true;
    }

    /** The matching documents, in the order asked for, else by id. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (store) {
            Map<String, Map<String, Object>> documents = store.collections.get(path);
            if (documents != null) {
                for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
                    if (matches(entry.getValue())) result.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
                }
            }
        }
        String order = null;
        for (Query q = this; q.clause != null && order == null; q = q.parent) {
            if (q.clause[0].equals("order")) order = (String) q.clause[1];
        }
        final String field = order;
        Collections.sort(result, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                return field == null ? a.getId().compareTo(b.getId()) : Query.compare(a.get(field), b.get(field));
            }
        });
        return result;
    }

    static class Registration implements ListenerRegistration {
        final Query query;
        private final EventListener<QuerySnapshot> listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Map<String, Map<String, Object>> seen;
        private boolean removed;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Compares the current result with the last one sent and posts the differences. */
        synchronized void refresh() {
            boolean first = seen == null;
            Map<String, Map<String, Object>> previous = first ? new LinkedHashMap<String, Map<String, Object>>() : seen;
            List<QueryDocumentSnapshot> documents = query.run();
            List<DocumentChange> changes = new ArrayList<>();
            seen = new LinkedHashMap<>();
            for (QueryDocumentSnapshot document : documents) {
                Map<String, Object> before = previous.remove(document.getId());
                if (before == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                else if (!before.equals(document.getData())) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                seen.put(document.getId(), document.getData());
            }
            for (Map.Entry<String, Map<String, Object>> gone : previous.entrySet()) {
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new QueryDocumentSnapshot(gone.getKey(), gone.getValue())));
            }
            if (!first && changes.isEmpty()) return;
            final QuerySnapshot snapshot = new QuerySnapshot(documents, changes);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (query.store) {
                query.store.registrations.remove(this);
            }
        }
    }
}
