/* Stand-in for com.lzy.okhttpserver's download listener (not served): told on the main thread as a task moves. */
package com.lzy.okhttpserver.download;

public interface DownloadListener {
    void onProgress(DownloadInfo info);
}
