/*
 * Process-wide, lazily created map from key to RecordInfo. Creation locks on the class and each
 * lookup locks on the instance, so lookups from different threads are serialized.
 */
package app.storage.db;

import app.data.RecordInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The records kept on this device, by key.
 */
public class RecordDb {

    private static RecordDb instance;
    private final Map<String, RecordInfo> records = new HashMap<>();

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized RecordDb getInstance() {
        if (instance == null) {
            instance = new RecordDb();
        }
        return instance;
    }

    /**
     * Null when no record is kept under the key.
     */
    public synchronized RecordInfo queryRecord(String key) {
        return records.get(key);
    }
}
