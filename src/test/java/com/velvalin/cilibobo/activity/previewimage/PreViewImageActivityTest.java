/*
 * Opens the image preview screen with a resource id in its intent and checks both outcomes of its
 * asynchronous lookup. A known id ends with the served picture in the preview view. An unknown id
 * shows the server's reason in a dialog, and dismissing that dialog finishes the screen.
 */
package com.velvalin.cilibobo.activity.previewimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.velvalin.cilibobo.AppTestBase;
import com.velvalin.cilibobo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PreViewImageActivityTest extends AppTestBase {

    /**
     * setup() runs create, start and resume, so the lookup has already begun when the activity
     * comes back.
     */
    private PreViewImageActivity open(String ziyuanId) {
        Intent intent = new Intent().putExtra("ziyuanId", ziyuanId);
        return Robolectric.buildActivity(PreViewImageActivity.class, intent).setup().get();
    }

    @Test
    public void knownIdShowsTheServedImage() throws Exception {
        final ImageView image = open("2001").findViewById(R.id.preview_img);
        waitFor(() -> image.getDrawable() != null);
        Drawable drawable = image.getDrawable();
        // the served picture is 64x48, fitted to the view; the placeholder for a failed load is square
        assertEquals(drawable.getIntrinsicWidth() * 3, drawable.getIntrinsicHeight() * 4);
    }

    @Test
    public void unknownIdShowsTheReasonAndClosing() throws Exception {
        PreViewImageActivity activity = open("9999");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("资源不存在或已删除", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        // A dialog's dismiss listener is run through the main looper, so the looper is drained
        // before the screen is checked for finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
