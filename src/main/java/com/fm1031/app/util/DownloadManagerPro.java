/*
 * Wraps a DownloadManager supplied by the caller and reads a single row by id, closing the cursor
 * on every path.
 */
package com.fm1031.app.util;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Queries on the system DownloadManager.
 */
public class DownloadManagerPro {

    private final DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * DownloadManager.STATUS_* of the download, or -1 when it is not known.
     */
    public int getStatusById(long downloadId) {
        Cursor c = null;
        try {
            c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            // No row means the id is unknown or the download was removed. -1 reports that, since
            // every DownloadManager STATUS_ constant is positive.
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            return -1;
        } finally {
            // The finally block closes the cursor even when the return happens inside try.
            if (c != null) {
                c.close();
            }
        }
    }
}
