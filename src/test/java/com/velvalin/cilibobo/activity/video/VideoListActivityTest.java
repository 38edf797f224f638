/*
 * Drives the video list screen against the served folder data. The toolbar shows the folder name,
 * each row shows a file's name and formatted size, and tapping a row starts the player with that
 * file's hash and name. The download button asks for storage permission before it queues a task in
 * the shared download manager. An empty folder and a refused permission both close the screen. The
 * helper rows waits for the adapter to fill, then lays the list out by hand so that row views
 * exist to inspect.
 */
package com.velvalin.cilibobo.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalin.cilibobo.AppTestBase;
import com.velvalin.cilibobo.R;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class VideoListActivityTest extends AppTestBase {

    private static VideoListActivity open(Intent intent) {
        return Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
    }

    /** The list's rows once the server has answered, laid out on a 480x800 screen. */
    private static RecyclerView rows(VideoListActivity activity) throws Exception {
        // The first child of lv_videoList is taken as the refresh layout. The RecyclerView is then
        // searched for among its children instead of being read at a fixed index.
        ViewGroup swipe = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_videoList)).getChildAt(0);
        int i = 0;
        while (!(swipe.getChildAt(i) instanceof RecyclerView)) {
            i++;
        }
        RecyclerView list = (RecyclerView) swipe.getChildAt(i);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Without an explicit measure and layout the RecyclerView creates no row views, and
        // getChildAt would give null. The 800 pixels leave room for both served rows.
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
        // 262144 bytes / 1024 = 256.00KB, two decimals on 1024-based units, and the same length
        // the finished download has below.
        assertEquals("256.00KB", text(list.getChildAt(0), R.id.video_size));
        assertEquals("1.50MB", text(list.getChildAt(1), R.id.video_size));

        list.getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewBaiduActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("6a2b3c4d", play.getStringExtra("fileHash"));
        assertEquals("海边日落.mkv", play.getStringExtra("fileName"));

        // pulled down before the first answer, the list just loads again
        VideoListActivity early = Robolectric.buildActivity(VideoListActivity.class, new Intent()).create().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) early.findViewById(R.id.lv_videoList)).getChildAt(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        rows(early);
    }

    @Test
    public void downloadButtonAsksForPermissionThenDownloads() throws Exception {
        VideoListActivity activity = open(new Intent());
        RecyclerView list = rows(activity);
        TextView button = list.getChildAt(0).findViewById(R.id.btn_download);
        button.performClick();
        // Without the storage permission, the tap still switches the button to the existing-task
        // label and asks for the permission with request code 0.
        assertEquals(activity.getString(R.string.download_status_exist), button.getText().toString());
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // the same row view bound again to a file with no task offers the download again
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        assertEquals(activity.getString(R.string.download_button), button.getText().toString());
        // Binding position 0 gives the row back to the first file before the permission is
        // granted.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 0);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand because Robolectric does not call
        // onRequestPermissionsResult on its own. Granting first makes the permission check agree
        // with that result.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // the second row is tapped before the first row's lookup answers: each gets its own task
        list.getChildAt(1).findViewById(R.id.btn_download).performClick();
        // The download service hands out one manager for the whole process, so the tasks the
        // activity started are visible here.
        DownloadManager manager = DownloadService.getDownloadManager(activity);
        waitFor(() -> manager.getAllTask().size() == 2);
        // The second file's task name carries a processing marker before its extension, while the
        // first file keeps its plain name.
        assertEquals("海边日落【处理中,请等待】.mkv", manager.getTaskByHash("6a2b3c4d").getTargetFile().getName());
        DownloadInfo task = manager.getTaskByHash("5e1f2a3b");
        waitFor(() -> task.getState() == DownloadInfo.FINISH);
        assertEquals("城市夜景.mp4", task.getTargetFile().getName());
        assertEquals(262144, task.getTargetFile().length());

        // a row whose file is already a task shows so from the start
        TextView again = rows(open(new Intent())).getChildAt(0).findViewById(R.id.btn_download);
        assertEquals(activity.getString(R.string.download_status_exist), again.getText().toString());
    }

    @Test
    public void emptyFolderOrDeniedPermissionClosesTheScreen() throws Exception {
        // Folder id f3 is served with no files, so the screen shows the no-data toast and
        // finishes.
        VideoListActivity empty = open(new Intent().putExtra("ciId", "f3"));
        waitFor(empty::isFinishing);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

        VideoListActivity activity = open(new Intent());
        rows(activity).getChildAt(1).findViewById(R.id.btn_download).performClick();
        // A refusal finishes the screen at once, with no wait needed.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
