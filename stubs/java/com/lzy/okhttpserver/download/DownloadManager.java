/*
 * Stand-in for com.lzy.okhttpserver's DownloadManager (not served): each task really fetches its URL with
 * OkHttp, sending the task's cookie, into Download/ on external storage under the task's name, and keeps
 * its size, progress and state; listeners hear of it on the main thread.
 */
package com.lzy.okhttpserver.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private final List<DownloadInfo> tasks = new ArrayList<DownloadInfo>();
    private final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized DownloadInfo getTaskByHash(String fileHash) {
        for (DownloadInfo info : tasks) {
            if (info.getFileHash().equals(fileHash)) {
                return info;
            }
        }
        return null;
    }

    public synchronized List<DownloadInfo> getAllTask() {
        return new ArrayList<DownloadInfo>(tasks);
    }

    /**
     * The library can pause and resume a task. This stub has no pause, always requests the whole
     * file afresh, and never checks for an existing task with the same hash, so a repeated hash
     * adds a second entry that getTaskByHash never returns.
     */
    public void addTask(String url, String cookie, String fileName, String fileHash, DownloadListener listener) {
        final DownloadInfo info = new DownloadInfo(fileName, fileHash, new File(dir, fileName));
        info.listener = listener;
        synchronized (this) {
            tasks.add(info);
        }
        client.newCall(new Request.Builder().url(url).header("Cookie", cookie).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                update(info, DownloadInfo.ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response body = response) {
                    if (!body.isSuccessful()) {
                        throw new IOException("HTTP " + body.code());
                    }
                    info.totalLength = body.body().contentLength();
                    dir.mkdirs();
                    InputStream in = body.body().byteStream();
                    try (FileOutputStream out = new FileOutputStream(info.getTargetFile())) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            info.downloadLength += len;
                            update(info, DownloadInfo.DOWNLOADING);
                        }
                    }
                    update(info, DownloadInfo.FINISH);
                } catch (IOException e) {
                    update(info, DownloadInfo.ERROR);
                }
            }
        });
    }

    private void update(final DownloadInfo info, int state) {
        info.state = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = info.listener;
                if (listener != null) {
                    listener.onProgress(info);
                }
            }
        });
    }
}
