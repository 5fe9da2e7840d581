/*
 * The four outcomes through which VideoDownloadTask reports each download request.
 */
package com.ellaren.ui.view.download.listener;

/**
 * Result of a recording download request.
 */
public interface DownloadTaskListener {
    void onUnauthorized();

    void onPermissionLost(String message);

    void onDownloadGranted();

    void onError(String message);
}
