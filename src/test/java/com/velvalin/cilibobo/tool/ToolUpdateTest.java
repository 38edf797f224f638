/*
 * Exercises the update check against the served update info. The main screen checks three seconds
 * after start, and its update dialog cannot be cancelled. Declining closes the screens, while
 * accepting downloads the APK under a progress dialog. A check that finds nothing newer toasts
 * only when the caller asks for it. A failed download closes only its progress dialog, and a
 * version with a build suffix is compared by its number.
 */
package com.velvalin.cilibobo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.velvalin.cilibobo.AppTestBase;
import com.velvalin.cilibobo.MainActivity;
import com.velvalin.cilibobo.R;
import com.velvalin.cilibobo.data.UpdateInfo;
import com.velvalin.cilibobo.utils.Constants;
import com.velvalin.cilibobo.utils.UpdateInfoService;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ToolUpdateTest extends AppTestBase {
    private static final String DESCRIPTION = "修复了播放与下载的若干问题";

    private MainActivity start() {
        // The storage permission is granted before the screen starts. The intents it launched
        // while starting are then cleared, so later checks see only what the test causes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static AlertDialog updateDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(DESCRIPTION, shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled, so the user has to pick one of its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void startChecksThreeSecondsLaterAndLaterClosesEveryScreen() throws Exception {
        MainActivity activity = start();
        // Nothing shows right after start; the check runs only once three seconds of main-looper
        // time have passed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void updateDownloadsTheApkAndRefusesAMismatchedArchive() throws Exception {
        // External storage is marked as mounted so that the APK can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = start();
        new ToolUpdate(activity).checkUpdate(false);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(activity::isFinishing);
        File apk = new File(Environment.getExternalStorageDirectory(), Constants.APK_NAME);
        // 3355443 bytes / 1048576 = 3.20M, which is both the progress value and each half of the
        // progress text.
        assertEquals(3355443, apk.length());
        assertEquals(3355443, progress.getProgress());
        assertEquals("3.20M/3.20M", ReflectionHelpers.getField(progress, "mProgressNumberFormat"));
        assertFalse(progress.isShowing());
        // the served archive is no APK signed as this app: no installer is opened
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nothingNewerToastsOnlyWhenAsked() throws Exception {
        MainActivity activity = start();
        // Raising the installed versionCode to 2 is expected to leave nothing newer on the server.
        // Passing true asks for the toast that reports this.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        new ToolUpdate(activity).checkUpdate(true);
        String message = activity.getString(R.string.checked_update_null);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedApkDownloadClosesItsProgress() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = start();
        ToolUpdate update = new ToolUpdate(activity);
        update.checkUpdate(false);
        updateDialog();
        // The missing URL fails, so the progress dialog closes and the screen stays open, unlike
        // after a finished download.
        update.downFile("http://203.0.113.1/app/missing.apk");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aServerVersionWithABuildSuffixComparesItsNumber() throws Exception {
        UpdateInfoService service = new UpdateInfoService(start());
        UpdateInfo info = service.getUpDateInfo();
        info.setVersion("1.1-2");
        // Against the installed 1.0, 1.1-2 counts as newer while 1.0-1 does not, so the part after
        // the dash alone never makes a version newer.
        assertTrue(service.isNeedUpdate());
        info.setVersion("1.0-1");
        assertFalse(service.isNeedUpdate());
    }
}
