/*
 * Checks the shared base screen's closing gestures and its screen stack. A screen with a back
 * arrow finishes on the arrow or on a rightward swipe, while the main screen has no arrow and
 * ignores the swipe. The application's removeToTop finishes the screens above the first one, even
 * with a collected entry in the stack.
 */
package com.velvalin.cilibobo.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.velvalin.cilibobo.AppTestBase;
import com.velvalin.cilibobo.MainActivity;
import com.velvalin.cilibobo.activity.download.DownloadManagerActivity;
import com.velvalin.cilibobo.tool.MApplication;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class BaseActivityTest extends AppTestBase {

    private static void swipeRight(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The swipe runs from x = 5 to width - 5 in 50 ms with 10 pixels of vertical drift. On a
        // 480-pixel screen that crosses 470 pixels to the right.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, width - 5, 110, 0));
    }

    @Test
    public void backArrowAndSwipeCloseAScreenThatAllowsThem() {
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        assertNotNull(screen.toolbar.getNavigationIcon());
        ((View) ReflectionHelpers.getField(screen.toolbar, "mNavButtonView")).performClick();
        assertTrue(screen.isFinishing());

        DownloadManagerActivity swiped = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        swipeRight(swiped);
        assertTrue(swiped.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(main.toolbar.getNavigationIcon());
        swipeRight(main);
        assertFalse(main.isFinishing());
    }

    @Test
    public void removeToTopClosesAllButTheFirstScreenPastACollectedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadManagerActivity top = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        MApplication application = (MApplication) main.getApplication();
        // A WeakReference to null stands for a screen that has been garbage collected. removeToTop
        // has to step past it and still finish the top screen while leaving the first one open.
        application.pushTask(new WeakReference<Activity>(null));
        application.removeToTop();
        assertTrue(top.isFinishing());
        assertFalse(main.isFinishing());
    }
}
