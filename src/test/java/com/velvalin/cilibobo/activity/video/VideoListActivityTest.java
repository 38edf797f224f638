package com.velvalin.cilibobo.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalin.cilibobo.AppTestBase;
import com.velvalin.cilibobo.R;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VideoListActivityTest extends AppTestBase {

    private static VideoListActivity open(Intent intent) {
        return Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
    }

    /** The list's rows once the server has answered, laid out on a 480x800 screen. */
    private static RecyclerView rows(VideoListActivity activity) throws Exception {
        ViewGroup swipe = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_videoList)).getChildAt(0);
        int i = 0;
        while (!(swipe.getChildAt(i) instanceof RecyclerView)) {
            i++;
        }
        RecyclerView list = (RecyclerView) swipe.getChildAt(i);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultFolderListsRowsAndARowOpensThePlayer() throws Exception {
        VideoListActivity activity = open(new Intent().putExtra("fileName", "默认目录"));
        assertEquals("默认目录", ((TextView) activity.findViewById(R.id.toolbar_center)).getText().toString());
        RecyclerView list = rows(activity);
        assertEquals(2, list.getChildCount());
        assertEquals("城市夜景.mp4", text(list.getChildAt(0), R.id.video_name));
        assertEquals("256.00KB", text(list.getChildAt(0), R.id.video_size));
        assertEquals("1.50MB", text(list.getChildAt(1), R.id.video_size));

        list.getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewBaiduActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("6a2b3c4d", play.getStringExtra("fileHash"));
        assertEquals("海边日落.mkv", play.getStringExtra("fileName"));
    }

    @Test
    public void downloadButtonAsksForPermissionThenDownloads() throws Exception {
        VideoListActivity activity = open(new Intent());
        TextView button = rows(activity).getChildAt(0).findViewById(R.id.btn_download);
        button.performClick();
        assertEquals(activity.getString(R.string.download_status_exist), button.getText().toString());
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> DownloadService.getDownloadManager(activity).getTaskByHash("5e1f2a3b") != null);
        DownloadInfo task = DownloadService.getDownloadManager(activity).getTaskByHash("5e1f2a3b");
        waitFor(() -> task.getState() == DownloadInfo.FINISH);
        assertEquals(262144, task.getTargetFile().length());

        // a row whose file is already a task shows so from the start
        TextView again = rows(open(new Intent())).getChildAt(0).findViewById(R.id.btn_download);
        assertEquals(activity.getString(R.string.download_status_exist), again.getText().toString());
    }

    @Test
    public void emptyFolderOrDeniedPermissionClosesTheScreen() throws Exception {
        VideoListActivity empty = open(new Intent().putExtra("ciId", "f3"));
        waitFor(empty::isFinishing);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

        VideoListActivity activity = open(new Intent());
        rows(activity).getChildAt(1).findViewById(R.id.btn_download).performClick();
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
