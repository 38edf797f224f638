/*
 * Lists the files behind one ciId and lets the user open one for playback or queue it for
 * download. doBusiness sets up the pull-to-refresh list and calls queryVideoList, which posts ciId
 * and fills VideoRVAdapter from the answer's obj list. Tapping a row opens VideoViewBaiduActivity
 * with that row's hash and cleaned name. A row's download button stores the name and hash in
 * fields and checks the storage write permission. startDownLoad, reached directly or through
 * onRequestPermissionsResult, then fetches an address and cookie for the hash and adds a
 * DownloadManager task.
 */
package com.velvalin.cilibobo.activity.video;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.adapter.RecyclerViewAdapter;
import com.velvalin.cilibobo.adapter.ViewHolder;
import com.velvalin.cilibobo.base.BaseActivity;
import com.velvalin.cilibobo.data.VideoInfo;
import com.velvalin.cilibobo.tool.AppCacheUtils;
import com.velvalin.cilibobo.tool.ToolAlert;
import com.velvalin.cilibobo.tool.ToolFileSize;
import com.velvalin.cilibobo.tool.ToolJson;
import com.velvalin.cilibobo.tool.ToolNetwork;
import com.velvalin.cilibobo.tool.ToolShare;
import com.velvalin.cilibobo.tool.ToolString;
import com.velvalin.cilibobo.view.MarqueeText;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频直链地址
 */
public class VideoListActivity extends BaseActivity {

    // RecyclerView
    private PullLoadMoreRecyclerView lv_videoList;

    /**
     * Created on the first successful load and reused after it. A refresh clears it first, and the
     * new rows are then appended.
     */
    private VideoRVAdapter mLinkListAdapter;

    @Bind(R.id.toolbar_right) TextView toolbarRightView;

    // 列表数据
    private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

    /**
     * Starts as the intent extra and is overwritten with the first returned row's ciId after each
     * successful load, so later refreshes send that value.
     */
    private String ciId;

    private View collectPopView;
    private PopupWindow pw = null;

    /**
     * Shared download queue. Each bound row asks it by hash whether a task already exists.
     */
    private DownloadManager downloadManager;

    /**
     * These fields carry a button tap's row data to startDownLoad, because the permission answer
     * arrives in onRequestPermissionsResult, which has no row data. They are cleared after an
     * answer that has a playUrl.
     */
    private String fileName;
    private String fileHash;

    @Override
    public int bindLayout() {
        return R.layout.activity_video_list;
    }

    @Override
    public void initView(View view) {
        lv_videoList = view.findViewById(R.id.lv_videoList);

        Intent intent = getIntent();
        ciId = intent.getStringExtra("ciId");
        // A local variable separate from the fileName field; here it only sets the toolbar title.
        String fileName = intent.getStringExtra("fileName");
        MarqueeText title = findViewById(R.id.toolbar_center);
        title.setText(fileName);
        title.setVisibility(View.VISIBLE);

        downloadManager = DownloadService.getDownloadManager(getContext());

        // The WifiRemind value defaults to true, so the Wi-Fi reminder runs unless a stored false
        // turns it off.
        boolean wifiHint = (boolean) ToolShare.getData(getContext(), "WifiRemind", true);
        if (wifiHint) {
            ToolNetwork.getInstance().init(getContext()).wifiOpenRemind();
        }
    }

    @Override
    public void doBusiness(Context mContext) {        // 获取数据
        // 显示刷新
        lv_videoList.setRefreshing(true);
        // Only one page is ever requested, so load-more stays off and onLoadMore below is empty.
        lv_videoList.setHasMore(false);

        // 设置等比例行布局
        lv_videoList.setGridLayout(1);

        // 设置刷新监听
        lv_videoList.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // 清空列表数据
                // No adapter exists while the first list has not loaded.
                if (mLinkListAdapter != null) {
                    mLinkListAdapter.clear();
                }
                // 重新加载数据
                queryVideoList(1001);
            }

            @Override
            public void onLoadMore() {
            }
        });

        // First load. The refresh indicator set above is stopped by setPullLoadMoreCompleted in
        // the response handler.
        queryVideoList(1001);

    }

    /**
     * Posts ciId and renders the answer. A state other than 200, or an obj that is empty or holds
     * no rows, shows a toast and closes the screen. When an adapter already exists, rows are
     * appended to it, so a refresh relies on onRefresh having cleared it first.
     */
    private void queryVideoList(final int requestId) {
        String url = "http://203.0.113.10/getFileRealHash.do";

        OkHttpUtils
                .post(url)
                .tag(this)
                .params("ciId", ciId)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (Integer.parseInt(jsonObject.getString("state")) == 200) {
                                Map<String, Object> data = ToolJson.json2Map(jsonObject);
                                // obj is turned into a string before the check, so a missing obj
                                // is tested as the text null, and an empty list as [].
                                if (ToolString.isEmpty(data.get("obj") + "")) {
                                    ToolAlert.toast(getContext(), "暂无数据", 4000);
                                    getContext().finish();
                                } else {
                                    // Replaces the datas field with the returned list. The first
                                    // load gives this list to the new adapter; later loads pass it
                                    // to addAllItem.
                                    datas = (List<Map<String, Object>>) data.get("obj");
                                    if (datas == null || datas.size() == 0) {
                                        ToolAlert.toast(getContext(), "暂无数据", 4000);
                                        getContext().finish();
                                    } else {
                                        ciId = datas.get(0).get("ciId") + "";

                                        if (mLinkListAdapter == null) {
                                            mLinkListAdapter = new VideoRVAdapter(getContext(), datas);
                                            lv_videoList.setAdapter(mLinkListAdapter);
                                        } else {
                                            mLinkListAdapter.addAllItem(datas);
                                        }
                                        // The same listener field is set again after every load.
                                        mLinkListAdapter.setOnItemClickListener(mVideoListItemClickListener);
                                        mLinkListAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                ToolAlert.toast(getContext(), jsonObject.getString("obj"), 4000);
                                getContext().finish();
                            }

                            // 刷新完毕
                            lv_videoList.setPullLoadMoreCompleted();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToolAlert.toastLong(getContext(), getString(R.string.volley_error));

                            // 刷新完毕
                            lv_videoList.setPullLoadMoreCompleted();
                        }
                    }
                });
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Reads the tapped row from the adapter's data and turns an empty name or hash into "". It
     * strips two marker texts from the name and starts VideoViewBaiduActivity with CLEAR_TOP,
     * which closes any activities above an existing instance of it.
     */
    private AdapterView.OnItemClickListener mVideoListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String, String> item = (Map<String, String>) mLinkListAdapter.getDatas().get(position);
            String fileHash = ToolString.isEmpty(item.get("fileHash")) ? "" : item.get("fileHash");
            String fileName = ToolString.isEmpty(item.get("fileName")) ? "" : item.get("fileName");

            // Removes these marker texts wherever they appear. For example, a name of 【无效链接】a.mp4
            // becomes a.mp4.
            fileName = fileName.replace("【无效链接】", "");
            fileName = fileName.replace("【处理中,请等待】", "");

            Intent intent = new Intent();
            intent.setClass(VideoListActivity.this, VideoViewBaiduActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fileHash", fileHash);
            intent.putExtra("fileName", fileName);
            startActivity(intent);

            mLinkListAdapter.notifyDataSetChanged();

        }
    };

    public class VideoRVAdapter extends RecyclerViewAdapter {
        public VideoRVAdapter(Context ctx, List<?> values) {
            super(ctx, values);
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.item_listview_video;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Map<String, Object> item = (Map<String, Object>) mLinkListAdapter.getDatas().get(position);

            final String curFileName = ToolString.isEmpty(item.get("fileName") + "") ? "" : item.get("fileName") + "";
            // A missing fileSize becomes 0. A present value must be a Double, as the cast
            // requires.
            final double fileSize = (item.get("fileSize") == null) ? 0 : (double) item.get("fileSize");
            final String curFileHash = ToolString.isEmpty(item.get("fileHash") + "") ? "" : item.get("fileHash") + "";

            holder.setTextView(R.id.video_name, curFileName);

            holder.setTextView(R.id.video_size, ToolFileSize.FormetFileSize(fileSize));

            final BootstrapButton downLoad_btn = (BootstrapButton) holder.get(R.id.btn_download);
            // The button state comes from the download queue, not from the row data. A hash that
            // is already queued shows as added, with no click action.
            if (downloadManager.getTaskByHash(curFileHash) == null) {
                // A recycled row may still show the added state of another item.
                downLoad_btn.setText(getString(R.string.download_button));
                downLoad_btn.setBootstrapBrand(DefaultBootstrapBrand.PRIMARY);
                downLoad_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 修改按钮状态
                        downLoad_btn.setText(getString(R.string.download_status_exist));
                        downLoad_btn.setBootstrapBrand(DefaultBootstrapBrand.REGULAR);
                        downLoad_btn.setOnClickListener(null);

                        VideoListActivity.this.fileName = curFileName;
                        VideoListActivity.this.fileHash = curFileHash;

                        // 运行时获取SD卡写权限
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 0 is what doNext checks to resume the download once the
                            // user answers.
                            ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        } else {
                            startDownLoad();
                        }
                    }
                });
            } else {
                // 修改按钮状态
                downLoad_btn.setText(getString(R.string.download_status_exist));
                downLoad_btn.setBootstrapBrand(DefaultBootstrapBrand.REGULAR);
                downLoad_btn.setOnClickListener(null);
            }
        }
    }

    /**
     * Needs both fields set; with either one empty it only shows an error dialog. Otherwise it
     * posts the hash. On state 200 with a playUrl, it builds a VideoInfo and adds a task unless
     * one with the same hash exists, then caches that VideoInfo under its address.
     */
    private void startDownLoad() {
        if(!ToolString.isEmpty(fileName) && !ToolString.isEmpty(fileHash)){
            ToolAlert.toastLong(getContext(), getString(R.string.download_msg_start));
            // Kept for this request's answer, as another tap may change the fields before it comes.
            final String curFileName = fileName;
            final String curFileHash = fileHash;

            String url = "http://203.0.113.10/getZiyuanById.html";

            OkHttpUtils
                    .post(url)
                    .tag(this)
                    .params("fileHash", curFileHash)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if(Integer.parseInt(jsonObject.getString("state")) == 200){

                                    Map<String, String> mapData = (Map<String, String>) ToolJson.json2Map(jsonObject).get("obj");
                                    if (mapData != null && mapData.get("playUrl") != null) {

                                        String fileUrl = mapData.get("playUrl");
                                        // The cookie is never empty, because it always has the
                                        // prefix, so the check below only filters out an empty
                                        // fileUrl.
                                        String cookie = "FTN5K=" + mapData.get("cookie");
                                        if(!ToolString.isEmpty(fileUrl) && !ToolString.isEmpty(cookie)){
                                            final VideoInfo videoInfo = new VideoInfo();

                                            videoInfo.setCookie(cookie);
                                            videoInfo.setUrl(fileUrl);
                                            videoInfo.setName(curFileName);
                                            videoInfo.setFileHash(curFileHash);

                                            // Checked again because the queue may have gained this
                                            // hash since the row was bound.
                                            if (downloadManager.getTaskByHash(videoInfo.getFileHash()) != null) {
                                                Toast.makeText(getContext(), "任务已经在下载列表中", Toast.LENGTH_SHORT).show();
                                            } else {
                                                downloadManager.addTask(
                                                        videoInfo.getUrl(),
                                                        videoInfo.getCookie(),
                                                        videoInfo.getName(),
                                                        videoInfo.getFileHash(),
                                                        null
                                                );
                                                AppCacheUtils.getInstance(getContext()).put(videoInfo.getUrl(), videoInfo);
                                            }
                                        }

                                        // Cleared so a later permission callback finds empty
                                        // fields and shows the error dialog instead of reusing
                                        // this row.
                                        fileName = null;
                                        fileHash = null;

                                    } else {
                                        // 获取下载资源失败
                                        ToolAlert.toast(getContext(), "获取下载资源失败", 4000);
                                        // Unlike the other failure paths in this method, this one
                                        // closes the whole list screen.
                                        getContext().finish();
                                    }
                                }
                                else
                                {
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                    dialogBuilder.setTitle(getString(R.string.dialog_title));
                                    dialogBuilder.setMessage(jsonObject.getString("obj"));
                                    // The dialog only reports the error: OK closes it and the list
                                    // stays open.
                                    dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    dialogBuilder.create().show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToolAlert.toastLong(getContext(), getString(R.string.volley_error));
                            }
                        }
                    });
        } else {
            ToolAlert.dialog(getContext(),getString(R.string.download_error_null));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // Only the storage request from a download button uses code 0.
        if (requestCode == 0) {
            // An empty result array, which Android gives when the request is interrupted, counts
            // as denied and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownLoad();
            } else {
                // 权限被拒绝执行的操作呢
                ToolAlert.toastLong(getContext(), "下载权限被拒绝，无法进行下载。请选择允许!");
                finish();
            }
        }
    }
}
