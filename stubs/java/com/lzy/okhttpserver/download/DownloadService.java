/* Stand-in for com.lzy.okhttpserver's DownloadService (not served): hands out the one DownloadManager. */
package com.lzy.okhttpserver.download;

import android.content.Context;

public class DownloadService {
    private static DownloadManager manager;

    /**
     * Ignores the context and starts no service, unlike the library, which starts its
     * DownloadService here.
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (manager == null) {
            manager = new DownloadManager();
        }
        return manager;
    }
}
