/* Stand-in for com.lzy.okhttpserver's task record (not served): one download, its size, progress and state. */
package com.lzy.okhttpserver.download;

import java.io.File;

public class DownloadInfo {
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private final String fileName;
    private final String fileHash;
    private final File target;
    volatile int state = WAITING;
    volatile long downloadLength;
    volatile long totalLength = -1;
    volatile DownloadListener listener;

    DownloadInfo(String fileName, String fileHash, File target) {
        this.fileName = fileName;
        this.fileHash = fileHash;
        this.target = target;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public File getTargetFile() {
        return target;
    }

    public int getState() {
        return state;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    /** -1 while unknown. */
    public long getTotalLength() {
        return totalLength;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
