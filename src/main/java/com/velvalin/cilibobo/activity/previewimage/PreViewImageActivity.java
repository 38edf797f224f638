/*
 * Shows one image for the resource id passed in the starting intent. initView reads the id, and
 * doBusiness posts it to the server, where the answer's state and obj fields decide the outcome.
 * On state 200 with a playUrl, Glide loads that address with a Cookie header built from the
 * answer. Every other outcome shows a toast or dialog and closes the activity.
 */
package com.velvalin.cilibobo.activity.previewimage;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.base.BaseActivity;
import com.velvalin.cilibobo.tool.L;
import com.velvalin.cilibobo.tool.ToolAlert;
import com.velvalin.cilibobo.tool.ToolJson;
import com.velvalin.cilibobo.utils.Constants;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 图片预览界面
 *
 */
public class PreViewImageActivity extends BaseActivity {

    /**
     * Read from the intent extra ziyuanId and sent as the only request parameter; it is null if
     * the extra is absent.
     */
    private String ziyuanId;

    @Bind(R.id.preview_img)ImageView preViewImg;

    /**
     * Set together, only just before Glide loads them.
     */
    private String imgUrl;
    private String cookie;

    @Override
    public int bindLayout() {
        initToolBar = false;
        return R.layout.activity_pre_view_image;
    }

    @Override
    public void initView(View view) {
        ziyuanId = getIntent().getStringExtra("ziyuanId");
    }

    @Override
    public void doBusiness(Context mContext) {
        String url = "http://203.0.113.10/getZiyuanById.html";

        L.e("===========  ziyuanId = " + ziyuanId);
        // Tagged with this activity. The connect timeout is the app-wide 20 seconds.
        OkHttpUtils
                .post(url)
                .tag(this)
                .connTimeOut(Constants.MY_SOCKET_TIMEOUT_MS)
                .params("ziyuanId", ziyuanId)
                .execute(new StringCallback() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The state arrives as a string and is parsed to an int. 200 is the
                            // only success value; anything else takes the dialog branch below.
                            if(Integer.parseInt(jsonObject.getString("state")) == 200){

                                L.e("-----------state = " + jsonObject.toString());
                                // json2Map turns the whole answer into nested maps, and obj is
                                // cast to a string map. If obj is absent, get returns null and the
                                // not-found toast runs.
                                Map<String, String> mapData = (Map<String, String>) ToolJson.json2Map(jsonObject).get("obj");
                                if (mapData != null && mapData.get("playUrl") != null) {

                                    imgUrl = mapData.get("playUrl");
                                    // The header value always starts with a fixed prefix, so a
                                    // missing cookie still yields a non-empty value that ends in
                                    // the text null.
                                    cookie = "FTN5K=" + mapData.get("cookie");

                                    // The file is fetched with its cookie. If the image cannot be
                                    // loaded, Glide shows the default download icon instead.
                                    Glide.with(PreViewImageActivity.this)
                                            .load(new GlideUrl(imgUrl, new LazyHeaders.Builder().addHeader("Cookie", cookie).build()))
                                            .error(R.mipmap.defult_down_ico)
                                            .into(preViewImg);

                                } else {
                                    // 找不到图片
                                    ToolAlert.toast(getContext(), "找不到图片", 4000);
                                    getContext().finish();
                                }
                            }
                            else
                            {
                                // The error message is the obj string. getString throws
                                // JSONException when obj is missing, which lands in the catch
                                // below.
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                                dialogBuilder.setTitle(getString(R.string.dialog_title));
                                dialogBuilder.setMessage(jsonObject.getString("obj"));
                                dialogBuilder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        getContext().finish();

                                    }
                                });
                                // The OK button and any other dismissal, such as the back key,
                                // both end the activity, so no screen without an image is left
                                // open.
                                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                        getContext().finish();

                                    }
                                });
                                dialogBuilder.create().show();
                            }

                        } catch (JSONException e) {
                            // Malformed JSON ends as a failed request does.
                            e.printStackTrace();
                            ToolAlert.toastLong(getContext(),getString(R.string.volley_error));
                            getContext().finish();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // A failed request gets the same toast as malformed JSON, and the screen
                        // closes before the library's default handling runs.
                        ToolAlert.toastLong(getContext(),getString(R.string.volley_error));
                        getContext().finish();
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    /**
     * Base-class hooks left empty: this screen does nothing on resume, destroy or click.
     */
    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onClick(View v) {

    }
}
