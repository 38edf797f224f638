/*
 * Download callback that streams a response body into a file and returns that file. It reads in 8
 * KiB chunks on the thread that parses the response, and posts each running total to the main
 * looper. inProgress receives those totals there; it is empty unless a subclass overrides it.
 */
package com.velvalin.cilibobo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.callback.AbsCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 把响应体写入 (destFileDir, destFileName)，并在主线程报告 inProgress(已下载字节数, 总字节数)
 */
public abstract class FileCallBack extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        // The result of mkdirs is ignored: a directory that already exists is fine, and a failure
        // shows up when the file is opened.
        dir.mkdirs();
        File file = new File(dir, destFileName);
        // OkHttp reports -1 when the length is unknown, and that value is passed on unchanged as
        // total.
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                // A copy for the Runnable; each chunk posts its own total, so a 262144-byte body
                // posts at least 32 updates ending at 262144.
                final long finalSum = sum;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(finalSum, total);
                    }
                });
            }
        }
        return file;
    }

    public void inProgress(float progress, long total) {
    }
}
