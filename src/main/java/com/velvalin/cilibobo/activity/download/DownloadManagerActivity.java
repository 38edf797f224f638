/*
 * Shows every download task from the download manager in a vertical list, one row per task with
 * its file name and a state text. doBusiness fetches the task list once and hands that same list
 * to TaskAdapter, then attaches one shared listener to each task. Progress callbacks look the task
 * up in that list and redraw only its row. destroy detaches the listener from every task again.
 */
package com.velvalin.cilibobo.activity.download;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.adapter.RecyclerViewAdapter;
import com.velvalin.cilibobo.adapter.ViewHolder;
import com.velvalin.cilibobo.base.BaseActivity;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadListener;
import com.lzy.okhttpserver.download.DownloadService;

import java.util.List;

/**
 * 下载中心：列出全部下载任务及其进度或状态
 */
public class DownloadManagerActivity extends BaseActivity {

    @Bind(R.id.lv_downloads) RecyclerView downloadList;

    /**
     * Same list object as the adapter's data, so an index found here is also the adapter position
     * of that row.
     */
    private List<DownloadInfo> tasks;
    private TaskAdapter adapter;

    /**
     * One listener serves all tasks; as an inner object it holds the activity, which is why
     * destroy clears it from each task.
     */
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onProgress(DownloadInfo info) {
            adapter.notifyItemChanged(tasks.indexOf(info));
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.activity_download_manager;
    }

    @Override
    public void initView(View view) {
        TextView title = findViewById(R.id.toolbar_center);
        title.setText(getString(R.string.toolbar_right_label));
        title.setVisibility(View.VISIBLE);
        downloadList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void doBusiness(Context mContext) {
        tasks = DownloadService.getDownloadManager(this).getAllTask();
        adapter = new TaskAdapter(this, tasks);
        downloadList.setAdapter(adapter);
        for (DownloadInfo info : tasks) {
            info.setListener(listener);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        for (DownloadInfo info : tasks) {
            info.setListener(null);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * For a running task of known size the percentage is computed in long arithmetic, multiplying
     * before dividing: 52428800 of 104857600 bytes gives 50, shown as 下载中 50%. A total of zero or
     * less skips the percentage and so never divides by zero. Any state other than downloading,
     * finished or error shows as waiting.
     */
    private static String stateText(DownloadInfo info) {
        switch (info.getState()) {
            case DownloadInfo.DOWNLOADING:
                return info.getTotalLength() > 0 ? "下载中 " + info.getDownloadLength() * 100 / info.getTotalLength() + "%" : "下载中";
            case DownloadInfo.FINISH:
                return "已完成";
            case DownloadInfo.ERROR:
                return "下载失败";
            default:
                return "等待中";
        }
    }

    private static class TaskAdapter extends RecyclerViewAdapter {
        TaskAdapter(Context ctx, List<DownloadInfo> values) {
            super(ctx, values);
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.item_download_task;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The rows are DownloadInfo objects, because doBusiness passes the task list as the
            // data.
            DownloadInfo info = (DownloadInfo) getDatas().get(position);
            holder.setTextView(R.id.task_name, info.getFileName());
            holder.setTextView(R.id.task_state, stateText(info));
        }
    }
}
