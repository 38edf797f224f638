/*
 * Starts the player screen in two ways. With a file hash and name from a list row, it gives the
 * VideoView the served file's address and a cookie header, then starts playback. With an unknown
 * resource id, it shows the server's reason and finishes once the dialog closes.
 */
package com.velvalin.cilibobo.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.velvalin.cilibobo.AppTestBase;
import com.velvalin.cilibobo.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class VideoViewBaiduActivityTest extends AppTestBase {

    @Test
    public void listRowPlaysTheServedFileWithItsCookie() throws Exception {
        Intent intent = new Intent().putExtra("fileHash", "6a2b3c4d").putExtra("fileName", "海边日落.mkv");
        VideoViewBaiduActivity activity = Robolectric.buildActivity(VideoViewBaiduActivity.class, intent).setup().get();
        VideoView video = activity.findViewById(R.id.video_view);
        waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
        // VideoView keeps its address and headers in private fields with no getters, so they are
        // read by reflection. The address is the app server root followed by file/ and the hash.
        assertEquals(Uri.parse("http://203.0.113.10/file/6a2b3c4d"), ReflectionHelpers.getField(video, "mUri"));
        Map<String, String> headers = ReflectionHelpers.getField(video, "mHeaders");
        // The expected cookie is built here the same way: FTN5K= followed by the hex of
        // String.hashCode of "FTN5K:" joined to the hash.
        assertEquals("FTN5K=" + Integer.toHexString("FTN5K:6a2b3c4d".hashCode()), headers.get("Cookie"));
        assertEquals("海边日落.mkv", ((TextView) activity.findViewById(R.id.toolbar_center)).getText().toString());
    }

    @Test
    public void unknownIdShowsTheReasonAndClosing() throws Exception {
        Intent intent = new Intent().putExtra("ziyuanId", "9999");
        VideoViewBaiduActivity activity = Robolectric.buildActivity(VideoViewBaiduActivity.class, intent).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("资源不存在或已删除", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // Here the finishing comes after dismissal through the looper, so it is waited for rather
        // than checked at once.
        waitFor(activity::isFinishing);
    }
}
