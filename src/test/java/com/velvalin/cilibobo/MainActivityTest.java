/*
 * Drives MainActivity through Robolectric: its choice of start page, its toolbar entries, the
 * WebView link schemes it intercepts, downloads and the download centre, storage permission
 * handling and the back key. start builds a fully set-up activity and drops the launches made
 * during setup. link passes a URL to the page's WebViewClient and returns the activity launched
 * for it, or null when none was launched.
 */
package com.velvalin.cilibobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvalin.cilibobo.activity.download.DownloadManagerActivity;
import com.velvalin.cilibobo.activity.previewimage.PreViewImageActivity;
import com.velvalin.cilibobo.activity.video.VideoListActivity;
import com.velvalin.cilibobo.activity.video.VideoViewBaiduActivity;
import com.velvalin.cilibobo.tool.ToolShare;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this, a screen opened during setup would be the first thing a test's
        // getNextStartedActivity returns.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static Intent link(MainActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.search_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Every URL in these tests must be handled by the activity itself, including plain page
        // addresses, which it loads into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheServerPage() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes ToolNetwork.wifiOpenRemind show its toast during
        // startup, which is checked below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.toolbar_left)).getText().toString());
        assertEquals("当前已连接WiFi网络", ShadowToast.getTextOfLatestToast());
        // The app asks for external storage write access at start.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        WebView webView = activity.findViewById(R.id.search_webview);
        assertEquals("http://203.0.113.10/androidLogin.html", shadowOf(webView).getLastLoadedUrl());

        ProgressBar bar = activity.findViewById(R.id.myProgressBar);
        // Progress below 100 shows on the bar; 100 hides the bar.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(ProgressBar.INVISIBLE, bar.getVisibility());
        // a saved cookie opens the user's page; one with several values is dropped for the login page
        ToolShare.saveData(context, "Cookie", "JSESSIONID=abc");
        // Each start reads the saved cookie afresh, so these builds see the value stored just
        // before.
        WebView user = start().findViewById(R.id.search_webview);
        assertEquals("http://203.0.113.10/user/androidYunpan.html", shadowOf(user).getLastLoadedUrl());
        ToolShare.saveData(context, "Cookie", "a=1; b=2");
        WebView login = start().findViewById(R.id.search_webview);
        assertEquals("http://203.0.113.10/androidLogin.html", shadowOf(login).getLastLoadedUrl());
        System.out.println("main screen: " + activity.getString(R.string.app_name) + " showing " + shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void toolbarEntriesOpenTheListAndTheDownloadCentre() {
        MainActivity activity = start();
        TextView center = activity.findViewById(R.id.toolbar_center);
        TextView right = activity.findViewById(R.id.toolbar_right);
        // Both entries are visible, and clicking them launches the video list and then the
        // download centre.
        assertEquals(activity.getString(R.string.toolbar_center_label), center.getText().toString());
        assertTrue(center.isShown() && right.isShown());
        center.performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        right.performClick();
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageLinksOpenTheirScreens() {
        MainActivity activity = start();
        // For play links the part before the dot becomes ziyuanId and the extension picks the
        // screen: mp4 opens the player and an upper-case PNG opens the image preview.
        Intent play = link(activity, "play:1001.mp4");
        assertEquals(VideoViewBaiduActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("ziyuanId"));
        Intent image = link(activity, "play:2001.PNG");
        assertEquals(PreViewImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("2001", image.getStringExtra("ziyuanId"));
        // An unsupported extension and a missing extension both open nothing, and each gives its
        // own toast.
        assertNull(link(activity, "play:1001.zip"));
        assertEquals("当前资源不支持在线预览/播放", ShadowToast.getTextOfLatestToast());
        assertNull(link(activity, "play:1001"));
        assertEquals("当前资源不可预览/播放，请选择其他资源", ShadowToast.getTextOfLatestToast());
        // downloadcenter: with nothing after the colon opens the download centre.
        assertEquals(DownloadManagerActivity.class.getName(), link(activity, "downloadcenter:").getComponent().getClassName());
        assertNull(link(activity, "http://203.0.113.10/user/other.html"));
        WebView webView = activity.findViewById(R.id.search_webview);
        assertEquals("http://203.0.113.10/user/other.html", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // With no cookies for the site, onPageFinished stores an empty string in place of the
        // default; once one cookie is set, the stored value is that pair.
        CookieManager.getInstance().removeAllCookies(null);
        client.onPageFinished(webView, "http://203.0.113.10/user/other.html");
        assertEquals("", ToolShare.getData(activity, "Cookie", "none"));
        CookieManager.getInstance().setCookie("http://203.0.113.10/", "JSESSIONID=abc");
        client.onPageFinished(webView, "http://203.0.113.10/user/other.html");
        assertEquals("JSESSIONID=abc", ToolShare.getData(activity, "Cookie", ""));
        // of several values the ones after the first are kept whole
        CookieManager.getInstance().setCookie("http://203.0.113.10/", "uid=42");
        client.onPageFinished(webView, "http://203.0.113.10/user/other.html");
        assertEquals("uid=42", ToolShare.getData(activity, "Cookie", ""));
    }

    @Test
    public void downloadLinkFetchesTheFileOnceAndTheCentreListsIt() throws Exception {
        // Permission is granted first, so the download link starts at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        link(activity, "download:1001.mp4");
        // The task appears asynchronously, keyed by the id before the extension.
        waitFor(() -> DownloadService.getDownloadManager(activity).getTaskByHash("1001") != null);
        assertEquals(activity.getString(R.string.download_msg_start), ShadowToast.getTextOfLatestToast());
        DownloadInfo task = DownloadService.getDownloadManager(activity).getTaskByHash("1001");
        waitFor(() -> task.getState() == DownloadInfo.FINISH);
        // The file takes the server's resource name and holds the whole 262144-byte body, and one
        // file is added to the AppCache directory.
        File file = task.getTargetFile();
        assertEquals("城市夜景.mp4", file.getName());
        assertEquals(262144, file.length());
        assertEquals(1, new File(activity.getCacheDir(), "AppCache").list().length);

        // A second link for the same id, even without an extension, adds no task and shows the
        // already-listed toast.
        link(activity, "download:1001");
        waitFor(() -> "任务已经在下载列表中".equals(ShadowToast.getTextOfLatestToast()));

        // An unknown id shows the server's message in a dialog.
        link(activity, "download:9999.mp4");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("资源不存在或已删除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The centre is built from the intent that the downloadcenter link returns, and it lists
        // the one finished task.
        Activity centre = Robolectric.buildActivity(DownloadManagerActivity.class, link(activity, "downloadcenter:")).setup().get();
        TextView name = centre.findViewById(R.id.task_name);
        assertEquals("城市夜景.mp4", name.getText().toString());
        assertEquals("已完成", ((TextView) centre.findViewById(R.id.task_state)).getText().toString());
    }

    @Test
    public void downloadLinkWithoutPermissionAsksAndTheAnswerIsTold() {
        // Granted at start so startup runs as usual, then denied so the download link must ask;
        // the request uses code 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        link(activity, "download:1001.mp4");
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A granted answer keeps the screen open and tells the user to retry; a denied one
        // finishes the screen.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("您现在可以开始下载了!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyGoesBackThenAsksThenClosesEveryScreen() {
        MainActivity activity = start();
        // A second screen, on which closing every screen can be checked.
        Activity list = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.search_webview);
        shadowOf(webView).setCanGoBack(true);
        // With page history, the back key goes back once in the WebView instead of asking.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // Without history, the first press only shows a toast; the next press closes both screens
        // and removes the site's cookies.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_pressed_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A cookie is set right before the closing press, so its removal shows that the press
        // cleared it.
        CookieManager.getInstance().setCookie("http://203.0.113.10/", "JSESSIONID=1");
        activity.onBackPressed();
        assertTrue(activity.isFinishing() && list.isFinishing());
        assertNull(CookieManager.getInstance().getCookie("http://203.0.113.10/"));
    }
}
