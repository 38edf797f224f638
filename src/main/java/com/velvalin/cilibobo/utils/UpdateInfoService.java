/*
 * Fetches the update description from a server, decides whether it is newer than the installed
 * app, downloads the APK with progress, and starts installing it. getUpDateInfo must run before
 * isNeedUpdate, because isNeedUpdate reads the updateInfo field it sets. downLoadFile stores the
 * progress dialog and handler in fields. The download callbacks and down then use those fields:
 * progress updates go to the dialog, and on success down posts to the handler. The posted work
 * closes the dialog, runs the signature check in update and launches the installer only when the
 * check passes.
 */
package com.velvalin.cilibobo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.velvalin.cilibobo.callback.FileCallBack;
import com.velvalin.cilibobo.data.UpdateInfo;
import com.velvalin.cilibobo.tool.L;
import com.velvalin.cilibobo.tool.MApplication;
import com.velvalin.cilibobo.tool.ToolFile;
import com.velvalin.cilibobo.tool.ToolFileSize;
import com.lzy.okhttputils.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateInfoService {

    /**
     * Set by getUpDateInfo; isNeedUpdate reads it and fails if it is still unset.
     */
    UpdateInfo updateInfo;
    ProgressDialog progressDialog;
    Handler handler;

    Context context;

    public UpdateInfoService(Context context) {
        this.context = context;
    }

    public UpdateInfo getUpDateInfo() throws Exception {
        String path = "http://203.0.113.1/app/update.txt";
        BufferedReader in = null;
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream())); // 获取服务器连接的输入流
            String result = null;
            while ((result = in.readLine()) != null) {
                // readLine drops line breaks, so a multi-line response is joined into one string
                // before splitting.
                sb.append(result);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Index 0 is skipped. For "a&12&notes&url", the version is "12", the description is
        // "notes" and the URL is "url". Fewer than four fields, or an empty body after a failed
        // read, throws ArrayIndexOutOfBoundsException to the caller.
        String result = sb.toString();
        // 格式：以"&"分隔，第1、2、3段分别为版本号、描述、下载地址
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.setVersion(result.split("&")[1]);
        updateInfo.setDescription(result.split("&")[2]);
        updateInfo.setUrl(result.split("&")[3]);

        this.updateInfo = updateInfo;
        return updateInfo;
    }

    public boolean isNeedUpdate() {
        boolean isUpdate = false;
        String serviceVersion = updateInfo.getVersion();
        Pattern p = Pattern.compile("^\\d+$|-\\d+$");
        Matcher m = p.matcher(serviceVersion);
        // Stays 1 if the installed package cannot be looked up.
        int versionCode = 1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // find takes the first match; a version such as "1.0" matches neither branch, so no update
        // is reported.
        if (m.find() == true) {
            // The matched number ("12", or the "12" of "1.0-12") is compared as an integer. Server
            // 12 against installed 11 needs an update; an equal or lower version does not.
            if (Integer.parseInt(m.group().replace("-", "")) > versionCode) {
                isUpdate = true;
            }
        }
        return isUpdate; // 如果没有，则返回false
    }

    void down() {
        // Posting runs the dialog cancel, the install and removeAll on the handler's thread,
        // whichever thread the download callback uses.
        handler.post(new Runnable() {
            public void run() {
                progressDialog.cancel();
                update();
                MApplication mApplication = (MApplication) context.getApplicationContext();
                mApplication.removeAll();
            }
        });
    }

    void update() {
        // The same directory and name that the download's FileCallBack writes to.
        File apkFile = new File(ToolFile.gainSDCardPath(), Constants.APK_NAME);
        // The installer is launched only when the downloaded archive is the same package and has
        // the same signer set as the running app; otherwise the method only logs.
        if (!isSignedAsInstalledApp(apkFile)) {
            L.e("update: apk package or signature does not match the installed app");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private boolean isSignedAsInstalledApp(File apkFile) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An unparseable archive, missing signatures or a different package name all count as
            // a mismatch.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The signatures are compared as sets, so their order and any duplicates make no
            // difference.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any exception during the check counts as a mismatch, so nothing is installed.
            e.printStackTrace();
            return false;
        }
    }

    public void downLoadFile(final String url, ProgressDialog pDialog, Handler h) {
        // These fields are overwritten on each call and then read by the callbacks and by down.
        progressDialog = pDialog;
        handler = h;
        new Thread() {
            @Override
            public void run() {
                OkHttpUtils
                        .get(url)
                        .execute(new FileCallBack(ToolFile.gainSDCardPath(), Constants.APK_NAME) {

                            @Override
                            public void onResponse(boolean isFromCache, File file, Request request, @Nullable Response response) {
                                L.e("onResponse :" + file.getAbsolutePath());
                                down();
                            }

                            @Override
                            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                                L.e("onError :" + (e != null ? e.getMessage() : null));
                                // On error the dialog is closed and nothing is installed.
                                progressDialog.cancel();
                                super.onError(isFromCache, call, response, e);
                            }

                            @Override
                            public void inProgress(float progress, long total) {
                                // The dialog's maximum is reset from total on each progress
                                // update.
                                progressDialog.setMax((int) total);
                                progressDialog.setProgress((int) progress);
                                Double _total = ToolFileSize.FormetFileSize(total, 3);
                                Double _progress = ToolFileSize.FormetFileSize((int) progress, 3);
                                // Two decimals each, for example 1.5 and 10.25 give
                                // "1.50M/10.25M".
                                progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", _progress, _total));
                            }

                        });
            }
        }.start();
    }

}
