/*
 * Looks up a record in RecordDb and returns it at once, or null on a miss. When the caller asks to
 * fetch on a miss, it queues a request to SdkContext.getRecord on the one background thread and
 * does not wait for it. Only one instance is built, lazily, by getInstance.
 */
package app.data;

import app.sdk.SdkContext;
import app.storage.db.RecordDb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentCache {
    private static ContentCache instance;
    /**
     * One thread, so fetches run one at a time in the order they were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ContentCache() {
    }

    public static ContentCache getInstance() {
        if (instance == null) {
            instance = new ContentCache();
        }

        return instance;
    }

    /**
     * The result is never the fetched record: a miss returns null even when fetchOnMiss queues a
     * request.
     */
    public RecordInfo fetchItem(final String key, boolean fetchOnMiss) {
        RecordInfo info = RecordDb.getInstance().queryRecord(key);
        if (info == null && fetchOnMiss) {
            // Not cached: request the record in the background
            this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // String.valueOf turns a null key into the text "null" rather than passing
                        // null on.
                        SdkContext.getInstance().getRecord(String.valueOf(key));
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return info;
    }
}
