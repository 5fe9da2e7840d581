/*
 * Sorts the given list in place. Collections.sort is stable, so records with equal dates, and all
 * undated records, keep their relative order.
 */
package com.ellaren.util;

import com.ellaren.model.NotificationHistory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders notification records newest first; records without a date go last.
 */
public class RecordSorter {

    public static void sortDescending(List<NotificationHistory> records) {
        Collections.sort(records, new Comparator<NotificationHistory>() {
            @Override
            public int compare(NotificationHistory a, NotificationHistory b) {
                if (a.getHistoryDate() == null || b.getHistoryDate() == null) {
                    // For example, undated a and dated b give 1 - 0 = 1, so a goes after b. Two
                    // undated records give 0.
                    return (a.getHistoryDate() == null ? 1 : 0) - (b.getHistoryDate() == null ? 1 : 0);
                }
                return b.getHistoryDate().compareTo(a.getHistoryDate());
            }
        });
    }
}
