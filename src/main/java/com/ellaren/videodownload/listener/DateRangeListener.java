/*
 * Callbacks that carry picker steps and the finished range from TimerController to its host, plus
 * the host's download or cancel result.
 */
package com.ellaren.videodownload.listener;

import java.io.Serializable;
import java.util.Calendar;

public interface DateRangeListener extends Serializable {
    void onTimeSelected(boolean isInitial, Calendar calendar);
    void onRangeSelected(Calendar initial, Calendar finalTime);

    interface DownloadListener extends Serializable {
        void onDownloadRequested(String description, Calendar initial, Calendar finalTime);
        void onDownloadCancelled();
    }
}
