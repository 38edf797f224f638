/*
 * Hosts a WebView that shows a remote login page, or the logged-in page when a cookie saved from
 * an earlier session exists, and turns special links from the page into native actions. Links
 * carrying play:, download: or downloadcenter: open a video or image viewer, start a download
 * through a server lookup and the shared DownloadManager, or open the download list. Each finished
 * page writes its session cookie to ToolShare, so the next launch can seed CookieManager before
 * loading. Startup also checks the storage write permission and, when it is granted, an app
 * update. Back presses walk the WebView history before a two-press exit.
 */
package com.velvalin.cilibobo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.velvalin.cilibobo.activity.download.DownloadManagerActivity;
import com.velvalin.cilibobo.activity.previewimage.PreViewImageActivity;
import com.velvalin.cilibobo.activity.video.VideoListActivity;
import com.velvalin.cilibobo.activity.video.VideoViewBaiduActivity;
import com.velvalin.cilibobo.base.BaseActivity;
import com.velvalin.cilibobo.data.VideoInfo;
import com.velvalin.cilibobo.tool.AppCacheUtils;
import com.velvalin.cilibobo.tool.ToolAlert;
import com.velvalin.cilibobo.tool.ToolJson;
import com.velvalin.cilibobo.tool.ToolNetwork;
import com.velvalin.cilibobo.tool.ToolShare;
import com.velvalin.cilibobo.tool.ToolString;
import com.velvalin.cilibobo.tool.ToolUpdate;
import com.velvalin.cilibobo.utils.Constants;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The toolbar fields are assigned directly by MainActivity$$ViewBinder, so they must keep at least
 * package visibility.
 */
public class MainActivity extends BaseActivity {
    @Bind(R.id.toolbar_left) TextView toolbarLeft;
    @Bind(R.id.toolbar_right) TextView toolbarRight;
    @Bind(R.id.toolbar_center) TextView toolbarCenter;
    /**
     * Obtained in initView and used by startDownLoad, both to reject a resource id that is already
     * queued and to queue new tasks.
     */
    private DownloadManager downloadManager;
    /**
     * Assigned in doBusiness; onBackPressed reads it to choose between history navigation and the
     * exit sequence.
     */
    private WebView webView;
    /**
     * Request code for the startup permission request; doNext acts only on code 0, so results for
     * this code get no handling beyond the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Holds 0 or 1: a first back press with no WebView history sets it to 1, and a background
     * thread resets it to 0 two seconds later; a second press while it is 1 runs the exit
     * sequence.
     */
    private int mBackKeyPressedTimes = 0;

    @Override
    public int bindLayout() {
        swipeBackState = false;//是否允许滑动返回
        initToolBar = false;//是否显示Toolbar
        return R.layout.activity_main;
    }

    @Override
    public void initView(final View view) {
        /**
         * 设置toolbars在菜单栏的显示
         */
        toolbar.setNavigationIcon(null);
        toolbarLeft.setText(getString(R.string.app_name));
        toolbarLeft.setVisibility(View.VISIBLE);

        // startDownLoad relies on this manager being set before any download link is tapped.
        downloadManager = DownloadService.getDownloadManager(getContext());

        /**
         *开启连接wifi时候提示wifi存在
         */
        boolean wifiHint = (boolean) ToolShare.getData(getContext(), "WifiRemind", true); //获取配置文件的数据
        // The WifiRemind setting defaults to true, so the reminder runs unless it was stored as
        // false.
        if (wifiHint) {
            ToolNetwork.getInstance().init(getContext()).wifiOpenRemind();
        }
        // May end with a permission request instead of scheduling the update check; see
        // requestWritePermissionOrCheckUpdate.
        requestWritePermissionOrCheckUpdate();
    }

    @Override
    public void doBusiness(Context mContext) {
        // The WebView is looked up here rather than bound, so the field stays null until
        // doBusiness has run.
        webView = findViewById(R.id.search_webview);
        webView.getSettings().setAllowFileAccess(true);
        //打开js支持
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true); //设置可以访问文件
        webView.getSettings().setAppCacheEnabled(true); //设置支持HTML5 应用缓存功能
        webView.getSettings().setDomStorageEnabled(true); // 设置支持本地存储
        webView.getSettings().setDatabaseEnabled(true); //设置支持数据库存储

        //进度条
        final ProgressBar bar = findViewById(R.id.myProgressBar);

        //登录页面地址
        String loadUrl = "http://203.0.113.10/androidLogin.html";
        //判断是否从配置文件 读取登录的数据
        String cookie = ToolShare.getData(getContext(), "Cookie", "").toString();
        //保存的Cookie含多个值时，清除
        if (cookie.indexOf(";") > 0) {
            // A stored value with a semicolon holds more than one cookie pair, so it is dropped
            // from ToolShare and from CookieManager and the login page is loaded instead.
            // onPageFinished keeps everything after the first pair: "a=1; b=2; c=3" is stored as
            // "b=2; c=3", which this check clears on the next launch.
            cookie = null;
            ToolShare.saveData(getContext(), "Cookie", "");
            removeCookie(getContext());
        }
        // With a single saved pair, the logged-in page is loaded, and the pair is first put into
        // CookieManager for that address so the request carries it.
        if (!ToolString.isEmpty(cookie)) {
            loadUrl = "http://203.0.113.10/user/androidYunpan.html";
            synCookies(getContext(), loadUrl, cookie);
        }
        webView.loadUrl(loadUrl);

        webView.setWebViewClient(new WebViewClient() {
            //重写该WebViewClient().shouldOverrideUrlLoading()方法-->跳转响应的activity显示
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!ToolString.isEmpty(url)) {
                    // Scheme checks run on the trimmed, lower-case link and match anywhere in it.
                    // play: is tested first, then download:, then downloadcenter:. download: never
                    // matches a downloadcenter: link, because its colon must follow directly.
                    if (ToolString.trim(url).toLowerCase().indexOf("play:") >= 0) {
                        if (url.indexOf(".") > 0 && url.indexOf(":") > 0) {
                            // The id runs from the first colon to the first dot, and the type from
                            // that dot to the end. For "play:123.mp4", cid is "123" and type is
                            // ".mp4". A link with two dots, such as "play:1.a.mp4", gives ".a.mp4"
                            // and reaches the unsupported toast.
                            String cid = url.substring(url.indexOf(":") + 1, url.indexOf("."));
                            String type = url.substring(url.indexOf("."), url.length()).toLowerCase();
                            // Video extensions open the video player; the resource id travels in
                            // the ziyuanId extra, the same key the image viewer receives.
                            if (type.equals(".3gp") || type.equals(".mkv") || type.equals(".mp4") || type.equals(".avi") || type.equals(".mov") || type.equals(".wma") || type.equals(".wmv") || type.equals(".m4v") || type.equals(".flv") || type.equals(".rmvb") || type.equals(".rm") || type.equals(".mid")) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), VideoViewBaiduActivity.class);
                                intent.putExtra("ziyuanId", cid);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (type.equals(".png") || type.equals(".jpg") || type.equals(".gif") || type.equals(".bmp")) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), PreViewImageActivity.class);
                                intent.putExtra("ziyuanId", cid);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                // Extensions outside both lists only show a toast; since the
                                // method returns true, the page does not navigate.
                                ToolAlert.toastLong("当前资源不支持在线预览/播放");
                            }

                        } else {
                            // Reached when the link has no dot, or when its first dot or colon
                            // sits at index 0, so no id and type can be split out.
                            ToolAlert.toastLong("当前资源不可预览/播放，请选择其他资源");
                        }
                    } else if (ToolString.trim(url).toLowerCase().indexOf("download:") >= 0) {
                        // An id without a dot runs to the end of the link.
                        int end = url.indexOf(".") > 0 ? url.indexOf(".") : url.length();
                        // For "download:abc.zip" cid is "abc"; for "download:abc" the whole tail
                        // "abc" is used.
                        String cid = url.substring(url.indexOf(":") + 1, end);
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // doNext watches request code 0; after a grant the download is not
                            // retried, and the user is told to start it again.
                            ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        } else {
                            //开始下载
                            startDownLoad(cid);
                        }

                    } else if (ToolString.trim(url).toLowerCase().indexOf("downloadcenter:") >= 0) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), DownloadManagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        //进行其他处理
                        view.loadUrl(url);
                    }
                } else {
                    // Empty links are loaded exactly as given.
                    view.loadUrl(url);
                }
                // Returning true tells the WebView not to load the link itself, which is why
                // ordinary links are loaded explicitly above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                // getCookie returns null when no cookie is set for the page, hence the
                // empty-string fallback.
                String CookieStr = cookieManager.getCookie(url);
                if (CookieStr == null) {
                    CookieStr = "";
                }
                Log.e("aaa", "----url = " + url);
                if (CookieStr.indexOf(";") > 0) {
                    // Keeps the text after the first "; ", so "a=1; b=2" becomes "b=2". If the
                    // separator is ";" with no space, indexOf gives -1, the +1 makes it 0, and the
                    // whole string is kept.
                    CookieStr = ToolString.trim(CookieStr.substring(CookieStr.indexOf("; ") + 1, CookieStr.length()));
                }
                // Saved after every finished page, including an empty string when the page set no
                // cookie; that makes the next launch start at the login page.
                ToolShare.saveData(getContext(), "Cookie", CookieStr);
                String cookie = ToolShare.getData(getContext(), "Cookie", "").toString();
                Log.e("cookielog", "Cookies length = " + cookie.length());
                super.onPageFinished(view, url);
            }
        });
        //webview的事件监听
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides; any lower value shows it again if it is hidden, so a new
                // load after a finished one brings the bar back.
                if (progress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * 同步一下cookie
     */
    public void synCookies(Context context, String url, String cookie) {
        // CookieSyncManager.getInstance needs createInstance to have run first; sync then writes
        // the CookieManager state to persistent storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 清理Cookies
     *
     * @param context
     */
    private void removeCookie(Context context) {
        // Uses the same order as synCookies. With every cookie cleared, the next launch depends
        // only on the value kept in ToolShare.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Asks the server for the file behind a resource id and queues it in the download manager. The
     * resource id doubles as the task hash used to spot duplicates. A network error, or a success
     * reply without playUrl, closes this activity.
     */
    private void startDownLoad(final String ziyuanId) {
        if (ToolString.isEmpty(ziyuanId)) {
            ToolAlert.dialog(getContext(), getString(R.string.download_error_null));
        } else {
            String url = "http://203.0.113.10/getZiyuanById.html";
            OkHttpUtils
                    .post(url)
                    .tag(this)
                    .connTimeOut(Constants.MY_SOCKET_TIMEOUT_MS)
                    .params("ziyuanId", ziyuanId)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // state arrives as a string and is parsed to an int. Only 200
                                // counts as success; any other value shows the obj field as the
                                // dialog message.
                                int state = Integer.parseInt(jsonObject.getString("state"));
                                if (state == 200) {
                                    Map<String, String> mapData = (Map<String, String>) ToolJson.json2Map(jsonObject).get("obj");
                                    if (mapData != null && mapData.get("playUrl") != null) {
                                        String fileUrl = mapData.get("playUrl");
                                        // The prefix means cookie is never empty, so of the two
                                        // checks below only fileUrl can block the download.
                                        String cookie = "FTN5K=" + mapData.get("cookie");
                                        String fileName = mapData.get("name");
                                        if (ToolString.isEmpty(fileName)) {
                                            ToolAlert.dialog(getContext(), getString(R.string.download_error_null));
                                        } else {
                                            if (!ToolString.isEmpty(fileUrl) && !ToolString.isEmpty(cookie)) {
                                                VideoInfo videoInfo = new VideoInfo();
                                                videoInfo.setCookie(cookie);
                                                videoInfo.setUrl(fileUrl);
                                                videoInfo.setName(fileName);
                                                videoInfo.setFileHash(ziyuanId);
                                                //validate the download task if already running
                                                if (downloadManager.getTaskByHash(videoInfo.getFileHash()) != null) {
                                                    Toast.makeText(getContext(), "任务已经在下载列表中", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                downloadManager.addTask(videoInfo.getUrl(), videoInfo.getCookie(), videoInfo.getName(), videoInfo.getFileHash(), null);
                                                AppCacheUtils.getInstance(getContext()).put(videoInfo.getUrl(), videoInfo);
                                                ToolAlert.toastLong(getContext(), getString(R.string.download_msg_start));
                                            }
                                        }
                                    } else {
                                        ToolAlert.toast(getContext(), "获取下载资源失败", 4000);
                                        // A reply without obj or playUrl finishes this activity,
                                        // not just the download attempt.
                                        getContext().finish();
                                    }
                                } else {
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                            getContext());
                                    dialogBuilder.setTitle(getString(R.string.dialog_title));
                                    dialogBuilder.setMessage(jsonObject.getString("obj"));
                                    dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    dialogBuilder.create().show();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a missing state or obj key, only shows the
                                // network error toast; the activity stays open.
                                e.printStackTrace();
                                ToolAlert.toastLong(getContext(), getString(R.string.volley_error));
                            }
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                            ToolAlert.toastLong(getContext(), getString(R.string.volley_error));
                            // Any transport error also finishes this activity after the toast.
                            getContext().finish();
                            super.onError(isFromCache, call, response, e);
                        }

                    });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
//        将此请求转到一个action去处理
        doNext(requestCode, grantResults);
    }

    /**
     * Handles only request code 0, which comes from the download link. A grant only confirms by
     * toast. A denial, or an empty result array as when the request is cancelled, finishes the
     * activity.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意使用write
                ToolAlert.toastLong(getContext(), "您现在可以开始下载了!");
            } else {
                ToolAlert.toastLong(getContext(), "下载权限被拒绝，无法进行下载。请选择允许!");
                finish();
            }
        }
    }


    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        // Clears WebView cookies when the activity is destroyed; the value saved in ToolShare
        // survives and is put back by synCookies on the next launch.
        removeCookie(getContext());
    }

    // 如果在配置清单文件里声明的权限未授予则请求授权
    @TargetApi(Build.VERSION_CODES.M)
    private void requestWritePermissionOrCheckUpdate() {
        // On Android M and above, a missing permission is requested and the method returns, so the
        // update check is skipped for this launch; older versions always go on to schedule it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }
        //设置如果有网络存在就进行新版本的检测 否则就不进行检测
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mApplication.isNetworkReady()) {
                    new ToolUpdate(getContext()).checkUpdate(false);
                }
            }
        }, 3000);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the center and right toolbar views are handled. Both open a screen with
        // FLAG_ACTIVITY_CLEAR_TOP, so if that screen is already in the task, the screens above it
        // are closed.
        switch (v.getId()) {
            case R.id.toolbar_center: {
                intent.setClass(getContext(), VideoListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.toolbar_right: {
                //我的下载附件
                intent.setClass(getContext(), DownloadManagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // WebView history is used up first; the two-press exit logic applies only once it is
        // empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (mBackKeyPressedTimes == 0) {
                Toast.makeText(this, getResources().getString(R.string.back_pressed_message), Toast.LENGTH_SHORT).show();
                mBackKeyPressedTimes = 1;
                // A plain thread resets the flag after 2000 ms, and the finally block resets it
                // even if the sleep is interrupted.
                new Thread() {
                    @Override
                    public void run() {
                        // 当按下Back按下后，数值就变为1的话
                        // 在超过2秒后，就开启线程重新赋为0
                        try {
                            sleep(2 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            mBackKeyPressedTimes = 0;
                        }
                    }
                }.start();
            } else {
                // This is a second press inside the two-second window. All WebView cookies are
                // cleared before mApplication.removeAll runs, and zoom_exit is set as the leaving
                // animation; super.onBackPressed is never called here.
                CookieSyncManager.createInstance(getApplicationContext());
                CookieManager.getInstance().removeAllCookie();
                mApplication.removeAll();
                overridePendingTransition(0, R.anim.zoom_exit);

            }
        }

    }


}
