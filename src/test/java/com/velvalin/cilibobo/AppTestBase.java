/*
 * Base for the app's Robolectric tests. A test server is started once per class on the port given
 * by the http.proxyPort system property. DownloadService's static manager field is cleared before
 * each test, and waitFor lets tests wait for work done on other threads.
 */
package com.velvalin.cilibobo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okhttpserver.download.DownloadService;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.ServerStandIn;

/** Runs each test under Robolectric with the server stand-in of stubs/ behind the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start(Integer.getInteger("http.proxyPort"));
    }

    /** Each test starts with no download task, whatever ran before it in this class loader. */
    @Before
    public void noDownloadTasks() {
        ReflectionHelpers.setStaticField(DownloadService.class, "manager", null);
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second budget. The looper is idled before each check so that main-thread posts, such
        // as FileCallBack's progress updates, have already run, and the loop sleeps 10 ms between
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached in 10 s");
    }
}
