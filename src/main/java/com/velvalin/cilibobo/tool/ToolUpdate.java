/*
 * Checks for an app update and, if the user agrees, downloads and hands off the new APK.
 * checkUpdate fetches the update info on a background thread and then sends an empty message to
 * handler. handleMessage asks the service whether the server version is newer, and then shows
 * either the update dialog or, if requested, a "latest version" toast. Choosing to update checks
 * external storage and calls downFile. downFile removes any old APK, shows a progress dialog and
 * passes it, together with handler, to the service, which downloads and installs. info and
 * updateInfoService are written on the background thread and read later on handler's thread.
 */
package com.velvalin.cilibobo.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.data.UpdateInfo;
import com.velvalin.cilibobo.utils.Constants;
import com.velvalin.cilibobo.utils.UpdateInfoService;

import java.io.File;

//! 公共类 Update
public class ToolUpdate {
    private ProgressDialog progressDialog; // 进度条
    private Dialog dialog;
    private UpdateInfo info; // 更新内容
    private Context mContext; // 上下文
    UpdateInfoService updateInfoService;

    /**
     * Set by each checkUpdate call; when no update is needed, it decides whether the user still
     * gets a toast.
     */
    private boolean showBackInfo = false;

    public ToolUpdate(Context context) {
        mContext = context;
    }

    public void checkUpdate(boolean showBackInfo) {
        this.showBackInfo = showBackInfo;
        new Thread() {
            @Override
            public void run() {
                try {
                    // The service is kept in a field because handleMessage calls isNeedUpdate on
                    // it, and downFile reuses it for the download.
                    updateInfoService = new UpdateInfoService(mContext);
                    info = updateInfoService.getUpDateInfo();
                    // Posting to handler moves the version check to the thread whose looper
                    // handler was created on. If fetching or parsing fails, nothing is posted and
                    // no dialog or toast appears.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更新提示");
        builder.setMessage(info.getDescription());

        // With cancel off, Back does not close the dialog, so the user has to press one of the two
        // buttons.
        builder.setCancelable(false);

        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 判断SD卡是否存在，并且是否具有读写权限

                if (Environment.getExternalStorageState().equals(

                        Environment.MEDIA_MOUNTED)) {

                    // The download starts only when the external storage state is exactly
                    // MEDIA_MOUNTED; any other state shows the toast below.
                    downFile(info.getUrl());

                } else {
                    Toast.makeText(mContext, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT)

                            .show();

                }

            }

        });

        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                MApplication mApplication = (MApplication) mContext.getApplicationContext();

                mApplication.removeAll();

            }

        });
        builder.create();

        // Once set, dialog stays non-null, so later update messages to this instance do not show a
        // second dialog.
        if (dialog == null) {
            dialog = builder.show();
        }

    }

    // 下载应用
    void downFile(final String url) {
        // This is the same SD-card path and file name that the service downloads to and installs
        // from.
        String apkPath = ToolFile.gainSDCardPath() + "/" + Constants.APK_NAME;
        // An existing APK is deleted first so the download starts without an old file at that
        // path.
        if (ToolFile.isExsit(apkPath)) {
            File apkFile = new File(apkPath);
            ToolFile.deleteFile(apkFile);
        }

        String msg = info.getDescription();
        // If the server gives an empty description, the progress dialog shows a waiting message
        // instead.
        if (ToolString.isEmpty(msg)) {
            msg = "更新中，请稍等....";
        }

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在更新");
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);// 点击对话框以外部分，对话框不消失
        progressDialog.setProgress(0);
        progressDialog.show();

        // handler is passed on so that the post-download work is posted back to its thread.
        updateInfoService.downLoadFile(url, progressDialog, handler);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs ToolUpdate, so
     * that thread must have a Looper and is where the dialogs and toasts run.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Only the empty message from checkUpdate arrives here. Runnables posted to handler
            // by the download run directly and skip handleMessage.
            if (updateInfoService.isNeedUpdate()) {
                showUpdateDialog(); // 这里显示更新对话框
            } else {
                if (showBackInfo) {
                    // 如果现在是最新版本，也要弹出告诉用户现在已经是最新版本
                    ToolAlert.toastLong(mContext, mContext.getString(R.string.checked_update_null));
                }
            }
        }
    };
}
