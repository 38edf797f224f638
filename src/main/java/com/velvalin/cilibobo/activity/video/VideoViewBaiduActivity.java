/*
 * Plays one video from the server. initView reads the launch extras and doBusiness posts them; the
 * string callback then parses the JSON reply. On state 200 with a play URL the callback sets the
 * toolbar title and starts the VideoView with a cookie header; in every other case it tells the
 * user and closes the screen. destroy stops playback, and it runs before the base unbinds the
 * view, so videoView is still set there.
 */
package com.velvalin.cilibobo.activity.video;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.VideoView;

import butterknife.Bind;

import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.base.BaseActivity;
import com.velvalin.cilibobo.tool.ToolAlert;
import com.velvalin.cilibobo.tool.ToolJson;
import com.velvalin.cilibobo.tool.ToolString;
import com.velvalin.cilibobo.utils.Constants;
import com.velvalin.cilibobo.view.MarqueeText;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放界面：页面链接给 ziyuanId，视频列表给 fileHash 与 fileName
 */
public class VideoViewBaiduActivity extends BaseActivity {

    @Bind(R.id.video_view) VideoView videoView;

    /**
     * Each of these is null when the launching intent lacks that extra, since getStringExtra
     * returns null for a missing key.
     */
    private String ziyuanId;
    private String fileHash;
    private String fileName;

    @Override
    public int bindLayout() {
        return R.layout.activity_video_view_baidu;
    }

    @Override
    public void initView(View view) {
        ziyuanId = getIntent().getStringExtra("ziyuanId");
        fileHash = getIntent().getStringExtra("fileHash");
        fileName = getIntent().getStringExtra("fileName");
    }

    @Override
    public void doBusiness(Context mContext) {
        String url = "http://203.0.113.10/getZiyuanById.html";

        // 只发送启动时给出的那个参数
        OkHttpUtils
                .post(url)
                .tag(this)
                .connTimeOut(Constants.MY_SOCKET_TIMEOUT_MS)
                .params("ziyuanId", ziyuanId)
                .params("fileHash", fileHash)
                .execute(new StringCallback() {
                    // Receives the raw body text. The reply must be a JSON object whose state
                    // field reads as an integer, and whose obj field holds either the video data
                    // or an error message.
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getString also coerces a numeric state, so both 200 and "200" pass
                            // this test.
                            if (Integer.parseInt(jsonObject.getString("state")) == 200) {
                                // obj is read as a map of names to values; a missing obj gives
                                // null and falls into the not-found branch.
                                Map<String, String> mapData = (Map<String, String>) ToolJson.json2Map(jsonObject).get("obj");
                                if (mapData != null && mapData.get("playUrl") != null) {
                                    MarqueeText title = findViewById(R.id.toolbar_center);
                                    // A file name passed in the intent wins; an empty or missing
                                    // one falls back to the name the server sent.
                                    title.setText(ToolString.isEmpty(fileName) ? mapData.get("name") : fileName);
                                    title.setVisibility(View.VISIBLE);

                                    Map<String, String> headers = new HashMap<String, String>();
                                    // The server's cookie value is sent with the stream request as
                                    // a Cookie header under the fixed name shown.
                                    headers.put("Cookie", "FTN5K=" + mapData.get("cookie"));
                                    videoView.setVideoURI(Uri.parse(mapData.get("playUrl")), headers);
                                    videoView.start();
                                } else {
                                    // A reply without a playable URL closes the screen after the
                                    // toast, because there is nothing to show.
                                    ToolAlert.toast(getContext(), "找不到视频", 4000);
                                    getContext().finish();
                                }
                            } else {
                                // 关闭提示框即关闭界面
                                ToolAlert.dialog(getContext(), jsonObject.getString("obj")).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        getContext().finish();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or that lacks state, ends up here and
                            // is handled like a network error.
                            e.printStackTrace();
                            ToolAlert.toastLong(getContext(), getString(R.string.volley_error));
                            getContext().finish();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // A network or HTTP failure tells the user and closes the screen before
                        // the error is handed to the base callback.
                        ToolAlert.toastLong(getContext(), getString(R.string.volley_error));
                        getContext().finish();
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // Stops any stream the callback may have started when the screen goes away.
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
    }
}
